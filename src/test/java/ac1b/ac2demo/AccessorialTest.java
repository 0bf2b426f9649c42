/*
 * Robolectric tests of accessorials, driven through the real screens against the dispatch server
 * AppTestBase starts for each test. One test adds an accessorial from a job's menu and then asks
 * the server what it stored; one feeds the entry form bad amounts and reads the alert it shows;
 * the others list a job's accessorials, open a detail row, and check how loadAccsOnJob handles
 * oddly shaped replies from a fixed-reply server.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19 a new accessorial (the form's checks), J20 viewing the accessorials on a job. */
public class AccessorialTest extends AppTestBase {

	/**
	 * Fills every field and presses send; the approver is always the same, so only type, amount
	 * and explanation vary between calls.
	 */
	private static void fill(editAccessorial form, int type, String amount, String explain) {
		((Spinner) form.findViewById(R.id.spnAcType)).setSelection(type);
		((EditText) form.findViewById(R.id.ebxAcAmt)).setText(amount);
		((EditText) form.findViewById(R.id.ebxAcExplain)).setText(explain);
		((EditText) form.findViewById(R.id.ebxAcApprove)).setText("Dispatcher Lee");
		form.findViewById(R.id.btnAcSend).performClick();
	}

	@Test
	public void addsAnAccessorialOfTypeOther() throws Exception {
		loggedIn();
		sdCard("ACJobs");
		viewJob job = openJob("My In Progress Deliveries", "101");
		// This alert must be taken first, or the next dialog() call would return it instead of the
		// form's.
		dialog();	// the BOL reminder
		// This menu item passes through a loading screen, hence two next calls before the form.
		shadowOf(job).clickMenuItem(5);
		editAccessorial form = next(next(job));
		Spinner types = form.findViewById(R.id.spnAcType);
		assertEquals(4, types.getCount());
		assertEquals("Other", types.getItemAtPosition(3));

		// A blank explanation is refused for Other even with a valid amount; the grouping comma in
		// "1,250.50" is dropped, giving $1250.50.
		fill(form, 3, "1,250.50", " ");
		assertEquals("An explanation is required for Type=\"Other\"", message(dialog()));
		fill(form, 3, "1,250.50", "Ferry toll");
		next(form);
		assertEquals("Accessorial 2 saved: Other $1250.50 on Job 101", message(dialog()));
		// Reading the job back from the server shows the save reached it, not just the alert.
		assertEquals("2:Other $1250.50,\n", ask("id=vac&dr=D100&tk=101"));
	}

	/** What the form sends, or its dialog's text. */
	private static String form(int type, String amount) {
		editAccessorial form = Robolectric.buildActivity(editAccessorial.class).setup().get();
		fill(form, type, amount, "");
		// A started activity means the form passed its checks and sent; otherwise the alert text
		// is the result.
		return shadowOf(form).getNextStartedActivity() != null
				? "sent " + editAccessorial.iAcType + " " + editAccessorial.dAcAmt : message(dialog());
	}

	@Test
	public void amountMustBeAboveZeroAndAtMost9999_99() {
		// Set directly, so no server is needed; position 2 is the code 99 entry labelled Other.
		ac1d.sAccessorialList = new String[] {"1:Detention", "2:Tailgate", "99:Other"};
		ac1d.iAccCount = 3;
		assertEquals("Amount cannot be Zero or less", form(0, ""));
		assertEquals("Amount cannot be Zero or less", form(0, "-1"));
		assertEquals("Amount cannot be greater than 9999.99", form(0, "10000"));
		// Position 1 maps to code 2 from "2:Tailgate", and 9,999.99 is the highest amount that
		// passes.
		assertEquals("sent 2 9999.99", form(1, "9,999.99"));
		// A non-number shows the parse exception's own message.
		assertEquals("For input string: \"ten\"", form(0, "ten"));
		assertEquals("An explanation is required for Type=\"Other\"", form(2, "5"));
	}

	@Test
	public void viewsTheAccessorialsOnAJob() throws Exception {
		loggedIn();
		sdCard("ACJobs");
		viewJob job = openJob("My Completed Deliveries", "103");
		shadowOf(job).clickMenuItem(2);
		viewAccList list = next(next(job));
		assertEquals("Accessorials on Job 103\nDetention $25.00\n", rows(list));
		tapRow(list, "Detention");
		viewAccDtl detail = next(next(list));
		assertEquals("Type: Detention\nAmount: $25.00\nExplanation: Waited 40 minutes at the dock\nApproved by: Dispatcher Lee",
				((TextView) detail.findViewById(R.id.lblJobDetl)).getText().toString());

		job = openJob("My In Progress Deliveries", "102");
		shadowOf(job).clickMenuItem(6);
		next(next(job));
		assertEquals("No Accessorials on Job", message(dialog()));
		assertEquals(0, ac1d.iAccCount);
	}

	private viewAccList list(String reply) throws Exception {
		ac1d.sCurJob = "101";
		serve(reply);
		return next(Robolectric.buildActivity(loadAccsOnJob.class).setup().get());
	}

	@Test
	public void shortEntriesAndEntriesWithoutAnIdAreListed() throws Exception {
		assertEquals("Accessorials on Job 101\nA\n", rows(list("1:A,\n")));

		// An entry without an id and colon is still listed, and tapping it still opens loadAcc.
		viewAccList list = list("Tailgate $5.00,\n");
		assertEquals("Accessorials on Job 101\nTailgate $5.00\n", rows(list));
		tapRow(list, "Tailgate");
		assertEquals(loadAcc.class.getName(), started(list).getComponent().getClassName());
	}
}
