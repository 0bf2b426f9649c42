/*
 * Loads the accessorial types for the current job before the entry form opens. A worker thread
 * sends one gal request, trims the reply and either splits it into ac1d.sAccessorialList or
 * reports it as an error; a Handler on the main thread then opens editAccessorial and finishes, or
 * shows an alert that finishes on Close. The list is filled before message 1 is sent, so the form
 * always starts with it in place.
 */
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
 * Fetches the accessorial types into ac1d.sAccessorialList and iAccCount as "code:label" entries,
 * with no title row, then opens editAccessorial.
 */
public class getAccList extends Activity {

	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refjobform);
		adb = new AlertDialog.Builder(this);
		// Not cancelable, so the screen waits for message 1 or 2.
		myprogress = ProgressDialog.show(this, "Reading Accessorial Types",
				"Please Wait", true, false);
		// 0 sets the status text, 1 opens the form, 2 shows an error and closes.
		progresshandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						myprogress.setMessage("" + msg.obj);
					} catch (Exception ex) {
					}
					break;
				case 1:
					try {
						// On success the progress box is dropped and the form started; the status
						// is written only if starting throws.
						myprogress.cancel();
						startActivityForResult(new Intent(getApplicationContext(), editAccessorial.class), 0);
					} catch (Exception ex) {
						String erString = ex.getMessage();
						if (erString == null)
							erString = "Unknown Error";
						loginHandler.sLoginStatus = "Failed to open Accessorial [" + erString + "]";
					}
					// Finishes whether the start worked or not, so Back from the form skips this
					// screen.
					getAccList.this.finish();
					break;
				case 2:
					try {
						myprogress.cancel();
						AlertDialog dialog = adb.create();
						dialog.setMessage("" + msg.obj);
						dialog.setTitle("Couriers Choice App");
						dialog.setButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										getAccList.this.finish();
									}
								});
						dialog.show();
						// Error texts, including server replies that start with Error, stay in
						// loginHandler.sLoginStatus after the screen closes.
						loginHandler.sLoginStatus = "" + msg.obj;
					} catch (Exception ex) {
						getAccList.this.finish();
					}
					break;
				default:
					break;
				}
			}
		};
		new Thread(new DoGetAccList()).start();
	}

	// background process to read the accessorial types from the server
	class DoGetAccList implements Runnable {
		public void run() {
			// This first Message is used only for the status line; every later send builds a new
			// one, because a sent Message is held by the queue.
			Message msg = new Message();
			try {
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				StringBuilder sb = new StringBuilder();
				String tempString = ac1d.sBaseUrl + "?id=gal";
				tempString += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
				tempString += "&tk=" + ac1d.sCurJob;
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(tempString)
						.openConnection();
				urlConnection.setConnectTimeout(15 * 1000);
				urlConnection.setReadTimeout(30 * 1000);
				urlConnection.setRequestMethod("GET");
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						sb.append('\n');
					}
				}
				// Trimming drops the final newline and any surrounding blanks, so a reply of only
				// whitespace counts as none.
				tempString = sb.toString().trim();
				msg = new Message();
				// every entry is "code:label," so a reply without a colon is a message
				if (tempString.length() == 0 || tempString.startsWith("Error")
						|| tempString.indexOf(':') < 0) {
					// For "Error: bad job" or "No types" that text itself is shown, while an empty
					// reply gets the fixed message; "1:Detention,2:Tailgate," passes, as it has a
					// colon and no Error prefix.
					msg.what = 2;
					msg.obj = tempString.length() == 0 ? "Error: No reply from server" : tempString;
				} else {
					// the comma after the last entry leaves no empty entry behind
					ac1d.sAccessorialList = tempString.split(",");
					// For "1:A,2:B," this is 2; a reply holding no comma at all becomes a single
					// entry.
					ac1d.iAccCount = ac1d.sAccessorialList.length;
					msg.what = 1;
					msg.obj = "Ok";
				}
				progresshandler.sendMessage(msg);
			} catch (SocketException | UnknownHostException | SocketTimeoutException ex) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (Exception ex) {
				String es = ex.getMessage();
				if (es == null || es.length() == 0)
					es = "Unknown Error";
				msg = new Message();
				msg.what = 2;
				msg.obj = es;
				progresshandler.sendMessage(msg);
			}
		}
	}

}
