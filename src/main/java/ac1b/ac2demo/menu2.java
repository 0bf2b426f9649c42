/*
 * Shows the deliveries menu and, before running any tapped command, checks external storage and
 * looks for files left in app-private storage by a failed signature send. A tap passes through the
 * storage check in the click handler, which runs doCmd either at once or after the user closes a
 * warning. doCmd first calls needToRetry; when retry files exist, moveD12Data copies them to the
 * external ACJobs folder and eraseD12Data deletes the private copies, with getResendTixkey
 * supplying the job text for messages. Only when no retry is pending does the tapped command run,
 * setting ac1d.iCurJobCat before starting a list or grid activity. The helpers report errors
 * through the shared loginHandler.sLoginStatus string, which callers read right after a failing
 * call.
 */
package ac1b.ac2demo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

 public class menu2 extends ListActivity{

	/**
	 * Static so the dialog's Close listener, which runs later, can still pass the tapped command
	 * to doCmd.
	 */
	private static String lclCmd = "";
	
    /**
     * Row 0 is the title; the other entries are dispatched by exact text comparison in doCmd.
     */
    private static final String[] sDelMenu = {	"Swift Parcel Live Deliveries", 
    	"All Open Deliveries", "Multi Select Grid",
    	"Multi-Stop Jobs", 
    	"My In Progress Deliveries", "My Completed Deliveries", 
    	"Help, Live Deliveries",
    	"Jobs for Larger Vehicles",
    };

    private AlertDialog.Builder adb;

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	ac1d.myprefs = new prefs(getApplicationContext());
    	
    	if(ac1d.sDrId.length()==0)
    		ac1d.sDrId = ac1d.myprefs.getDrId();

    	setListAdapter(new CustomAdapter());
    	ListView lv = getListView();
	    adb = new AlertDialog.Builder(this);
	    
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, 
					int pos, long id) {

				// the strings are always equal, so this never kills the process
				if("Keeper".compareTo("Keeper")!=0 || "Keeper".compareTo("Keeper")!=0) 
				{
					android.os.Process.killProcess(android.os.Process.myPid());    
				}
				
				 // first row is the title
				 if (pos==0) return;
				 
				 lclCmd = ((TextView)item).getText().toString();
				String sErr = "";
				String status = Environment.getExternalStorageState();
				// Any state other than mounted sets a message, so an empty sErr means the card is
				// mounted.
				if (Environment.MEDIA_UNMOUNTED.equals(status)) {
					sErr = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
				} else if (Environment.MEDIA_SHARED.equals(status)) {
					sErr = "SD Card is \"Shared\". Disconnect the phone from the computer.";
				} else if (!Environment.MEDIA_MOUNTED.equals(status)) {
					sErr = "SD Card is not available! Card is \"" + status + "\"";
				}
				
				if(sErr.length() > 0) { // possible SD card problem detected 
				  
					final AlertDialog a = adb.create();
					a.setMessage(sErr);
					a.setTitle("Swift Parcel App");
					// Closing the warning still runs the command, so a storage problem only delays
					// it; moveD12Data checks the state again if a retry is pending.
					a.setButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int sumthin) {
								menu2.this.doCmd(lclCmd);
							}	
						}
					);
					a.show();
				} else menu2.this.doCmd(lclCmd);
			}
		});
    }
    
    /**
     * A pending signature resend takes priority. If retry files exist, they are handled and the
     * tapped command does not run on this tap. Exceptions are recorded in
     * loginHandler.sLoginStatus and shown in a toast.
     */
    private void doCmd(String sCmd) {
		 try {
			 // The retry check comes first. For example, tapping "My Completed Deliveries" while
			 // podStr.txt, podJob.txt and podSig.jpg all hold data runs the save flow instead of
			 // opening the list, and the user must tap again.
			 boolean bNeedToSend = needToRetry();
			 if(bNeedToSend) {
	 				// This message is kept when moveD12Data returns 0: the send had failed, but
	 				// the signature is now on the SD card.
	 				String sErr = "The send function has failed. The signature for Job " 
	 						+ getResendTixkey() + " has been saved to the SD-Card";
	 				// 0 means copied, a positive value means the card is unmounted or shared, and
	 				// a negative value means any other failure.
	 				int iRetcode = moveD12Data();
	 				if(iRetcode == 0) { 
	 					
	 					// The private copies are removed only after a successful copy; if erasing
	 					// fails, sLoginStatus explains why and the message changes.
	 					boolean bRc = eraseD12Data();
						if(bRc==false) {
							sErr = "Error moving Signature to re-send folder: " 
									+ loginHandler.sLoginStatus;
						}
					} else if(iRetcode > 0) {
						
						// With a positive code the files stay in private storage, so the next tap
						// tries again, for example after the phone is unplugged from a computer.
						sErr = "Error saving for Job " + getResendTixkey()
								+ ": " + loginHandler.sLoginStatus;
						
					} else { // iRetcode < 0
						// Cleared so the generic message below is skipped; this branch shows its
						// own Yes/No dialog instead.
						sErr = "";

						final AlertDialog a = adb.create();
						a.setMessage("Error saving signature: " 
								+ loginHandler.sLoginStatus + ", would you like to cancel it? (This means losing the signature)");
						a.setTitle("Swift Parcel App");
						a.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dlg, int sumthin) {
									// erase files
									boolean bRc = eraseD12Data();
									if(bRc==false) {
										final AlertDialog a = adb.create();
										a.setMessage("Error, unable to stop re-send: " 
												+ loginHandler.sLoginStatus);
										a.setTitle("Swift Parcel App");
										a.setButton("Ok", 
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dlg, int sumthin) { 
												}
											}
										);									
										a.show();
									}
							    }	
						    }
					    );
						a.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dlg, int sumthin) {
							    }
						    }
					    );
						a.show();
	 				}
					// Reached for codes 0 and above; the Yes/No dialog above handles negative
					// codes.
					if(sErr.length()>0) {
						final AlertDialog a = adb.create();
						a.setMessage(sErr);
						a.setTitle("Swift Parcel App");
						a.setButton("Ok", 
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dlg, int sumthin) { 
								}
							}
						);
						a.show();
					}
					
					
			} else if(ac1d.sDrId.length() == 0) {
				 
				 // Without a driver id every command goes to login, with doLogin set to true
				 // first.
				 loginSubmit.doLogin=true;
				 startActivityForResult(new Intent(getApplicationContext(), loginHandler.class), 0);
						 
			 } else if(sCmd.compareTo("My In Progress Deliveries") == 0) {
					
				 // iCurJobCat is the shared category number set before each start: 1 here, and
				 // elsewhere 2, 3, 7 to 10, or 11 and 12 for the grid.
				 ac1d.iCurJobCat = 1;
				 startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
					     			 
			 } else if(sCmd.compareTo("My Completed Deliveries") == 0) {
				   
				 ac1d.iCurJobCat = 2;
				 startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
				 
			 } else if(sCmd.compareTo("Multi Select Grid") == 0) {

		    	  // At least one of the GPS or network providers must be enabled, or the dialog
		    	  // explains and nothing starts. alertService.locationManager is a shared static;
		    	  // if it is null the call throws and the catch at the end shows a toast.
		    	  if(!(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true
		    			  || alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)==true)) {
					final AlertDialog a = adb.create();
					a.setMessage("You must activate GPS or Network Location fixes to use this option");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else {
 					 ac1d.iCurJobCat = 11;
					 startActivityForResult(new Intent(getApplicationContext(), refreshGrid.class), 0);
		    	  }				 
			 } else if(sCmd.compareTo("Filt. Multi Select Grid") == 0) {
					   
		    	  if(!(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true
		    			  || alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)==true)) {
					final AlertDialog a = adb.create();
					a.setMessage("You must activate GPS or Network Location fixes to use this option");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else if(ac1d.iRange > 0 
		    			 && alertService.lastGpsLoc == null
		    			 && alertService.lastNetLoc == null) {
					final AlertDialog a = adb.create();
					a.setMessage("No fix available");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else {
					 // The range and road flag are reloaded from preferences only on this path,
					 // just before the start, so the check above used the earlier value.
					 ac1d.iRange = ac1d.myprefs.getRange();
					 ac1d.lRangeRoad = ac1d.myprefs.getRangeRoad();

					 ac1d.iCurJobCat = 12;
					 startActivityForResult(new Intent(getApplicationContext(), refreshGrid.class), 0);
					     				 
		    	  }				 

			 } else if(sCmd.compareTo("All Open Deliveries") == 0) {
					   
		    	  if(!(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true
		    			  || alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)==true)) {
					final AlertDialog a = adb.create();
					a.setMessage("You must activate GPS or Network Location fixes to use this option");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else {
		    		  
	    			ac1d.iCurJobCat=3;
	    		    startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);

		    	  }				 
			 } else if(sCmd.compareTo("Jobs for Larger Vehicles") == 0) {
					 
				 ac1d.iCurJobCat = 9;
				 startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
					     				 
			 } else if(sCmd.compareTo("Out of State Jobs") == 0) {

				 ac1d.iCurJobCat = 10;
				 startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
					     				 
			 } else if(sCmd.compareTo("Multi-Stop Jobs") == 0) {
			    	  if(!(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true
			    			  || alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)==true)) {
						final AlertDialog a = adb.create();
						a.setMessage("You must activate GPS or Network Location fixes to use this option");
						a.setTitle("Swift Parcel App");
						a.setButton("Ok", 
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dlg, int sumthin) { 
								}
							}
						);
						a.show();

			    	  } else {
	    		    	ac1d.iCurJobCat = 8;
	    			    startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
			    	  }				 
			 } else if(sCmd.compareTo("Filtered Deliveries") == 0) {
					   
		    	  if(!(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true
		    			  || alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)==true)) {
					final AlertDialog a = adb.create();
					a.setMessage("You must activate GPS or Network Location fixes to use this option");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else if(ac1d.iRange > 0 
		    			 && alertService.lastGpsLoc == null
		    			 && alertService.lastNetLoc == null) {
					final AlertDialog a = adb.create();
					a.setMessage("No fix available");
					a.setTitle("Swift Parcel App");
					a.setButton("Ok", 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin) { 
							}
						}
					);
					a.show();

		    	  } else {
					 ac1d.iRange = ac1d.myprefs.getRange();
					 ac1d.lRangeRoad = ac1d.myprefs.getRangeRoad();

					 ac1d.iCurJobCat = 7;
					 startActivityForResult(new Intent(getApplicationContext(), refreshJobListClass.class), 0);
					     				 
		    	  }				 
			 } else if(sCmd.compareTo("Help, Live Deliveries") == 0) {
		   	 		
				  Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.swiftparcel.example/icnew/manualb.htm"));
				  startActivity(myIntent);

		  	} else {
					 Toast.makeText(getApplicationContext(), "Unknown Command \"" + sCmd + "\"", Toast.LENGTH_SHORT).show();
			}
			 
		 }catch(Exception e) {

    		// A null message becomes "Unknown Error"; the text is kept in sLoginStatus and shown
    		// as a short toast.
    		loginHandler.sLoginStatus = e.getMessage();
    		if(loginHandler.sLoginStatus == null)
    			loginHandler.sLoginStatus = "Unknown Error";
    		Toast.makeText(getApplicationContext(), loginHandler.sLoginStatus, Toast.LENGTH_SHORT).show();
		}
    }
    
    
    /**
     * Returns true only when all three files exist and each has a nonzero length. If all exist but
     * one is empty, they are erased as incomplete; if any is missing, nothing changes. Failures
     * show a dialog and count as no retry.
     */
    private boolean needToRetry() {
		try {
			// If getLocalFilesDir returns "", the prefix becomes "/" and the paths take the form
			// "/podStr.txt".
			String sdir = getLocalFilesDir() + "/";
			File strFile = new File(sdir + "podStr.txt"), 
					jobFile = new File(sdir + "podJob.txt"), 
					sigFile = new File(sdir + "podSig.jpg");
			if(strFile.exists() && jobFile.exists() && sigFile.exists()) {
				if(strFile.length() > 0  && jobFile.length() > 0 && sigFile.length() > 0)
					return true;
				eraseD12Data();
			}
		}catch(Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if(loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";
			
			final AlertDialog a = adb.create();
			a.setMessage(loginHandler.sLoginStatus);
			a.setTitle("Swift Parcel App");
			a.setButton("Ok", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int sumthin) { 
					}
				}
			);
			a.show();
		}
		return false;
    }
    
    /**
     * Returns an empty string when the files directory is unavailable.
     */
    private String getLocalFilesDir() {
		File dir = getFilesDir();
		if(dir != null)
			return dir.getPath();
		return "";
    }

    /**
     * Context.deleteFile returns false for a missing file too, so its result is not used. True
     * means that none of the three files is left.
     */
    private boolean eraseD12Data() {
	   
		try {
          
			getApplication().deleteFile("podStr.txt");
			getApplication().deleteFile("podJob.txt");
			getApplication().deleteFile("podSig.jpg");
			// Success is judged by checking afterward whether any file still exists, so a file
			// that was already missing still counts as deleted.
			if(getApplication().getFileStreamPath("podStr.txt").exists()
					|| getApplication().getFileStreamPath("podJob.txt").exists()
					|| getApplication().getFileStreamPath("podSig.jpg").exists()) {
				loginHandler.sLoginStatus = "Unable to delete the signature files";
				return false;
			}
	   
		}catch(Exception ex) {
			loginHandler.sLoginStatus = ex.getMessage();
			if(loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";

			return false;
		}
				
		return true;
    }

    /**
     * Returns the whole content of podJob.txt as text in the platform default charset, or
     * "(unknown)" if reading fails; callers use it only in messages.
     */
    private String getResendTixkey() {

	   String sTxt = "";
		try {
			String sDrjFilename = "podJob.txt";

			File jobFile = getApplication().getFileStreamPath(sDrjFilename);
			FileInputStream jfs = getApplication().openFileInput(sDrjFilename);
			// The buffer is sized to the file length, so the text includes everything in the file,
			// including any trailing newline.
			byte[] job = new byte[(int) jobFile.length()];
			while(jfs.read(job)!=-1);
			jfs.close();
			sTxt = new String(job);

		}catch(Exception ex) {
			sTxt = "(unknown)";
		}
		return sTxt;
    }

    /**
     * Copies the pending signature to external storage without deleting the private copies; the
     * caller erases them when this returns 0. Returns 1 when the card is unmounted or shared,
     * which the user can fix, and -1 for other storage states or any read or write failure, with
     * the reason left in loginHandler.sLoginStatus.
     */
    private int moveD12Data() {
	   
		try {
          
		    String state = Environment.getExternalStorageState();

		    if (Environment.MEDIA_UNMOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Re-mount the card or Shut off and restart the phone.";
				return 1;
		    } else if (Environment.MEDIA_SHARED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
				return 1;
		    } else if (!Environment.MEDIA_MOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is not available! Card is \"" + state + "\"";
				return -1;
		    } 
          
		    // The text of podJob.txt becomes the base name of both output files; the bytes of
		    // podStr.txt are written out unchanged.
		    File jobFile = getApplication().getFileStreamPath("podJob.txt");
		    FileInputStream jfs = getApplication().openFileInput("podJob.txt");
		    byte[] job = new byte[(int) jobFile.length()];
		    while(jfs.read(job)!=-1);
		    jfs.close();
            String sTracking = new String(job);

			File strFile = getApplication().getFileStreamPath("podStr.txt");
		    FileInputStream sfs = getApplication().openFileInput("podStr.txt");
		    byte[] sig = new byte[(int) strFile.length()];
		    while(sfs.read(sig)!=-1);
		    sfs.close();
		    boolean bReadOk;
		    File sigFile = getApplication().getFileStreamPath("podSig.jpg");
		    byte[] graphic = null;
		    if(sigFile.exists()) {
		    	long graphicLen = sigFile.length();
			    FileInputStream gfs = getApplication().openFileInput("podSig.jpg");
			    graphic = new byte[(int) graphicLen];
			    // The image must arrive in a single read call; a short read counts as a failure
			    // and returns -1 below, and the private file is kept.
			    if(gfs.read(graphic) == graphicLen)
			    	bReadOk = true;
			    else
			    	bReadOk = false;
			    gfs.close();
		    } else
			    	bReadOk = false;

            if(bReadOk == false) {
        		loginHandler.sLoginStatus = "Error reading Signature";
				return -1;
            }

            // An empty job text would give file names ".txt" and ".jpg", so it is refused. For a
            // job text "A123", the files are ACJobs/A123.txt and ACJobs/A123.jpg under the
            // external storage root.
            if(sTracking.length() > 0 ) {
            	File root = Environment.getExternalStorageDirectory();
            	File acDir = new File(root, "ACJobs");
            	// The result of mkdir is ignored; if the folder cannot be made, the
            	// FileOutputStream below throws and the method returns -1. Existing files with the
            	// same name are overwritten.
            	acDir.mkdir();
            	File sigFilename = new File(acDir, sTracking + ".txt");
            	try (OutputStream sfos = new FileOutputStream(sigFilename)) {
            		sfos.write(sig);
            	}

            	File gFilename = new File(acDir, sTracking + ".jpg");
            	try (OutputStream gfos = new FileOutputStream(gFilename)) {
            		gfos.write(graphic);
            	}
            } else {
        		loginHandler.sLoginStatus = "Error reading Tracking Number";
				return -1;
            }
	   
		} catch(FileNotFoundException ex) {
			String msg = ex.getMessage();
			if(msg == null)
				msg= "Unknown Error";
			loginHandler.sLoginStatus = "File Not Found: \"" + msg + "\"";
			return -1;
		} catch(Exception ex) {
			loginHandler.sLoginStatus = ex.getMessage();
			if(loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";

			return -1;
		}
				
		return 0;
    }
 
    
    /**
     * Renders rows the same way as the utility menu: recycled views are reused, the title row is
     * light gray and the others white, and the cast needs a TextView layout root.
     */
    class CustomAdapter extends ArrayAdapter<String> {

    	CustomAdapter() {
    		super(menu2.this, R.layout.list_item, sDelMenu);
    	}

    	public View getView(int position, View convertView,
    		ViewGroup parent) {

    		if(convertView == null) 
    			convertView=getLayoutInflater().inflate(R.layout.list_item, 
    					parent, false);
    		
    		TextView label=(TextView)convertView;

    		label.setText(sDelMenu[position]);
    		label.setTextColor( (position == 0) ? Color.LTGRAY : Color.WHITE );

    		return(convertView);
    	  }
    }

}
