package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Sends the bid in sBid to the server on a worker thread. Progress and the outcome are shown
 * through a Handler.
 */
public class bidSubmit extends Activity {

    private ProgressDialog myprogress;
    private Handler progresshandler;
    private AlertDialog.Builder adb;
    /**
     * Written by bidEnter before this activity starts.
     */
    public static String sBid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidsubform);

        adb = new AlertDialog.Builder(this);

        myprogress = ProgressDialog.show(bidSubmit.this, "Sending Bid", "Please Wait", true, false);

        // Created on the UI thread; the worker only posts to it. what 0 updates the progress text,
        // 1 is success, 2 is failure. Both 1 and 2 close the progress dialog and finish the
        // activity when their dialog is closed.
        progresshandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:  //General Status Notice
                        try {
                            myprogress.setMessage(msg.obj + "");
                        } catch (Exception e) {}
                        break;
                    case 1:  //Success
                        try {
                            myprogress.cancel();
                            AlertDialog accdlg = adb.create();
                            accdlg.setMessage(msg.obj + "");
                            accdlg.setTitle("Couriers Choice App");
                            accdlg.setButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            accdlg.show();
                            loginHandler.sLoginStatus = msg.obj + "";
                        } catch (Exception e) {finish();}
                        break;
                    case 2:  //Fail
                        try {
                            myprogress.cancel();
                            AlertDialog accdlg = adb.create();
                            accdlg.setMessage(msg.obj + "");
                            accdlg.setTitle("Couriers Choice App");
                            accdlg.setButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            accdlg.show();
                            loginHandler.sLoginStatus = msg.obj + "";
                        } catch (Exception e) {finish();}
                        break;
                    default:
                        break;
                }
            }
        };
        // Network I/O runs off the main thread.
        new Thread(new DoBidSub()).start();
    }

    class DoBidSub implements Runnable {
        public void run()
        {
            // Each send uses a new Message, since a sent Message belongs to the queue and must not
            // be reused.
            Message statusMsg = new Message();
            try {
                statusMsg.what = 0;
                statusMsg.obj = "Connecting ...";
                progresshandler.sendMessage(statusMsg);
                StringBuilder text = new StringBuilder();
                String url = ac1d.sBaseUrl+"?id=bd";
                // Driver id and bid pass through d12Submit.fixPod; the job id is appended as it
                // is.
                url = url + "&dr=" + d12Submit.fixPod(ac1d.sDrId);
                url = url + "&tk=" + ac1d.sCurJob ;
                url = url + "&pc=" + d12Submit.fixPod(sBid);
                HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();
                urlConnection.setConnectTimeout(15*1000); // 15000 milliseconds
                urlConnection.setReadTimeout(30*1000); // 30000 milliseconds
                urlConnection.setRequestMethod("GET");
                try (BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    String line = "";
                    while ((line=r.readLine()) != null){
                        text.append(line);
                        text.append('\n');
                    }
                }
                statusMsg = new Message();
                statusMsg.what = 0;
                statusMsg.obj = "Processing ...";
                progresshandler.sendMessage(statusMsg);
                String result = text.toString();
                // An empty body counts as a failure.
                if (result.length() == 0) {
                    statusMsg = new Message();
                    statusMsg.what = 2;
                    statusMsg.obj = "Error: No reply from server";
                    progresshandler.sendMessage(statusMsg);
                } else {
                    // The reply is shown first as progress text, then in the success dialog.
                    statusMsg = new Message();
                    statusMsg.what = 0;
                    statusMsg.obj = result;
                    progresshandler.sendMessage(statusMsg);
                    statusMsg = new Message();
                    statusMsg.what = 1;
                    statusMsg.obj = result;
                    progresshandler.sendMessage(statusMsg);
                }
            } catch (SocketException e) {
                // All connection errors show the same message.
                statusMsg = new Message();
                statusMsg.what = 2;
                statusMsg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(statusMsg);
            } catch (UnknownHostException e) {
                statusMsg = new Message();
                statusMsg.what = 2;
                statusMsg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(statusMsg);
            } catch (SocketTimeoutException e) {
                statusMsg = new Message();
                statusMsg.what = 2;
                statusMsg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(statusMsg);
            } catch (Exception e) {
                String text = e.getMessage();
                // A missing or empty exception message is replaced with a default text.
                if (text == null || text.length() == 0) text = "Unknown Error";
                statusMsg = new Message();
                statusMsg.what = 2;
                statusMsg.obj = text;
                progresshandler.sendMessage(statusMsg);
            }
        }
    }

}
