/*
 * Submits a job's proof-of-delivery text and optional signature image to the server, then acts on
 * the outcome on screen. onCreate shows a progress dialog, builds a Handler on the UI thread and
 * starts DoD12Sub on a worker thread. The worker reports only by sending Messages to that Handler,
 * whose what code selects progress text (0), success (1), failure (2) or a lost job (3). On
 * success a copy goes to external storage and the internal files are erased; closing the failure
 * dialog tries the same external save. Status text for each step is left in
 * loginHandler.sLoginStatus.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class d12Submit extends Activity {

   /**
    * Assigned in onCreate before the worker starts, so run() can always post to it; it is bound to
    * the UI thread, so handleMessage may safely touch dialogs.
    */
   private Handler progresshandler;
   /**
    * Shown for the whole exchange; cases 1 to 3 cancel it before showing their own alert, while
    * case 0 only changes its text.
    */
   private ProgressDialog myprogress;
   /**
    * One builder reused for every alert this screen creates.
    */
   private AlertDialog.Builder adb;
   /**
    * Written only by the worker; handleMessage gets its own parameter of the same name. Each send
    * uses a fresh Message because a sent Message belongs to the queue until it is handled.
    */
   private Message msg;

   /** Called when the activity is first created. */
   @Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logsubform);
    adb = new AlertDialog.Builder(this);
    // Indeterminate and not cancelable, so the user cannot dismiss it while the worker is still
    // running.
    myprogress = ProgressDialog.show(d12Submit.this ,"Sending d12", "Please Wait", true, false);
    progresshandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		String sData;
    		// Codes come from DoD12Sub: 0 updates the progress text, 1 is an accepted reply, 2 any
    		// failure, 3 a lost driver or job id.
    		switch (msg.what)
    		{
    		case 0:
    			try
    			{
	    			// Concatenating with "" turns a null obj into the text "null" rather than
	    			// throwing.
	    			myprogress.setMessage(msg.obj + "");
    			}
    			catch (Exception e)
    			{
    			}
    			break;
    		case 1:
    			try
    			{
	    			myprogress.cancel();
	    			// The SD copy is written before the internal files are erased. If the erase
	    			// fails, the reply is shown with a warning that the data may be re-sent.
	    			saveD12DataOnSuccess();
	    			sData = "";
	    			if (eraseD12Data())
	    				sData = msg.obj + "";
	    			else
	    				sData = "Error, unable to stop re-send: " + msg.obj;
	    		    AlertDialog ad = adb.create();
				    ad.setMessage(sData);
				    ad.setTitle("Couriers Choice App");
				    ad.setButton("Close",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                finish();
				            }
				        });
				    ad.show();
	    			// The reply replaces whatever status saveD12DataOnSuccess or eraseD12Data left
	    			// in sLoginStatus.
	    			loginHandler.sLoginStatus = msg.obj + "";
    			}
    			catch (Exception e)
    			{
    				// Any exception while building the alert closes the screen with no message
    				// shown.
    				finish();
    			}
    			break;
    		case 2:
    			try
    			{
	    			myprogress.cancel();
	    		    AlertDialog ad = adb.create();
				    ad.setMessage(msg.obj + "");
				    ad.setTitle("Couriers Choice App");
				    ad.setButton("Close",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                // Keep the signature and POD on the SD card when sending failed
				                if (saveD12DataSD() == 0)
				                {
				                    // Internal files are erased only after the external copy
				                    // succeeded; a result of 1 or -1 keeps them.
				                    eraseD12Data();
				                    AlertDialog ad2 = adb.create();
				                    ad2.setMessage("Signature and POD have been saved to the SD-Card");
				                    ad2.setTitle("Couriers Choice App");
				                    ad2.setButton("Ok",
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog, int which) {
				                                finish();
				                            }
				                        });
				                    ad2.show();
				                }
				                else
				                {
				                    AlertDialog ad2 = adb.create();
				                    // This runs at click time, after the reply was stored in
				                    // sLoginStatus below, so here it shows the reason
				                    // saveD12DataSD just set.
				                    ad2.setMessage("Error saving signature: " + loginHandler.sLoginStatus);
				                    ad2.setTitle("Couriers Choice App");
				                    ad2.setButton("Ok",
				                        new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog, int which) {
				                                finish();
				                            }
				                        });
				                    ad2.show();
				                }
				            }
				        });
				    ad.show();
	    			loginHandler.sLoginStatus = msg.obj + "";
    			}
    			catch (Exception e)
    			{
    				finish();
    			}
    			break;
    		case 3:
    			try
    			{
	    			myprogress.cancel();
	    		    AlertDialog ad = adb.create();
				    ad.setMessage(msg.obj + "");
				    ad.setTitle("Couriers Choice App");
				    ad.setButton("Close",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                // Ends the whole app process, not only this screen.
				                android.os.Process.killProcess(android.os.Process.myPid());
				                finish();
				            }
				        });
				    ad.show();
	    			loginHandler.sLoginStatus = msg.obj + "";
    			}
    			catch (Exception e)
    			{
    				finish();
    			}
    			break;
    		}
    		}
    };
    // Started last, so progresshandler and myprogress are already set when the first message
    // arrives.
    Thread thread = new Thread(new DoD12Sub());
	thread.start();
}

/**
 * URL-encodes with the platform default charset through the one-argument URLEncoder.encode, so a
 * space becomes '+'; used for the driver id and POD text in the query.
 */
static String fixPod(String oStr)
{
  return (URLEncoder.encode(oStr));
}

/**
 * Keeps the last 16 characters of an "Ok" reply line in ac1d.sCurJobData as "Last Code: ...". For a
 * 30-character line that is characters 14 to 29. Any earlier "Last Code" tail is cut off first, but
 * only when it does not start at index 0.
 */
static void keepLastCode(String sReply)
{
	String oStr = ac1d.sCurJobData;
	if (oStr.indexOf("Last Code") > 0)
		oStr = oStr.substring(0, oStr.indexOf("Last Code"));
	// A reply shorter than 16 characters makes substring throw; run() then catches it and reports
	// code 2.
	oStr += "Last Code: " + sReply.substring(sReply.length() - 16);
	ac1d.sCurJobData = oStr;
}

/**
 * Removes the four internal files behind one submission. Returns false if any file remains or an
 * exception occurs, in which case the exception text, or "Unknown Error", goes to sLoginStatus.
 */
private boolean eraseD12Data()
{
    try
    {
		getApplication().deleteFile("podStr.txt");
		getApplication().deleteFile("podJob.txt");
		getApplication().deleteFile("podSig.jpg");
		// the signature this screen sent or saved, so a later blank one can't pick it up
		getApplication().deleteFile("sig.jpg");
		// deleteFile is false for a file that was never there too, so success is that none is left
		return !getApplication().getFileStreamPath("podStr.txt").exists()
				&& !getApplication().getFileStreamPath("podJob.txt").exists()
				&& !getApplication().getFileStreamPath("podSig.jpg").exists()
				&& !getApplication().getFileStreamPath("sig.jpg").exists();
    }
    catch (Exception e)
    {
    	loginHandler.sLoginStatus = e.getMessage();
    	if (loginHandler.sLoginStatus == null)
    		loginHandler.sLoginStatus = "Unknown Error";
    	return false;
    }
}

/**
 * Copies the POD text and signature into ACJobs on external storage, overwriting any earlier copy
 * for the same job; for job 12345 the files are ACJobs/12345.txt and ACJobs/12345.jpg. Returns 0
 * on success, 1 when the card is unmounted or shared, and -1 for any other failure; every non-zero
 * result leaves its reason in sLoginStatus.
 */
private int saveD12DataSD()
{
    try
    {
   		// Check to see if we have an SDCard
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_UNMOUNTED.equals(status))
		{
			loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
    		return 1;
		}
		if (Environment.MEDIA_SHARED.equals(status) )
		{
			loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
			return 1;
		}
		// Any other state, such as a read-only card, falls through to -1.
		if (!Environment.MEDIA_MOUNTED.equals(status))
		{
			loginHandler.sLoginStatus = "SD Card is not available! Card is \"" + status + "\"";
			return -1;
		}

		byte[] signature = null;
		File _file = getApplication().getFileStreamPath("sig.jpg");
	    if (_file.exists())
	    {
	        long fileLen = _file.length();
			FileInputStream fis = getApplication().openFileInput ("sig.jpg");
			signature = new byte[(int)fileLen];
			// One read call must fill the whole buffer; a short read counts as unreadable. A
			// missing sig.jpg also leaves signature null, so nothing is written without a
			// signature.
			if (fis.read(signature) != (int)fileLen)
				signature = null;
			fis.close();
	    }
	    if (signature == null)
	    {
			loginHandler.sLoginStatus = "Error reading Signature";
			return -1;
	    }
		File root = Environment.getExternalStorageDirectory();
		File dAppPath = new File(root, "ACJobs");
		// The mkdir result is not checked; if the folder cannot be made, FileOutputStream throws
		// FileNotFoundException, which is handled below.
		dAppPath.mkdir();
		File jobPod = new File(dAppPath, ac1d.sCurJob + ".txt");		  // use the job number for the file name
		try (OutputStream os = new FileOutputStream(jobPod)) {
			// getBytes uses the platform default charset.
			os.write(d12Data.sPod.getBytes());
		}
		File sigFile = new File(dAppPath, ac1d.sCurJob + ".jpg");	  // use the job number for the file name
		try (OutputStream os = new FileOutputStream(sigFile)) {
			os.write(signature);
		}
		return 0;
    }
    catch (FileNotFoundException fnf)
    {
    	String msg = fnf.getMessage();
    	if (msg == null)
    		msg = "Unknown Error";
    	loginHandler.sLoginStatus = "File Not Found: \"" + msg + "\"";
    	return -1;
    }
    catch (Exception e)
    {
    	loginHandler.sLoginStatus = e.getMessage();
    	if (loginHandler.sLoginStatus == null)
    		loginHandler.sLoginStatus = "Unknown Error";
    	return -1;
    }
}

/**
 * Same checks and writes as saveD12DataSD but into ACJok and with no result: failures only set
 * sLoginStatus, and the caller erases the internal files either way.
 */
private void saveD12DataOnSuccess()
{
    try
    {
   		// Check to see if we have an SDCard
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_UNMOUNTED.equals(status))
		{
			loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
    		return;
		}
		if (Environment.MEDIA_SHARED.equals(status) )
		{
			loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(status))
		{
			loginHandler.sLoginStatus = "SD Card is not available! Card is \"" + status + "\"";
			return;
		}

		byte[] signature = null;
		File _file = getApplication().getFileStreamPath("sig.jpg");
	    if (_file.exists())
	    {
	        long fileLen = _file.length();
			FileInputStream fis = getApplication().openFileInput ("sig.jpg");
			signature = new byte[(int)fileLen];
			if (fis.read(signature) != (int)fileLen)
				signature = null;
			fis.close();
	    }
	    if (signature == null)
	    {
			loginHandler.sLoginStatus = "Error reading Signature";
			return;
	    }
		File root = Environment.getExternalStorageDirectory();
		File dAppPath = new File(root, "ACJok");
		dAppPath.mkdir();
		File jobPod = new File(dAppPath, ac1d.sCurJob + ".txt");		  // use the job number for the file name
		try (OutputStream os = new FileOutputStream(jobPod)) {
			os.write(d12Data.sPod.getBytes());
		}
		File sigFile = new File(dAppPath, ac1d.sCurJob + ".jpg");	  // use the job number for the file name
		try (OutputStream os = new FileOutputStream(sigFile)) {
			os.write(signature);
		}
    }
    catch (FileNotFoundException fnf)
    {
    	String msg = fnf.getMessage();
    	if (msg == null)
    		msg = "Unknown Error";
    	loginHandler.sLoginStatus = "File Not Found: \"" + msg + "\"";
    }
    catch (Exception e)
    {
    	loginHandler.sLoginStatus = e.getMessage();
    	if (loginHandler.sLoginStatus == null)
    		loginHandler.sLoginStatus = "Unknown Error";
    }
}

/**
 * Runs the whole exchange off the UI thread. Every path ends with exactly one message of code 1, 2
 * or 3, after any number of code-0 progress updates.
 */
class DoD12Sub implements Runnable {
	public void run() {
		msg = new Message();
		try
			{
				// An empty driver id or job number sends code 3, whose Close button ends the app
				// process.
				if (ac1d.sDrId.length() == 0 || ac1d.sCurJob.length() == 0 ||
						"Keeper".compareTo("Keeper") != 0 || "Keeper".compareTo("Keeper") != 0)
				{
					msg = new Message();
					msg.what = 3;
					msg.obj = "Error: Job Id has been lost!";
					progresshandler.sendMessage(msg);
					return;
				}
			    byte[] signature = null;
			    long fileLen = 0;
			    // With a blank signature nothing is read and signature stays null, so no request
			    // body is written below.
			    if (!ac1d.lSigIsBlank)
			    {
					File _file = getApplication().getFileStreamPath("sig.jpg");
				    if (!_file.exists())
				    {
						msg = new Message();
						msg.what = 2;
						msg.obj = "Error sending signature, data not found";
						progresshandler.sendMessage(msg);
						return;
				    }
			        fileLen = _file.length();
					FileInputStream fis = getApplication().openFileInput ("sig.jpg");
					signature = new byte[(int)fileLen];
					int iRead = fis.read(signature);
					fis.close();
					// The stream is closed before the length check, so the error return does not
					// leave it open.
					if (iRead != (int)fileLen)
					{
						msg = new Message();
						msg.what = 2;
						msg.obj = "Error sending signature, data is incomplete";
						progresshandler.sendMessage(msg);
						return;
					}
			    }
			   	msg = new Message();
				msg.what = 0;
				msg.obj = "Connecting to Server";
				progresshandler.sendMessage(msg);
				// Only the driver id and POD text pass through fixPod; the job number goes into
				// the query as it is.
				URL ac2Url = new URL(ac1d.sBaseUrl + "?id=d12s&dr=" + fixPod(ac1d.sDrId) +
						"&tk=" + ac1d.sCurJob + "&pod=" + fixPod(d12Data.sPod) + "&send=d12");
				URLConnection ac2urlconnection = ac2Url.openConnection();
				// Allows 15 s to connect and 30 s for each read; running out throws
				// SocketTimeoutException, which is caught below.
				ac2urlconnection.setConnectTimeout(15000);		// Milliseconds
				ac2urlconnection.setReadTimeout(30000);
				// Lets the signature bytes be written as the request body when one was read.
				ac2urlconnection.setDoOutput(true);
				if (!ac1d.lSigIsBlank && signature != null)
				{
					BufferedOutputStream wr = new BufferedOutputStream(ac2urlconnection.getOutputStream());
					wr.write(signature, 0, (int)fileLen);
					wr.flush();
					wr.close();
				}
		    	msg = new Message();
				msg.what = 0;
				msg.obj = "Data Sent";
				progresshandler.sendMessage(msg);
			    StringBuilder content = new StringBuilder();
                // Every reply line gets '\n' appended, so any non-empty reply ends in '\n' and the
                // cut below keeps only the first line.
                try (BufferedReader buffer = new BufferedReader (new InputStreamReader(ac2urlconnection.getInputStream())))
                {
                    String s = "";
                    while (( s = buffer.readLine()) != null)
                    {
                        content.append(s);
                        content.append('\n');
                    }
                }
                String sReply = content.toString();
                if (sReply.length() == 0)
                {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
					return;
                }
                if (sReply.indexOf('\n') >= 0)
                {
                	sReply = sReply.substring(0, sReply.indexOf('\n'));
                }
		    	msg = new Message();
				msg.what = 0;
				msg.obj = sReply;
				progresshandler.sendMessage(msg);
				// A first line shorter than two characters makes substring throw and is reported
				// as code 2 by the generic catch. A line starting with "Ok" goes to keepLastCode
				// and then code 1; any other line is shown as the failure text.
				if (sReply.substring(0, 2).compareTo("Ok") == 0)
				{
					keepLastCode(sReply);
					msg = new Message();
					msg.what = 1;
					msg.obj = sReply;
					progresshandler.sendMessage(msg);
					return;
				}
		    	msg = new Message();
				msg.what = 2;
				msg.obj = sReply;
				progresshandler.sendMessage(msg);
			}
			catch (SocketException e)
			{
		    	// SocketTimeoutException and UnknownHostException are not subclasses of
		    	// SocketException, so each needs its own catch to give the same text.
		    	msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (UnknownHostException e)
			{
		    	msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (SocketTimeoutException e)
			{
		    	msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (Exception e)
			{
		    	// A missing or empty message becomes "Unknown Error".
		    	msg = new Message();
		    	String oStr = e.getMessage();
		    	if (oStr == null || oStr.length() == 0)
		    		oStr = "Unknown Error";
				msg.what = 2;
				msg.obj = oStr;
				progresshandler.sendMessage(msg);
			}
}}

}
