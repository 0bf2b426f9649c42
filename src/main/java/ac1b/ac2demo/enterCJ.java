/*
 * Lets the driver type a change to the current job and send it. The button checks the text, opens
 * a progress box and starts a worker thread; the worker builds one GET, reads the whole reply and
 * posts status, result or error messages to a Handler on the main thread. That handler updates or
 * cancels the progress box and shows an alert whose Close button ends the activity.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Job changes: the driver types the change to the current job, which is sent as cj and kept with
 * the job on the server.
 */
public class enterCJ extends Activity {
	private AlertDialog.Builder adb;
	private ProgressDialog myprogress;
	private Handler progresshandler;
	/**
	 * Written on the main thread by the click and read by the worker, which sees it because the
	 * thread is started after the write.
	 */
	private String sCJ = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cjform);

		adb=new AlertDialog.Builder(this);
		// what: 0 is a status line, 1 a finished reply, 2 an error.
		progresshandler= new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					try {
						// myprogress is created only after a valid click, and message 0 always
						// follows that, since the worker is started later.
						myprogress.setMessage(""+msg.obj);
					}catch(Exception e){}
					break;
				case 1:
				case 2:
					try {
						myprogress.cancel();
						AlertDialog dl=adb.create();
						dl.setMessage(""+msg.obj);
						dl.setTitle("Couriers Choice App");
						dl.setButton("Close", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
						dl.show();
						loginHandler.sLoginStatus=""+msg.obj;
					}catch(Exception e) {
						finish();
					}
					break;
				}
			}
		};

		Button btnSend = (Button) findViewById(R.id.btnSubmitCJ);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText ebxCJ = (EditText) findViewById(R.id.ebxCJ);
				// Trimmed first, so a text of only spaces counts as empty and nothing is sent.
				sCJ = ebxCJ.getText().toString().trim();
				if (sCJ.length() == 0) {
					AlertDialog alert = adb.create();
					alert.setMessage("Please enter the Job Change");
					alert.setTitle("Couriers Choice App");
					alert.setButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					alert.show();
					return;
				}
				// Not cancelable: the form cannot be touched again until message 1 or 2 closes the
				// box.
				myprogress=ProgressDialog.show(enterCJ.this, "Sending Job Change", "Please Wait",true,false);
				new Thread(new DoCJSub()).start();
			}
		});
	}

	class DoCJSub implements Runnable{

		public void run() {
			Message msg;
			try{
				msg= new Message();
				msg.what=0;
				msg.obj="Connecting ...";
				progresshandler.sendMessage(msg);

				StringBuilder result = new StringBuilder();
				// The change text and driver id are passed through d12Submit before going into the
				// query; sCurJob is appended unchanged.
				String urlString=ac1d.sBaseUrl + "?id=cj" + "&dr=" + d12Submit.fixPod(ac1d.sDrId)
						+ "&tk=" + ac1d.sCurJob + "&cj=" + d12Submit.fixPod(sCJ);
				HttpURLConnection urlConnection=(HttpURLConnection)new URL(urlString).openConnection();
				// 15 s to connect and 30 s between reads; a timeout lands in the first catch
				// below.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(30000);
				urlConnection.setRequestMethod("GET");
				try (BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
					String line;
					while ((line = rd.readLine()) != null){
						result.append(line);
						result.append('\n');
					}
				}

				String s = result.toString();
				msg= new Message();
				// Only an empty body counts as failure; any reply text, even one starting with
				// Error, goes out as message 1, though the handler shows 1 and 2 alike.
				if(s.length()==0){
					msg.what=2;
					msg.obj="Error: no reply from server";
				}else{
					msg.what=1;
					msg.obj=s;
				}
				progresshandler.sendMessage(msg);

			}catch(SocketException | UnknownHostException | SocketTimeoutException e) {
				// Unreachable host, refused socket and timeouts all share this fixed text.
				msg= new Message();
				msg.what=2;
				msg.obj="Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}catch(Exception e) {
				String message=e.getMessage();
				if(message==null || message.length()==0)message="Unknown Error";
				msg= new Message();
				msg.what=2;
				msg.obj=message;
				progresshandler.sendMessage(msg);
			}
		}
	}

}
