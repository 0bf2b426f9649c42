package ac1b.ac2demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bid entry screen. Normalises a typed or spoken amount to "digits.dd", checks its range and its
 * ratio to the offered price, then hands off to bidSubmit through the static bidSubmit.sBid.
 */
public class bidEnter extends Activity implements TextToSpeech.OnInitListener
{

    private static final int REQUEST_CODE = 60193;
    private AlertDialog.Builder adb;
    private TextToSpeech mTts;
    private boolean gotLang = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidform);
        PopulateScreen();

        loginHandler.sLoginStatus = "";
        mTts = new TextToSpeech(this, this);

        adb = new AlertDialog.Builder(this);
        Button btnBid = (Button) findViewById(R.id.btnSubmitBid);
        btnBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
                    bidSubmit.sBid = ebxBid.getText().toString();
                    // Keeps only the first dot. Later dots are removed one at a time from the end,
                    // e.g. "1.2.3" -> "1.23".
                    int dotLoc = bidSubmit.sBid.indexOf('.');
                    int lastDot = bidSubmit.sBid.lastIndexOf('.');
                    while (dotLoc != lastDot) {
                        bidSubmit.sBid = bidSubmit.sBid.substring(0, lastDot) + bidSubmit.sBid.substring(lastDot + 1, bidSubmit.sBid.length());
                        dotLoc = bidSubmit.sBid.indexOf('.');
                        lastDot = bidSubmit.sBid.lastIndexOf('.');
                    }
                    // Pads or cuts to exactly two decimals: "5" -> "5.00", "5." -> "5.00", "5.5"
                    // -> "5.50", "5.678" -> "5.67" (truncated, not rounded).
                    if (dotLoc < 0) bidSubmit.sBid += ".00";
                    else if ((bidSubmit.sBid.length() - dotLoc) == 1) bidSubmit.sBid += "00";
                    else if ((bidSubmit.sBid.length() - dotLoc) == 2) bidSubmit.sBid += "0";
                    else if ((bidSubmit.sBid.length() - dotLoc) > 2) bidSubmit.sBid = bidSubmit.sBid.substring(0, dotLoc + 3);

                    // Rejects whatever is still not plain digits, e.g. letters, a sign, or no
                    // integer part as in ".50".
                    if (!bidSubmit.sBid.matches("\\d+\\.\\d{2}")) {
                        AlertDialog bidDlg = adb.create();
                        bidDlg.setMessage("Please enter a valid amount");
                        bidDlg.setTitle("Couriers Choice App");
                        bidDlg.setButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        bidDlg.show();
                        return;
                    }

                    float bidAmt = Float.parseFloat(bidSubmit.sBid);
                    // The lower bound sits just below 0.01 so that "0.01", stored as a float
                    // slightly under 0.01, passes; "0.00" fails.
                    if (bidAmt >= 10000 || bidAmt < 0.00999991) {
                        AlertDialog bidDlg = adb.create();
                        if (bidAmt < 0.00999991) {
                            bidDlg.setMessage("Please enter a valid amount");
                        } else {
                            bidDlg.setMessage("Maximum amount is 9999.99");
                        }
                        bidDlg.setTitle("Couriers Choice App");
                        bidDlg.setButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        bidDlg.show();
                        return;
                    }

                    loginHandler.sLoginStatus = "ididntdoit";
                    double bidOffRatio = 0;
                    // With no offered price the ratio stays 0, below 0.5, so the confirmation is
                    // always shown. E.g. offered 50, bid 120 -> ratio 2.4 -> "much larger".
                    if (ac1d.dOfferedPrice != 0) bidOffRatio = bidAmt / ac1d.dOfferedPrice;
                    if ((bidOffRatio > 2) || (bidOffRatio < 0.5)) {
                        // Shows the normalised amount that would be sent.
                        ebxBid.setText(bidSubmit.sBid);
                        AlertDialog bidDlg = adb.create();
                        if (bidOffRatio > 2) {
                            bidDlg.setMessage("Your bid is much larger than the Offered Price. " +
                                    "($" + String.format(Locale.US, "%.2f", ac1d.dOfferedPrice) +
                                    ") Are you sure you want to send this bid?");
                        } else {
                            bidDlg.setMessage("Your bid is much smaller than the Offered Price. " +
                                    "($" + String.format(Locale.US, "%.2f", ac1d.dOfferedPrice) +
                                    ") Are you sure you want to send this bid?");
                        }
                        bidDlg.setTitle("Couriers Choice App");
                        bidDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This screen closes once bidSubmit starts; the bid travels in
                                // bidSubmit.sBid, not in the Intent.
                                Intent myIntent = new Intent(getApplicationContext(), bidSubmit.class);
                                startActivityForResult(myIntent, 0);
                                finish();
                            }
                        });
                        bidDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        bidDlg.show();
                    } else {
                        Intent myIntent = new Intent(getApplicationContext(), bidSubmit.class);
                        startActivityForResult(myIntent, 0);
                        finish();
                    }
                } catch (Exception e) {
                    loginHandler.sLoginStatus = e.getMessage();
                    if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
                }
            }
        });

        Button btnSpeak = (Button) findViewById(R.id.btnSpeak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Voice input is skipped on the "google_sdk" emulator product.
                    if (!"google_sdk".equals( Build.PRODUCT )){
                        startVoiceRecognitionActivity();
                    }
                } catch (Exception e) {
                    loginHandler.sLoginStatus = e.getMessage();
                    if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
                }
            }
        });

    }

    private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition Demo...");
        startActivityForResult(intent, REQUEST_CODE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String theAmt = thingsYouSaid.get(0);
            EditText ebxVTT = (EditText) findViewById(R.id.ebxVTT);
            ebxVTT.setText(thingsYouSaid.get(0));
            // A spoken "and" becomes the decimal point, e.g. "5 and 20" -> "5.20". It also matches
            // inside words: "thousand" leaves a dot.
            theAmt = theAmt.replaceAll("and", ".");
            // Drops everything except digits and dots, e.g. "$12.50" -> "12.50".
            theAmt = theAmt.replaceAll("[^\\d.]", "");
            int dotLoc = theAmt.indexOf('.');
            int lastDot = theAmt.lastIndexOf('.');
            while (dotLoc != lastDot) {
                theAmt = theAmt.substring(0, lastDot) + theAmt.substring(lastDot + 1, theAmt.length());
                dotLoc = theAmt.indexOf('.');
                lastDot = theAmt.lastIndexOf('.');
            }
            // Same two-decimal normalisation as on submit. The text is only validated when the bid
            // button is pressed.
            if (dotLoc < 0) theAmt += ".00";
            else if ((theAmt.length() - dotLoc) == 1) theAmt += "00";
            else if ((theAmt.length() - dotLoc) == 2) theAmt += "0";
            else if ((theAmt.length() - dotLoc) > 2) theAmt = theAmt.substring(0, dotLoc + 3);
            ebxBid.setText(theAmt);
            // Reads the amount back only once a US English voice is available.
            if (gotLang) mTts.speak(theAmt, TextToSpeech.QUEUE_FLUSH, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void PopulateScreen() {
        try {
            EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
            ebxBid.setText("");
        } catch (Exception e) {
            loginHandler.sLoginStatus = e.getMessage();
            if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                gotLang = false;
                loginHandler.sLoginStatus = "Language is not available.";
            } else {
                gotLang = true;
            }
        } else {
            loginHandler.sLoginStatus = "Could not initialize TextToSpeech.";
        }
    }

    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }

}
