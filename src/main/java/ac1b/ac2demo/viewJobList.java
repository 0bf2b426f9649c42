/*
 * Lists the entries of ac1d.sJobList for the category in ac1d.iCurJobCat, colors each row by its
 * position and text, and turns a tap on a job row into ac1d.sCurJob before starting loadJob and
 * closing. Leading rows act as headers: index 0 in categories 1 and 2, indexes 0 and 1 otherwise,
 * and taps on them are ignored. When ac1d.iJobListCount is 0 a dialog names the empty category and
 * its Close button finishes the activity; the adapter is still attached behind the dialog.
 */
package ac1b.ac2demo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class viewJobList extends ListActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String temp;

		AlertDialog.Builder adb;
		adb = new AlertDialog.Builder(this);
		// If we don't have jobs, say so and close
		if (ac1d.iJobListCount == 0)
		{
			try
			{
				AlertDialog ad = adb.create();

				// Categories not listed here, such as 4, 5 and 6, get the generic message.
				switch (ac1d.iCurJobCat)
				{
					case 1:
						temp = "No In Progress Jobs";
						break;
					case 2:
						temp = "No Completed Jobs";
						break;
					case 3:
						temp = "No Open Jobs";
						break;
					case 7:
						temp = "No Open Jobs in Range";
						break;
					case 8:
						temp = "No Multi-Stop Jobs";
						break;
					case 9:
						temp = "No Jobs for Larger Vehicles, ";
						break;
					case 10:
						temp = "No Out of State Jobs, ";
						break;
					default:
						temp = "No Jobs";
				}
				ad.setMessage(temp);
				ad.setTitle("Dispatch Board App");
				ad.setButton("Close", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Return to the last activity
						finish();
					}
				});
				ad.show();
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
		setListAdapter(new CustomAdapter());

		// Check for List item clicked
		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id)
					{
						String sJob = "";

						// The header threshold is 0 for categories 1 and 2 and 1 for others,
						// matching the rows getView paints gray or cyan; in category 3 a tap at
						// position 1 does nothing and a tap at position 2 is handled.
						if (position > (ac1d.iCurJobCat == 1 ? 0
								: (ac1d.iCurJobCat == 2 ? 0 : 1)))
						{
							sJob = ((TextView) v).getText().toString();
							sJob = sJob.trim();
							// In categories 9 and 10 taps on data rows have no effect and the
							// activity stays open.
							if (ac1d.iCurJobCat != 9 && ac1d.iCurJobCat != 10)
							{
								ac1d.sCurJob = "";
								ac1d.sCurJobData = "";
								// The job number is the text before the first space, so "12345 Arv
								// P/U: ..." gives "12345"; text with no space is used whole.
								int iPos = sJob.indexOf(' ');
								if (iPos < 0)
								{
									ac1d.sCurJob = sJob;
								}
								else
								{
									ac1d.sCurJob = sJob.substring(0, iPos);
								}
								// Category 6 only records the selection and returns to the caller
								// without starting loadJob.
								if (ac1d.iCurJobCat != 6)
								{
									// Call the activity to load the job
									try
									{
										startActivityForResult(new Intent(
												v.getContext(), loadJob.class),
												0);
									}
									catch (Exception e)
									{
										// Clearing sCurJob leaves no selected job behind when
										// loadJob cannot be started.
										ac1d.sCurJob = "";
										String sMsg = e.getMessage();
										if (sMsg == null)
											sMsg = "Unknown Error";
										loginHandler.sLoginStatus = "Failed to load job ["
												+ sMsg + "]";
									}
								}
								// return to the caller
								finish();
							}
						}
					}
				});
	}

	class CustomAdapter extends ArrayAdapter<String>
	{
		CustomAdapter()
		{
			// The adapter wraps ac1d.sJobList, and getView indexes the same array by position, so
			// the array must not shrink while the list is shown.
			super(viewJobList.this, R.layout.list_item,
					ac1d.sJobList);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycles the row view when one is passed in; the cast below expects the root of
			// list_item to be a TextView.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item,
						parent, false);
			}

			TextView label = (TextView) convertView;
			int color = Color.LTGRAY;

			label.setText(ac1d.sJobList[position]);

			if (ac1d.iCurJobCat == 9 || ac1d.iCurJobCat == 10)
			{ // Larger vehicle or out of state job
				color = Color.LTGRAY;
			}
			else if (position < (ac1d.iCurJobCat == 1 ? 1 : (ac1d.iCurJobCat == 2 ? 1
					: 2)))
			{
				color = position == 0 ? Color.LTGRAY : Color.CYAN;
			}
			else if (ac1d.iCurJobCat == 1)
			{
				// Job Category (In Progress)
				color = Color.RED;
				// Checks run in order and the first marker found wins: " Arv P/U: " gives yellow,
				// " Dpt P/U: " green, " Arv Del: " white, none red; indexOf > 0 ignores a marker
				// at the very start of the text.
				if (ac1d.sJobList[position].indexOf(" Arv P/U: ") > 0)
					color = Color.YELLOW;
				else if (ac1d.sJobList[position].indexOf(" Dpt P/U: ") > 0)
					color = Color.GREEN;
				else if (ac1d.sJobList[position].indexOf(" Arv Del: ") > 0)
					color = Color.WHITE;
			}
			else
			{
				// All other job categories
				if (ac1d.iCurJobCat == 2
						|| ac1d.sJobList[position].indexOf("/") <= 0)
					color = Color.WHITE;
				else
					color = 0xFFCC44FF;
			}
			label.setTextColor(color);

			return (convertView);
		}
	}
}
