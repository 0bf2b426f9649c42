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
 * Fetches the accessorials on the current job, fills ac1d.sAccessorialList and iAccCount, then
 * opens viewAccList.
 */
public class loadAccsOnJob extends Activity {

	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refjobform);
		// show alerts and confirmations
		adb = new AlertDialog.Builder(this); 
		// progress thread
		myprogress = ProgressDialog.show(this, "Reading Accessorials List",
				"Please Wait", true, false);
		// Same codes as loadAcc: 0 sets the status text, 1 opens the list, 2 shows an error and
		// closes.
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
					// show the accessorials on the job.
					//  done with this screen
					try {
						myprogress.cancel();
						startActivityForResult(new Intent(getApplicationContext(), viewAccList.class), 0);
					} catch (Exception ex) {
						erString = ex.getMessage();
						if (erString == null)
							erString = "Unknown Error";
						loginHandler.sLoginStatus = "Failed to view Accessorials ["
								+ erString + "]";
					}
					loadAccsOnJob.this.finish();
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
										loadAccsOnJob.this.finish();
									}
								});
						dialog.show();
						loginHandler.sLoginStatus = "" + msg.obj;
					} catch (Exception ex) {
						loadAccsOnJob.this.finish();
					}
					break;
				default:
					break;
				}
			}
		};
		
		 // start the update thread.
		 new Thread(new DoGetAccsOnJob()).start();
	}

	// background process to read the list of accessorials on the job from the server
	class DoGetAccsOnJob implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				String tempString;
				msg.what = 0; // update screen text
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				// get the accessorial list from the server
				StringBuilder sb = new StringBuilder();
				// Same request as loadAcc without the accessorial id.
				tempString = ac1d.sBaseUrl + "?id=vac";
				tempString += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
				tempString += "&tk=" + ac1d.sCurJob;
				URL url = new URL(tempString);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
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
						sb.append('\n');
					}
				}
				// update the screen
				msg = new Message();
				msg.what = 0; // update screen text
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);
				// now that we have a string, parse it.
				tempString = sb.toString();
				if (tempString.length() == 0) {
					msg = new Message();
					msg.what = 2; // update screen text and shut down
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				if (tempString.length() == 0)
					tempString = " ";
				//  remove any trailing newline
				tempString = tempString.substring(0,tempString.length()-1);
				// A reply of only a newline counts as an error, with an empty list.
				if (tempString.length() == 0)
				{
					tempString = "Error reading Accessorials";
					ac1d.sAccessorialList = new String[0];
					ac1d.iAccCount = 0;
				}
				else if(!tempString.startsWith("Error") && !tempString.startsWith("No Acc"))
				{
					//count how many accessorials there are
					int iPosStart = 0, iAccs = 0, iCount;
					String[] sAccList;
					// Each entry ends with a comma, so commas count the entries. Slot 0 holds the
					// title, which makes the size commas + 1. For example, "A,B," gives 3 slots:
					// title, A, B.
					for (int i = 0; i < tempString.length(); i++) {
						if (tempString.charAt(i) == ',') {
							iAccs += 1;
						}
					}
					iCount = iAccs + 1;
					// parse into string array
					sAccList = new String[iCount];
					// first element is information for titles etc.
					sAccList[0] = "Accessorials on Job "+ ac1d.sCurJob;
					// break out the comma separated accessorials
					int iEntry = 1;
					iPosStart = 0;
					while (iPosStart < tempString.length()) {
						int iNext = tempString.indexOf(",", iPosStart);
						// sb holds the same text as tempString plus the newline, so these offsets
						// match.
						sAccList[iEntry] = sb.substring(iPosStart, iNext);
						iPosStart = iNext + 1;
						iEntry += 1;
					}
					// give access to the accessorials
					ac1d.sAccessorialList = sAccList;
					ac1d.iAccCount = iCount;
					// iAccs is the number of accessorials, not counting the title slot.
					tempString = iAccs + " Acc's";
				}
				else
				{ // error message from server
					// Server error text is shown trimmed, with an empty list.
					tempString = tempString.trim();
					ac1d.sAccessorialList = new String[0];
					ac1d.iAccCount = 0;
				}
				msg = new Message();
				msg.what = 0; // update screen text
				if (ac1d.iAccCount != 0)
					msg.obj = "Ok";
				else
					msg.obj = "No jobs";
				progresshandler.sendMessage(msg);
				msg = new Message();
				if (ac1d.iAccCount != 0) {
					msg.what = 1; // close progress screen and show accessorials
					msg.obj = "Ok";
				} else if (tempString.substring(0, 5).compareTo("Error") == 0) {
					msg.what = 2; // update screen text and shut down
					msg.obj = tempString;
				} else {
					msg.what = 1; // close progress screen
					msg.obj = "No jobs";
				}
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
