package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Shows a progress dialog while a worker thread fetches the job grid, then opens viewGridMs or
 * shows an error. Results travel through static ac1d fields, so viewGridMs reads whatever this run
 * last stored there.
 */
public class refreshGrid extends Activity {
    private ProgressDialog myprogress; //progressbar
    private Handler progresshandler; //progress bar thread handler
    private AlertDialog.Builder adb;


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        this.setContentView (R.layout.refjobform);
        adb = new AlertDialog.Builder(this);
        //spawn up some prpgress dialog so user knows what's going on
        myprogress = ProgressDialog.show(this,"Reading Job List","Please Wait",true,false);
        // Built on the main thread inside onCreate, so handleMessage runs there and the worker
        // never touches views itself. Codes: 0 sets the progress text, 1 opens the grid screen, 2
        // shows an alert.
        progresshandler = new Handler() {
            //handles progress messages coming from the worker thread
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try	{
                            //status message
                            myprogress.setMessage(msg.obj + "");
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        // success ?
                        try	{
                            //yep kill progress indicator
                            myprogress.cancel();
                            //and move to next screen
                            startActivityForResult(new Intent(getApplicationContext(), viewGridMs.class), 0);
                        } catch (Exception e) {
                            String errmsg = e.getMessage();
                            if (errmsg == null) errmsg = "Unknown Error";
                            loginHandler.sLoginStatus = "Failed to view job [" + errmsg + "]";
                        }
                        // Runs whether or not the start succeeded, so this screen never stays
                        // under the grid; a failed start leaves its text in
                        // loginHandler.sLoginStatus.
                        finish();
                        break;
                    // The activity stays open behind the alert until Close is pressed. If building
                    // the alert throws, it closes at once. The message is also kept in
                    // loginHandler.sLoginStatus.
                    case 2:
                        try	{
                            //yep kill progress indicator
                            myprogress.cancel();
                            AlertDialog alertDialog = adb.create();
                            alertDialog.setMessage(msg.obj + "");
                            alertDialog.setTitle("Couriers Choice App");
                            alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick (DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            alertDialog.show();
                            loginHandler.sLoginStatus = msg.obj + "";
                        } catch (Exception e) {
                            finish();
                        }
                        break;
                }
            }
        };
        //take back over to workerthread to do something in background
        Thread workerthread = new Thread (new DoGetJobList());
        // The network read must stay off the main thread; everything it reports comes back through
        // progresshandler.
        workerthread.start();
    }

    /**
     * Fetches the grid for the current category and parses it into the ac1d.gridCol arrays. Each
     * path ends with one code 1 or code 2 message, after any number of code 0 updates.
     */
    class DoGetJobList implements Runnable {
        public void run() {
            try {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "Connecting ...";
                progresshandler.sendMessage(msg);
                StringBuilder builder = new StringBuilder();
                String URLstr = "";
                String verName = "";

                //app version name for the request
                verName = loginstatusclass.getVersionName (getApplicationContext(), ac1d.class);

                //first up build request
                String sURL = ac1d.sBaseUrl;
                String sURLpart1 = "";
                String sURLpart2 = "";
                String sURLpart3 = "";
                int iRng = 0;
                //pick the request from the current job category
                if (ac1d.iCurJobCat == 11) {
                    sURLpart1 = sURL + "?id=ggo";
                    // getLastFix gives "" when no location is known, so the request then carries
                    // no lat/long.
                    sURLpart2 = refreshJobListClass.getLastFix() + "&rng=0";
                } else if (ac1d.iCurJobCat == 12) {
                    iRng = ac1d.iRange;
                    if (ac1d.lRangeRoad) {
                        sURLpart1 = sURL + "?id=ggr";
                        sURLpart2 = refreshJobListClass.getLastFix() + "&rng=" + iRng;
                    } else {
                        sURLpart1 = sURL + "?id=ggd";
                        sURLpart2 = refreshJobListClass.getLastFix() + "&rng=" + iRng;
                    }
                } else {
                    sURLpart1 = sURL + "?id=ggo";
                    sURLpart2 = refreshJobListClass.getLastFix() + "&rng=0";
                }
                URLstr = sURLpart1 + sURLpart2;
                // Driver id and version both pass through d12Submit.fixPod before going into the
                // query string.
                sURLpart3 = "&dr=" + d12Submit.fixPod (ac1d.sDrId);
                //now driver
                URLstr = URLstr + sURLpart3;
                //now the app version
                URLstr = URLstr + "&ver=" + d12Submit.fixPod (verName);

                URL urlobj = new URL (URLstr);

                HttpURLConnection conn = (HttpURLConnection)urlobj.openConnection();
                // Connect waits up to 15 s and each read up to 30 s. A timeout raises
                // SocketTimeoutException, reported below as "cannot contact server".
                conn.setConnectTimeout(15000 /*milliseconds*/);
                //longer read timeout for the service call
                conn.setReadTimeout (30000 /*milliseconds*/);
                conn.setRequestMethod("GET");
                InputStream is = conn.getInputStream();
                InputStreamReader ip = new InputStreamReader(is);

                //read the givem url
                try (BufferedReader reader = new BufferedReader(ip)) {
                    // readLine drops line ends and the loop adds '\n' after every line, so any
                    // non-empty body ends in '\n' and keeps its breaks between lines.
                    for(;;) {
                        String line = reader.readLine();
                        if (line == null) break;
                        builder.append(line).append('\n');
                    }
                }
                //stick up some more progress messages
                msg = new Message();
                msg.what = 0;
                msg.obj = "Processing ...";
                progresshandler.sendMessage(msg);
                //reply text from the server
                String result = builder.toString();

                //check for zero length
                if (result.length() == 0) {
                    // A body with no bytes at all is reported as an error, not as an empty list.
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = "Error: No reply from server";
                    progresshandler.sendMessage(msg);
                    return;
                }

                // Drops the '\n' added after the last line. A reply of one empty line becomes ""
                // and counts as no jobs, not an error.
                result = result.substring(0, result.length() - 1);
                String sErr = "";

                if (result.length() == 0) {
                    //zero length list
                    sErr = "no jobs";
                    ac1d.sJobList = new String[0];
                    ac1d.iJobListCount = 0;
                } else if ((result.charAt(0) >= '0' && result.charAt(0) <= '9') || (result.charAt(0) == 'F')) {
                    //we have a list of jobs either F00XXX or a normal job number
                    int iTempCount = 0;
                    // Counts the delimiter characters. Each record has eight, one after each of
                    // its seven fields and one more at its end, so N records give 8N. A pair side
                    // by side is no record end, as an empty field, such as the distance with no
                    // fix, makes one too.
                    for(int iCount=0;iCount < result.length(); iCount++) {
                        if (result.charAt(iCount) == 161) {
                            iTempCount++;
                        }
                    }
                    //now jobcount
                    iTempCount = iTempCount / 8 + 1;

                    //rather than use array list, lets now init the class to suit the grid
                    ac1d.gridColJobid = new String[iTempCount];
                    ac1d.gridColFrom = new String[iTempCount];
                    ac1d.gridColTo = new String[iTempCount];
                    ac1d.gridColReady = new String[iTempCount];
                    ac1d.gridColDue = new String[iTempCount];
                    ac1d.gridColDist = new String[iTempCount];
                    ac1d.gridColPrice = new String[iTempCount];

                    int iPosStart = 0;
                    // Records fill slots 1..N and slot 0 stays null. Example: 3 records give 24
                    // delimiters, arrays of size 4, filled at 1 to 3.
                    int i = 1;

                    //each record is seven fields split by one delimiter char and ends with a second one
                    while (iPosStart < result.length()) {
                        // Char 161 is the same character the count looks for. Every field,
                        // the price included, must be followed by one. If one is missing, indexOf
                        // gives -1, substring throws, and the last catch reports it as code 2.
                        int iPosDelim = result.indexOf(161,iPosStart);
                        //jobid
                        ac1d.gridColJobid[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        //Job From
                        ac1d.gridColFrom[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        //Job To
                        ac1d.gridColTo[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        ac1d.gridColReady[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        ac1d.gridColDue[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        ac1d.gridColDist[i] = result.substring(iPosStart,iPosDelim);
                        iPosStart = iPosDelim + 1;
                        iPosDelim = result.indexOf(161,iPosStart);
                        ac1d.gridColPrice[i] = result.substring(iPosStart,iPosDelim);
                        //the +2 skips the 2-char record delimiter
                        iPosStart = iPosDelim + 2;
                        i++;
                    } //end of main loop - so end of adding all entries to the grid

                    //annnnnd assign number of jobz read in
                    ac1d.iJobListCount = iTempCount;
                    // The count shown is the number of records, one less than the array size.
                    sErr = (iTempCount - 1) + " jobs";
                } else {
                    //ah now we have an error message thrown up by the server side code
                    sErr = result.trim();
                    // Zeroing the count sends this server text through the "Error" check below.
                    ac1d.sJobList = new String[0];
                    ac1d.iJobListCount = 0;
                }


                //stick up some stuff to show how many jobs read in
                msg = new Message();
                msg.what = 0;
                if (ac1d.iJobListCount != 0) {
                    msg.obj = "Ok";
                } else {
                    msg.obj = "No jobs";
                }
                progresshandler.sendMessage(msg);


                //now go up to the main thread and kick off the next form
                msg = new Message();
                if (ac1d.iJobListCount != 0) {
                    msg.what = 1;
                    msg.obj = "Ok";
                } else {
                    // A non-zero count always opens the grid. With zero, text starting "Error"
                    // gives a code 2 alert and anything else still opens the grid screen.
                    if (sErr.startsWith("Error")) {
                        //have an error return
                        msg.what = 2;
                        msg.obj = sErr;
                    } else {
                        //no jobs
                        msg.what = 1;
                        msg.obj = "No jobs";
                    }
                }
                //and send it back up to the handler in the main thread
                progresshandler.sendMessage(msg);

            } //end of try
            catch (SocketException e) {
                // SocketException, UnknownHostException and SocketTimeoutException are separate
                // IOException subclasses, none catching another. Each needs its own catch to get
                // the "cannot contact server" text.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
            } catch (UnknownHostException e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
            } catch (SocketTimeoutException e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
            } catch (Exception e) {
                // Anything else, parse failures included, shows the exception text, or "Unknown
                // Error" when it has none.
                String errmsg;
                errmsg = e.getMessage();
                if (errmsg == null || errmsg.length() == 0) errmsg = "Unknown Error";
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errmsg;
                progresshandler.sendMessage(msg);
            }
        }   //end of run method
    };
}
