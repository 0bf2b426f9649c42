/*
 * Sends a withdraw command to a server by HTTP GET and reports the reply. onCreate shows a
 * progress dialog, builds a Handler on the main thread and starts a DoWidSub worker thread. The
 * worker touches no views; it posts Messages whose what code picks the action: 0 updates the
 * progress text, 1 closes progress and shows the reply, 2 closes progress and shows an error.
 * Cases 1 and 2 also copy the shown text into loginHandler.sLoginStatus, and their Close button
 * finishes the activity.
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

public class withdrawBids extends Activity {
	private AlertDialog.Builder adb;
	private ProgressDialog myprogress;
	private Handler progresshandler;
	
	@Override
	public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	setContentView(R.layout.cjsubform);

    	
    	adb=new AlertDialog.Builder(this);
    	// Indeterminate and not cancelable, so it stays up until case 1 or 2 cancels it.
    	myprogress=ProgressDialog.show(this, "Sending Command", "Please Wait",true,false); 
    	progresshandler= new Handler(){
    		public void handleMessage(Message msg){
    			
				switch (msg.what) {
				case 0:
					// Status messages
					try {
						// Prefixing an empty string turns any obj, even null, into text.
						myprogress.setMessage(""+msg.obj);
					}catch(Exception e){}
					break;
				case 1:
					// Normal exit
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
						// Set after the dialog is shown; if building the dialog throws, the catch
						// finishes the activity and the status is not stored.
						loginHandler.sLoginStatus=""+msg.obj;
					}catch(Exception e) {
						finish();
					}
					break;
				case 2:
					// Exit on error
					try {
						myprogress.cancel();
						// display whatever the error is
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
    	// The network call runs off the main thread, and results come back only through
    	// progresshandler.
    	new Thread(new DoWidSub()).start();
    	
	}
	class DoWidSub implements Runnable{
		
		public void run() {
			Message msg;
			try{

	    		msg= new Message();
	    		msg.what=0;
	    		msg.obj="Connecting ...";
	    		progresshandler.sendMessage(msg);
	    	
	    		
	    		HttpURLConnection urlConnection = null;
	    		StringBuilder result = new StringBuilder();
	    		// The query carries id=wid, the driver id passed through d12Submit.fixPod, and the
	    		// current job as tk.
	    		String urlString=ac1d.sBaseUrl + "?id=wid" + "&dr=" + d12Submit.fixPod(ac1d.sDrId) +"&tk="+ ac1d.sCurJob;
	    		URL url = new URL(urlString);
				urlConnection=(HttpURLConnection)url.openConnection();
	    		// Waits up to 15 s to connect and 30 s for data; a timeout lands in the
	    		// SocketTimeoutException branch.
	    		urlConnection.setConnectTimeout(15000);
	    		urlConnection.setReadTimeout(30000);
	    		urlConnection.setRequestMethod("GET");
	    		try (BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
		    		String line;
		    		// A newline follows each line, so a one-line reply OK becomes OK plus newline,
		    		// and the result is empty only when no line was read.
		    		while ((line = rd.readLine()) != null){
		    		   	result.append(line);
		    		   	result.append('\n');
		    		}
	    		}
	    		
	    		msg= new Message();
	    		msg.what=0;
	    		msg.obj="Processing ...";
	    		progresshandler.sendMessage(msg);
	    		
	    		String s = result.toString();
	    		// An empty body is reported as a failure with code 2, not as a reply.
	    		if(s.length()==0){
	    			msg= new Message();
		    		msg.what=2;
		    		msg.obj="Error: no reply from server";
		    		progresshandler.sendMessage(msg);
	    		}else{
		    		// The reply first replaces the progress text, then the code 1 message closes
		    		// progress and shows it; the handler takes them in the order sent.
		    		msg= new Message();
		    		msg.what=0;
		    		msg.obj=s;
		    		progresshandler.sendMessage(msg);
				
		    		msg= new Message();
		    		msg.what=1;
		    		msg.obj=s;
		    		progresshandler.sendMessage(msg);
	    		}
	    		
	    		return;
	    		
	    	}catch(SocketException w) { 
	    		// This error is thrown when the target machine refuses connection on the requested port
	    		msg= new Message();
	    		msg.what=2;
	    		msg.obj="Error: cannot contact server";
	    		progresshandler.sendMessage(msg);
	    		return;
	    	}catch (UnknownHostException e){ 
	    		// This error is thrown when the target machine does not exist, ie the server is off, or improper web address
	    		msg= new Message();
	    		msg.what=2;
	    		msg.obj="Error: cannot contact server";
	    		progresshandler.sendMessage(msg);
	    	
	    	}catch(SocketTimeoutException e) {
	    		// This branch sets the status itself, and the handler's case 2 then sets it again
	    		// to the same text.
	    		loginHandler.sLoginStatus="Error: cannot contact server";
	    		// Exit on a timeout, to discard the dialog
	    		msg= new Message();
	    		msg.what=2;
	    		msg.obj=loginHandler.sLoginStatus;
	    		progresshandler.sendMessage(msg);
				
	    	}catch(Exception e) {
	    		// Any other failure, such as a malformed URL, shows its own message, or Unknown
	    		// Error when that is null or empty.
	    		String message=e.getMessage();
	    		if(message==null || message.length()==0)message="Unknown Error";
	    		msg= new Message();
	    		msg.what=2;
	    		msg.obj=message;
	    		progresshandler.sendMessage(msg);
	    		return;
	    	}
		}
	}

}
