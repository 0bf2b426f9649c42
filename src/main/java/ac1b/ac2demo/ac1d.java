/*
 * Starts the app: reads both server addresses from resources, creates the prefs reader, restores a
 * stored driver id and starts alertService when one is found, then lists two rows. Tapping "Live
 * Deliveries" opens menu2 and any other row opens menu1. The public static fields are the state
 * every other screen reads and writes, kept for the life of the process rather than saved.
 */
package ac1b.ac2demo;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The launcher. It holds the state every screen shares and shows the two menus.
 */
public class ac1d extends ListActivity {

	public static String sBaseUrl = "", sBaseUrl2 = "";
	public static String sDrId = "", sCurJob = "", sCurJobData = "";
	public static String sPAddr = "", sDAddr = "", sPAddr2 = "", sDAddr2 = "";
	public static String sdcDir = "";
	public static prefs myprefs = null;
	/**
	 * iRange and iRtOffset are overwritten by getPrefs when its screen closes; until then iRange
	 * is 25.
	 */
	public static int iCurJobCat = 0, iJobListCount = 0, iAccCount = 0, iRange = 25, iRtOffset = 0;
	public static boolean lRangeRoad = false, lSigIsBlank = false, lGetEmails = false, lFilterEmails = false;
	public static boolean njPaddr = false, njDaddr = false, njRdy = false, njDue = false;
	public static boolean njPrice = false, njWt = false, njPcs = false, njDesc = false;
	public static Double dMinPrice = 0.0;
	public static double dOfferedPrice = 0;
	public static char cBol = 'f';
	public static String[] sJobList = new String[0], sAccessorialList = new String[0];
	public static String[] gridColJobid, gridColFrom, gridColTo, gridColReady, gridColDue, gridColDist, gridColPrice;

	private static final String[] sMainMenu = { "Live Deliveries", "Utilities" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// the one setting that points the app at its dispatch server
		sBaseUrl = getString(R.string.base_url);
		sBaseUrl2 = getString(R.string.base_url2);

		myprefs = new prefs(getApplicationContext());
		// An id already in memory wins over the stored one; if the stored id is empty too, the app
		// stays logged out and no service starts.
		if(sDrId.length()==0)
			sDrId = myprefs.getDrId();

		// a driver logged in on an earlier run gets the location reports back, as after a login
		if(sDrId.length() > 0)
			getApplicationContext().startService(new Intent(getApplicationContext(), alertService.class));

		setListAdapter(new CustomAdapter());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, int pos, long id) {
				String sCmd = ((TextView)item).getText().toString();
				// The row is matched by its shown text, so renaming the first entry of sMainMenu
				// would send it to menu1.
				if(sCmd.compareTo("Live Deliveries") == 0)
					startActivityForResult(new Intent(item.getContext(), menu2.class), 0);
				else
					startActivityForResult(new Intent(item.getContext(), menu1.class), 0);
			}
		});
	}

	class CustomAdapter extends ArrayAdapter<String> {

		CustomAdapter() {
			super(ac1d.this, R.layout.list_item, sMainMenu);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; the row layout's root must be a TextView for the
			// cast below.
			if(convertView == null)
				convertView=getLayoutInflater().inflate(R.layout.list_item, parent, false);

			TextView label=(TextView)convertView;
			label.setText(sMainMenu[position]);
			label.setTextColor(Color.WHITE);
			return(convertView);
		}
	}
}
