/*
 * Base class for Robolectric tests that run the app's screens on the main looper while its worker
 * threads make real HTTP calls to a local dispatch server. Each test gets a new server on a free
 * port, and the static state in ac1d, alertService, loginSubmit and loginHandler is reset so no
 * test sees another's values. Helpers drive the screens as a driver would: launch, tap a row,
 * build the screen the last one started, and wait for the alert a worker's Handler message brings
 * up. Afterwards the servers stop and any location timer task is cancelled.
 */
package ac1b.ac2demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dispatch.DispatchServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.TimerTask;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app under Robolectric against the dispatch stand-in, started fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DispatchServer server;
	protected String base;
	private HttpServer fixed;
	/**
	 * Set only by startLocation, which tells stopServer that a timer task needs cancelling.
	 */
	private alertService service;

	@Before
	public void startServer() throws Exception {
		server = new DispatchServer(Path.of("stubs/dispatch.txt"));
		// Port 0 lets the server pick a free port, which start returns.
		base = "http://localhost:" + server.start(0);
		// These go back to the same values the fields start with in ac1d, so each test begins as a
		// fresh launch would.
		ac1d.sDrId = "";
		ac1d.sCurJob = "";
		ac1d.sCurJobData = "";
		ac1d.iCurJobCat = 0;
		ac1d.iJobListCount = 0;
		ac1d.iAccCount = 0;
		ac1d.cBol = 'f';
		ac1d.dOfferedPrice = 0;
		ac1d.lSigIsBlank = false;
		ac1d.sBaseUrl = base + "/dispatch";
		ac1d.sBaseUrl2 = base + "/location";
		// Set here because screens built without launch() still read it.
		ac1d.myprefs = new prefs(org.robolectric.RuntimeEnvironment.getApplication());
		alertService.locationManager = null;
		alertService.lastGpsLoc = null;
		alertService.lastNetLoc = null;
		loginSubmit.doLogin = true;
		loginHandler.sLoginStatus = "";
		// Clearing both shadows keeps an alert from an earlier test from being taken as this
		// one's.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		if (fixed != null)
			fixed.stop(0);
		// Only the task is cancelled, so no location report runs after the server has stopped.
		if (service != null)
			timerTask().cancel();
	}

	/** Starts the launcher, as the driver does, and points it at the stand-in. */
	protected ac1d launch() {
		ac1d a = Robolectric.buildActivity(ac1d.class).setup().get();
		// onCreate read the resource URLs, so the addresses are set again after it.
		ac1d.sBaseUrl = base + "/dispatch";
		ac1d.sBaseUrl2 = base + "/location";
		return a;
	}

	/** Logs the stand-in's driver D100 in on the server, as an earlier session did. */
	protected void loggedIn() throws Exception {
		// The login is made on the server directly, not through the screens, and the id is set as
		// a stored session would leave it.
		ask("id=log&dr=D100&chk=pass100");
		ac1d.sDrId = "D100";
	}

	/** Asks the stand-in directly, to see what reached it. */
	protected String ask(String query) throws Exception {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new URL(base + "/dispatch?" + query).openStream(), StandardCharsets.UTF_8))) {
			StringBuilder sb = new StringBuilder();
			// Rejoins the body line by line with newlines, the same way the app's own readers
			// build a reply.
			for (String l; (l = r.readLine()) != null; )
				sb.append(l).append('\n');
			return sb.toString();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the value shows, as the worker threads answer. */
	protected static <T> T waitFor(Supplier<T> what) {
		// Polls every 20 ms for at most 15 s, running queued main-thread messages before each
		// check.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			T t = what.get();
			// Both null and Boolean false mean not yet, so a supplier may return a test result or
			// an object.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
		return null;
	}

	/** The newest alert (not a progress dialog) still showing. */
	protected static AlertDialog dialog() {
		AlertDialog shown = waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it is skipped to wait past the Please Wait
			// box.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		});
		// the next call waits for a new one
		ShadowAlertDialog.reset();
		return shown;
	}

	protected static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the dialog and lets its listener run. */
	protected static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** The intent the activity started, waited for. */
	protected static Intent started(Activity a) {
		// getNextStartedActivity also removes the intent, so each started intent is returned once.
		return waitFor(() -> shadowOf(a).getNextStartedActivity());
	}

	/** Builds the screen that the activity started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity a) {
		Intent i = started(a);
		try {
			// The intent is passed on so its extras reach the new screen, and setup takes it
			// through its start-up calls.
			return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected menu1 utilities() {
		ac1d a = launch();
		tapRow(a, "Utilities");
		return next(a);
	}

	protected menu2 live() {
		ac1d a = launch();
		tapRow(a, "Live Deliveries");
		return next(a);
	}

	/** From a Live Deliveries row through the job list to the job's screen, as the driver goes. */
	protected <T extends Activity> T openJob(String menuRow, String job) {
		menu2 m = live();
		tapRow(m, menuRow);
		// Each tap starts an intermediate screen that starts the next one, hence two next calls
		// per step.
		viewJobList list = next(next(m));
		tapRow(list, job);
		return next(next(list));
	}

	/** Taps the row of a list screen whose text starts with this. */
	protected static void tapRow(ListActivity a, String text) {
		ListView lv = a.getListView();
		// populateItems lays out the rows so the children exist without drawing.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (((TextView) lv.getChildAt(i)).getText().toString().startsWith(text)) {
				// Only the first matching row is tapped, so a prefix like "10" picks whichever of
				// 101 or 102 comes first.
				lv.performItemClick(lv.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** The rows of a list screen. */
	protected static String rows(ListActivity a) {
		ListView lv = a.getListView();
		shadowOf(lv).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			sb.append(((TextView) lv.getChildAt(i)).getText()).append('\n');
		return sb.toString();
	}

	/** Starts the location service as a login does; its timer is stopped after the test. */
	protected alertService startLocation() throws Exception {
		service = Robolectric.buildService(alertService.class).create().get();
		return service;
	}

	/** The service's timer task, which the timer runs every 120 s. */
	protected TimerTask timerTask() throws Exception {
		// The field is private, so it is read by reflection; renaming it in alertService breaks
		// this.
		Field f = alertService.class.getDeclaredField("task");
		f.setAccessible(true);
		return (TimerTask) f.get(service);
	}

	/** Plays an inserted SD card and returns its folder. */
	protected static File sdCard(String folder) {
		// Reports the card as mounted and creates the folder under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		return dir;
	}

	/** A server that answers every request with this reply, for the parsing rules. */
	protected void serve(String reply) throws Exception {
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixed.createContext("/", ex -> {
			// Every path and query gets the same bytes with status 200, so only the app's parsing
			// varies.
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		fixed.start();
		// Replaces the base URL, so any screen started after this talks only to the fixed-reply
		// server.
		ac1d.sBaseUrl = "http://localhost:" + fixed.getAddress().getPort() + "/fixed";
	}
}
