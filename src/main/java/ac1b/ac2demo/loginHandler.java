/*
 * Login form: onCreate blanks both fields and resets the shared status. Submit checks that both
 * fields are non-empty, copies them into the static sDriver and sPassword, starts loginSubmit to
 * read them on its worker thread, and closes the form. sLoginStatus is the app's last status
 * message; loginSubmit and loadJob write it and loginstatusclass shows it.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class loginHandler extends Activity {

	public static String sDriver;
	public static String sPassword;
	public static String sLoginStatus;
	
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.loginform);
		
		PopulateScreen(); // set fields on screen 

		// This runs after PopulateScreen, so any message that method stored is replaced by the
		// empty string.
		sLoginStatus = "";
		adb = new AlertDialog.Builder(this);
    
	    // get a reference to the button element listed in the XML layout
	    Button submitButton = ( Button ) findViewById( R.id.btnSubmitLogin );

	    // add a click listener to the button
	    submitButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick( View v ) {

				  try {

					  EditText t = ( EditText ) findViewById( R.id.ebxDriver );
	
					  if ( t.getText().length() == 0 ) {
						  AlertDialog alert = adb.create();
				    	  alert.setMessage("Please enter your User Name");
				    	  alert.setTitle("Couriers Choice App");
				    	  alert.setButton("Cancel",
				    		  new DialogInterface.OnClickListener() {
								// An empty listener: Cancel only dismisses the alert and the user
								// stays on the form.
								public void onClick(DialogInterface dialog, int which) {
								}
				    		  });
				    	  
				    	  alert.show();
				    	  return;
					  }

					  EditText t2 = ( EditText ) findViewById( R.id.ebxPassword );
	
					  if ( t2.getText().length() == 0 ) {
						  AlertDialog alert = adb.create();
				    	  alert.setMessage("Please enter your Password");
				    	  alert.setTitle("Couriers Choice App");
				    	  alert.setButton("Cancel",
				    		  new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
				    		  });
				    	  
				    	  alert.show();
				    	  return;
					  }
					  
					  // Set before loginSubmit starts, since its thread reads them right away.
					  sDriver = t.getText().toString();
					  sPassword = t2.getText().toString();
					  // A non-empty placeholder that loginSubmit's handler overwrites with the
					  // server reply or the error.
					  sLoginStatus = "ididntdoit";
				    	    
				      startActivityForResult(new Intent(v.getContext(), loginSubmit.class), 0);
	
				      // Finishing drops the form, so leaving loginSubmit does not return here.
				      finish();
	
				    } catch ( Exception e ) {
				      sLoginStatus = e.getMessage();
				      
				      if ( sLoginStatus == null ) sLoginStatus = "Unknown Error";
				    }

	        }
	    });

	}

	private void PopulateScreen() {
		
		try {
			
		    EditText t1 = ( EditText ) findViewById( R.id.ebxDriver );
		    EditText t2 = ( EditText ) findViewById( R.id.ebxPassword );

		    t1.setText("");
		    t2.setText("");
		    
		} catch ( Exception e ) {
		      sLoginStatus = e.getMessage();
		      
		      if ( sLoginStatus == null ) sLoginStatus = "Unknown Error";
		}
	}

}
