/*
 * Fetches one job from the server and hands it to a viewer screen. onCreate shows a modal progress
 * dialog and builds progresshandler on the UI thread; only then does it start a DoGetJob thread,
 * because the worker posts to that handler from its first step. The worker builds a GET URL from
 * the shared ac1d fields, reads the whole reply and stores the parsed parts back into ac1d. It
 * reports through messages: what 0 updates the dialog text, 1 means done and 2 means error. The
 * handler then opens viewOpenJob or viewJob, or shows the reply in an alert.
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

public class loadJob extends Activity {
	
	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.loadjobform);
		
		adb = new AlertDialog.Builder(this);
		
		// Indeterminate and not cancellable, so the user waits until the handler cancels it on
		// message 1 or 2.
		myprogress = ProgressDialog.show(this, "Reading Job", "Please Wait", true, false);

		progresshandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
		
			    case 0:	// status update
			    	try {
			    	  // A failed status update is not fatal, so it is ignored and the load carries
			    	  // on.
			    	  myprogress.setMessage(""+msg.obj);
			    	} catch ( Exception e12 ) {
			    		// ignore
			    	}
			    	break;
			    	
			    case 1:	// done
			    	try {
			    		
			    	  myprogress.cancel();
			    	  
			    	  // Categories 3, 7 and 8 go to viewOpenJob, 11 and 12 show the reply in an
			    	  // alert, and every other category goes to viewJob. Finishing after each
			    	  // launch keeps Back from returning to this loading screen.
			    	  if ( ac1d.iCurJobCat == 3 ||
			    			  ac1d.iCurJobCat == 7 ||
			    			  ac1d.iCurJobCat == 8 ) {
				    	    startActivityForResult(new Intent(getApplicationContext(), viewOpenJob.class), 0);
	
				    	    finish();
			    		  
			    	  } else if ( ac1d.iCurJobCat == 11 ||
			    			  ac1d.iCurJobCat == 12 ) {
			    		  
			    		  // For categories 11 and 12 the reply is only a message, so the job
			    		  // selection is cleared and Close finishes the activity.
			    		  ac1d.sCurJob = "";
			    		  ac1d.sCurJobData = "";
			    		  
			    		  myprogress.cancel();

			    		  AlertDialog alert = adb.create();
				    	  alert.setMessage(""+msg.obj);
				    	  alert.setTitle("Couriers Choice App");
				    	  
				    	  alert.setButton("Close",
				    		  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									loadJob.this.finish();
								}
				    		  });
				    	  
				    	  alert.show();
				    	  
				    	  // sLoginStatus holds the app's last status message, which
				    	  // loginstatusclass displays.
				    	  loginHandler.sLoginStatus = ""+msg.obj;

			    	  } else {
			    	    startActivityForResult(new Intent(getApplicationContext(), viewJob.class), 0);

			    	    finish();
			    	  }
			    		
			    	} catch ( Exception e12 ) {
			    		// If opening the viewer or the alert fails, the reason is kept and the
			    		// activity closes; an exception with no message becomes "Failed to view
			    		// job [Unknown Error]".
			    		loginHandler.sLoginStatus = "Failed to view job ["+
													(e12.getMessage()==null?"Unknown Error":e12.getMessage())+"]";
			    		finish();
			    	}
			    	break;
			    	
			    case 2:	// error
			    	try {
			    		
			    	  // On error the current job is dropped, so ac1d holds no selection after a
			    	  // failed load.
			    	  ac1d.sCurJob = "";
			    	  ac1d.sCurJobData = "";
			    		  
			    	  myprogress.cancel();

			    	  AlertDialog alert = adb.create();
			    	  alert.setMessage(""+msg.obj);
			    	  alert.setTitle("Couriers Choice App");
			    	  
			    	  alert.setButton("Close",
			    		  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								loadJob.this.finish();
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

		new Thread(new DoGetJob()).start();
	}

	class DoGetJob implements Runnable {

		public void run() {
			
			// Every later send builds a fresh Message, because a Message passed to sendMessage
			// belongs to the queue and must not be changed afterwards.
			Message msg = new Message();
			
			try {
				  
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
	
			    StringBuilder sb = new StringBuilder();
			      
			    // The query id depends on the category: 11 and 12 share one, 8 has its own, and
			    // all others take the default. The driver id and job key are appended after it.
			    String sUrl = ac1d.sBaseUrl;
				switch ( ac1d.iCurJobCat ) {
				case 11 :
				case 12 : sUrl += "?id=mjs"; break;
				case 8 : sUrl += "?id=jdt2"; break;
				default : sUrl += "?id=jd2";
				}
				sUrl += "&dr="+d12Submit.fixPod(ac1d.sDrId);
				sUrl += "&tk="+ac1d.sCurJob;
				
			    HttpURLConnection urlConnection = (HttpURLConnection) 
											new URL(sUrl).openConnection();
			    // 15 s to connect and 30 s per read; exceeding either raises
			    // SocketTimeoutException, which gets the same "cannot contact server" message as a
			    // lost connection.
			    urlConnection.setConnectTimeout(15000);
			    urlConnection.setReadTimeout(30000);
			    urlConnection.setRequestMethod("GET");
			      
			    // Every line read is followed by '\n', so the text is empty only when the server
			    // sent zero lines.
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
	
			    if ( s.length() == 0 ) {
				    msg = new Message();
				    msg.what = 2;
				    msg.obj = "Error: No reply from server";
				    progresshandler.sendMessage(msg);
			    	return;
			    }

			    // Categories 11 and 12 expect a plain status reply. Text starting with "Ok" is
			    // success and anything else is an error; the full text is shown either way. The
			    // length test keeps substring(0,2) from throwing.
			    if ( ac1d.iCurJobCat == 11 ||
			    	 ac1d.iCurJobCat == 12
			    	    ) {
				    msg = new Message();
				    msg.what = 0;
				    msg.obj = s;
				    progresshandler.sendMessage(msg);
	
				    msg = new Message();
				    if ( s.length() > 1 && s.substring(0,2).compareTo("Ok") == 0 ) {
					    msg.what = 1; // completed ok
				    } else {
					    msg.what = 2;
				    }
				    msg.obj = s;
				    progresshandler.sendMessage(msg);
			    	return;
			    }
			   
			    
			    // A reply of four characters or fewer, or one starting with "Error", is stored as
			    // the job data itself and still reported as done, so the handler opens the viewer
			    // with that text in sCurJobData. The length test runs first so substring(0,5)
			    // cannot throw.
			    if ( s.length() <= 4 ||
			    		s.substring(0,5).compareTo("Error") == 0  ) {
			    	
			    	ac1d.sCurJobData = s;
			    	ac1d.sCurJob = "";
			    	
				    msg = new Message();
				    msg.what = 0;
				    msg.obj = "Ok";
				    progresshandler.sendMessage(msg);
	
				    msg = new Message();
				    msg.what = 1;
				    msg.obj = "Ok";
				    progresshandler.sendMessage(msg);
	
			    	return;
			    }
			    
			    // Drops the final character, which is the '\n' added after the last line; earlier
			    // line breaks remain.
			    ac1d.sCurJobData = s.substring(0,s.length()-1);
				int i, iCount = 0;

				
				// Counts the '¡' separators to check the reply layout before slicing it.
				for ( i=0; i<ac1d.sCurJobData.length(); i++ ) {
					if ( ac1d.sCurJobData.charAt(i) == '¡' ) {
						iCount ++;
					}
				}
				
				// Category 8 replies need six separators and all others four. Any other count
				// replaces the data with the obsolete-version message and resets the price and
				// flag.
				if ( ( ac1d.iCurJobCat != 8 &&
					   iCount == 4 ) ||
					 ( ac1d.iCurJobCat == 8 &&
					   iCount == 6 ) ) {	// extract extra info ...,¡10.0000¡B¡Collection Addr¡Delivery Addr,XXXX
									// ...,¡10.0000¡B¡Collection Addr¡Delivery Addr¡Collection Addr2¡Delivery Addr2,XXXX
									
					i = ac1d.sCurJobData.indexOf('¡');
					// i to vi are the positions of successive separators. Outside category 8, v
					// and vi just copy iv because only four separators exist and the extra slices
					// are skipped.
					int ii = ac1d.sCurJobData.indexOf('¡', i+1);
					int iii = ac1d.sCurJobData.indexOf('¡', ii+1);
					int iv = ac1d.sCurJobData.indexOf('¡', iii+1);
					int v, vi;

					if ( ac1d.iCurJobCat == 8 ) {
						v = ac1d.sCurJobData.indexOf('¡', iv+1);
						vi = ac1d.sCurJobData.indexOf('¡', v+1);
					} else {
						v = iv;
						vi = iv;
					}
					
					// Example: for "J¡10.0000¡B¡Addr1¡Addr2" this gives price 10.0, cBol 'B',
					// sPAddr "Addr1" and sDAddr "Addr2", and sCurJobData becomes "J". A price that
					// is not a number throws NumberFormatException, which the last catch reports
					// as an error.
					ac1d.dOfferedPrice = Double.parseDouble( ac1d.sCurJobData.substring(i+1, ii) ); 

					// Only the first character after the second separator is kept; the rest before
					// the third separator is ignored.
					ac1d.cBol = ac1d.sCurJobData.charAt(ii+1);
					
					ac1d.sPAddr = ac1d.sCurJobData.substring(iii+1, iv);
					
					ac1d.sPAddr2 = "";
					ac1d.sDAddr2 = "";
					if ( ac1d.iCurJobCat == 8 ) {
						ac1d.sDAddr = ac1d.sCurJobData.substring(iv+1, v);
						ac1d.sPAddr2 = ac1d.sCurJobData.substring(v+1, vi);
						ac1d.sDAddr2 = ac1d.sCurJobData.substring(vi+1);
					} else {
						ac1d.sDAddr = ac1d.sCurJobData.substring(iv+1);
					}
					
					// Trimmed last, because every slice above indexes into the full string.
					ac1d.sCurJobData = ac1d.sCurJobData.substring(0,i);
					
				} else {
					ac1d.sCurJobData = "Error reading Job data, you may have an obsolete version";
					ac1d.sCurJob = "";
					ac1d.dOfferedPrice = 0.0;
					ac1d.cBol = 'f';
				}
				
			    msg = new Message();
			    msg.what = 0;
			    msg.obj = "Ok";
			    progresshandler.sendMessage(msg);

			    msg = new Message();
			    msg.what = 1;
			    msg.obj = "Ok";
			    progresshandler.sendMessage(msg);

			    return;

			
			} catch ( SocketException e0 ) {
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
	
				// An exception without a message is shown as "Unknown Error".
				if ( s == null || s.length() == 0 ) s = "Unknown Error";	
	
				msg = new Message();
				msg.what = 2;
				msg.obj = s;
				progresshandler.sendMessage(msg);
			}
			  		
		}
	}
	
}
