/*
 * Lists the first iAccCount entries of the shared sAccessorialList, each with its text up to and
 * including the first colon removed, and opens loadAcc for an entry the user taps.
 * sAccessorialList must hold at least iAccCount entries, or building the list throws. The tapped
 * entry's id is stored in the static sAccToView before loadAcc starts. Failures of the dialog or
 * the launch are reported only through the shared sLoginStatus.
 */
package ac1b.ac2demo;

import static ac1b.ac2demo.ac1d.iAccCount;
import static ac1b.ac2demo.ac1d.sAccessorialList;
import static ac1b.ac2demo.ac1d.sCurJob;
import static ac1b.ac2demo.loginHandler.sLoginStatus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class viewAccList extends ListActivity
{
    /**
     * Static, so the id chosen here stays readable after this activity ends and keeps its value
     * until the next tap replaces it.
     */
    public static String sAccToView = "";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // if there are no accessorials, tell the user
        if (iAccCount == 0)
        {
            try
            {
                // The dialog does not end onCreate: an empty list is still built behind it, and
                // only its Close button finishes the activity.
                AlertDialog ad = adb.create();
                ad.setMessage("No Accessorials on Job");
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
        }

        // show the accessorial list, without the id prefix
        String[] sAccList = new String[iAccCount];
        for (int i = 0; i < iAccCount; i++)
        {
            // For "5:Wait" the colon is at index 1, so "Wait" is shown; with no colon indexOf
            // gives -1 and substring(0) keeps the whole entry.
            int iSlotPos = sAccessorialList[i].indexOf(":");
            sAccList[i] = sAccessorialList[i].substring(iSlotPos + 1);
        }

        ListAdapter myListAdapter = new ArrayAdapter<String>(this, R.layout.list_item, sAccList);
        setListAdapter(myListAdapter);
        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Get the item that was clicked
                if (position > 0)
                {
                    // Position indexes sAccessorialList directly because the list rows are built
                    // in the same order; only positions above zero reach here, so a tap on the
                    // first row does nothing.
                    String sAString = sAccessorialList[position];
                    int iSlotPos = sAString.indexOf(":");

                    // The id is everything before the first colon, so "12:Tailgate" gives "12".
                    // An entry with no colon is taken whole, as the list shows it. loadAcc is
                    // started after sAccToView is set.
                    sAccToView = iSlotPos < 0 ? sAString : sAString.substring(0, iSlotPos);

                    try
                    {
                        startActivityForResult(new Intent(view.getContext(), loadAcc.class), 0);
                    }
                    catch (Exception e)
                    {
                        // On a failed launch the current job is cleared and the reason is kept,
                        // wrapped in brackets, in sLoginStatus.
                        sCurJob = "";
                        String sStatus = e.getMessage();
                        if (sStatus == null)
                            sStatus = "Unknown Error";
                        sLoginStatus = "Failed to load job [" + sStatus + "]";
                    }

                }
            }
        });
    }

}
