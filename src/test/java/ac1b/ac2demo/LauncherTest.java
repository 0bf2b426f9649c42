/*
 * Launches ac1d, checks that its two rows open the live and utility menus, and checks that a
 * driver stored in prefs before launch is restored and starts alertService.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher shows both menus and restores the stored driver. */
public class LauncherTest extends AppTestBase {

	@Test
	public void showsBothMenusAndOpensEach() {
		ac1d a = launch();
		// Each menu's first row is a title line, and only that line is compared.
		assertEquals("Live Deliveries\nUtilities\n", rows(a));
		// no stored driver: no location service
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		tapRow(a, "Live Deliveries");
		menu2 live = next(a);
		assertEquals("Swift Parcel Live Deliveries", rows(live).split("\n")[0]);

		tapRow(a, "Utilities");
		menu1 util = next(a);
		assertEquals("Swift Parcel Utilities", rows(util).split("\n")[0]);
	}

	@Test
	public void restoresTheStoredDriverAndStartsTheLocationService() {
		Application app = RuntimeEnvironment.getApplication();
		// The driver is saved through prefs before launch, so launch has one to read back.
		prefs stored = new prefs(app);
		stored.setDrId("D100");
		stored.save();

		launch();

		assertEquals("D100", ac1d.sDrId);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(alertService.class.getName(), service.getComponent().getClassName());
	}
}
