/*
 * Sends a login or logout request, chosen by the static doLogin flag, and reports the server's
 * reply. onCreate shows a blocking progress dialog, creates progresshandler on the UI thread and
 * then starts a DoLogin thread. That thread reads loginHandler.sDriver and sPassword, or
 * ac1d.sDrId, sends a GET, and updates ac1d and alertService on success. The worker posts what 0
 * for dialog text, 1 once a reply is read and 2 on error. The handler shows the text in an alert
 * and records it in loginHandler.sLoginStatus; Close finishes the activity.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class loginSubmit extends Activity {
	
	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;
	
	/**
	 * Static, so it keeps its value across launches until a caller changes it. The worker thread
	 * reads it when building the URL and again when checking the reply.
	 */
	public static boolean doLogin = true;	// otherwise logout
	
	/**
	 * Built in onCreate and used only by the done handler; the logout path saves through
	 * ac1d.myprefs instead.
	 */
	private prefs myprefs = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.logsubform);
		
		myprefs = new prefs(getApplicationContext());

		adb = new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this, "Checking Login", "Please Wait", true, false);

		progresshandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
			    case 0:	// status update
			    	try {
			    	  myprogress.setMessage(""+msg.obj);
			    	} catch ( Exception e12 ) {
			    		// ignore
			    	}
			    	break;
			    	
			    // Message 1 means a reply was read, not that it said Ok, so a rejected login also
			    // ends here with the server's text.
			    case 1:	// done
			    	try {
			    		
			    	  myprogress.cancel();

			    	  AlertDialog alert = adb.create();
			    	  alert.setMessage(""+msg.obj);
			    	  alert.setTitle("Couriers Choice App");
			    	  
			    	  alert.setButton("Close",
			    		  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loginSubmit.this.finish();
							}
			    		  });
			    	  
			    	  alert.show();
			    	  
			    	  loginHandler.sLoginStatus = ""+msg.obj;
			    	  
				      // Saves whatever ac1d.sDrId holds now: the new driver after "Login Ok", ""
				      // after "Logout Ok", otherwise the previous value.
				      myprefs.setDrId( ac1d.sDrId );
				      myprefs.save();
			    		
			    	} catch ( Exception e12 ) {
			    		finish();
			    	}
			    	break;
			    	
			    case 2:	// error
			    	try {
			    	  myprogress.cancel();

			    	  AlertDialog alert = adb.create();
			    	  alert.setMessage(""+msg.obj);
			    	  alert.setTitle("Couriers Choice App");
			    	  
			    	  alert.setButton("Close",
			    		  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loginSubmit.this.finish();
							}
			    		  });
			    	  
			    	  alert.show();
			    	  
			    	  loginHandler.sLoginStatus = ""+msg.obj;
			    	} catch ( Exception e22 ) {
			    		finish();
			    	}
					break; 			    	
				
				}
			}
		};

		new Thread(new DoLogin()).start();
	}

	class DoLogin implements Runnable {

		public void run() {
			
			Message msg = new Message();
			
			try {
				  
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
	
			    StringBuilder sb = new StringBuilder();
			      
			    String sUrl = ac1d.sBaseUrl;
			    
				// Login sends the typed user name and password; logout sends only the stored
				// driver id.
				if ( doLogin ) {
					sUrl += "?id=log";
					sUrl += "&dr="+d12Submit.fixPod(loginHandler.sDriver);
					sUrl += "&chk="+d12Submit.fixPod(loginHandler.sPassword);
				} else {
	    			sUrl += "?id=lou";
	    			sUrl += "&dr="+d12Submit.fixPod(ac1d.sDrId);
				}
				
			    HttpURLConnection urlConnection = (HttpURLConnection) 
											new URL(sUrl).openConnection();
			    urlConnection.setConnectTimeout(15000);
			    urlConnection.setReadTimeout(30000);
			    urlConnection.setRequestMethod("GET");
			      
			    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
				    String line;
				    while ( (line = br.readLine()) != null ) {
				    	sb.append(line);
				    	sb.append('\n');
				    }
			    }
	
			    msg = new Message();
			    msg.what = 0;
			    msg.obj = "Processing ...";
			    progresshandler.sendMessage(msg);
	
			    String s = sb.toString();
	
			    // Each line read gets a '\n', so an empty string means zero lines came back.
			    if ( s.length() == 0 ) {
				    msg = new Message();
				    msg.what = 2;
				    msg.obj = "Error: No reply from server";
				    progresshandler.sendMessage(msg);
			    	return;
			    }

			    // Only the first line counts; for example "Login Ok\nextra\n" becomes "Login Ok".
			    if ( s.indexOf('\n') >= 0 ) {
			    	s = s.substring(0,s.indexOf('\n'));
			    }
			    
			    if ( doLogin ) {
			      // Matches on the first 8 characters, so "Login Ok, hello" also succeeds. The
			      // typed name then becomes the current driver id and alertService is started.
			      if ( s.length() >= 8 && 
				    	   s.substring(0,8).compareTo("Login Ok") == 0 ) {

				    	ac1d.sDrId = loginHandler.sDriver;
				    	
				    	// start alert service
				    	Context context = getApplicationContext();
				    	Intent intent = new Intent(context, alertService.class);
				    	context.startService(intent);
			      }
			      
			    } else {
			      // On "Logout Ok" the driver and job are cleared, the empty id is saved and
			      // alertService is stopped; any other reply leaves the state unchanged.
			      if ( s.length() >= 9 && 
				    	   s.substring(0,9).compareTo("Logout Ok") == 0 ) {
			    		
			    		ac1d.sDrId = "";
				    	ac1d.sCurJob = "";
				    	ac1d.sCurJobData = "";
					    ac1d.myprefs.setDrId( ac1d.sDrId );
					    ac1d.myprefs.save();

					    Context context = getApplicationContext();
				    	Intent intent = new Intent(context, alertService.class);
				    	context.stopService(intent); // stop alert service
				    }
			    }
			    
			    // The first line of the reply is shown in the dialog, then sent as message 1 for
			    // the alert.
			    msg = new Message();
			    msg.what = 0;
			    msg.obj = s;
			    progresshandler.sendMessage(msg);

			    msg = new Message();
			    msg.what = 1;
			    msg.obj = s;
			    progresshandler.sendMessage(msg);

			    return;

			
			} catch ( SocketException e0 ) {
				// Connection failures all show one message; other exceptions show their own
				// message or "Unknown Error".
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			  
			} catch ( UnknownHostException e1 ) {

				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);

			} catch ( SocketTimeoutException e2 ) {

				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
	
			} catch ( Exception e ) {
				String s = e.getMessage();
	
				if ( s == null || s.length() == 0 ) s = "Unknown Error";	
	
				msg = new Message();
				msg.what = 2;
				msg.obj = s;
				progresshandler.sendMessage(msg);
			}
			  		
		}
	}
	
}
