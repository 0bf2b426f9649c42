/*
 * Builds a scrollable grid of jobs from the shared gridCol arrays, with a checkbox before the
 * seven text columns of each row, so jobs can be picked one at a time or several together. A tap
 * on a row loads that one job with iCurJobCat set to 13; a long press on any body row gathers the
 * ids of every checked row into the shared sCurJob and, after a Yes in a confirmation dialog,
 * starts loadJob. With iJobListCount zero only a message is shown, picked by iCurJobCat. Both
 * handlers rely on each row holding the checkbox at child 0 and the Jobid cell at child 1.
 */
package ac1b.ac2demo;

import static ac1b.ac2demo.ac1d.gridColDist;
import static ac1b.ac2demo.ac1d.gridColDue;
import static ac1b.ac2demo.ac1d.gridColFrom;
import static ac1b.ac2demo.ac1d.gridColJobid;
import static ac1b.ac2demo.ac1d.gridColPrice;
import static ac1b.ac2demo.ac1d.gridColReady;
import static ac1b.ac2demo.ac1d.gridColTo;
import static ac1b.ac2demo.ac1d.iCurJobCat;
import static ac1b.ac2demo.ac1d.iJobListCount;
import static ac1b.ac2demo.ac1d.sCurJob;
import static ac1b.ac2demo.ac1d.sCurJobData;
import static ac1b.ac2demo.loginHandler.sLoginStatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class viewGridMs extends Activity implements View.OnLongClickListener, View.OnClickListener
{
    /**
     * Built once in onCreate and reused for every dialog, including those opened from the click
     * handlers.
     */
    private AlertDialog.Builder adb;

    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adb = new AlertDialog.Builder(this);

        // if there are no jobs, then halt
        if (iJobListCount == 0)
        {
            try
            {
                AlertDialog ad = adb.create();
                String sMessage = "";
                // Here 11 gives "No Open Jobs", 12 gives "No Open Jobs in Range", and any other
                // value gives "No Jobs".
                switch (iCurJobCat)
                {
                    case 11:
                        sMessage = "No Open Jobs";
                        break;
                    case 12:
                        sMessage = "No Open Jobs in Range";
                        break;
                    default:
                        sMessage = "No Jobs";
                        break;
                }
                ad.setMessage(sMessage);
                ad.setTitle("Couriers Choice App");
                ad.setButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int arg)
                    {
                        finish();
                    }});
                ad.show();
            } catch (Exception e)
            {
                sLoginStatus = e.getMessage();
                if (sLoginStatus == null)
                    sLoginStatus = "Unknown Error";
            }
            // Stop here whether or not the dialog showed, so no grid is built for an empty list.
            return;
        }

        // otherwise populate the grid
        try
        {
            // create a table layout and set its size
            TableLayout tl = new TableLayout(this);
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams();
            tableParams.width = TableLayout.LayoutParams.FILL_PARENT;
            tableParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
            tl.setLayoutParams(tableParams);

            // create the same layout params for cell underlays
            TableRow.LayoutParams llp = new TableRow.LayoutParams();
            // One params object is shared by every text cell and row; the checkboxes use default
            // row params instead.
            llp.width = TableRow.LayoutParams.FILL_PARENT;
            llp.height = TableRow.LayoutParams.WRAP_CONTENT;

            // add header rows
            TableRow row = null;
            TextView tv = null;

            // header text color
            int iHRowText = 0xfff0f0f0;

            // create a headers row to go along the top
            row = new TableRow(this);
            row.setGravity(Gravity.CENTER_HORIZONTAL);

            // invisible checkbox keeps the header aligned with the body columns
            CheckBox cb = new CheckBox(this);
            // INVISIBLE, not GONE, so the box still takes up its width in the first column.
            cb.setVisibility(View.INVISIBLE);
            row.addView(cb);

            // The header texts run in the same order as the body cells so each title sits above
            // its column.
            tv = new TextView(this);
            tv.setText("Jobid");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("From");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("To");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("Ready");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("Due");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("Dist");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            tv = new TextView(this);
            tv.setText("Price");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.RIGHT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            // add row to table layout
            tl.addView(row, 0, llp);

            // body rows
            int iCellTextSize = 22;
            // Cells of a job whose Ready value has a slash after its first character get this
            // colour; "1/2" qualifies, "/2" and "12" do not.
            int iCellTextUrgent = 0xFFCC44FF;

            // for each job in the list
            for (int i = 1; i < iJobListCount; i++)
            {
                // create a row
                row = new TableRow(this);
                row.setGravity(Gravity.CENTER_HORIZONTAL);

                // A fresh, unchecked box starts every body row; its state lives only in this view
                // and is read back in onLongClick.
                cb = new CheckBox(this);
                row.addView(cb);

                // create and add jobid column
                tv = new TextView(this);
                // Rows are built from index 1, so slot 0 of each gridCol array is never shown, and
                // each array must hold at least iJobListCount entries.
                tv.setText(gridColJobid[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add from column
                tv = new TextView(this);
                tv.setText(gridColFrom[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add to column
                tv = new TextView(this);
                tv.setText(gridColTo[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add ready column
                tv = new TextView(this);
                tv.setText(gridColReady[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add due column
                tv = new TextView(this);
                tv.setText(gridColDue[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add dist column
                tv = new TextView(this);
                tv.setText(gridColDist[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // create and add price column
                tv = new TextView(this);
                tv.setText(gridColPrice[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.RIGHT);
                tv.setPadding(8, 3, 8, 3);
                if (gridColReady[i].indexOf("/") > 0)
                    tv.setTextColor(iCellTextUrgent);
                row.addView(tv, llp);

                // Every body row takes both a tap and a long press; the header row takes neither.
                row.setOnLongClickListener(this);
                row.setOnClickListener(this);
                // Index i follows the header at 0, so table child i holds job i, matching the loop
                // in onLongClick.
                tl.addView(row, i, llp);
            }

            // encompassing horizontal scrollview
            HorizontalScrollView hsv = new HorizontalScrollView(this);
            // Scrolling both ways comes from nesting the table in a HorizontalScrollView inside a
            // ScrollView, each holding one child.
            hsv.setHorizontalScrollBarEnabled(true);
            hsv.addView(tl);
            ScrollView sv = new ScrollView(this);
            sv.setVerticalScrollBarEnabled(true);
            sv.addView(hsv);
            setContentView(sv);
        } catch (Exception e)
        {
            // Any failure while building the grid is stored and shown, and Close finishes the
            // activity since no content view was set.
            sLoginStatus = e.getMessage();
            if (sLoginStatus == null)
                sLoginStatus = "Unknown Error";

            AlertDialog ad = adb.create();
            ad.setMessage(sLoginStatus);
            ad.setTitle("Couriers Choice App");
            ad.setButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg)
                {
                    finish();
                }
            });
            ad.show();
        }
    }

    /**
     * Reads every body row, not just the pressed one, so which row is long-pressed does not
     * matter; the pressed row only leads to the table through its parent.
     */
    public boolean onLongClick(final View view)
    {
        try
        {
            TableRow tr = (TableRow) view;
            TableLayout tl = (TableLayout) tr.getParent();
            // iRowCount includes the header row, so with three jobs shown it is 4 and the loop
            // reads children 1 to 3.
            int iRowCount = tl.getChildCount();
            String sJobs = "";
            String sCRC;
            TextView tv;
            TableRow trTemp;
            CheckBox cb;
            int iCount = 0;
            // collect the ids of all checked jobs, each prefixed with "x"
            for (int i = 1; i < iRowCount; i++)
            {
                // Starting at 1 skips the header row, whose child 0 is the invisible checkbox that
                // the user cannot check.
                trTemp = (TableRow) tl.getChildAt(i);
                // Child 1 is the Jobid cell because child 0 is the checkbox; any other row layout
                // makes these casts throw.
                tv = (TextView) trTemp.getChildAt(1);

                cb = (CheckBox) trTemp.getChildAt(0);
                if (cb.isChecked())
                {
                    sCRC = tv.getText().toString();
                    iCount++;
                    // Each id runs to the first space, so checked rows "12 A" and "34" build
                    // "x12x34" with iCount 2.
                    int iSpace = sCRC.indexOf(' ');
                    if (iSpace < 0)
                        sJobs += "x" + sCRC;
                    else
                        sJobs += "x" + sCRC.substring(0, iSpace);
                }
            }
            // sCurJob and sCurJobData are changed before the user answers, so they keep these
            // values even after No.
            sCurJob = sJobs;

            sCurJobData = "";

            // if at least one job is selected
            if (sCurJob.length() > 0)
            {
                // An empty result means no box was checked; then no dialog appears and the press
                // still counts as handled.
                AlertDialog ad = adb.create();
                ad.setMessage("Are you sure you want to accept these " + Integer.toString(iCount) + " jobs?");
                ad.setTitle("Couriers Choice App");
                ad.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int arg)
                    {
                        // Yes starts loadJob for all gathered ids and then finishes this grid; No
                        // only dismisses the dialog, leaving the checks as they were.
                        startActivityForResult(new Intent(getApplicationContext(), loadJob.class), 0);
                        finish();
                    }});
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int arg) { }});
                ad.show();
            }

            return true;
        } catch (Exception e)
        {
            sLoginStatus = e.getMessage();
            if (sLoginStatus == null)
                sLoginStatus = "Unknown Error";

            // On failure Close only dismisses the dialog, the grid stays open, and false reports
            // the press as unhandled.
            AlertDialog ad = adb.create();
            ad.setMessage(sLoginStatus);
            ad.setTitle("Couriers Choice App");
            ad.setButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg) { }});
            ad.show();

            return false;
        }
    }

    /**
     * A tap loads just the tapped row's job: its Jobid text up to the first space becomes sCurJob,
     * so "56 B" gives "56", and iCurJobCat is set to 13 before loadJob starts.
     */
    public void onClick(View view)
    {
        // Taps that land on the checkbox are taken by the checkbox itself, so this runs for taps
        // elsewhere on the row.
        TextView tv = (TextView) ((TableRow) view).getChildAt(1);
        String sCRC = tv.getText().toString();
        int iSpace = sCRC.indexOf(' ');
        if (iSpace < 0)
            sCurJob = sCRC;
        else
            sCurJob = sCRC.substring(0, iSpace);

        // No confirmation is asked for a single job, and the grid finishes right after loadJob is
        // started.
        sCurJobData = "";
        iCurJobCat = 13;
        startActivityForResult(new Intent(view.getContext(), loadJob.class), 0);
        finish();
    }
}
