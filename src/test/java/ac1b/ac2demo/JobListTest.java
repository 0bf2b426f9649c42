/*
 * Covers the job lists reached from the live menu, the detail screens for in-progress, open and
 * multi-stop jobs with their map and evaluation intents, and the parsing done by the list and job
 * workers. The menu-driven tests need loggedIn, startLocation and sdCard first and move through
 * screens with next. The parsing tests set the static fields on ac1d that each worker reads, queue
 * a reply with serve, build the worker directly and check the fields it fills.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J10 job lists, J11 viewing a job, J21 evaluating the company; the list and job detail parsing. */
public class JobListTest extends AppTestBase {

	/**
	 * Taps a menu row and returns the rows of the list screen two hops of next later, one line per
	 * row.
	 */
	private String list(menu2 m, String row) {
		tapRow(m, row);
		return rows(next(next(m)));
	}

	@Test
	public void listsEachKindOfJob() throws Exception {
		loggedIn();
		startLocation();
		sdCard("ACJobs");
		menu2 m = live();
		// The first row is a caption that gives the count of jobs.
		assertEquals("In Progress Jobs, 2\n101 Elgin to Aurora\n102 Naperville to Joliet\n", list(m, "My In Progress Deliveries"));
		assertEquals("Completed Jobs, 1\n103 Schaumburg to Wheaton\n", list(m, "My Completed Deliveries"));
		// The open lists add a stamped "Open jobs" row under the caption, and the caption's count
		// of 1 leaves that row out.
		assertTrue(list(m, "Multi-Stop Jobs").matches("Multi-Stop Jobs, 1\n\\d\\d/\\d\\d \\d\\d:\\d\\d Open jobs\n301 13:00 Aurora to Naperville \\$80.00\n"));
		assertTrue(list(m, "Jobs for Larger Vehicles").endsWith(" Open jobs\n401 14:00 Rockford to Joliet $150.00\n"));

		tapRow(m, "All Open Deliveries");
		viewJobList open = next(next(m));
		assertTrue(rows(open).endsWith("201 11:00 Wheaton to Rockford $50.00\n202 12/17 08:00 Joliet to Elgin $35.00\n"));
		ListView lv = open.getListView();
		// ready on another day: purple
		assertEquals(0xFFCC44FF, ((TextView) lv.getChildAt(3)).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((TextView) lv.getChildAt(2)).getCurrentTextColor());

		// With GPS turned off, the open list is refused before any screen starts.
		shadowOf(alertService.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tapRow(m, "All Open Deliveries");
		assertEquals("You must activate GPS or Network Location fixes to use this option", message(dialog()));
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void viewsInProgressOpenAndMultiStopJobs() throws Exception {
		loggedIn();
		startLocation();
		sdCard("ACJobs");
		viewJob job = openJob("My In Progress Deliveries", "101");
		assertEquals("Must return signed BOL", message(dialog()));
		assertTrue(((TextView) job.findViewById(R.id.lblJobDetl)).getText().toString().startsWith("Job 101 (In Progress)\nFrom: 120 Main St, Elgin\n"));
		// Menu item 7 starts a view intent for a geo URI. The URI holds coordinates and the pickup
		// address, URL-encoded, as its query.
		shadowOf(job).clickMenuItem(7);
		Intent map = started(job);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:42.0,-88.0?q=120%20Main%20St%2C%20Elgin", map.getDataString());

		viewOpenJob open = openJob("Multi-Stop Jobs", "301");
		assertTrue(((TextView) open.findViewById(R.id.lblJobDetl2)).getText().toString().contains("Then To: 77 Golf Rd, Schaumburg\n"));
		shadowOf(open).clickMenuItem(2);
		assertEquals("geo:42.0,-88.0?q=400%20Roosevelt%20Rd%2C%20Wheaton", started(open).getDataString());

		// another driver took the job meanwhile: the server's word is shown
		menu2 m = live();
		tapRow(m, "All Open Deliveries");
		viewJobList list = next(next(m));
		ask("id=log&dr=D200&chk=pass200");
		ask("id=acc&dr=D200&tk=201");
		tapRow(list, "201");
		open = next(next(list));
		assertEquals("Error: Job 201 is not yours\n", ((TextView) open.findViewById(R.id.lblJobDetl2)).getText().toString());
	}

	@Test
	public void evaluatesTheCompanyOfACompletedJob() throws Exception {
		loggedIn();
		sdCard("ACJobs");
		viewJob job = openJob("My Completed Deliveries", "103");
		shadowOf(job).clickMenuItem(0);
		// The evaluation page is opened as a view intent, with the job id appended as the Jobid
		// parameter.
		assertEquals("http://www.courier-portal.example/icnew/icevalcompany.asp?Jobid=103", started(job).getDataString());
	}

	/** The list screen's worker run against a reply, as the server gave it. */
	private refreshJobListClass refresh(int category, String reply) throws Exception {
		ac1d.sDrId = "D100";
		serve(reply);
		ac1d.iCurJobCat = category;
		return Robolectric.buildActivity(refreshJobListClass.class).setup().get();
	}

	@Test
	public void listRepliesAreCountedAndSplit() throws Exception {
		// The reply is split on commas, and the trailing comma ends the last entry. The caption
		// "In Progress Jobs, 2" is put in front, so the array and the count both hold three
		// entries.
		next(refresh(1, "101 Arv P/U: 12/16 09:00 A to B,102 C to D,\n"));
		assertArrayEquals(new String[] {"In Progress Jobs, 2", "101 Arv P/U: 12/16 09:00 A to B", "102 C to D"}, ac1d.sJobList);
		assertEquals(3, ac1d.iJobListCount);

		// the caption row of the open lists is not counted
		next(refresh(3, "12/16 10:00 Open jobs,201 X to Y,\n"));
		assertArrayEquals(new String[] {"Open Jobs, 1", "12/16 10:00 Open jobs", "201 X to Y"}, ac1d.sJobList);

		// An empty reply shows the no-jobs message and still opens the list screen, with no rows.
		viewJobList none = next(refresh(2, "\n"));
		assertEquals("No Completed Jobs", message(dialog()));
		assertEquals(0, none.getListView().getCount());
	}

	@Test
	public void listErrorsAreShown() throws Exception {
		Activity a = refresh(1, "Error: database down\n");
		AlertDialog d = dialog();
		assertEquals("Error: database down", message(d));
		assertNull(shadowOf(a).getNextStartedActivity());
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// the last entry has lost its comma
		a = refresh(1, "101 A to B,102 C to D\n");
		assertTrue(message(dialog()).length() > 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Sets the driver, the current job and the category that loadJob reads, runs it and returns
	 * the detail text it stored.
	 */
	private String load(int category, String reply) throws Exception {
		ac1d.sDrId = "D100";
		ac1d.sCurJob = "101";
		serve(reply);
		ac1d.iCurJobCat = category;
		next(Robolectric.buildActivity(loadJob.class).setup().get());
		return ac1d.sCurJobData;
	}

	@Test
	public void jobDetailFieldsAreSplitByCount() throws Exception {
		// The text before the first separator becomes sCurJobData. Then come the price, which is
		// parsed to 80.0, the BOL flag 't' and four addresses, which makes six fields for category
		// 8.
		assertEquals("Job 301\n", load(8, "Job 301\n¡80.00¡t¡P1¡D1¡P2¡D2\n"));
		assertEquals(80.0, ac1d.dOfferedPrice, 0);
		assertEquals('t', ac1d.cBol);
		assertEquals("P1 D1 P2 D2", ac1d.sPAddr + " " + ac1d.sDAddr + " " + ac1d.sPAddr2 + " " + ac1d.sDAddr2);

		// a multi-stop job needs six fields, any other four
		assertEquals("Error reading Job data, you may have an obsolete version", load(8, "Job 301¡80.00¡t¡P1¡D1\n"));
		// A bad field count also clears sCurJob.
		assertEquals("", ac1d.sCurJob);
		assertEquals("Error reading Job data, you may have an obsolete version", load(3, "Job 201¡50.00¡f¡P1¡D1¡P2¡D2\n"));

		// An error reply has no fields and is stored as the job data just as it came.
		assertEquals("Error: Job 101 not found\n", load(1, "Error: Job 101 not found\n"));
	}
}
