/*
 * Shows a utility menu as a list whose first row is a title that ignores taps, and routes each
 * tapped row to another activity, a confirm dialog, a browser view or a toast. onCreate loads
 * preferences into the shared ac1d state and fills in the driver id from them when none is held
 * yet. The click handler then reads that id to decide whether a command may run or must go through
 * login first. Commands pass data to the activities they start through static fields (ac1d.sdcDir,
 * loginSubmit.doLogin), which are set just before each start.
 */
package ac1b.ac2demo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class menu1 extends ListActivity{

	    /**
	     * Row 0 is the title, drawn in light gray and ignored on tap. The other entries must match
	     * the strings compared in the click handler exactly, since dispatch is by row text, not by
	     * position.
	     */
	    private static final String[] sUtilMenu = {	"Swift Parcel Utilities",
	    	"Login", "Logout", "Filters and Preferences", "Help, Utilities", 
	    	"Resend Unsent POD from SD-Card", "Delete Unsent POD's from SD-Card", 
	    	"Resend Backup POD from SD-Card", "Delete Backup POD's from SD-Card",
	    	"Status"
	    };
	    
	    /**
	     * One builder serves every dialog in this activity; each create() call returns a separate
	     * dialog, so messages and buttons set on one dialog do not carry into the next.
	     */
	    private AlertDialog.Builder adb;
	    
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	
	    	ac1d.myprefs = new prefs(getApplicationContext());
	    	
	    	// The stored id is loaded only when the in-memory one is empty, so an id already set
	    	// elsewhere in the process wins over the saved one.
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
					 
					 // The row view itself is cast to TextView, which holds because the adapter
					 // below returns the inflated list_item view directly as a TextView.
					 String sCmd = ((TextView)item).getText().toString();

					 try {
						 if(sCmd.compareTo("Status")==0) {
							 startActivityForResult(new Intent(item.getContext(), loginstatusclass.class), 0);
							 				 
						 } else if(sCmd.compareTo("Logout") == 0) {
							 
							 // An empty driver id means not logged in, so Logout only shows a
							 // toast.
							 if(ac1d.sDrId.length() == 0)
								 Toast.makeText(getApplicationContext(), "You are not Logged In", Toast.LENGTH_SHORT).show();
							 else {
								final AlertDialog a = adb.create();
								a.setMessage("Are you sure you want to Logout");
								a.setTitle("Swift Parcel App");
								a.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int sumthin) {
											// The static flag is set before the activity starts;
											// the Login branch below sets the same flag to true.
											loginSubmit.doLogin = false;
											startActivityForResult(new Intent(getApplicationContext(), loginSubmit.class), 0);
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
 
						 } else { 
	
							 // When not logged in, every command other than Status and Logout
							 // falls into this branch. For example, tapping "Resend Unsent POD
							 // from SD-Card" with an empty id opens loginHandler instead of the
							 // resend screen.
							 if(ac1d.sDrId.length() == 0 || sCmd.compareTo("Login") == 0) {
								 
								 loginSubmit.doLogin=true;
								 startActivityForResult(new Intent(item.getContext(), loginHandler.class), 0);

							 } else if(sCmd.compareTo("Resend Unsent POD from SD-Card") == 0) {
		
								 // The folder name is stored in shared state before the start.
								 // Unsent entries use "ACJobs" and backup entries use the other
								 // folder, while resend and delete reuse the same two activities
								 // for both.
								 ac1d.sdcDir = "ACJobs";
								 startActivityForResult(new Intent(item.getContext(), resendSDCard.class), 0);
											 
							 } else if(sCmd.compareTo("Delete Unsent POD's from SD-Card") == 0) {
									   
								 ac1d.sdcDir = "ACJobs";
								 startActivityForResult(new Intent(item.getContext(), viewSDCard.class), 0);

							 } else if(sCmd.compareTo("Resend Backup POD from SD-Card") == 0) {
										 
								 ac1d.sdcDir = "ACJok";
								 startActivityForResult(new Intent(item.getContext(), resendSDCard.class), 0);
											 
							 } else if(sCmd.compareTo("Delete Backup POD's from SD-Card") == 0) {
						
								 ac1d.sdcDir = "ACJok";
					    	
								 startActivityForResult(new Intent(item.getContext(), viewSDCard.class), 0);
										 
							 } else if(sCmd.compareTo("Filters and Preferences") == 0) {
									 
								 startActivityForResult(new Intent(item.getContext(), getPrefs.class), 0);
			                   								    	
							 } else if(sCmd.compareTo("Help, Utilities") == 0) {
					   	 		
								  Intent myIntent = new Intent(Intent.ACTION_VIEW, 
									Uri.parse("http://help.swiftparcel.example/icnew/manuala.htm"));
								  startActivity(myIntent);
			
						 } else {
								 Toast.makeText(getApplicationContext(), "Unknown Command \"" + sCmd + "\"", Toast.LENGTH_SHORT).show();
						 }
						 
					 }
					 }catch(Exception e) {

						// Any exception from starting an activity lands here; a null message
						// becomes "Unknown Error", and closing the dialog finishes this menu.
						loginHandler.sLoginStatus = e.getMessage();
						if(loginHandler.sLoginStatus == null)
							loginHandler.sLoginStatus = "Unknown Error";
					  
						final AlertDialog a = adb.create();
						a.setMessage(loginHandler.sLoginStatus);
						a.setTitle("Swift Parcel App");
						a.setButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int sumthin) {
									menu1.this.finish();
								}	
							}
						);
						a.show();
					}
				}
	        });

	    }
 
	    /**
	     * Adapter over the fixed menu array; it reuses recycled views when given one and colors
	     * the title row differently.
	     */
	    class CustomAdapter extends ArrayAdapter<String> {

	    	CustomAdapter() {
	    		super(menu1.this, R.layout.list_item, sUtilMenu);
	    	}

	    	public View getView(int position, View convertView,
	    		ViewGroup parent) {

	    		if(convertView == null) {
	    			convertView=getLayoutInflater().inflate(R.layout.list_item, 
	    					parent, false);
	    		}
	    		
	    		// The cast needs the list_item layout root to be a TextView.
	    		TextView label=(TextView)convertView;

	    		label.setText(sUtilMenu[position]);
	    		// The color is set on both branches because a recycled view may still carry the
	    		// title's color.
	    		if(position == 0)
	    			label.setTextColor(Color.LTGRAY);
	    		else
	    			label.setTextColor(Color.WHITE);

	    		return(convertView);
	    	}

	    }

}
