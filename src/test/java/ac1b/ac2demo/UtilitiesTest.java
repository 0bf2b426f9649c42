/*
 * Drives the utilities and live-delivery menus through AppTestBase helpers and checks the dialogs,
 * intents and card files that result. Each test taps a row and follows what the menu started,
 * either with next or by building the activity from started. It then reads the alert that appears.
 * Dispatch-side effects are checked by searching the text that ask returns for a request query.
 * Card tests write files into sdCard folders, or set their modification times or the card state,
 * before opening a screen.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** J5 filters and preferences, J6 help pages, J7 resend a POD, J8 delete PODs (its card and age rules). */
public class UtilitiesTest extends AppTestBase {

	@Test
	public void preferencesAreKeptAndSentWhenTheDriverLeaves() throws Exception {
		loggedIn();
		menu1 m = utilities();
		tapRow(m, "Filters and Preferences");
		// The activity is built from the intent menu1 started rather than a blank one, so getPrefs
		// is launched as the menu launched it.
		ActivityController<getPrefs> c = Robolectric.buildActivity(getPrefs.class, started(m)).setup();
		getPrefs p = c.get();
		((EditTextPreference) p.findPreference("MinPrice")).setText("12.5");
		((EditTextPreference) p.findPreference("Range")).setText("thirty");	// not a number: 25
		((ListPreference) p.findPreference("Road")).setValue("T");
		((CheckBoxPreference) p.findPreference("nj1")).setChecked(true);
		((CheckBoxPreference) p.findPreference("GetEmails")).setChecked(true);
		// Finishing and then pausing is enough for the values to reach ac1d, because the static
		// fields are asserted right after pause and the activity is never stopped or destroyed.
		p.finish();
		c.pause();

		assertEquals(25, ac1d.iRange);
		assertTrue(ac1d.lRangeRoad);
		// The expected text has the layout of the pref reply in DispatchServer. The price is
		// echoed as typed, the range is the fallback 25, nj1 maps to the first notice field
		// (pickup address), and the offset shows 0 because it was never set.
		next(p);
		assertEquals("Preferences saved\nMinimum price: $12.5\nRange: 25 miles\nNew job notices show: pickup address"
				+ "\nE-mails: on\nTime offset: 0 hours\n", message(dialog()));

		// A second visit checks that a later numeric Range replaces the earlier fallback in
		// ac1d.iRange.
		tapRow(m, "Filters and Preferences");
		c = Robolectric.buildActivity(getPrefs.class, started(m)).setup();
		((EditTextPreference) c.get().findPreference("Range")).setText("30");
		c.get().finish();
		c.pause();
		assertEquals(30, ac1d.iRange);
	}

	@Test
	public void helpPagesOpenInTheBrowserOnceLoggedIn() throws Exception {
		// Not logged in yet, so the help row starts loginHandler instead of the browser.
		menu1 m = utilities();
		tapRow(m, "Help, Utilities");
		assertEquals(loginHandler.class.getName(), started(m).getComponent().getClassName());

		loggedIn();
		tapRow(m, "Help, Utilities");
		Intent help = started(m);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://help.swiftparcel.example/icnew/manuala.htm", help.getDataString());

		// with no SD card the Live Deliveries menu warns first, then runs the command on Close
		menu2 live = live();
		tapRow(live, "Help, Live Deliveries");
		AlertDialog warning = dialog();
		// No sdCard call has been made in this test, and the warning reports the card as removed.
		assertEquals("SD Card is not available! Card is \"removed\"", message(warning));
		press(warning, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://help.swiftparcel.example/icnew/manualb.htm", started(live).getDataString());
	}

	@Test
	public void resendsAnUnsentPodAndKeepsItAsABackup() throws Exception {
		loggedIn();
		menu1 m = utilities();
		tapRow(m, "Resend Unsent POD from SD-Card");
		// Before sdCard is called the card still reads as removed, so the screen opened by next
		// shows only the warning.
		next(m);
		assertEquals("SD Card is not available! Card is \"removed\"", message(dialog()));

		// Unsent PODs sit in ACJobs as a .jpg and a .txt sharing a ticket number. As the job
		// detail check shows, the .jpg bytes are sent as the signature and the .txt text as the
		// POD.
		File unsent = sdCard("ACJobs");
		Files.write(new File(unsent, "101.jpg").toPath(), new byte[] {1, 2, 3});
		Files.writeString(new File(unsent, "101.txt").toPath(), "J. Smith");
		tapRow(m, "Resend Unsent POD from SD-Card");
		resendSDCard list = next(m);
		// Only the .jpg is listed, and its .txt goes with it.
		assertEquals("101.jpg\n", rows(list));
		tapRow(list, "101.jpg");
		next(list);
		// d12 is the code stamped on a received POD. The time after it varies, so only the prefix
		// is compared.
		assertTrue(message(dialog()).startsWith("Ok POD received d12  "));
		// A successful send moves the file from ACJobs to ACJok with its bytes intact, and ACJok
		// is the folder the delete screen works on.
		assertFalse(new File(unsent, "101.jpg").exists());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(sdCard("ACJok"), "101.jpg").toPath()));
		// The job now reads as completed, with the POD text and the 3-byte body that were written
		// to the card.
		assertTrue(ask("id=jd2&dr=D100&tk=101").contains("(Completed)\n"));
		assertTrue(ask("id=jd2&dr=D100&tk=101").contains("POD: J. Smith, signature 3 bytes\n"));

		// an empty POD text is sent as it is
		Files.write(new File(unsent, "102.jpg").toPath(), new byte[] {4});
		Files.writeString(new File(unsent, "102.txt").toPath(), "");
		tapRow(m, "Resend Unsent POD from SD-Card");
		list = next(m);
		tapRow(list, "102.jpg");
		next(list);
		assertTrue(message(dialog()).startsWith("Ok POD received d12  "));
		// The empty text is copied to ACJok unchanged as well.
		assertEquals("", Files.readString(new File(sdCard("ACJok"), "102.txt").toPath()));
	}

	/**
	 * Taps the delete row and returns the viewSDCard screen that menu1 started, so each call gives
	 * a fresh screen.
	 */
	private viewSDCard deleteScreen(menu1 m) {
		tapRow(m, "Delete Backup POD's from SD-Card");
		return next(m);
	}

	@Test
	public void deletesOldPodsAtOnceAndNewOnesAfterYes() throws Exception {
		loggedIn();
		menu1 m = utilities();
		File backup = sdCard("ACJok");
		deleteScreen(m);
		// ACJok still holds no files, so the screen shows this note instead of a list.
		assertEquals("No signatures on file", message(dialog()));

		File old = new File(backup, "103.jpg"), fresh = new File(backup, "101.jpg");
		Files.write(old.toPath(), new byte[] {1});
		Files.writeString(new File(backup, "103.txt").toPath(), "pod");
		Files.write(fresh.toPath(), new byte[] {1});
		// part days count as whole ones: 90 days and an hour is 91, 90 days less an hour is 90
		old.setLastModified(System.currentTimeMillis() - (90L * 24 + 1) * 3600 * 1000);
		fresh.setLastModified(System.currentTimeMillis() - (90L * 24 - 1) * 3600 * 1000);

		// At 2161 hours, 103 is over the limit, so one tap deletes its .jpg and .txt with no
		// question. At 2159 hours, 101 must be confirmed first.
		viewSDCard screen = deleteScreen(m);
		tapRow(screen, "103.jpg");
		assertEquals("Ok", message(dialog()));
		assertFalse(old.exists());
		assertFalse(new File(backup, "103.txt").exists());

		screen = deleteScreen(m);
		tapRow(screen, "101.jpg");
		AlertDialog ask = dialog();
		// The question alone deletes nothing; only the positive button removes the file.
		assertTrue(message(ask).startsWith("That signature was taken on "));
		assertTrue(fresh.exists());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ok", message(dialog()));
		assertFalse(fresh.exists());
	}

	@Test
	public void deleteScreenNamesEachCardState() throws Exception {
		loggedIn();
		menu1 m = utilities();
		// Each pair is a card state and the note the delete screen shows for it. Unmounted and
		// shared get their own advice, while bad_removal, like removed, gets the generic
		// not-available text.
		String[][] states = {
				{Environment.MEDIA_UNMOUNTED, "SD Card is \"unmounted\". Re-Mount the card or Shut off and restart the phone."},
				{Environment.MEDIA_SHARED, "SD Card is \"shared\". Disconnect the phone from the computer."},
				{Environment.MEDIA_BAD_REMOVAL, "SD Card is not available! Card is \"bad_removal\""}};
		for (String[] s : states) {
			ShadowEnvironment.setExternalStorageState(s[0]);
			viewSDCard screen = deleteScreen(m);
			AlertDialog d = dialog();
			assertEquals(s[1], message(d));
			press(d, AlertDialog.BUTTON_POSITIVE);
			// Dismissing the note finishes the delete screen in every listed state.
			assertTrue(screen.isFinishing());
		}
	}
}
