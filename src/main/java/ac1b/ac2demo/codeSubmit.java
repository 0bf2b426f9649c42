/*
 * Sends one status code for the current job from a worker thread and reports through a Handler on
 * the main thread, which owns the progress box and the final alert. Unlike accSubmit it looks only
 * at the reply's first line: a line starting with "Ok" is success and goes to
 * d12Submit.keepLastCode before the alert, any other line is shown as the error. Closing the alert
 * ends the activity, and the shown text stays in loginHandler.sLoginStatus.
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

/**
 * Sends the status code in sCode (p11 Arrive P/U, p12 Depart P/U, d11 Arrive Del) for the current
 * job. An "Ok" reply is kept in ac1d.sCurJobData as "Last Code: ...", as d12Submit does.
 */
public class codeSubmit extends Activity {
	private AlertDialog.Builder adb;
	private ProgressDialog myprogress;
	private Handler progresshandler;
	/**
	 * Written by viewJob before this activity starts.
	 */
	public static String sCode = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cjsubform);

		adb=new AlertDialog.Builder(this);
		// Not cancelable, so the screen stays until a 1 or 2 message arrives.
		myprogress=ProgressDialog.show(this, "Sending Code", "Please Wait",true,false);
		// what: 0 is a status line, 1 a finished reply, 2 an error.
		progresshandler= new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 0:
					try {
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
						// Success and failure texts alike are kept here.
						loginHandler.sLoginStatus=""+msg.obj;
					}catch(Exception e) {
						finish();
					}
					break;
				}
			}
		};
		new Thread(new DoCodeSub()).start();
	}

	class DoCodeSub implements Runnable{

		public void run() {
			Message msg;
			try{
				msg= new Message();
				msg.what=0;
				msg.obj="Connecting ...";
				progresshandler.sendMessage(msg);

				StringBuilder result = new StringBuilder();
				// sCode and sCurJob are appended unchanged; an empty sCode still sends "&send="
				// with nothing after it.
				String urlString=ac1d.sBaseUrl + "?id=cds" + "&dr=" + d12Submit.fixPod(ac1d.sDrId)
						+ "&tk=" + ac1d.sCurJob + "&send=" + sCode;
				HttpURLConnection urlConnection=(HttpURLConnection)new URL(urlString).openConnection();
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
				// Because every line got a newline, a non-empty result always holds one, so the
				// cut below never sees -1; for "Ok\nmore\n" it keeps "Ok".
				if(s.length()==0){
					msg.what=2;
					msg.obj="Error: no reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				// Only the first line of the reply is used.
				s = s.substring(0, s.indexOf('\n'));
				// An "Ok" line shorter than 16 characters makes keepLastCode throw, reported as 2.
				if(s.startsWith("Ok")){
					// Stored before message 1 is sent, so ac1d.sCurJobData already holds the code
					// when the alert appears.
					d12Submit.keepLastCode(s);
					msg.what=1;
				}else{
					// Any first line not starting with "Ok", including "ok" in lower case or a
					// blank line, is shown as the error.
					msg.what=2;
				}
				msg.obj=s;
				progresshandler.sendMessage(msg);

			}catch(SocketException | UnknownHostException | SocketTimeoutException e) {
				// Timeouts of 15 s to connect or 30 s to read also land here with the fixed
				// cannot-contact text.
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
