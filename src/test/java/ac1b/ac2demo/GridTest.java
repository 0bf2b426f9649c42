/*
 * Drives the multi-select job grid from the live menu and checks both how it is drawn and how the
 * grid worker splits a raw server reply into per-column arrays. The first test sets up a logged-in
 * driver with a known GPS fix, then opens one job with a plain tap and accepts two checked jobs
 * with a long press. The second test queues replies with serve, runs refreshGrid on its own and
 * reads the parsed columns back from the static grid fields on ac1d.
 */
package ac1b.ac2demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22 the multi-select grid, and how refreshGrid splits its reply. */
public class GridTest extends AppTestBase {

	/**
	 * The grid screen is reached in two hops of next from the menu. Its table is found by walking
	 * the content view: the first child is a scrolling container, and the table is the first child
	 * of that container's first child.
	 */
	private TableLayout grid(menu2 m) {
		tapRow(m, "Multi Select Grid");
		viewGridMs screen = next(next(m));
		ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (TableLayout) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Row 0 is a header row, and column 0 of each job row holds the CheckBox, so the text columns
	 * start at 1.
	 */
	private static TextView cell(TableLayout t, int row, int column) {
		return (TextView) ((TableRow) t.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void opensOneJobOrAcceptsTheCheckedOnes() throws Exception {
		loggedIn();
		startLocation();
		sdCard("ACJobs");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(42.037);
		here.setLongitude(-88.282);
		// The fix is set directly so the grid's distance column has a value to show, here 14.8 for
		// job 201.
		alertService.lastGpsLoc = here;
		menu2 m = live();

		TableLayout t = grid(m);
		// Five rows means the header plus four jobs; rows 1 and 2 are jobs 201 and 202, and row 3
		// is job 301.
		assertEquals(5, t.getChildCount());
		assertEquals("201 Wheaton Rockford 11:00 16:00 14.8 50.00", String.join(" ", cell(t, 1, 1).getText(), cell(t, 1, 2).getText(),
				cell(t, 1, 3).getText(), cell(t, 1, 4).getText(), cell(t, 1, 5).getText(), cell(t, 1, 6).getText(), cell(t, 1, 7).getText()));
		// ready on another day: purple
		assertEquals(0xFFCC44FF, cell(t, 2, 1).getCurrentTextColor());

		// nothing checked: nothing to accept
		ShadowAlertDialog.reset();
		// With no box checked, a long press opens no confirmation at all.
		t.getChildAt(1).performLongClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A plain click opens only the tapped row's job, here 301, and two hops of next reach its
		// detail screen.
		t.getChildAt(3).performClick();
		viewJob job = next(next((Activity) t.getContext()));
		assertTrue(((TextView) job.findViewById(R.id.lblJobDetl)).getText().toString().startsWith("Job 301 (Open)\n"));

		// A fresh grid is fetched, so the checks below start from an unchecked table.
		t = grid(m);
		((CheckBox) ((TableRow) t.getChildAt(1)).getChildAt(0)).setChecked(true);
		((CheckBox) ((TableRow) t.getChildAt(2)).getChildAt(0)).setChecked(true);
		// The long press is on row 4, which is unchecked: the dialog counts the checked rows,
		// giving 2, and not the row that was pressed.
		t.getChildAt(4).performLongClick();
		AlertDialog sure = dialog();
		assertEquals("Are you sure you want to accept these 2 jobs?", message(sure));
		press(sure, AlertDialog.BUTTON_POSITIVE);
		next((Activity) t.getContext());
		assertEquals("Ok 2 jobs accepted: 201 202\n", message(dialog()));
		// Both accepted jobs now show up in the driver's in-progress list on the server.
		assertTrue(ask("id=gij&dr=D100").contains(",201 Wheaton to Rockford,202 Joliet to Elgin,"));
	}

	/**
	 * Sets the driver and the category the worker reads, queues the reply, and builds the worker
	 * activity directly so parsing can be tested without the menu.
	 */
	private refreshGrid refresh(String reply) throws Exception {
		ac1d.sDrId = "D100";
		ac1d.iCurJobCat = 11;
		serve(reply);
		return Robolectric.buildActivity(refreshGrid.class).setup().get();
	}

	@Test
	public void gridReplyIsSplitIntoRecords() throws Exception {
		// A record ends at an empty field, shown as two separators in a row. Two records give a
		// count of 3, because index 0 is kept apart and records start at index 1.
		next(refresh("201¡A¡B¡11:00¡16:00¡1.5¡50.00¡¡202¡C¡D¡12/17 08:00¡12:00¡2.5¡35.00¡¡\n"));
		assertEquals(3, ac1d.iJobListCount);
		assertEquals("202 C D 12/17 08:00 12:00 2.5 35.00", String.join(" ", ac1d.gridColJobid[2], ac1d.gridColFrom[2],
				ac1d.gridColTo[2], ac1d.gridColReady[2], ac1d.gridColDue[2], ac1d.gridColDist[2], ac1d.gridColPrice[2]));

		// an empty field, such as the distance with no fix, ends no record
		next(refresh("201¡A¡B¡11:00¡16:00¡¡50.00¡¡202¡C¡D¡12:00¡13:00¡¡¡¡\n"));
		// The empty distance field inside the first record does not close it: there are still two
		// records, and index 1 keeps its price of 50.00.
		assertEquals(3, ac1d.iJobListCount);
		assertEquals("50.00 202", ac1d.gridColPrice[1] + " " + ac1d.gridColJobid[2]);

		// A reply holding only a newline is reported as no open jobs.
		next(refresh("\n"));
		assertEquals("No Open Jobs", message(dialog()));

		// An error line is shown as it came, and no grid screen is started.
		Activity a = refresh("Error: no position\n");
		assertEquals("Error: no position", message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());

		// the record's closing pair is missing
		a = refresh("201¡A¡B¡11:00¡16:00¡1.5¡50.00\n");
		// Without the closing empty field the reply cannot be split, so some message is shown and
		// no grid screen opens.
		assertTrue(message(dialog()).length() > 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
