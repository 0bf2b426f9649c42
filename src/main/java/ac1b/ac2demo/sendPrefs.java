/*
 * Sends the driver's preference settings, held in ac1d's static fields, to the server and shows
 * the reply. onCreate shows a progress dialog, creates a main-thread Handler and starts DoPrefSub
 * on a worker thread. The worker builds one GET query from the settings, reads the reply and posts
 * Messages coded 0 for progress text, 1 for the reply and 2 for errors. Codes 1 and 2 both end in
 * an alert whose Close button finishes the activity.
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

public class sendPrefs extends Activity {
	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjsubform);
		
		adb=new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this,"Sending changes","Please Wait", true, false);

		// Runs on the main thread, so the dialogs are touched only here. Codes 1 and 2 share one
		// body: dismiss the progress dialog, show the text, and copy it into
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
					// cancel progress bar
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
				case 2:
					// cancel progress bar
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
		// spin off thread
		Thread thread = new Thread( new DoPrefSub());
		thread.start();
	}
			
	/**
	 * Runs off the main thread and reports every outcome through progresshandler rather than
	 * touching views.
	 */
	class DoPrefSub implements Runnable {
		public void run() {
			Message msg = new Message();
			try
			{
				BufferedReader reader;
				StringBuilder sb;
				URL sUrl;
				HttpURLConnection conn;
				String line,line2,method;
				// use get method
				method = "GET";
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				sb = new StringBuilder();
				String sUrlString;
				// The driver id and minimum price pass through d12Submit.fixPod. Each boolean is
				// sent as t or f, and the two integers as their decimal text.
				sUrlString=                    ac1d.sBaseUrl  +"?id=pref";
				sUrlString=sUrlString+"&dr="+d12Submit.fixPod(ac1d.sDrId);
				sUrlString=sUrlString+"&mp="+d12Submit.fixPod(ac1d.dMinPrice.toString());
				// The eight nj flags map in order to nj1 through nj8. With only njPaddr and njDue
				// set, the query carries nj1=t&nj2=f&nj3=f&nj4=t&nj5=f&nj6=f&nj7=f&nj8=f.
				if (ac1d.njPaddr==true)
					sUrlString=sUrlString+"&nj1=t";
				else
					sUrlString=sUrlString+"&nj1=f";
				if (ac1d.njDaddr==true)
					sUrlString=sUrlString+"&nj2=t";
				else
					sUrlString=sUrlString+"&nj2=f";
				if (ac1d.njRdy==true)
					sUrlString=sUrlString+"&nj3=t";
				else
					sUrlString=sUrlString+"&nj3=f";
				if (ac1d.njDue==true)
					sUrlString=sUrlString+"&nj4=t";
				else
					sUrlString=sUrlString+"&nj4=f";
				if (ac1d.njPrice==true)
					sUrlString=sUrlString+"&nj5=t";
				else
					sUrlString=sUrlString+"&nj5=f";
				if (ac1d.njWt==true)
					sUrlString=sUrlString+"&nj6=t";
				else
					sUrlString=sUrlString+"&nj6=f";
				if (ac1d.njPcs==true)
					sUrlString=sUrlString+"&nj7=t";
				else
					sUrlString=sUrlString+"&nj7=f";
				if (ac1d.njDesc==true)
					sUrlString=sUrlString+"&nj8=t";
				else
					sUrlString=sUrlString+"&nj8=f";
				if (ac1d.lGetEmails==true)
					sUrlString=sUrlString+"&gem=t";
				else
					sUrlString=sUrlString+"&gem=f";
				// An iRtOffset of -3 appends "&rt=-3". The gem flag comes before it and fem after
				// it, so the parameter order is fixed.
				sUrlString=sUrlString+"&rt="+ac1d.iRtOffset;
				if (ac1d.lFilterEmails==true)
					sUrlString=sUrlString+"&fem=t";
				else
					sUrlString=sUrlString+"&fem=f";
				sUrlString=sUrlString+"&rng="+ac1d.iRange;
				sUrl = new URL(sUrlString);
				conn = (HttpURLConnection) sUrl.openConnection();
                conn.setConnectTimeout(15000); // 15 seconds
                conn.setReadTimeout(30000); // 30 second data timeout
                conn.setRequestMethod(method);
				// getInputStream sends the GET and throws on connect or read failure, which the
				// catches below turn into messages.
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
				// An empty body is treated as an error even when the request itself succeeded.
				if (line2.length()==0) {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: no reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				else {
					// Unlike the other senders, the whole reply is shown, including line breaks
					// and the trailing newline, so "Saved" arrives as "Saved\n".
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
	} // <-- end DoPrefSub class
} // <-- end sendPrefs class
