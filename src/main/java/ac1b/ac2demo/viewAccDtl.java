/*
 * Shows the shared static sAccData text in the lblJobDetl label of the viewjobform layout as soon
 * as the activity is created.
 */
package ac1b.ac2demo;

import static ac1b.ac2demo.loadAcc.sAccData;
import static ac1b.ac2demo.loginHandler.sLoginStatus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class viewAccDtl extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewjobform);

        PopulateScreen();
    }

    private void PopulateScreen()
    {
        try
        {
            final TextView lblJobDetl = ((TextView) findViewById(R.id.lblJobDetl));
            lblJobDetl.setText(sAccData);
        } catch (Exception e)
        {
            // A failure is only recorded in the shared sLoginStatus; the screen still opens, with
            // the label left as the layout defines it.
            sLoginStatus = e.getMessage();
            if (sLoginStatus == null) {
                sLoginStatus = "Unknown Error";
            }
        }
    }
}
