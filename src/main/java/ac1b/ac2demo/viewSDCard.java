/*
 * Lists the names accepted by OnlyJpg in a fixed directory on external storage and lets the user
 * delete one by tapping it. onCreate checks the card state and the directory, then either shows a
 * dialog giving the reason, whose Close ends the activity, or fills the list. A tap stores the
 * chosen name in the static sSigName. A file 91 or more days old is deleted at once; a newer one
 * gets a Yes/No dialog whose Yes handler reads sSigName again. deleteTheFiles removes the picture
 * and any matching .txt file, then shows a result dialog whose Close finishes the activity.
 */
package ac1b.ac2demo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class viewSDCard extends ListActivity {
	
	/**
	 * Every dialog in this class comes from create() on this one builder, so each uses the
	 * activity as its context.
	 */
	private AlertDialog.Builder adb;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        adb=new AlertDialog.Builder(this);
        File myDir=null;
        // Empty means no problem found; any non-empty text is shown in a dialog instead of the
        // list.
        String message="";
        
        try {
        	// Find the sd card directory
        	String sdState=Environment.getExternalStorageState();
        	// These states set a message, but the directory is still built below, so the listing
        	// test is skipped because message is already set.
        	if(Environment.MEDIA_UNMOUNTED.equals(sdState))message="SD Card is \"unmounted\". Re-Mount the card or Shut off and restart the phone.";
        	else if(Environment.MEDIA_SHARED.equals(sdState))message="SD Card is \"shared\". Disconnect the phone from the computer.";
        	else if(!Environment.MEDIA_MOUNTED.equals(sdState)) message="SD Card is not available! Card is \""+sdState+"\"";
        	File file = Environment.getExternalStorageDirectory();
            myDir= new File(file,ac1d.sdcDir);
            
        }catch(Exception e) {
        	message=e.getMessage();
        	if(message==null)message="Unknown Error";
        }
        
       	// A directory that cannot be listed reports the same as one without a jpg to list, unless
       	// the card state already gave the reason.
       	if(myDir==null)message="Error reading SD-Card";
       	else if(message.length()==0 && (myDir.list()==null || myDir.list(new OnlyJpg()).length==0))message="No signatures on file";
        
        // Any message, including one from the catch, ends in this dialog rather than an empty or
        // unusable list.
        if(message.length()>0 ||myDir==null ) {
        	AlertDialog dl=adb.create();
        	dl.setMessage(message);
    		dl.setTitle("Couriers Choice App");
    		dl.setButton("Close", new DialogInterface.OnClickListener(){
    	   		public void onClick(DialogInterface arg0, int arg1) {
    	   			finish();
    	   		}
    		});
    		dl.show();
        }else{
        	// Only names accepted by OnlyJpg are listed.
        	String []contents= myDir.list(new OnlyJpg());
        	// Each row is a TextView from list_item, which the click handler relies on when it
        	// casts v.
        	setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item,contents));
        	
        	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			 public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
    				 try {
    					// The name goes into the static field because the dialog handlers below
    					// run later and read it there; an empty value means no delete is pending.
    					sSigName=((TextView)v).getText().toString().trim();
    					// Check if the signature/pod is older than 3 months
    					File file1 = Environment.getExternalStorageDirectory();
						File myDir1= new File(file1,ac1d.sdcDir);
						File myFile1= new File(myDir1,sSigName);
						Date flm=new Date(myFile1.lastModified());
						Date dcd= new Date();
						Calendar filedate=Calendar.getInstance();
						Calendar curdate=Calendar.getInstance();
						filedate.setTime(flm);
						curdate.setTime(dcd);
						// Counts one-day steps from the file time until it passes now, so a file
						// changed 90 days and one hour ago gives 91 and is deleted without asking.
						long days=daysBetween(filedate,curdate);
						if(days>=91) {
							deleteTheFiles(myFile1,myDir1,sSigName);
							sSigName="";	// stop any further processing
						}else {
	    					AlertDialog ad=adb.create();
	    		        	ad.setMessage("That signature was taken on "+flm.toLocaleString()+". Delete anyway?");
	    		    		ad.setTitle("Couriers Choice App");
	    		    		ad.setButton(DialogInterface.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener(){
	    		    	   		public void onClick(DialogInterface arg0, int arg1) {
	    		    	   			// An empty name means the item was already handled or cleared,
	    		    	   			// so Yes then does nothing.
	    		    	   			if(sSigName.length()>0) {
	    		    	   				try {
	    		    	   					// have to look again for the filename tied to the button
		    		    	   				File file = Environment.getExternalStorageDirectory();
					    		            	File myDir= new File(file,ac1d.sdcDir);
					    		            	File myFile= new File(myDir,sSigName);
					    		            	deleteTheFiles(myFile,myDir,sSigName);
					    		            	sSigName="";
	    		    	   				}catch(Exception e) {
	    		    	   					AlertDialog dl=adb.create();
						    		        String s=e.getMessage();
						    		    	if(s==null)s="Unknown Error";
						    		        dl.setMessage(s);
						    		    	dl.setTitle("Couriers Choice App");
						    		    	dl.setButton("Close", new DialogInterface.OnClickListener(){
						    		    	   		public void onClick(DialogInterface arg0, int arg1) {
						    		    	   			finish();
						    		    	   		}
						    		    	});
						    		    	dl.show();
	    		    	   				}
	    		    	   			}
	    		    	   		}
	    		    		});
	    		    		ad.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener(){
	    		    	   		public void onClick(DialogInterface arg0, int arg1) {
	    		    	   			// No clears the pending name and closes the whole screen, not
	    		    	   			// just the dialog.
	    		    	   			sSigName="";
	    		    	   			finish();
	    		    	   		}
	    		    		});
	    		    		ad.show();
						}
    				 }catch(Exception e) {
    					AlertDialog dl=adb.create();
		    		    String s=e.getMessage();
		    		    if(s==null)s="Unknown Error";
		    		    dl.setMessage(s);
		    		    dl.setTitle("Couriers Choice App");
		    		    dl.setButton("Close", new DialogInterface.OnClickListener(){
		    		    	   		public void onClick(DialogInterface arg0, int arg1) {
		    		    	   			finish();
		    		    	}
		    		     });
		    		    dl.show();
    				 }
    	        }
    	 	});
        }
    }
    
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     */
    private static String sSigName="";
    
    private void deleteTheFiles(File myFile, File myDir, String sFileName) {
    	String message="";
    	try {
			// Swaps the last three characters for txt, so abc.jpg becomes abc.txt; a name shorter
			// than three characters throws, and the exception text is shown.
			int i=sFileName.length()-3;
			sFileName=sFileName.substring(0,i)+"txt";
			File myFile2= new File(myDir,sFileName);
			boolean r= myFile.delete();
			// There may not always be a POD file .txt
			boolean r2=!myFile2.exists() || myFile2.delete();
	    	// The four combinations of r and r2 exclude each other, so exactly one message is set.
	    	if( r && r2)message="Ok";
	    	if(r && !r2)message="The POD file was not deleted, get assistance in the office";
	    	if(!r && r2)message="The Signature file was not deleted, get assistance in the office";
	    	if(!r && !r2)message="The files were not deleted, get assistance in the office";
		}catch(Exception e) {
			message=e.getMessage();
			if(message==null)message="Unknown Error";
		}
		AlertDialog dl=adb.create();
		dl.setMessage(message);
		dl.setTitle("Couriers Choice App");
		dl.setButton("Close", new DialogInterface.OnClickListener(){
		   		public void onClick(DialogInterface arg0, int arg1) {
		   			finish();
		   		}
		});
		dl.show();
    }
    // Returns the number of days between the two dates. Assumes date1 occurs before date2.
    private static long daysBetween(Calendar date1, Calendar date2){
        // Cloned so stepping leaves the caller's calendar alone; if date1 is not before date2 the
        // loop never runs and 0 is returned.
        Calendar dateIter = (Calendar) date1.clone();
        long daysBetween = 0;
        while (dateIter.before(date2)) {
            dateIter.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    
}
