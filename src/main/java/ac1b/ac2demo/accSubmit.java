/*
 * Accepts the current job as soon as the screen opens. A worker thread sends one GET and posts
 * status, reply or error messages to a Handler on the main thread, which alone touches the
 * dialogs. The progress box shows at once and is then replaced by an alert whose Close button ends
 * the activity; the alert text is also left in loginHandler.sLoginStatus.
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
 * Accepts the current open job: sends acc for ac1d.sCurJob and shows the server's reply.
 */
public class accSubmit extends Activity {
	private AlertDialog.Builder adb;
	private ProgressDialog myprogress;
	private Handler progresshandler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.cjsubform);

		adb=new AlertDialog.Builder(this);
		// Not cancelable, so the driver cannot leave before a message 1 or 2 arrives.
		myprogress=ProgressDialog.show(this, "Accepting Job", "Please Wait",true,false);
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
						// If building or showing the alert throws, the screen just finishes and no
						// status is kept.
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
						// Both a normal reply and an error land here, so the last outcome is
						// readable after the screen closes.
						loginHandler.sLoginStatus=""+msg.obj;
					}catch(Exception e) {
						finish();
					}
					break;
				}
			}
		};
		// The handler must exist before this start, because the worker's first send follows at
		// once.
		new Thread(new DoAccSub()).start();
	}

	class DoAccSub implements Runnable{

		public void run() {
			Message msg;
			try{
				msg= new Message();
				msg.what=0;
				msg.obj="Connecting ...";
				progresshandler.sendMessage(msg);

				StringBuilder result = new StringBuilder();
				String urlString=ac1d.sBaseUrl + "?id=acc" + "&dr=" + d12Submit.fixPod(ac1d.sDrId) +"&tk="+ ac1d.sCurJob;
				HttpURLConnection urlConnection=(HttpURLConnection)new URL(urlString).openConnection();
				// A connect over 15 s or a read pause over 30 s ends in SocketTimeoutException,
				// shown as the cannot-contact text.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(30000);
				urlConnection.setRequestMethod("GET");
				try (BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
					String line;
					while ((line = rd.readLine()) != null){
						result.append(line);
						// Each line is stored with a newline, so any reply line, even a blank one,
						// makes the result non-empty.
						result.append('\n');
					}
				}

				msg= new Message();
				msg.what=0;
				msg.obj="Processing ...";
				progresshandler.sendMessage(msg);

				String s = result.toString();
				msg= new Message();
				if(s.length()==0){
					msg.what=2;
					msg.obj="Error: no reply from server";
				}else{
					msg.what=1;
					msg.obj=s;
				}
				progresshandler.sendMessage(msg);

			}catch(SocketException | UnknownHostException | SocketTimeoutException e) {
				// Network failures get one fixed text; any other exception, such as an IOException
				// from getInputStream, shows its own message.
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
