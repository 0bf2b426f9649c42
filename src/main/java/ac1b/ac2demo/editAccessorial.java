/*
 * Lets the user choose an accessorial charge type and enter an amount, explanation and approval,
 * checks them, then opens sendAccessorial. The spinner labels and the type codes both come from
 * ac1d.sAccessorialList, whose entries are split at the first colon into a numeric code and a
 * label. Accepted values are left in the public static fields, and this screen finishes right
 * after starting the next one.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class editAccessorial extends Activity {
	
    /**
     * Holds the spinner position during a send until it is replaced by the parsed type code; it is
     * 7 until the first send.
     */
    public static long iAcType = 7;
    public static double dAcAmt = 0;
    public static String sAcExplain = "";
    public static String sAcApprove = "";
    
    private AlertDialog.Builder adb;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.accform);
	    // Cleared so that a status left by an earlier screen is not shown here.
	    loginHandler.sLoginStatus = "";
		adb = new AlertDialog.Builder(this);

		int iCnt;
		// Only the first iAccCount entries are used. "99:Other" gives the label "Other"; an entry
		// with no colon is shown whole, because indexOf returns -1 and the substring starts at 0.
		String sAccLabels[] = new String[ac1d.iAccCount];
		for (iCnt=0;iCnt<ac1d.iAccCount;iCnt++)
		{
			sAccLabels[iCnt] = ac1d.sAccessorialList[iCnt];
			sAccLabels[iCnt] = sAccLabels[iCnt].substring(sAccLabels[iCnt].indexOf(":") + 1);
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, sAccLabels);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spnAcType = (Spinner) findViewById(R.id.spnAcType);
		spnAcType.setAdapter(spinnerArrayAdapter);
		Button btn = (Button) findViewById(R.id.btnAcSend);
		btn.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v)
				{
					Intent intent;
					EditText ebxAcAmt = (EditText) findViewById(R.id.ebxAcAmt);
					EditText ebxAcExplain = (EditText) findViewById(R.id.ebxAcExplain);
					Spinner spnAcType = (Spinner) findViewById(R.id.spnAcType);
					EditText ebxAcApprove = (EditText) findViewById(R.id.ebxAcApprove);
					try
					{
						sAcExplain = ebxAcExplain.getText().toString();
						sAcApprove = ebxAcApprove.getText().toString();
						// For an ArrayAdapter the item id equals the position, so it indexes the
						// same list the labels came from.
						iAcType = spnAcType.getSelectedItemId();
						String sCodeTag = ac1d.sAccessorialList[(int)iAcType];
						sCodeTag = sCodeTag.substring(0, sCodeTag.indexOf(":"));
						// An entry with no colon makes substring throw, and a non-numeric code
						// throws NumberFormatException; both are shown by the catch below.
						iAcType = Long.parseLong(sCodeTag);
						// Test for missing text in the Explanation Box
						if (iAcType == 99 && sAcExplain.trim().length() == 0)
						{
							AlertDialog ad = adb.create();
							ad.setMessage("An explanation is required for Type=\"Other\"");
							ad.setTitle("Couriers Choice App");
							ad.setButton("Cancel", 
							        new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            }
							        });
						    ad.show();
							return;
						}
						// Commas are removed and an empty box counts as 0, so "1,250.50" gives
						// 1250.5 and a blank box gets "Amount cannot be Zero or less". Accepted
						// amounts lie above 0 and no higher than 9999.99.
						String oStr = ebxAcAmt.getText().toString().replaceAll(",", "");
						double dTest = Double.parseDouble(oStr.length() == 0 ? "0" : oStr);
						if (dTest <= 0.0 || dTest > 9999.99)
						{
							AlertDialog ad = adb.create();
							if (dTest <= 0.0)
								ad.setMessage("Amount cannot be Zero or less");
							else
								ad.setMessage("Amount cannot be greater than 9999.99");
							ad.setTitle("Couriers Choice App");
							ad.setButton("Cancel", 
							        new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            }
							        });
						    ad.show();
							return;
						}
						dAcAmt = dTest;		// Don't assign input to global until we know it is complete and accurate
					}
				    catch (Exception e)
				    {
				    	// Shows the exception text, using "Unknown Error" for null and "Error" for
				    	// empty, and launches nothing.
				    	loginHandler.sLoginStatus = e.getMessage();
				    	if (loginHandler.sLoginStatus == null)
				    		loginHandler.sLoginStatus = "Unknown Error";
				    	if (loginHandler.sLoginStatus.length() == 0)
				    		loginHandler.sLoginStatus = "Error";
						AlertDialog ad = adb.create();
						ad.setMessage(loginHandler.sLoginStatus);
						ad.setTitle("Couriers Choice App");
						ad.setButton("Cancel", 
						        new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            }
						        });
					    ad.show();
				    	return;
				    }
					// Reached only after every check passes; this screen finishes at once and does
					// not wait for a result.
					intent = new Intent(getApplicationContext(), sendAccessorial.class);
					startActivityForResult(intent, 0);
					finish();
				}	
		});
	}

}
