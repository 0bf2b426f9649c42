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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches one accessorial on a background thread, stores the raw reply in sAccData, then opens
 * viewAccDtl.
 */
public class loadAcc extends Activity {

	private ProgressDialog myprogress;
	private Handler progresshandler;
	public static String sAccData = "";
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadjobform);
		// show alerts and confirmations
		adb = new AlertDialog.Builder(this); 
		// progress thread
		myprogress = ProgressDialog.show(this, "Reading Accessorial",
				"Please Wait", true, false);
		// Created on the UI thread, so all screen changes happen here. Codes: 0 sets the status
		// text, 1 means success and opens the details, 2 shows an error and closes.
		progresshandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String erString;
				switch (msg.what) {
				case 0:
					// update progress with current status text.
					try {
						myprogress.setMessage("" + msg.obj);
					} catch (Exception ex) {
					}
					break;
				case 1:
					// show the details of the accessorial.
					//  done with this screen
					try {
						myprogress.cancel();
						startActivityForResult(new Intent(getApplicationContext(), viewAccDtl.class), 0);
					} catch (Exception ex) {
						erString = ex.getMessage();
						if (erString == null)
							erString = "Unknown Error";
						loginHandler.sLoginStatus = "Failed to view accessorial ["
								+ erString + "]";
					}
					// This screen closes even if starting the details screen failed.
					loadAcc.this.finish();
					break;
				case 2:
					// Display Error returned from progress thread. Close on button press.
					try {
						myprogress.cancel();
						AlertDialog dialog = adb.create();
						dialog.setMessage("" + msg.obj);
						dialog.setTitle("Couriers Choice App");
						dialog.setButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										loadAcc.this.finish();
									}
								});
						dialog.show();
						loginHandler.sLoginStatus = "" + msg.obj;
					} catch (Exception ex) {
						loadAcc.this.finish();
					}
					break;
				default:
					break;
				}
			}
		};
		 // start the update thread.
		 new Thread(new doGetAcc()).start();
	}

	// background process to read the accessorial from the server
	class doGetAcc implements Runnable {
		public void run() {
			// A sent Message belongs to the queue, so every send below uses a new one.
			Message msg = new Message();
			try {
				String tempString;
				msg.what = 0; // update screen text
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				// get the accessorial data from the server
				StringBuilder sb = new StringBuilder();
				// Only the driver id goes through fixPod. The job and accessorial ids are appended
				// as they are.
				tempString = ac1d.sBaseUrl + "?id=vad";
				tempString += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
				tempString += "&tk=" + ac1d.sCurJob;
				tempString += "&ac=" + viewAccList.sAccToView;
				URL url = new URL(tempString);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// 15 s to connect, 30 s between reads.
				urlConnection.setConnectTimeout(15 * 1000);
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setRequestMethod("GET");
				// have a connection to the server
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()))) {
					String line;
					// Reader has no find so build the string first then parse.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						// Each line gets a newline, so a non-empty reply always ends with one.
						sb.append('\n');
					}
				}
				// update the screen
				msg = new Message();
				msg.what = 0; // update screen text
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);
				// now that we have a string (possibly an error message), parse it.
				tempString = sb.toString();
				if (tempString.length() == 0) {
					msg = new Message();
					msg.what = 2; // update screen text and shut down
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				// Replies of 5 or more characters that don't start with "Error" lose their last
				// character, the added newline: "abc\n" becomes "abc". Error replies and shorter
				// replies are kept whole.
				if (tempString.length() > 4 && tempString.substring(0, 5).compareTo("Error") != 0)
					// remove any trailing newline
					sAccData = tempString.substring(0, tempString.length() - 1);
				else
					sAccData = tempString;
				msg = new Message();
				msg.what = 0; // update screen text
				msg.obj = "Ok";
				progresshandler.sendMessage(msg);
				// The handler processes messages in order, so "Ok" is shown before the details
				// screen opens.
				msg = new Message();
				msg.what = 1; // close progress screen and show the accessorial
				msg.obj = "Ok";
				progresshandler.sendMessage(msg);
			} catch (SocketException ex) {
				msg = new Message();
				msg.what = 2; // update screen text and shut down
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (UnknownHostException ex) {
				msg = new Message();
				msg.what = 2; // update screen text and shut down
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (SocketTimeoutException ex) {
				msg = new Message();
				msg.what = 2; // update screen text and shut down
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (Exception ex) {
				String es;
				es = ex.getMessage();
				// A missing or empty message is replaced.
				if (es == null || es.length() == 0)
					es = "Unknown Error";
				msg = new Message();
				msg.what = 2; // update screen text and shut down
				msg.obj = es;
				progresshandler.sendMessage(msg);
			}
		}
	}

}
