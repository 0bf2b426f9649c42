/*
 * Uploads one job's stored signature image and POD text to the server and shows the outcome in a
 * dialog. onCreate checks that both files named after sSdJob exist in ac1d.sdcDir, shows a
 * progress dialog and starts DoSdSub on a worker thread. The worker posts Messages to
 * progresshandler, which runs on the main thread: what=0 becomes progress text, and what=1 or
 * what=2 becomes a closing alert. After an "Ok" reply for a job read from ACJobs, moveToOk copies
 * both files to ACJok before the originals are deleted. sSdJob must be set before the activity
 * starts.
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
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class sdSubmit extends Activity {
	private ProgressDialog myprogress;
	private Handler progresshandler;
	private AlertDialog.Builder adb;
	/**
	 * Reassigned by the worker for each Message it posts; the handler's own msg parameter shadows
	 * it.
	 */
	private Message msg;
	/**
	 * Base of both file names, so job "A17" means A17.jpg and A17.txt in the same folder.
	 */
	public static String sSdJob = "";
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logsubform);
		
		adb=new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this,"Sending d12","Please Wait", true, false);

		// Created on the main thread in onCreate, so handleMessage runs there and can touch the
		// dialogs, which the worker thread must not do directly. Codes 1 and 2 act the same way:
		// they dismiss the progress dialog, show the text in an alert whose Close button finishes
		// the activity, and copy the text into loginHandler.sLoginStatus.
		progresshandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case 0:
					// update progress bar
					try {
						myprogress.setMessage(""+msg.obj);
					}
					catch (Exception e) {}
					break;
				case 1:
					// cancel progress bar
					try {
						myprogress.cancel();
						AlertDialog alert= adb.create();
						alert.setMessage(""+msg.obj);
						alert.setTitle("Parcel Runner App");
						alert.setButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,int i){finish();}});
						alert.show();
						loginHandler.sLoginStatus = ""+msg.obj;
					} catch (Exception e2) {
						// If any dialog call throws, the activity ends without showing the alert.
						finish();
					}
					break;
				case 2:
					// cancel progress bar
					try {
						myprogress.cancel();
						AlertDialog alert= adb.create();
						alert.setMessage(""+msg.obj);
						alert.setTitle("Parcel Runner App");
						alert.setButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,int i){finish();}});
						alert.show();
						loginHandler.sLoginStatus = ""+msg.obj;
					} catch (Exception e2) {
						finish();
					}
					break;
				}
			}
		};
		// check if jpg and pod (txt) files exist
		File sd = Environment.getExternalStorageDirectory();
		File mydir = new File(sd,ac1d.sdcDir);
		File f = new File(mydir,sSdJob+".jpg");
		File f2 = new File(mydir,sSdJob+".txt");
		// Both files must be present before any upload starts. Otherwise the progress dialog is
		// dismissed and an error alert ends the activity when it is closed.
		if (f.exists()&&f2.exists()) {
			// spin off thread
			Thread thread = new Thread( new DoSdSub());
			thread.start();
		}
		else {
			myprogress.cancel();
			AlertDialog alert= adb.create();
			alert.setMessage("Error: Some of the data for that job is missing.");
			alert.setTitle("Parcel Runner App");
			alert.setButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di,int i){finish();}});
			alert.show();
		}
	}
	
	/**
	 * Copies the job's jpg and txt from ACJobs to ACJok under the storage root. Returns true once
	 * both copies are written. Failures are never thrown; they are written to
	 * loginHandler.sLoginStatus and return false. A missing file returns before anything is written.
	 */
	private boolean moveToOk() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File mydir = new File(sd,"ACJobs");
			File f = new File(mydir,sSdJob+".jpg");
			File f2 = new File(mydir,sSdJob+".txt");
			File bb = new File(sd,"ACJok");
			// mkdir returns false when ACJok already exists, and that result is ignored. If the
			// folder cannot be created, the FileOutputStream below throws and the catch records
			// the message.
			bb.mkdir(); // make ACJok directory if it doesn't exist
			File g1 = new File(bb,sSdJob+".jpg");
			File g2 = new File(bb,sSdJob+".txt");
			byte[] b;
			if (f.exists()) {
				b = new byte[(int)f.length()];
				FileInputStream fis = new FileInputStream(f);
				fis.read(b);
				fis.close();
			}
			else {
				loginHandler.sLoginStatus = "Error sending signature, not found";
				return false;
			}
			byte[] b2;
			b2 = new byte[(int)f2.length()];
			if (f2.exists()) {
				FileInputStream fis2 = new FileInputStream(f2);
				while (fis2.read(b2)>0);
				fis2.close();
			}
			else {
				loginHandler.sLoginStatus = "Error reading POD file";
				return false;
			}
			// copy files to ACJok directory
			try (FileOutputStream gofos = new FileOutputStream(g1)) {
				// Copies are written only after both sources have been read, so a missing txt
				// leaves no new jpg in ACJok.
				gofos.write(b);
			}
			try (FileOutputStream gofos2 = new FileOutputStream(g2)) {
				gofos2.write(b2);
			}
			return true;
		} catch (Exception e3) {
			loginHandler.sLoginStatus = e3.getMessage();
			if (loginHandler.sLoginStatus==null) loginHandler.sLoginStatus = "Unknown Error";
			return false;
		}
	}
	
	class DoSdSub implements Runnable {
		public void run() {
			// A fresh Message is needed for each send, because a Message handed to sendMessage
			// belongs to the queue until it is handled.
			msg = new Message();
			try
			{
				File sd = Environment.getExternalStorageDirectory();
				File mydir = new File(sd,ac1d.sdcDir);
				File f = new File(mydir,sSdJob+".jpg");
				File f2 = new File(mydir,sSdJob+".txt");
				byte[] b = null;
				long len = 0;
				int x;
				if (f.exists()) {
					len = f.length();
					FileInputStream fis = new FileInputStream(f);
					b = new byte[(int)len];
					// A single read may return fewer bytes than the file holds. The x != len check
					// turns that into an incomplete-data error rather than sending a truncated
					// image: for example, len 50000 with x 32768 stops here.
					x = fis.read(b);
					fis.close();
					if (x != len) {
						msg = new Message();
						msg.what = 2;
						msg.obj = "Error sending signature, data is incomplete";
						progresshandler.sendMessage(msg);
						return;
					}
				}
				else {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error sending signature, data not found";
					progresshandler.sendMessage(msg);
				}
				if (f2.exists()) {
					// read txt file to construct pod
					FileInputStream fis2 = new FileInputStream(f2);
					byte[] b2 = new byte[(int)f2.length()];
					while (fis2.read(b2) > 0);
					fis2.close();
					// Decoded with the platform default charset.
					String podstr = new String(b2);	
					
					// make connection
					msg = new Message();
					msg.what = 0;
					msg.obj = "Connecting to Server";
					progresshandler.sendMessage(msg);
					// The driver id and POD text pass through d12Submit.fixPod before going into
					// the query, while the job name is inserted as is.
					URL url = new URL(ac1d.sBaseUrl+"?id=d12s&dr="+d12Submit.fixPod(ac1d.sDrId)+
							"&tk="+sSdJob+"&pod="+d12Submit.fixPod(podstr)+"&send=d12");
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(15000); // 15 seconds
					conn.setReadTimeout(30000); // 30 second data timeout
					// Enables a request body. For an HTTP URL this makes the connection send a
					// POST whose body is the jpg bytes.
					conn.setDoOutput(true);
					// write data
					if (b != null) {
						BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
						// Writes exactly len bytes, the size that was checked against the read
						// above.
						wr.write(b,0,(int)len);
						wr.flush();
						wr.close();
					}
					msg = new Message();
					msg.what = 0;
					msg.obj = "Data Sent";
					progresshandler.sendMessage(msg);
					// get response
					StringBuilder sb = new StringBuilder();
					// Reading the input stream completes the request, and any connect or
					// read-timeout failure is thrown here.
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
							sb.append('\n');
						}
					}
					String line2 = sb.toString();
					if (line2.length()==0) {
						msg = new Message();
						msg.what = 2;
						msg.obj = "Error: Reply from server is missing";
						progresshandler.sendMessage(msg);
						return;
					}
					else {
						// Only the first reply line is kept, so "Ok saved\nid=5\n" becomes "Ok
						// saved".
						if (line2.indexOf('\n')>=0) {
							line2 = line2.substring(0, line2.indexOf('\n'));
						}
						msg = new Message();
						msg.what = 0;
						msg.obj = line2;
						progresshandler.sendMessage(msg);
					}
					// The prefix decides the result. "Ok" is success and may archive the files,
					// "Error" takes the error path, and any other text is still shown as a normal
					// reply.
					if (line2.startsWith("Ok")) {
						// Archiving happens only when the job was read from ACJobs, the same
						// folder moveToOk copies from.
						if (ac1d.sdcDir.compareTo("ACJobs")==0) {
							// file is in ACJobs directory
							// copy d12 files to ACJok directory; the originals stay when that fails
							if (moveToOk()) {
								// The results of both deletes are not checked.
								f.delete(); // remove... 
								f2.delete(); // ... these files
							}
						}
						msg = new Message();
						msg.what = 1;
						msg.obj = line2;
						progresshandler.sendMessage(msg);
						return;
					}
					if (line2.startsWith("Error")) {
						msg = new Message();
						msg.what = 2;
						msg.obj = line2;
						progresshandler.sendMessage(msg);
						return;
					}
					// A reply with neither prefix ends here as what=1.
					msg = new Message();
					msg.what = 1;
					msg.obj = line2;
					progresshandler.sendMessage(msg);
				}
				else {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error reading POD";
					progresshandler.sendMessage(msg);
				}
			}
			catch (SocketException e) {
				// Socket errors, unknown hosts and timeouts all show one message. Any other
				// exception reports its own message, or "Unknown Error" when it has none.
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (UnknownHostException e) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (SocketTimeoutException e) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}
			catch (Exception e2) {
				// A missing or empty message becomes "Unknown Error".
				String emsg = e2.getMessage();
				if (emsg==null || emsg.length()==0) emsg="Unknown Error";
				msg = new Message();
				msg.what = 2;
				msg.obj = emsg;
				progresshandler.sendMessage(msg);
			}
		} // <-- end run method
	} // <-- end DoSdSub class
} // <-- end sdSubmit class
