/*
 * Goes through the utilities menu to check logging in, logging out and the status screen.
 * loginForm fills and submits the login screen, and the tests check the dialogs, the stored driver
 * in ac1d and prefs, and whether alertService was started.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 log in, J3 log out, J4 the status screen. */
public class LoginTest extends AppTestBase {

	/**
	 * Taps Login, fills both fields and presses submit, then returns the form so the caller can
	 * step to the worker screen with next.
	 */
	private loginHandler loginForm(menu1 m, String name, String password) {
		tapRow(m, "Login");
		loginHandler form = next(m);
		((EditText) form.findViewById(R.id.ebxDriver)).setText(name);
		((EditText) form.findViewById(R.id.ebxPassword)).setText(password);
		form.findViewById(R.id.btnSubmitLogin).performClick();
		return form;
	}

	@Test
	public void logsInAfterAnEmptyNameAndARefusal() {
		Application app = RuntimeEnvironment.getApplication();
		menu1 m = utilities();

		// An empty name is caught on the form, before any request is made.
		loginForm(m, "", "pass100");
		assertEquals("Please enter your User Name", message(dialog()));

		// A refused login leaves the driver empty and starts no location service.
		loginHandler form = loginForm(m, "D100", "wrong");
		next(form);
		assertEquals("Login failed: wrong User Name or Password", message(dialog()));
		assertEquals("", ac1d.sDrId);
		assertEquals(null, shadowOf(app).getNextStartedService());

		// A good login stores the driver both in ac1d and in prefs and starts alertService.
		// Pressing OK closes the worker screen.
		form = loginForm(m, "D100", "pass100");
		loginSubmit submit = next(form);
		AlertDialog d = dialog();
		assertEquals("Login Ok, welcome D100", message(d));
		assertEquals("D100", ac1d.sDrId);
		assertEquals("D100", new prefs(app).getDrId());
		assertEquals(alertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(submit.isFinishing());
	}

	@Test
	public void logsOutOnYes() throws Exception {
		menu1 m = utilities();
		// When nobody is logged in, Logout shows only a toast and asks nothing.
		tapRow(m, "Logout");
		assertEquals("You are not Logged In", ShadowToast.getTextOfLatestToast());

		loggedIn();
		tapRow(m, "Logout");
		AlertDialog sure = dialog();
		assertEquals("Are you sure you want to Logout", message(sure));
		press(sure, AlertDialog.BUTTON_POSITIVE);
		next(m);
		assertEquals("Logout Ok, goodbye D100", message(dialog()));
		assertEquals("", ac1d.sDrId);
		assertEquals("", new prefs(RuntimeEnvironment.getApplication()).getDrId());
		// Once logged out, the server refuses the driver's requests.
		assertTrue(ask("id=gij&dr=D100").startsWith("Error: D100 is not logged in"));
	}

	@Test
	public void statusScreenShowsTheDriverAndVersion() throws Exception {
		menu1 m = utilities();
		tapRow(m, "Status");
		loginstatusclass status = next(m);
		assertEquals("Not Logged In", ((TextView) status.findViewById(R.id.lblLogStat)).getText().toString());

		loggedIn();
		tapRow(m, "Status");
		status = next(m);
		assertEquals("Logged In D100", ((TextView) status.findViewById(R.id.lblLogStat)).getText().toString());
		assertEquals("Version 1.0", ((TextView) status.findViewById(R.id.lblVer)).getText().toString());
		// This test starts no location, so the GPS line reads Off.
		assertEquals("GPS fix Off", ((TextView) status.findViewById(R.id.lblG2)).getText().toString());
		status.findViewById(R.id.btnCloseLogStat).performClick();
		assertTrue(status.isFinishing());
	}
}
