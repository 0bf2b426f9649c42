/*
 * Sends one accessorial charge for the current job to the server and shows the server's reply.
 * onCreate shows a progress dialog, builds a main-thread Handler, then starts doAcc on a worker
 * thread. doAcc reads the values left in editAccessorial's static fields, issues a GET with them
 * in the query, and posts Messages whose what code selects progress text (0), the reply (1) or an
 * error (2). Only the reply case saves ac1d.sDrId to prefs.
 */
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

public class sendAccessorial extends Activity {
	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;
	/**
	 * Built in onCreate from the application context and used only in the handler's reply case.
	 */
	private prefs myprefs = null;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logsubform);
	
		// prefs, used to save the driver id
		myprefs = new prefs(getApplicationContext());
		
		adb=new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this,"Checking Login","Please Wait", true, false);
		
		// Runs on the main thread. Codes 1 and 2 both dismiss the progress dialog, show the text
		// in an alert that finishes the activity on Close, and copy the text into
		// loginHandler.sLoginStatus.
		progresshandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case 0:
					// update progress bar
					try {
						myprogress.setMessage(""+msg.obj);
					}
					catch (Exception e) {}
					break;
				case 1:
					// cancel progress bar, show the reply
					try {
						myprogress.cancel();
						AlertDialog alert= adb.create();
						alert.setMessage(""+msg.obj);
						alert.setTitle("Parcel Runner App");
						alert.setButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,int i){finish();}});
						alert.show();
						// The driver id is saved only when a reply of any content arrives. The
						// error case does not save it.
						loginHandler.sLoginStatus = ""+msg.obj;
						// *** Save new drId to preferences ***
						myprefs.setDrId(ac1d.sDrId);
						myprefs.save();
					} catch (Exception e2) {
						finish();
					}
					break;
				case 2:
					// cancel progress bar, show the error
					try {
						myprogress.cancel();
						AlertDialog alert= adb.create();
						alert.setMessage(""+msg.obj);
						alert.setTitle("Parcel Runner App");
						alert.setButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,int i){finish();}});
						alert.show();
						loginHandler.sLoginStatus = ""+msg.obj;
					} catch (Exception e2) {
						finish();
					}
					break;
				}
			}
		};
		// spin off doAcc thread
		Thread thread = new Thread( new doAcc());
		thread.start();
	}

	/**
	 * Runs on a worker thread and reaches the UI only through progresshandler.
	 */
	class doAcc implements Runnable {
		public void run() {
			Message msg = new Message();
			try
			{
				BufferedReader reader;
				StringBuilder sb;
				URL sUrl;
				HttpURLConnection conn;
				String line,line2,method;
				// get open connection
				method = "GET";
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				sb = new StringBuilder();
				// The amount goes through Double.toString before fixPod, so 12.5 is sent as "12.5"
				// and 10 as "10.0". The type is sent as a plain number and the job id is not
				// passed through fixPod.
				sUrl = new URL(ac1d.sBaseUrl+
						"?id=chg"+
						"&dr="+d12Submit.fixPod(ac1d.sDrId)+
						"&tk="+ac1d.sCurJob+
						"&amt="+d12Submit.fixPod(Double.toString(editAccessorial.dAcAmt))+
						"&typ="+editAccessorial.iAcType+
				"&exp="+d12Submit.fixPod(editAccessorial.sAcExplain)+
				"&apv="+d12Submit.fixPod(editAccessorial.sAcApprove));
				conn = (HttpURLConnection) sUrl.openConnection();
                conn.setConnectTimeout(15000); // 15 seconds
                conn.setReadTimeout(30000); // 30 second data timeout
                conn.setRequestMethod(method);
				// getInputStream sends the GET and throws on connect or read failure. The catches
				// below map those failures to messages.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				try (reader) {
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						sb.append('\n');
					}
				}
				msg = new Message();
				msg.what = 0;
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);
				
				line2 = sb.toString();
				if (line2.length()==0) {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: no reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				else {
					// Only the first line of the reply is kept, so "Saved\nref 9\n" becomes
					// "Saved".
					if (line2.indexOf('\n')>=0) {
						line2 = line2.substring(0, line2.indexOf('\n'));
					}
					// The same text is posted twice: first as progress text, then as the final
					// reply for the alert.
					msg = new Message();
					msg.what = 0;
					msg.obj = line2;
					progresshandler.sendMessage(msg);
					msg = new Message();
					msg.what = 1;
					msg.obj = line2;
					progresshandler.sendMessage(msg);
					return;
				}
			}
			catch (SocketException e) {
				// Socket, unknown-host and timeout failures share one message. Other exceptions
				// report their own message, or "Unknown Error".
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (UnknownHostException e) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (SocketTimeoutException e) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (Exception e2) {
				// A missing or empty message becomes "Unknown Error".
				String emsg = e2.getMessage();
				if (emsg==null || emsg.length()==0) emsg="Unknown Error";
				msg = new Message();
				msg.what = 2;
				msg.obj = emsg;
				progresshandler.sendMessage(msg);
			}
		} // <-- end run method
	} // <-- end doAcc class
} // <-- end sendAccessorial class
