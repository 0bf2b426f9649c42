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
 * Same flow as refreshGrid, but it builds a flat list in ac1d.sJobList for viewJobList instead of
 * grid columns.
 */
public class refreshJobListClass extends Activity {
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
        // Runs on the main thread because it is created in onCreate. 0 sets the progress text, 1
        // opens viewJobList then finishes, 2 shows an alert that finishes on Close.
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
                            startActivityForResult(new Intent(getApplicationContext(), viewJobList.class), 0);
                        } catch (Exception e) {
                            String errmsg = e.getMessage();
                            if (errmsg == null) errmsg = "Unknown Error";
                            loginHandler.sLoginStatus = "Failed to view job [" + errmsg + "]";
                        }
                        // Runs even if viewJobList failed to start; the failure text is left in
                        // loginHandler.sLoginStatus.
                        finish();
                        break;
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
                            // The alert text is also kept in loginHandler.sLoginStatus, and the
                            // screen closes only when Close is pressed.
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
        workerthread.start();
    }

    /**
     * Prefers the last GPS fix over the network fix and returns "" when neither exists. The
     * leading "&" lets callers append it straight after the id parameter. It is static so
     * refreshGrid uses it too.
     */
    static String getLastFix() {
        //grabs the last avaliable gps/nw lat/long
        String str = "";
        if (alertService.lastGpsLoc != null) {
            str = "&lat="+alertService.lastGpsLoc.getLatitude()+"&long="+alertService.lastGpsLoc.getLongitude();
        } else if (alertService.lastNetLoc != null) {
            str = "&lat="+alertService.lastNetLoc.getLatitude()+"&long="+alertService.lastNetLoc.getLongitude();
        }
        return str;
    }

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
                switch (ac1d.iCurJobCat) {
                    case 1:
                        //inprogress jobs
                        sURLpart1 = sURL + "?id=gij";
                        break;
                    case 2:
                        //completed jobs
                        sURLpart1 = sURL + "?id=gcj";
                        break;
                    case 3:
                        //open jobs
                        sURLpart1 = sURL + "?id=goj";
                        sURLpart2 = refreshJobListClass.getLastFix() + "&rng=0";
                        break;

                    case 7:
                        //open jobs in range !
                        iRng = ac1d.iRange;
                        if (ac1d.lRangeRoad) {
                            sURLpart1 = sURL + "?id=grj";
                            sURLpart2 = refreshJobListClass.getLastFix() + "&rng=" + iRng;
                        } else {
                            sURLpart1 = sURL + "?id=gdj";
                            sURLpart2 = refreshJobListClass.getLastFix() + "&rng=" + iRng;
                        }
                        break;

                    case 8:
                        //multi-drop
                        sURLpart1 = sURL + "?id=gtj";
                        break;
                    case 9:
                        //large vehicles on offer
                        sURLpart1 = sURL + "?id=gll";
                        break;
                    case 10:
                        //out of state jobs
                        sURLpart1 = sURL + "?id=gsl";
                        break;

                    default:
                        //default to in progress jobs
                        sURLpart1 = sURL + "?id=gij";
                        break;
                }
                URLstr = sURLpart1 + sURLpart2;
                sURLpart3 = "&dr=" + d12Submit.fixPod (ac1d.sDrId);
                //now driver
                URLstr = URLstr + sURLpart3;
                //now the app version
                URLstr = URLstr + "&ver=" + d12Submit.fixPod (verName);
                URL urlobj = new URL (URLstr);
                HttpURLConnection conn = (HttpURLConnection)urlobj.openConnection();
                // Up to 15 s to connect and 30 s per read. A timeout lands in the
                // SocketTimeoutException catch.
                conn.setConnectTimeout(15000 /*milliseconds*/);
                //longer read timeout for the service call
                conn.setReadTimeout (30000 /*milliseconds*/);
                conn.setRequestMethod("GET");
                InputStream is = conn.getInputStream();
                InputStreamReader ip = new InputStreamReader(is);
                //read the givem url
                try (BufferedReader reader = new BufferedReader(ip)) {
                    // Every line gets a '\n', so a non-empty body always ends with one, which is
                    // stripped below.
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
                    // No bytes at all is an error; a single empty line is treated as no jobs.
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = "Error: No reply from server";
                    progresshandler.sendMessage(msg);
                    return;
                }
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
                    // Each entry ends with a comma, so N entries give N commas and the array needs
                    // N+1 slots with the header at 0. Example: "101,102,103," has 3 commas, so
                    // size 4.
                    for(int iCount=0;iCount < result.length(); iCount++) {
                        if (result.charAt(iCount) == ',') iTempCount++;
                    }
                    //list size is the header line plus one entry per comma
                    int iListSize = iTempCount + 1;
                    //now job no array
                    String[] SessJoblist = new String[iListSize];
                    //header line with the jobcount
                    switch (ac1d.iCurJobCat) {
                        // Categories 0 to 2 show the comma count. Category 3 and above, and the
                        // default, show one less.
                        case 0:
                            //current jobs
                            SessJoblist[0] = "Current Jobs, " + iTempCount;
                            break;
                        case 1:
                            //inprogress jobs
                            SessJoblist[0] = "In Progress Jobs, " + iTempCount;
                            break;
                        case 2:
                            SessJoblist[0] = "Completed Jobs, " + iTempCount;
                            break;
                        case 3:
                            SessJoblist[0] = "Open Jobs, " + (iTempCount - 1);
                            break;
                        case 7:
                            SessJoblist[0] = "Open Jobs in Range, " + (iTempCount - 1);
                            break;
                        case 8:
                            SessJoblist[0] = "Multi-Stop Jobs, " + (iTempCount - 1);
                            break;
                        case 9:
                            SessJoblist[0] = "Jobs for Larger Vehicles, " + (iTempCount - 1);
                            break;
                        case 10:
                            SessJoblist[0] = "Out of State Jobs, " + (iTempCount - 1);
                            break;
                        default:
                            SessJoblist[0] = "In Progress Jobs, " + (iTempCount - 1);
                            break;
                    }
                    int iPosStart = 0;
                    int i = 1;
                    // Entries fill slots 1..N after the header.
                    while (iPosStart < result.length()) {
                        //read the field
                        int iPosDelim = result.indexOf(",",iPosStart);
                        // builder and result hold the same text up to result's length, so either
                        // gives the same field. The last entry needs its trailing comma; without
                        // it indexOf gives -1, substring throws, and the last catch reports it.
                        SessJoblist[i] = builder.substring(iPosStart,iPosDelim);
                        //set new start
                        iPosStart = iPosDelim + 1;
                        i++;
                    } //end of main loop - so end of adding all entries to the list
                    //annnnnd assign number of jobz read in
                    ac1d.sJobList = SessJoblist;
                    // The count includes the header row, so on this path it is N+1 and never 0,
                    // which always leads to code 1.
                    ac1d.iJobListCount = iListSize;
                    sErr = iTempCount + " jobs";
                } else {
                    //ah now we have an error message thrown up by the server side code
                    sErr = result.trim();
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
                    // With zero jobs, text starting "Error" gives a code 2 alert and anything else
                    // still opens viewJobList.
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
                // These three exceptions do not subclass one another, so each needs its own catch
                // for the "cannot contact server" text.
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
                // Parse failures end up here and show the exception text, or "Unknown Error" when
                // it has none.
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
