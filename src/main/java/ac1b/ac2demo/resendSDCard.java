/*
 * Lists the files in the external storage folder named by ac1d.sdcDir that pass the OnlyJpg
 * filter, or shows an alert whose Close button finishes the screen. The alert appears when the
 * card is not mounted, the folder has no matching file, or a check throws. All of these cases set
 * errmsg, and a non-empty errmsg is what picks the alert path. Tapping a file stores its name up
 * to the first dot in sdSubmit.sSdJob, then opens sdSubmit.
 */
package ac1b.ac2demo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class resendSDCard extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        String errmsg = "";
        File extfolder = null;
        try {
            String sdstate = Environment.getExternalStorageState();
            // The checks run in order, so only a state other than unmounted, shared or mounted
            // reaches the generic message, which quotes the raw state string.
            if(Environment.MEDIA_UNMOUNTED.equals(sdstate)) {
                errmsg = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
            } else if(Environment.MEDIA_SHARED.equals(sdstate)) {
                errmsg = "SD Card is \"Shared\". Disconnect the phone from the computer.";
            } else if (!Environment.MEDIA_MOUNTED.equals(sdstate)) {
                errmsg = "SD Card is not available! Card is \"" + sdstate + "\"";
            }
            if (errmsg.length() == 0) {
                File sdroot = Environment.getExternalStorageDirectory();
                extfolder = new File(sdroot,ac1d.sdcDir);
                // File.list returns null when the folder is missing or not a directory, so a
                // missing folder reads as empty, as does one without a jpg to list.
                if ((extfolder.list() == null) || (extfolder.list(new OnlyJpg()).length == 0)) {
                    // The folder name picks the wording: exactly "ACJobs" means signatures waiting
                    // to send, and any other name means backups.
                    if (ac1d.sdcDir.compareTo("ACJobs") == 0) {
                        errmsg = "No Signatures waiting to be sent";
                    } else {
                        errmsg = "No Backup Signatures found";
                    }
                }
            }
        } catch (Exception e) {
            errmsg = e.getMessage();
            if (errmsg == null) errmsg = "Unknown Error";
        }
        // extfolder is only built once the storage state passes, so the null test keeps the list
        // call below from running without a folder.
        if (errmsg.length()>0 || extfolder==null) {
            AlertDialog alertDialog = adb.create();
            alertDialog.setMessage(errmsg);
            alertDialog.setTitle("Couriers Choice App");
            alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    finish();
                }
            });
            alertDialog.show();
        } else {
            //list the jpg files in the folder
            setListAdapter(new ArrayAdapter<String>(this,R.layout.list_item, extfolder.list(new OnlyJpg())));
            ListView lv = getListView();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent,View itemview,int position, long id) {
                    //the clicked file name
                    String str = ((TextView) itemview).getText().toString().trim();
                    //strip off the extension to get the job
                    sdSubmit.sSdJob = str.substring(0, str.indexOf('.'));
                    startActivityForResult(new Intent(itemview.getContext(), sdSubmit.class), 0);
                    // This screen closes right after sdSubmit starts, so going back from sdSubmit
                    // does not return to this list.
                    finish();
                }
            });
        }
    }
}
