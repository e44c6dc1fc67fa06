/*
 * Verifies the user's mobile number with a one-time code before logging them in. onCreate reads
 * the number saved in the session and, when it is present, asks the server to send a code through
 * `requestPin`. The user types the code and taps the complete button or the keyboard's Go key, and
 * both lead to `doVerify`. The verify response either stores the login tokens and opens
 * HomeActivity as a fresh task, or clears the field for another try. The two listener fields
 * receive the results of the background web calls started through `_commonFunction`.
 */
package za.co.cyvivik.kauai.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import za.co.cyvivik.kauai.KauaiApp;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.Pref;

public class VerifyPinActivity extends KauaiBaseActivity {

    ImageView btn_complete, btn_request_new_pin;
    EditText input_pin;
    ProgressBar loader;
    ScrollView mainScroll;
    RelativeLayout relLayout;

    /**
     * Starts as "" so the length checks never meet an unset field; onCreate fills it from the
     * "msisdn" session value.
     */
    private String msisdn = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin);

        ((KauaiApp)getApplication()).sendScreenHit("Verify Mobile Number");

        loader = (ProgressBar) findViewById(R.id.loader);

        btn_complete = (ImageView) findViewById(R.id.btn_complete);
        btn_request_new_pin = (ImageView) findViewById(R.id.btn_request_new_pin);

        input_pin = (EditText) findViewById(R.id.input_pin);


        // Returning false after `doVerify` lets the editor go on with its default handling of the
        // action; actions other than Go do nothing here.
        input_pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    Log.i("verify:: Keyboard go button", " pressed");
                    doVerify();
                }
                return false;
            }
        });


        // The code is requested once on each onCreate, so recreating the activity asks the server
        // for a new code; with an empty number only a log line is written and the screen stays
        // open.
        msisdn = _commonFunction.getPrefInstance().getSession("msisdn");
        if (msisdn.length() <= 0) {
            Log.v("msisdn", "MSISDN is wrong");
        } else {
            requestPin();
        }

        // Leaves verification entirely and opens LoginActivity, where a number can be entered
        // again.
        btn_request_new_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAllActivities();
                _commonFunction.showIntent(LoginActivity.class);
            }
        });


        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doVerify();
            }
        });


        mainScroll = (ScrollView) findViewById(R.id.mainscroll);
        relLayout = (RelativeLayout) findViewById(R.id.relLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The height is in raw pixels from the display, and each density subtracts its own fixed
        // pixel amount; for example a 1920 px screen at xxhigh density gets a layout height of
        // 1920 - 75 = 1845. Densities other than xhigh and xxhigh all subtract 50.
        int height = display.getHeight();


        DisplayMetrics dmat = new DisplayMetrics();
        display.getMetrics(dmat);

        if (dmat.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            relLayout.getLayoutParams().height = height - 75;
        } else if (dmat.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            relLayout.getLayoutParams().height = height - 58;
        } else {
            relLayout.getLayoutParams().height = height - 50;
        }


        // Tapping the background hides the keyboard that the PIN field opened.
        relLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (input_pin != null) {
                    hideKeyboard(input_pin);
                }
            }
        });

    }


    /**
     * Sends the number as the only parameter to "login/msisdn/init"; the reply goes to
     * `_requestPinListner`. onCreate calls this only with a non-empty number, so the
     * back-navigation branch is reached only through other callers.
     */
    public void requestPin() {

        if (msisdn.length() > 0) {
            ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
            _params.add(new BasicNameValuePair("msisdn", msisdn));


            _commonFunction.callWebservice("login/msisdn/init", _requestPinListner, _params);
        } else {
            Log.v("msisdn", "MSISDN is wrong");
            onBackPressed();
        }

    }


    /**
     * The typed code is trimmed, so input made only of spaces counts as empty and shows the alert
     * without any network call. Otherwise the number and the code go together to
     * "login/msisdn/verify".
     */
    private void doVerify() {
        String verification_code = input_pin.getText().toString().trim();

        if (!verification_code.equalsIgnoreCase("")) {

            ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
            _params.add(new BasicNameValuePair("msisdn", msisdn));
            _params.add(new BasicNameValuePair("pin", verification_code));


            _commonFunction.callWebservice("login/msisdn/verify", _verifyAsyncListner, _params);

        } else {
            showValidationAlert("Sorry", "Please enter the CODE", "OK");
        }


    }


    /**
     * Handles the reply to the code request. An "error" key takes priority and its text is shown
     * as is. Without one, only a "status" of "ok" (any case) counts as success. A missing "status"
     * key throws, so it shows the same failure alert as a bad status.
     */
    AsyncTaskListener _requestPinListner = new AsyncTaskListener() {


        @Override
        public void onTaskPreExecute() {

            progressDialog.setMessage("Please wait while requesting pin...");
        }

        @Override
        public void onTaskCompleted(String result) {

            // The dialog is dismissed before the null check, so a null result closes it and shows
            // nothing.
            progressDialog.dismiss();

            // An empty or non-JSON result throws inside the try, and the catch shows the error.
            if (result != null) {
                try {
                    Log.v("result", "" + result);
                    JSONObject response = new JSONObject(result);

                    if(response.has("error")){
                        showValidationAlert("Sorry", response.getString("error"), "OK");
                    }else{

                        if (response.getString("status").equalsIgnoreCase("ok")) {
                            Log.v("requestPin", "Successfull");
                            showValidationAlert("Thanks", "Please check your messages for the CODE", "OK");
                        } else {
                            Log.v("requestPin", "Failed");
                            showValidationAlert("Sorry", "Something went wrong, try again.", "OK");
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("requestPin", "Failed");
                    showValidationAlert("Sorry", "Something went wrong, try again.", "OK");
                }
            }

        }

    };


    /**
     * Holds its own dialog, created in onTaskPreExecute, which AsyncTaskMain runs before
     * onTaskCompleted, so `progress` is set by the time it is dismissed.
     */
    AsyncTaskListener _verifyAsyncListner = new AsyncTaskListener() {

        ProgressDialog progress;

        @Override
        public void onTaskPreExecute() {

            progress = ProgressDialog.show(_thisActivity, getResources().getString(R.string.app_name), "Please wait.. verifying pin");
        }

        @Override
        public void onTaskCompleted(String result) {

            progress.dismiss();


            if (result != null) {
                try {
                    JSONObject response = new JSONObject(result);

                    // Success is judged only by the presence of "authToken". The three getString
                    // calls throw a JSONException if "accountNumber" or "firebaseToken" is absent,
                    // and that exception goes to the catch below, where it is only printed.
                    if (response.has("authToken")) {

                        Pref pref = _commonFunction.getPrefInstance();

                        pref.setSession("authToken", response.getString("authToken"));
                        pref.setSession("accountNumber", response.getString("accountNumber"));
                        pref.setFireBaseAuthToken(response.getString("firebaseToken"));

                        Log.v("MSISDN Login ", "Successfull");

                        closeAllActivities();

                        Intent homeIntentToStart = new Intent(_thisContext, HomeActivity.class);
                        // setFlags replaces any flags already on the intent instead of adding to
                        // them. CLEAR_TASK takes effect only with NEW_TASK.
                        homeIntentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        _commonFunction.showIntent(homeIntentToStart);

                    } else {
                        showValidationAlert("Sorry", "CODE verification failed", "OK");
                        // Empties the field so the user can type the code again.
                        input_pin.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };


}
