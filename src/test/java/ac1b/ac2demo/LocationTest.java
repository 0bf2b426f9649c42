/*
 * Checks alertService's handling of location. A GPS fix is dropped when it is too far from the
 * network fix or implies too high a speed, and the timer turns the newest fix into a report whose
 * reply is left in loginstatusclass.sGpsStatus. Fixes are fed through the shadow LocationManager
 * or set directly on alertService's static fields. Timer runs are driven by hand through
 * timerTask.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J9 location reports: the GPS fix checked against the network fix, and what the timer reports. */
public class LocationTest extends AppTestBase {

	/**
	 * Elapsed time is time times 200 seconds. Fixes made with time 1, 2 and 3 are therefore 200 s
	 * apart, which clears the service's 120 s minimum, so none is skipped for coming too soon.
	 */
	private static Location fix(String provider, double lat, double lng, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(time);
		// the service asks for fixes 120 s apart at least
		l.setElapsedRealtimeNanos(time * 200_000_000_000L);
		return l;
	}

	@Test
	public void timerReportsTheNewestFixToTheServer() throws Exception {
		loggedIn();
		startLocation();
		shadowOf(alertService.locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 42.03, -88.28, 10, 1000));
		idle();
		// the first report goes out 5 s after the service starts
		String status = waitFor(() -> loginstatusclass.sGpsStatus.startsWith("Location Ok") ? loginstatusclass.sGpsStatus : null);
		assertTrue(status, status.startsWith("Location Ok 42.03,-88.28 speed 0 mph, bearing 0, accuracy 10 m\n"));
		// the server keeps it: the grid's distances are worked out from it
		assertTrue(ask("id=ggo&dr=D100").startsWith("201¡Wheaton¡Rockford¡11:00¡16:00¡14.4¡"));
	}

	@Test
	public void gpsFixFarFromTheNetworkFixIsDropped() throws Exception {
		loggedIn();
		startLocation();
		LocationManager lm = alertService.locationManager;
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 42.0, -88.0, 100, 1));
		idle();

		// 10 m and 100 m allow 160 m: about 150 m north is kept, about 170 m is not
		Location near = fix(LocationManager.GPS_PROVIDER, 42.00135, -88.0, 10, 2);
		shadowOf(lm).simulateLocation(near);
		idle();
		assertEquals(42.00135, alertService.lastGpsLoc.getLatitude(), 1e-9);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 42.00153, -88.0, 10, 3));
		idle();
		// A rejected fix clears lastGpsLoc; the previous fix is not kept.
		assertNull(alertService.lastGpsLoc);

		// over 120 mph is too fast to be true
		Location fast = fix(LocationManager.GPS_PROVIDER, 42.0, -88.0, 10, 4);
		// 54 m/s is about 121 mph, just over the limit.
		fast.setSpeed(54);
		shadowOf(lm).simulateLocation(fast);
		idle();
		assertNull(alertService.lastGpsLoc);
	}

	@Test
	public void reportSendsGpsThenNoChangeThenTheNetworkFix() throws Exception {
		loggedIn();
		startLocation();
		// The scheduled task is cancelled, so only the runs below produce reports.
		timerTask().cancel();
		Location gps = fix(LocationManager.GPS_PROVIDER, 42.0, -88.0, 12.7f, 5000);
		gps.setSpeed(10);
		gps.setBearing(90.5f);
		alertService.lastGpsLoc = gps;

		timerTask().run();
		// 10 m/s is 22 mph, values truncated
		assertTrue(loginstatusclass.sGpsStatus.startsWith("Location Ok 42.0,-88.0 speed 22 mph, bearing 90, accuracy 12 m\n"));
		timerTask().run();
		// A second run with the same fix is noted as unchanged.
		assertTrue(loginstatusclass.sGpsStatus.startsWith("Location noted: No_Change\n"));

		alertService.lastGpsLoc = null;
		alertService.lastNetLoc = fix(LocationManager.NETWORK_PROVIDER, 41.5, -88.1, 150, 6000);
		// With no GPS fix, the network fix is reported.
		timerTask().run();
		assertTrue(loginstatusclass.sGpsStatus.startsWith("Location Ok 41.5,-88.1 speed 0 mph, bearing -2, accuracy 150 m\n"));

		alertService.lastNetLoc = null;
		timerTask().run();
		assertTrue(loginstatusclass.sGpsStatus.startsWith("No Fix "));

		// With no driver id, the run reports nothing and leaves the status as it was.
		ac1d.sDrId = "";
		loginstatusclass.sGpsStatus = "unchanged";
		timerTask().run();
		assertEquals("unchanged", loginstatusclass.sGpsStatus);
	}

	@Test
	public void stoppedServiceReportsNoMore() throws Exception {
		loggedIn();
		// The service is created and destroyed at once. The sleep waits past the 5 s start delay
		// to show that no report fires afterwards.
		Robolectric.buildService(alertService.class).create().destroy();
		alertService.lastGpsLoc = fix(LocationManager.GPS_PROVIDER, 42.03, -88.28, 10, 1000);
		loginstatusclass.sGpsStatus = "stopped";
		// the first report would go out 5 s after the start
		Thread.sleep(6000);
		assertEquals("stopped", loginstatusclass.sGpsStatus);
	}
}
