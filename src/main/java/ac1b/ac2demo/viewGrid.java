/*
 * Builds a scrollable grid of jobs from the shared gridCol arrays, one table row per job with
 * seven text columns under a header row, and turns a long press on a row into a request to load
 * that job. When iJobListCount is zero it shows a message chosen by iCurJobCat instead and builds
 * no grid. A long press copies the row's job id into the shared sCurJob, clears sCurJobData,
 * starts loadJob and finishes this activity. Errors are stored in the shared sLoginStatus and
 * shown in a dialog.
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
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class viewGrid extends Activity implements View.OnLongClickListener
{
    /**
     * Created once in onCreate and reused for every dialog, including those raised later from
     * onLongClick.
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
                // iCurJobCat 3 gives "No Open Jobs", 7 gives "No Open Jobs in Range", and any
                // other value gives "No Jobs".
                switch (iCurJobCat)
                {
                case 3:
                    sMessage = "No Open Jobs";
                    break;
                case 7:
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
                        // Closing the message ends this activity, since there is no grid to show
                        // behind it.
                        finish();
                    }});
                ad.show();
            } catch (Exception e)
            {
                sLoginStatus = e.getMessage();
                if (sLoginStatus == null)
                    sLoginStatus = "Unknown Error";
            }
            // Return even if the dialog failed, so the grid code never runs with no jobs.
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
            // One params object is shared by every cell and row added below, so changing it
            // affects the whole grid.
            llp.width = TableRow.LayoutParams.FILL_PARENT;
            llp.height = TableRow.LayoutParams.WRAP_CONTENT;
            
            // add header rows
            TableRow row = null;
            TextView tv = null;

            // header text color
            int iHRowText = 0xfff0f0f0;

            // create a headers row to go along the top
            row = new TableRow(this);
            // The header row is built with the same seven columns, in the same order, as the body
            // rows so the columns line up.
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            
            tv = new TextView(this);
            tv.setText("Jobid");
            // Sizes in dip do not follow the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            tv.setGravity(Gravity.LEFT);
            // Header cells have no top padding, while body cells use 3 on both vertical sides.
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
            // Price is right-aligned here and in the body, unlike the other left-aligned columns.
            tv.setGravity(Gravity.RIGHT);
            tv.setPadding(8, 0, 8, 3);
            tv.setTextColor(iHRowText);
            row.addView(tv, llp);

            // add row to table layout
            tl.addView(row, 0, llp);

            // body rows
            int iCellTextSize = 22;
            // Cells of an urgent job get this colour; other body cells keep the default text
            // colour.
            int iCellTextUrgent = 0xFFCC44FF;

            // for each job in the list
            for (int i = 1; i < iJobListCount; i++)
            {
                // create a row
                row = new TableRow(this);
                row.setGravity(Gravity.CENTER_HORIZONTAL);

                // create and add jobid column
                tv = new TextView(this);
                // Rows are built from index 1, so slot 0 of each gridCol array is never shown;
                // with iJobListCount 4, rows come from indices 1, 2 and 3, and each array must
                // have at least iJobListCount entries.
                tv.setText(gridColJobid[i]);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iCellTextSize);
                tv.setGravity(Gravity.LEFT);
                tv.setPadding(8, 3, 8, 3);
                // Each cell repeats this test on the Ready value: a slash after its first
                // character marks the job urgent, so "1/2" (slash at index 1) is coloured, while a
                // leading slash (index 0) or none (-1) is not.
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

                // Only body rows get the listener, so a long press on the header row never starts
                // a job load.
                row.setOnLongClickListener(this);
                // Index i puts each body row after the header at index 0, keeping the gridCol
                // order.
                tl.addView(row, i, llp);
            }

            // encompassing horizontal scrollview
            HorizontalScrollView hsv = new HorizontalScrollView(this);
            // The table sits in a HorizontalScrollView inside a ScrollView, so wide or long grids
            // scroll both ways; each scroll view takes a single child.
            hsv.setHorizontalScrollBarEnabled(true);
            hsv.addView(tl);
            ScrollView sv = new ScrollView(this);
            sv.setVerticalScrollBarEnabled(true);
            sv.addView(hsv);
            setContentView(sv);
        } catch (Exception e)
        {
            // Any failure while building the grid is stored in sLoginStatus and shown, and Close
            // finishes the activity because no grid was set as content.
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
     * Takes the first cell's text up to its first space as sCurJob, so "1234 A" gives "1234" and
     * "1234" stays whole, clears sCurJobData and starts loadJob. Returns true so the long press
     * counts as handled.
     */
    public boolean onLongClick(final View view)
    {
        try
        {
            // The cast holds because only TableRows register this listener, and child 0 is the
            // Jobid cell.
            TextView tv = (TextView) ((TableRow) view).getChildAt(0);
            String sCRC = tv.getText().toString();
            int iSpace = sCRC.indexOf(' ');
            if (iSpace < 0)
                sCurJob = sCRC;
            else
                sCurJob = sCRC.substring(0, iSpace);

            sCurJobData = "";
            // An empty first cell starts no load, but the activity still finishes below.
            if (sCRC.length() > 0)
            {
                startActivityForResult(new Intent(view.getContext(), loadJob.class), 0);
            }
            // Finishing straight after the launch leaves loadJob in front and removes this grid
            // from the back stack.
            finish();

            return true;
       } catch (Exception e)
        {
            sLoginStatus = e.getMessage();
            if (sLoginStatus == null)
                sLoginStatus = "Unknown Error";
            
            // Here Close only dismisses the dialog and the grid stays open; returning false
            // reports the press as not handled.
            AlertDialog ad = adb.create();
            ad.setMessage(sLoginStatus);
            ad.setTitle("Couriers Choice App");
            ad.setButton("Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg)
                {
                }
            });
            ad.show();

           return false;
       }
   }
}
