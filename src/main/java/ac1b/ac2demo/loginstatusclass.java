/*
 * Read-only status screen, filled once in onCreate. It shows the login state from ac1d.sDrId and
 * the last status message from loginHandler.sLoginStatus. It also shows free external storage, the
 * app version, the location fix texts below when alertService.locationManager exists, and the
 * active network. Close finishes it.
 */
package ac1b.ac2demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class loginstatusclass extends Activity {

	/**
	 * Public static fix texts shown on this screen; these defaults apply until other code assigns
	 * them.
	 */
	public static String sGpsStatus = "No Fix";
	public static String sNetStat = "NET: No Fix";
	public static String sGpsStat2 = "GPS: No Fix";
	
	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.loginstatus);
		
	      TextView tv2 = (TextView) findViewById(R.id.lblLogStat);
	      TextView tv = (TextView) findViewById(R.id.lblLoginErrStr);
	      TextView tv4 = (TextView) findViewById(R.id.lblFreeSpace);
	      TextView tv5 = (TextView) findViewById(R.id.lblVer);
	      TextView tv6 = (TextView) findViewById(R.id.lblConnectivity);
	      TextView tv7 = (TextView) findViewById(R.id.lblNetFix);
	      TextView tvg = (TextView) findViewById(R.id.lblGpsFix);
	      TextView tvg2= (TextView) findViewById(R.id.lblG2);

	      // An empty sDrId means no driver is logged in; a successful logout sets it to "".
	      if ( ac1d.sDrId.length() == 0 ) {
	    	  tv2.setText("Not Logged In");
	      } else {
	    	  tv2.setText("Logged In "+ac1d.sDrId);
	      }
	      
	      StatFs sfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
	      
	      // Casting to double before multiplying keeps blocks times block size from overflowing
	      // int. Dividing by 1048576 gives MB, rounded to four decimals; for example 2,000,000
	      // blocks of 4096 bytes gives 7812.5.
	      double dAvail = Math.round( (double)sfs.getAvailableBlocks() * sfs.getBlockSize() / (1024*1024) * 10000.00 ) / 10000.00;

	      tv4.setText("SD-Card Free Space: "+dAvail+"MB" );
	      tv.setText(loginHandler.sLoginStatus);	// last status message
	      tv5.setText("Version "+getVersionName( getApplicationContext(), ac1d.class ) );
	      
	      tvg.setText(sGpsStatus);
	      
	      // With no location manager both labels read Off; otherwise each provider shows its fix
	      // text only while enabled.
	      if ( alertService.locationManager != null ) {
	          if ( alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
	        	  tvg2.setText( sGpsStat2 );
	          } else {
	        	  tvg2.setText( "GPS fix is disabled" );
	          }
	          if ( alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
	        	  tv7.setText(sNetStat);
	          } else {
	        	  tv7.setText("NET fix is disabled");
	          }
	      } else {
   			  tvg2.setText( "GPS fix Off" );
   			  tv7.setText( "NET fix Off" );
	      }
	      
	      try {
	          ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	      
	          if ( cm.getActiveNetworkInfo() == null ) {
	    	      tv6.setText("Network not reachable");
	          } else {
	    	      tv6.setText(cm.getActiveNetworkInfo().toString());
	          }
	          
	      } catch ( Exception e ) {
	    	  // A failure here writes the exception text into the version label.
	    	  tv5.setText(e.toString());
	      }
	      

	    // get a reference to the button element listed in the XML layout
	    Button closeButton = ( Button ) findViewById( R.id.btnCloseLogStat );

	    // add a click listener to the button
	    closeButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick( View v ) {
			  finish();	// close activity
	        }
	    });
		
	}

	/**
	 * Looks up the package of cls and returns its versionName, or "?" if the package manager
	 * cannot find it.
	 */
	public static String getVersionName(Context context, Class<ac1d> cls) {
		try {
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionName;    	    
	    } catch ( PackageManager.NameNotFoundException e ) {
	        return "?";
	    }
	}
}
