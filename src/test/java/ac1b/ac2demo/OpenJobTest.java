/*
 * Exercises the buttons on an open job's screen: accept with a confirmation, bid by typing or by
 * speech, and withdraw a bid. It also pins down the bid amount rules using bidEnter on its own.
 * Each flow opens job 201 through open201, confirms with press, steps to the worker with next and
 * checks the server with ask. The amount rules are checked through typed, which reports either the
 * sent amount from bidSubmit.sBid or the dialog text.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J12 accept, J13 bid (its amount rules), J14 withdraw, from an open job's screen. */
public class OpenJobTest extends AppTestBase {

	/**
	 * Opening the open list needs a driver, a location and the card folder, so all three are set
	 * up first.
	 */
	private viewOpenJob open201() throws Exception {
		loggedIn();
		startLocation();
		sdCard("ACJobs");
		return openJob("All Open Deliveries", "201");
	}

	@Test
	public void acceptsAnOpenJobOnYes() throws Exception {
		viewOpenJob job = open201();
		job.findViewById(R.id.btnAccept).performClick();
		AlertDialog sure = dialog();
		assertEquals("Are you sure you want to accept the job?", message(sure));
		// No sends nothing and starts no screen.
		press(sure, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(job).getNextStartedActivity());

		job.findViewById(R.id.btnAccept).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		next(job);
		assertEquals("Ok, Job 201 is yours, now in progress\n", message(dialog()));
		assertTrue(ask("id=gij&dr=D100").contains("201 Wheaton to Rockford,"));

		// accepted already: the server refuses
		job = openJob("All Open Deliveries", "202");
		// Job 202's screen is open, but sCurJob is set to 201, so the accept request goes out for
		// 201, which is now taken, and the server refuses it.
		ac1d.sCurJob = "201";
		job.findViewById(R.id.btnAccept).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		next(job);
		assertEquals("Error: Job 201 is no longer open\n", message(dialog()));
	}

	@Test
	public void bidsASpokenAmount() throws Exception {
		viewOpenJob job = open201();
		job.findViewById(R.id.btnBid).performClick();
		bidEnter bid = next(job);
		EditText amount = bid.findViewById(R.id.ebxBid);

		amount.setText("10000");
		bid.findViewById(R.id.btnSubmitBid).performClick();
		assertEquals("Maximum amount is 9999.99", message(dialog()));

		bid.findViewById(R.id.btnSpeak).performClick();
		Intent speech = started(bid);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// Speech "$45 and 5" gives 45.50: the digits are kept, "and" becomes the decimal point,
		// and a single decimal digit is padded to two. The raw phrase goes into ebxVTT.
		shadowOf(bid).receiveResult(speech, Activity.RESULT_OK, heard("$45 and 5"));
		assertEquals("45.50", amount.getText().toString());
		assertEquals("$45 and 5", ((EditText) bid.findViewById(R.id.ebxVTT)).getText().toString());

		bid.findViewById(R.id.btnSubmitBid).performClick();
		next(bid);
		assertEquals("Bid of $45.50 on Job 201 received\n", message(dialog()));
		assertTrue(ask("id=jd2&dr=D100&tk=201").contains("Your bid: $45.50\n"));
	}

	@Test
	public void withdrawsTheBidOnYes() throws Exception {
		viewOpenJob job = open201();
		// A bid is placed on the server directly, so there is one to withdraw.
		ask("id=bd&dr=D100&tk=201&pc=40.00");
		job.findViewById(R.id.btnWithdraw).performClick();
		AlertDialog sure = dialog();
		assertEquals("Are you sure you want to Withdraw your Bid?", message(sure));
		press(sure, AlertDialog.BUTTON_POSITIVE);
		next(job);
		assertEquals("Your bid on Job 201 has been withdrawn\n", message(dialog()));
		assertFalse(ask("id=jd2&dr=D100&tk=201").contains("Your bid"));

		// A second withdraw finds no bid and says so.
		job = openJob("All Open Deliveries", "201");
		job.findViewById(R.id.btnWithdraw).performClick();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		next(job);
		assertEquals("You have no bid on Job 201 to withdraw\n", message(dialog()));
	}

	private static Intent heard(String said) {
		ArrayList<String> results = new ArrayList<>(List.of(said));
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
	}

	/** Types the amount and presses Bid: what is sent, or the dialog's text. */
	private String typed(String amount) {
		// bidSubmit.sBid is cleared before each press, so a value read back afterwards comes from
		// this press only. A started activity means the bid was sent.
		bidEnter bid = Robolectric.buildActivity(bidEnter.class).setup().get();
		((EditText) bid.findViewById(R.id.ebxBid)).setText(amount);
		bidSubmit.sBid = "";
		bid.findViewById(R.id.btnSubmitBid).performClick();
		Intent sent = shadowOf(bid).getNextStartedActivity();
		return sent != null ? "sent " + bidSubmit.sBid : message(dialog());
	}

	@Test
	public void typedBidsAreNormalisedAndBounded() {
		// With an offered price of 50, the amount is cut, not rounded, to two decimals, and a
		// second point is dropped (41.2.3 becomes 41.23). A value must have a leading digit and be
		// above 0, and the maximum is 9999.99. 100 is sent but 100.01 asks first, and 24.99 asks
		// first as too small.
		ac1d.dOfferedPrice = 50;
		assertEquals("sent 45.00", typed("45"));
		assertEquals("sent 45.00", typed("45."));
		assertEquals("sent 45.50", typed("45.5"));
		assertEquals("sent 45.67", typed("45.678"));
		assertEquals("sent 41.23", typed("41.2.3"));
		assertEquals("Please enter a valid amount", typed(".50"));
		assertEquals("Please enter a valid amount", typed("0"));
		assertEquals("Please enter a valid amount", typed("-5"));
		assertEquals("Maximum amount is 9999.99", typed("10000"));
		assertTrue(typed("100.01").startsWith("Your bid is much larger than the Offered Price. ($50.00)"));
		assertEquals("sent 100.00", typed("100"));
		assertTrue(typed("24.99").startsWith("Your bid is much smaller than the Offered Price. ($50.00)"));
		// with no offered price every bid asks first
		ac1d.dOfferedPrice = 0;
		assertTrue(typed("45").startsWith("Your bid is much smaller"));
	}

	@Test
	public void spokenBidsKeepDigitsAndTwoDecimals() {
		// The same rules apply to speech: "$12" loses the sign and gains .00, 7.5.1 keeps only its
		// first point, and 3.14159 is cut to 3.14.
		String[][] cases = {{"52 and 50", "52.50"}, {"$12", "12.00"}, {"7.5.1", "7.51"}, {"3.14159", "3.14"}};
		for (String[] c : cases) {
			bidEnter bid = Robolectric.buildActivity(bidEnter.class).setup().get();
			bid.findViewById(R.id.btnSpeak).performClick();
			shadowOf(bid).receiveResult(started(bid), Activity.RESULT_OK, heard(c[0]));
			assertEquals(c[0], c[1], ((EditText) bid.findViewById(R.id.ebxBid)).getText().toString());
		}
	}
}
