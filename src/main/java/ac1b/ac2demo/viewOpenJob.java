/*
 * Shows an open job's details from ac1d.sCurJobData and offers three buttons: Accept and Withdraw
 * ask for confirmation before starting accSubmit or withdrawBids, while Bid starts bidEnter at
 * once. Each of those three paths finishes this activity after starting its target. The options
 * menu opens map views of the pickup and delivery addresses, with a second pair for category 8.
 * Errors are stored in loginHandler.sLoginStatus, with "Unknown Error" when the exception has no
 * message.
 */
package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class viewOpenJob extends Activity
{
	private AlertDialog.Builder adb;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewopenjob);

		// Built once before the click listeners are set; each click creates a fresh dialog from
		// this builder.
		adb = new AlertDialog.Builder(this);

		// Populate the form
		PopulateScreen();

		Button btnAccept = (Button) this.findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					AlertDialog ad = adb.create();
					ad.setMessage("Are you sure you want to accept the job?");
					ad.setTitle("Dispatch Board App");
					ad.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Accept the job
									startActivityForResult(new Intent(
											getApplicationContext(),
											accSubmit.class), 0);
									// Finishing here means that leaving accSubmit does not return
									// to this open-job view.
									finish();
								}
							});
					ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							});
					ad.show();
					// A dialog's buttons exist only after show(), so they are enlarged afterwards;
					// button1 is the positive Yes button and button2 the negative No.
					Button btnTemp = (Button) ad
							.findViewById(android.R.id.button1);
					btnTemp.setTextSize(40);
					btnTemp = (Button) ad.findViewById(android.R.id.button2);
					btnTemp.setTextSize(40);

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
		});

		Button btnBid = (Button) this.findViewById(R.id.btnBid);
		btnBid.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					startActivityForResult(new Intent(getApplicationContext(),
							bidEnter.class), 0);
				}
				catch (Exception e)
				{
					loginHandler.sLoginStatus = e.getMessage();
					if (loginHandler.sLoginStatus == null)
					{
						loginHandler.sLoginStatus = "Unknown Error";
					}
				}
				// finish() runs even when bidEnter failed to start, so the error survives only in
				// sLoginStatus.
				finish();
			}
		});

		Button btnWithdraw = (Button) this.findViewById(R.id.btnWithdraw);
		btnWithdraw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					AlertDialog ad = adb.create();
					ad.setMessage("Are you sure you want to Withdraw your Bid?");
					ad.setTitle("Dispatch Board App");
					ad.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Withdraw Bids
									startActivityForResult(new Intent(
											getApplicationContext(),
											withdrawBids.class), 0);
									finish();
								}
							});
					ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							});
					ad.show();
					Button btnTemp = (Button) ad
							.findViewById(android.R.id.button1);
					btnTemp.setTextSize(40);
					btnTemp = (Button) ad.findViewById(android.R.id.button2);
					btnTemp.setTextSize(40);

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
		});
	}

	@Override
	/**Create and display the menu*/
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Category 8 gets two pickup/delivery pairs; ids 0 and 1 point at the first pair in both
		// menus, so onOptionsItemSelected needs no category check.
		if (ac1d.iCurJobCat != 8)
		{
			menu.add(0, 0, 0, "View P/U on Map");
			menu.add(0, 1, 1, "View Del on Map");
		}
		else
		{
			menu.add(0, 0, 0, "View P/U 1 on Map");
			menu.add(0, 1, 1, "View Del 1 on Map");
			menu.add(0, 2, 2, "View P/U 2 on Map");
			menu.add(0, 3, 3, "View Del 2 on Map");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String sTemp;
		switch (item.getItemId())
		{
			case 0:
				try
				{
					// View P/U on Map
					sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(sTemp)));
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
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(sTemp)));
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
			// Ids 2 and 3 exist only in the category 8 menu and read the second addresses
			// ac1d.sPAddr2 and ac1d.sDAddr2.
			case 2:
				try
				{
					// View P/U 2 on Map
					sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr2);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(sTemp)));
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
					// View Del 2 on Map
					sTemp = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sDAddr2);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(sTemp)));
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
		// Any id outside 0 to 3 shows its title as a toast and reports the item as unhandled.
		Toast.makeText(getApplicationContext(),
				item.getTitle(),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/** Populate the data on the viewOpenJob form */
	private void PopulateScreen()
	{
		try
		{
			// Unlike viewJob, this screen fills the detail label only and shows no BOL reminder.
			TextView txt = (TextView) this.findViewById(R.id.lblJobDetl2);
			// Populate the form with the data from the job
			txt.setText(ac1d.sCurJobData);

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
}
