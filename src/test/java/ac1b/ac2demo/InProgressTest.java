/*
 * Checks what a driver does on an in-progress job: sending status codes from the job menu, sending
 * a job change, and signing and sending a proof of delivery. It also checks how an unsent POD,
 * left as three private files, is moved to the card or dropped. Most tests start from job101, step
 * through screens with next and read dialogs with message. The server's view is checked with ask,
 * and ask("id=lou…") logs the driver out on the server to force a refusal. File checks use the
 * external storage folders ACJok, where sent copies go, and ACJobs, where unsent PODs go.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J15 status codes, J16 job changes, J17 proof of delivery, J18 recovering an unsent POD. */
public class InProgressTest extends AppTestBase {

	/**
	 * Opening job 101 shows a BOL reminder dialog. It is taken here so that each test starts from
	 * the job screen.
	 */
	private viewJob job101() throws Exception {
		loggedIn();
		sdCard("ACJobs");
		viewJob job = openJob("My In Progress Deliveries", "101");
		dialog();	// the BOL reminder
		return job;
	}

	@Test
	public void sendsStatusCodesAndKeepsTheLast() throws Exception {
		viewJob job = job101();
		// Menu item 0 sends code p11. The reply ends with an 11-character "MM/dd HH:mm" stamp, so
		// its last 16 characters are "p11", two spaces and the stamp, which is exactly what the
		// Last Code line copies.
		shadowOf(job).clickMenuItem(0);
		next(job);
		String reply = message(dialog());
		assertTrue(reply.matches("Ok Code received p11  \\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertTrue(ac1d.sCurJobData.startsWith("Job 101 (In Progress)\n"));
		assertTrue(ac1d.sCurJobData.endsWith("\nLast Code: " + reply.substring(reply.length() - 16)));
		assertTrue(ask("id=gij&dr=D100").startsWith("101 Arv P/U: "));

		// Item 3 sends d11. The expected Last Code line reuses the stamp from the earlier p11
		// reply, so this check assumes both codes arrive within the same minute.
		shadowOf(job).clickMenuItem(3);
		next(job);
		assertTrue(message(dialog()).startsWith("Ok Code received d11  "));
		assertTrue(ac1d.sCurJobData.endsWith("\nLast Code: d11  " + reply.substring(reply.length() - 11)));
		assertTrue(ask("id=gij&dr=D100").startsWith("101 Arv Del: "));

		// Item 1 sends p12 and finishes the job screen before the worker screen reports back.
		shadowOf(job).clickMenuItem(1);
		assertTrue(job.isFinishing());
		next(job);
		assertTrue(message(dialog()).startsWith("Ok Code received p12  "));

		// refused: the job data keeps its code
		job = openJob("My In Progress Deliveries", "101");
		String before = ac1d.sCurJobData;
		// The driver is logged out on the server, so the next code is refused and sCurJobData
		// stays unchanged.
		ask("id=lou&dr=D100");
		shadowOf(job).clickMenuItem(0);
		next(job);
		assertEquals("Error: D100 is not logged in", message(dialog()));
		assertEquals(before, ac1d.sCurJobData);
	}

	@Test
	public void sendsAJobChange() throws Exception {
		viewJob job = job101();
		shadowOf(job).clickMenuItem(2);
		enterCJ change = next(job);
		// An empty change is caught by a prompt, and nothing is sent.
		change.findViewById(R.id.btnSubmitCJ).performClick();
		assertEquals("Please enter the Job Change", message(dialog()));

		((EditText) change.findViewById(R.id.ebxCJ)).setText("Two extra boxes");
		change.findViewById(R.id.btnSubmitCJ).performClick();
		assertEquals("Job change saved for Job 101\n", message(dialog()));
		assertTrue(ask("id=jd2&dr=D100&tk=101").contains("\nChange: Two extra boxes\n"));
	}

	/**
	 * Draws one stroke on the signature pad, which is the first child of the content view: a
	 * press, a move and a lift at three points.
	 */
	private static void sign(getSig sig) {
		View pad = ((ViewGroup) sig.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 140, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 90, 0));
	}

	/** From Depart Del to the POD form. */
	private d12Data departDel(viewJob job, boolean signed) {
		// Menu item 4 opens the signature screen. When signed is true, the pad is erased and
		// signed again to show that erasing does not block a later signature. When it is false,
		// the pad is left blank and saving (item 0) first asks for confirmation.
		shadowOf(job).clickMenuItem(4);
		getSig sig = next(job);
		if (signed) {
			sign(sig);
			shadowOf(sig).clickMenuItem(1);	// Erase, then sign again
			sign(sig);
			shadowOf(sig).clickMenuItem(0);
		} else {
			sign(sig);
			shadowOf(sig).clickMenuItem(1);	// Erase leaves no signature
			shadowOf(sig).clickMenuItem(0);
			AlertDialog blank = dialog();
			assertEquals("There is no Signature! Are you sure you want to continue?", message(blank));
			press(blank, AlertDialog.BUTTON_POSITIVE);
		}
		// Whichever path was taken, the signature screen closes before the POD form is shown.
		assertTrue(sig.isFinishing());
		return next(sig);
	}

	private static d12Submit sendPod(d12Data pod, String name) {
		((EditText) pod.findViewById(R.id.ebxPod)).setText(name);
		pod.findViewById(R.id.btnSubmitPod).performClick();
		return next(pod);
	}

	@Test
	public void sendsTheSignatureAndPod() throws Exception {
		d12Data pod = departDel(job101(), true);
		pod.findViewById(R.id.btnSubmitPod).performClick();
		assertEquals("Please enter the name of the person who signed", message(dialog()));
		sendPod(pod, "J. Smith");

		assertTrue(message(dialog()).startsWith("Ok POD received d12  "));
		String detail = ask("id=jd2&dr=D100&tk=101");
		assertTrue(detail.startsWith("Job 101 (Completed)\n"));
		// The pattern needs at least two digits with no leading zero, so the stored signature is
		// at least 10 bytes.
		assertTrue(detail.matches("(?s).*\nPOD: J. Smith, signature [1-9][0-9]+ bytes\n.*"));
		// After a successful send, a copy of the name and the signature is kept in ACJok, and the
		// private podStr.txt is removed.
		File backup = new File(Environment.getExternalStorageDirectory(), "ACJok");
		assertEquals("J. Smith", Files.readString(new File(backup, "101.txt").toPath()));
		assertTrue(new File(backup, "101.jpg").length() > 0);
		assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("podStr.txt").exists());
	}

	@Test
	public void blankSignatureIsSentAfterYes() throws Exception {
		sendPod(departDel(job101(), false), "Front desk");
		assertTrue(message(dialog()).startsWith("Ok POD received d12  "));
		assertTrue(ask("id=jd2&dr=D100&tk=101").contains("\nPOD: Front desk, signature 0 bytes\n"));
	}

	@Test
	public void refusedPodIsSavedToTheCardOnClose() throws Exception {
		d12Data pod = departDel(job101(), true);
		ask("id=lou&dr=D100");
		d12Submit submit = sendPod(pod, "J. Smith");
		AlertDialog refused = dialog();
		assertEquals("Error: D100 is not logged in", message(refused));
		press(refused, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Signature and POD have been saved to the SD-Card", message(dialog()));
		File unsent = new File(Environment.getExternalStorageDirectory(), "ACJobs");
		assertEquals("J. Smith", Files.readString(new File(unsent, "101.txt").toPath()));
		assertTrue(new File(unsent, "101.jpg").length() > 0);
		assertFalse(submit.getFileStreamPath("podSig.jpg").exists());
	}

	/**
	 * Writes the three private files that an unsent POD leaves behind (name, job number and
	 * signature), with the given signature content.
	 */
	private static void retryFiles(String sig) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String[] f : new String[][] {{"podStr.txt", "J. Smith"}, {"podJob.txt", "101"}, {"podSig.jpg", sig}}) {
			try (FileOutputStream out = app.openFileOutput(f[0], Context.MODE_PRIVATE)) {
				out.write(f[1].getBytes());
			}
		}
	}

	@Test
	public void menuMovesAnUnsentPodToTheCard() throws Exception {
		loggedIn();
		File unsent = sdCard("ACJobs");
		retryFiles("jpeg");
		menu2 m = live();
		tapRow(m, "My Completed Deliveries");
		// A tap on the Completed Deliveries row first looks for these files. With the card
		// mounted, it copies them to ACJobs as 101.txt and 101.jpg and deletes the private ones.
		assertEquals("The send function has failed. The signature for Job 101 has been saved to the SD-Card", message(dialog()));
		assertEquals("J. Smith", Files.readString(new File(unsent, "101.txt").toPath()));
		assertEquals("jpeg", Files.readString(new File(unsent, "101.jpg").toPath()));
		assertFalse(m.getFileStreamPath("podJob.txt").exists());
		// the tap that moved it ran no command
		assertEquals(null, shadowOf(m).getNextStartedActivity());

		// an empty file: the set is dropped and the command runs
		retryFiles("");
		tapRow(m, "My Completed Deliveries");
		assertFalse(m.getFileStreamPath("podJob.txt").exists());
		assertEquals(refreshJobListClass.class.getName(), started(m).getComponent().getClassName());
	}

	@Test
	public void unsentPodWaitsForTheCardOrIsDroppedOnYes() throws Exception {
		loggedIn();
		retryFiles("jpeg");
		menu2 m = live();
		// With the card unmounted, the error names the card state after the warning, and the files
		// stay so a later tap can retry.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tapRow(m, "My Completed Deliveries");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);	// the card warning
		assertEquals("Error saving for Job 101: SD Card is \"Unmounted\". Re-mount the card or Shut off and restart the phone.",
				message(dialog()));
		assertTrue(m.getFileStreamPath("podJob.txt").exists());

		// With the card removed, the driver is asked whether to cancel, and Yes deletes the unsent
		// set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapRow(m, "My Completed Deliveries");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog drop = dialog();
		assertEquals("Error saving signature: SD Card is not available! Card is \"removed\", would you like to cancel it? "
				+ "(This means losing the signature)", message(drop));
		press(drop, AlertDialog.BUTTON_POSITIVE);
		assertFalse(m.getFileStreamPath("podJob.txt").exists());
	}
}
