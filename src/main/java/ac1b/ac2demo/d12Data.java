/*
 * Takes the signer's name, stores it in sPod and in the private file podStr.txt, then opens
 * d12Submit and closes itself. An empty or all-space name only brings up an alert and nothing is
 * saved or sent.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileOutputStream;

/**
 * Proof of delivery: the name of whoever signed. It is kept in sPod and in podStr.txt, beside
 * viewJob's podJob.txt and getSig's podSig.jpg, so that menu2 can recover an unsent POD, and then
 * d12Submit sends it.
 */
public class d12Data extends Activity {

	/**
	 * Read by d12Submit, which sends and saves it.
	 */
	public static String sPod = "";

	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.podform);
		adb = new AlertDialog.Builder(this);

		Button btnSend = (Button) findViewById(R.id.btnSubmitPod);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText ebxPod = (EditText) findViewById(R.id.ebxPod);
				String sName = ebxPod.getText().toString().trim();
				if (sName.length() == 0) {
					AlertDialog alert = adb.create();
					alert.setMessage("Please enter the name of the person who signed");
					alert.setTitle("Couriers Choice App");
					alert.setButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					alert.show();
					return;
				}
				// sPod is set before the file is written, so d12Submit sees the name even if
				// saving fails.
				sPod = sName;
				// MODE_PRIVATE replaces any earlier podStr.txt, so only the latest name is on
				// file; getBytes uses the platform's default charset.
				try (FileOutputStream osFile = getApplication().openFileOutput("podStr.txt", Context.MODE_PRIVATE)) {
					osFile.write(sPod.getBytes());
				} catch (Exception e) {
					// A failed save is only recorded in the status; the submit screen still opens.
					loginHandler.sLoginStatus = e.getMessage();
					if (loginHandler.sLoginStatus == null)
						loginHandler.sLoginStatus = "Unknown Error";
				}
				startActivityForResult(new Intent(getApplicationContext(), d12Submit.class), 0);
				// finish runs right after the start, so Back from d12Submit skips this form.
				finish();
			}
		});
	}
}
