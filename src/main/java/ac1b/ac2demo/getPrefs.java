/*
 * Shows the settings screen built from the prefs resource and, only when the screen is finishing,
 * copies the saved values into ac1d's shared fields and opens sendPrefs. Range and road come
 * through ac1d.myprefs, everything else straight from the shared preferences.
 */
package ac1b.ac2demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Filters and preferences. The settings live in the "MYPREFS_PRIVATE" preferences, where prefs.java
 * reads Range and Road. When the driver leaves, they go into the ac1d fields and sendPrefs sends
 * them.
 */
public class getPrefs extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, so the screen's values are written to the
		// same file prefs reads.
		getPreferenceManager().setSharedPreferencesName("MYPREFS_PRIVATE");
		addPreferencesFromResource(R.xml.prefs);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause that is not the end, such as another app coming on top, copies and sends
		// nothing.
		if (!isFinishing())
			return;
		SharedPreferences sp = getPreferenceManager().getSharedPreferences();
		ac1d.iRange = ac1d.myprefs.getRange();
		ac1d.lRangeRoad = ac1d.myprefs.getRangeRoad();
		ac1d.dMinPrice = number(sp.getString("MinPrice", "0"));
		// A fractional offset is cut toward zero: "2.7" becomes 2 and "-2.7" becomes -2.
		ac1d.iRtOffset = (int) number(sp.getString("RtOffset", "0"));
		ac1d.njPaddr = sp.getBoolean("nj1", false);
		ac1d.njDaddr = sp.getBoolean("nj2", false);
		ac1d.njRdy = sp.getBoolean("nj3", false);
		ac1d.njDue = sp.getBoolean("nj4", false);
		ac1d.njPrice = sp.getBoolean("nj5", false);
		ac1d.njWt = sp.getBoolean("nj6", false);
		ac1d.njPcs = sp.getBoolean("nj7", false);
		ac1d.njDesc = sp.getBoolean("nj8", false);
		ac1d.lGetEmails = sp.getBoolean("GetEmails", false);
		ac1d.lFilterEmails = sp.getBoolean("FilterEmails", false);
		startActivityForResult(new Intent(getApplicationContext(), sendPrefs.class), 0);
	}

	/** A field left empty or not a number counts as 0. */
	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
