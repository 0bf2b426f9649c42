/*
 * Wraps the app's private SharedPreferences file holding the driver id, range and road flag. None
 * of these methods throws: on failure each records the exception text in loginHandler.sLoginStatus
 * and returns a default. setDrId only stages a change, which is written when save() is called.
 */
package ac1b.ac2demo;

import android.content.Context;
import android.content.SharedPreferences;

class prefs 
{		
	private SharedPreferences _prefs = null;
	private SharedPreferences.Editor _editor = null;
        
	public prefs(Context context)	{
		try {
			_prefs = context.getSharedPreferences("MYPREFS_PRIVATE", Context.MODE_PRIVATE);
			_editor = _prefs.edit();
		} catch(Exception e) {
			loginHandler.sLoginStatus = e.toString();
		}
    }

    public String getDrId() {
		// If the constructor failed, both fields stay null and each method returns its default at
		// once.
		if(_prefs==null) return "";
		try {
			return _prefs.getString("drId", "");
		} catch(Exception e) {
			loginHandler.sLoginStatus = e.toString();
		}
    	return "";
    }
    
    public void setDrId(String drId) {
		if(_editor==null) return;
		try {
			// Staged in the editor only; nothing is stored until save() runs.
			_editor.putString("drId", drId);
		} catch(Exception e) {
			loginHandler.sLoginStatus = e.toString();
		}
    }
    
    public int getRange() {
		// 25 is also returned when the preferences are unavailable.
		if(_prefs==null) return 25;
		
		try {
			// Range is stored as a string. A missing or non-numeric value makes parseInt throw,
			// giving 25.
			return Integer.parseInt(_prefs.getString("Range", ""));
		}catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return 25;
        }

    }
    
    public boolean getRangeRoad() {
		if(_prefs==null) return false;

		try {
			// True only for exactly "T"; a missing value reads as "" and gives false.
			return(_prefs.getString("Road", "").compareTo("T") == 0);
		}catch(Exception ex) {
			loginHandler.sLoginStatus = ex.toString();
			return false;
        }

    }
    
    public void save() {
    	if(_editor == null) return;
    	try {
    		// commit writes synchronously; its boolean result is not checked.
    		_editor.commit();
    	} catch(Exception e) {
			loginHandler.sLoginStatus = e.toString();
    	}
    }
}
