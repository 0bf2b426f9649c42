/*
 * Shows the details of the current job from ac1d.sCurJobData and offers a menu of actions chosen
 * by ac1d.iCurJobCat: 1 gives the in-progress actions, 2 the completed-job actions, and any other
 * value only the two map views. onCreateOptionsMenu and onOptionsItemSelected branch on that same
 * field and reuse item ids from 0 in each branch, so the two methods must stay in step. Most
 * actions start another activity and hand data over through static fields such as codeSubmit.sCode
 * or through the podJob.txt file. Failures are stored in loginHandler.sLoginStatus, with "Unknown
 * Error" when the exception carries no message.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

public class viewJob extends Activity
{
	private AlertDialog.Builder adb;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewjobform);

		// Must be set before PopulateScreen runs, because PopulateScreen calls adb.create() for
		// the BOL reminder; a null builder there would throw and end up only as a status message.
		adb = new AlertDialog.Builder(this);

		// Populate the form
		PopulateScreen();
	}

	@Override
	/**Create and display the menu*/
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Ids restart at 0 in each category, so id 0 means Arrive P/U in category 1, Evaluate
		// Company in category 2 and View P/U on Map otherwise.
		if (ac1d.iCurJobCat == 1)
		{ // In Progress Jobs
			menu.add(0, 0, 0, "Arrive P/U");
			menu.add(0, 1, 1, "Depart P/U");
			menu.add(0, 2, 2, "Job Changes");
			menu.add(0, 3, 3, "Arrive Del");
			menu.add(0, 4, 4, "Depart Del");
			menu.add(0, 5, 5, "New Accessorial");
			menu.add(0, 6, 6, "View Accessorials");
			menu.add(0, 7, 7, "View P/U on Map");
			menu.add(0, 8, 8, "View Del on Map");
		}
		else if (ac1d.iCurJobCat == 2)
		{ // Completed Jobs
			menu.add(0, 0, 0, "Evaluate Company");
			menu.add(0, 1, 1, "New Accessorial");
			menu.add(0, 2, 2, "View Accessorials");
		}
		else
		{ // Open Jobs
			menu.add(0, 0, 0, "View P/U on Map");
			menu.add(0, 1, 1, "View Del on Map");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String sTemp;
		if (ac1d.iCurJobCat == 1)
		{ // In Progress Jobs
			// These ids match the category 1 menu built in onCreateOptionsMenu.
			switch (item.getItemId())
			{
				case 0:
					try
					{
						// Arrive P/U
						codeSubmit.sCode = "p11";
						// The code value is handed over through the static codeSubmit.sCode, so it
						// is set before the activity is started.
						startActivityForResult(new Intent(
								getApplicationContext(),
								codeSubmit.class), 0);
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				case 1:
					try
					{
						// Depart P/U
						codeSubmit.sCode = "p12";
						startActivityForResult(new Intent(
								getApplicationContext(), codeSubmit.class), 0);
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					// Unlike Arrive P/U, this branch closes the job view after starting
					// codeSubmit, even when starting it failed.
					finish();
					return true;
				case 2:
					try
					{
						// Job Changes
						startActivityForResult(new Intent(
								getApplicationContext(), enterCJ.class), 0);
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				case 3:
					try
					{
						// Arrive Del
						codeSubmit.sCode = "d11";
						startActivityForResult(new Intent(
								getApplicationContext(), codeSubmit.class), 0);
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				case 4:
					// The job number is written to podJob.txt first; if that throws, getSig is
					// never started and the message is shown as a toast, while finish() below runs
					// in both cases.
					try
					{
						// Depart Del
						this.saveD12DataJob();
						startActivityForResult(new Intent(
								getApplicationContext(), getSig.class), 0);
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
						Toast.makeText(getApplicationContext(), loginHandler.sLoginStatus,
								Toast.LENGTH_SHORT).show();
					}
					finish();
					return true;
				// No try block surrounds this start, so a failure here propagates out of the menu
				// handler instead of being stored in sLoginStatus.
				case 5:
					// New Accessorial
					startActivityForResult(new Intent(getApplicationContext(),
							getAccList.class), 0);
					return true;
				case 6:
					// View Accessorials
					startActivityForResult(new Intent(getApplicationContext(),
							loadAccsOnJob.class), 0);
					return true;
				case 7:
					try
					{
						// View P/U on Map
						sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr);
						// With sPAddr "12 Main St" the URI is "geo:42.0,-88.0?q=12%20Main%20St". If no
						// app handles ACTION_VIEW, the exception lands in the catch.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(sTemp)));
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				case 8:
					try
					{
						// View Del on Map
						sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sDAddr);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(sTemp)));
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				// Unknown ids show their title as a toast and then fall out of the switch to the
				// final return false.
				default:
					Toast.makeText(getApplicationContext(),
							item.getTitle(),
							Toast.LENGTH_SHORT).show();
			}
		}
		else if (ac1d.iCurJobCat == 2)
		{ // Completed Jobs
			switch (item.getItemId())
			{
				// Opens the evaluation page in a browser with ac1d.sCurJob appended as the Jobid
				// query value.
				case 0:
					// Evaluate Company
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.courier-portal.example/icnew/icevalcompany.asp?Jobid="
									+ ac1d.sCurJob)));
					return true;
				case 1:
					// New Accessorial
					startActivityForResult(new Intent(getApplicationContext(),
							getAccList.class), 0);
					return true;
				case 2:
					// View Accessorials
					startActivityForResult(new Intent(getApplicationContext(),
							loadAccsOnJob.class), 0);
					return true;
				default:
					Toast.makeText(getApplicationContext(),
							item.getTitle(),
							Toast.LENGTH_SHORT).show();
			}
		}
		else
		{ // Open Jobs
			switch (item.getItemId())
			{
				case 0:
					try
					{
						// View P/U on Map
						sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(sTemp)));
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
				case 1:
					try
					{
						// View Del on Map
						sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sDAddr);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(sTemp)));
					}
					catch (Exception e)
					{
						loginHandler.sLoginStatus = e.getMessage();
						if (loginHandler.sLoginStatus == null)
						{
							loginHandler.sLoginStatus = "Unknown Error";
						}
					}
					return true;
			}
		}
		// Reached by unknown ids in every category; for open jobs an id other than 0 or 1 gets
		// here without a toast.
		return false;
	}

	private void PopulateScreen()
	{
		try
		{
			TextView txt = (TextView) this.findViewById(R.id.lblJobDetl);
			// Populate the form with the data from the job
			txt.setText(ac1d.sCurJobData);

			// The reminder appears only for in-progress jobs whose ac1d.cBol flag is 't'; its Ok
			// button only dismisses the dialog.
			if (ac1d.iCurJobCat == 1 && ac1d.cBol == 't')
			{
				// In Transit BOL, display BOL message
				AlertDialog ad = adb.create();
				ad.setMessage("Must return signed BOL");
				ad.setTitle("Dispatch Board App");
				ad.setButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				ad.show();
			}
		}
		catch (Exception e)
		{
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null)
			{
				loginHandler.sLoginStatus = "Unknown Error";
			}
		}
	}

	/**
	 * Saves the D12 data. A failure is passed on, so the signature screen does not start on a
	 * stale job number.
	 */
	private void saveD12DataJob() throws IOException
	{
		// Write the job number to a file we can retrieve on a later activity
		try (FileOutputStream osFile = getApplication().openFileOutput(
				"podJob.txt", Context.MODE_PRIVATE))
		{
			// getBytes() uses the platform default charset, and MODE_PRIVATE without the append
			// flag replaces earlier contents, so the file holds only the latest job number.
			byte[] data = ac1d.sCurJob.getBytes();
			osFile.write(data);
		}
		catch (Exception e)
		{
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null)
			{
				loginHandler.sLoginStatus = "Unknown Error";
			}
			throw e;
		}
	}
}
