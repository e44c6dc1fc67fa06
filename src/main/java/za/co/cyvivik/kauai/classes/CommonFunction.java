/*
 * Shared helpers for activities: session and reward preferences, starting screens with a slide
 * animation, building and launching REST calls, cleaning phone numbers, login checks and logout,
 * GCM registration, and reading assets. Each instance is bound to one Activity, which it uses to
 * start screens, show toasts and run the web tasks. Web calls join the base URL with a method path
 * and hand the result to the caller's listener through AsyncTaskMain. Logout clears the session
 * keys, three database tables and the static voucher list, then tells HomeActivity if that is the
 * bound activity.
 */
package za.co.cyvivik.kauai.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.models.VoucherModel;

public class CommonFunction {
    public static final String REG_ID = "regId";
    public static final String VOUCHER_PREF_FILE = "kauai_voucher";
    GoogleCloudMessaging gcm;

    private static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    String regId;


    public int TOAST_LENGTH_LONG = Toast.LENGTH_LONG;
    public int TOAST_LENGTH_SHORT = Toast.LENGTH_SHORT;


    /**
     * Read once per instance; the system property "rest.base.url" overrides the built-in default.
     * Each method path is appended to it directly, so it must end with "/".
     */
    protected String _restBaseUrl = System.getProperty("rest.base.url", "https://api.rewards.example/v2/shop/");

    private Pref _spref;
    private Context mctx;
    private Activity _activity;
    public SharedPreferences _rewardPreference;
    public SharedPreferences.Editor _rewardPreferenceEditor;


    /**
     * The context is cast to Activity, so passing any other kind of Context throws a
     * ClassCastException here.
     */
    public CommonFunction(Context ctx) {
        mctx = ctx;
        _activity = (Activity) mctx;
        _spref = new Pref(mctx);

        _rewardPreference = mctx.getSharedPreferences(VOUCHER_PREF_FILE, Context.MODE_PRIVATE);
        // One editor is kept and reused; every setter below commits right after writing, so each
        // change is saved at once.
        _rewardPreferenceEditor = _rewardPreference.edit();
    }


    /**
     * Removes every entry in the voucher preferences file, not only the keys built by
     * getVoucherPrefKey.
     */
    public void clearAllRewardsPreference() {

        getRewardPreferenceEditor().clear();
        getRewardPreferenceEditor().commit();

    }

    public SharedPreferences getRewardPreference() {
        return _rewardPreference;
    }

    public SharedPreferences.Editor getRewardPreferenceEditor() {
        return _rewardPreferenceEditor;
    }


    public void setRewardsPrefValue(String key, boolean isBack) {
        getRewardPreferenceEditor().putBoolean(key, isBack);
        getRewardPreferenceEditor().commit();
    }

    /**
     * For example, voucher "123" gives the key "voucher_123".
     */
    public String getVoucherPrefKey(String voucherNumber) {
        return "voucher_" + voucherNumber;
    }


    public boolean getRewardsPrefValue(String key) {
        return getRewardPreference().getBoolean(key, false);
    }

    public Pref getPrefInstance() {
        return _spref;
    }


    public void showToastMessage(String message, int toastlength) {
        Toast.makeText(_activity, message, toastlength).show();

    }


    public void overrideActivityTransition() {
        _activity.overridePendingTransition(R.anim.activity_righttoleft, R.anim.activity_lefttoright);
    }


    public void showIntent(Class<?> c) {

        Intent i = new Intent(mctx, c);
        _activity.startActivity(i);

        // Every start uses the slide animation.
        overrideActivityTransition();
    }

    public void showIntent(Intent intentToStart) {

        _activity.startActivity(intentToStart);

        overrideActivityTransition();
    }


    /**
     * Sends a GET request, for example "login/msisdn/init" appended to the base URL. The task
     * starts at once; the argument given to execute is ignored by AsyncTaskMain, which reads the
     * URL set on it.
     */
    public void callWebservice(String methodToCall, AsyncTaskListener _listener, ArrayList<NameValuePair> map) {

        String postedUrl = _restBaseUrl + methodToCall;

        AsyncTaskMain _asyncTaskMain = new AsyncTaskMain(_listener, map, RequestMethod.GET, _activity);
        _asyncTaskMain.setUrl(postedUrl);
        _asyncTaskMain.execute("");
    }


    public void callPostWebservice(String methodToCall, AsyncTaskListener _listener, ArrayList<NameValuePair> map) {

        String postedUrl = _restBaseUrl + methodToCall;

        AsyncTaskMain _asyncTaskMain = new AsyncTaskMain(_listener, map, RequestMethod.POST, _activity);
        _asyncTaskMain.setUrl(postedUrl);
        _asyncTaskMain.execute("");
    }


    /**
     * Removes all whitespace, then accepts only a South African mobile number: a prefix of +27,
     * 027, 0027, 27 or 0, then a digit from 6 to 8 and eight more digits. On a match, the last
     * nine digits get a "27" prefix; for example "082 123 4567" becomes "0821234567" and then
     * "27821234567". Empty input or a number that does not match returns "".
     */
    public String sanitizeMsisdn(String msisdn) {

        String return_msisdn = msisdn.replaceAll("\\s+", "");
        Log.v("space replaced msisdn", return_msisdn);

        if (return_msisdn.length() <= 0) {
            return "";
        } else {

            String sanitizedMsisdn;


            Pattern p = Pattern.compile("^((\\+27)|(027)|(0027)|(27)|0)[6-8][0-9]{8}$");
            Matcher m = p.matcher(return_msisdn);

            if (m.matches()) {
                sanitizedMsisdn = "27" + return_msisdn.substring(Math.max(return_msisdn.length() - 9, 0));
                Log.v("sanitizedMsisdn", sanitizedMsisdn);
            } else {
                return "";
            }

            return sanitizedMsisdn;
        }

    }


    /**
     * Logged in means both the auth token and the account number are non-empty.
     */
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;

        if (getPrefInstance().getSession("authToken").length() > 0
                && getPrefInstance().getSession("accountNumber").length() > 0) {

            Log.v("accountNumber", getPrefInstance().getSession("accountNumber"));

            isLoggedIn = true;
        }

        return isLoggedIn;
    }


    /**
     * Returns true whenever "is_facebook_login" is set, whether or not an access token is stored.
     */
    public boolean isFBLoggedIn() {
        boolean isLoggedIn = false;

        if (getPrefInstance().getBooleanSession("is_facebook_login")
                && getPrefInstance().getSession("fb_access_token").length() > 0) {

            isLoggedIn = true;

        } else if (getPrefInstance().getBooleanSession("is_facebook_login")) {


            isLoggedIn = true;

        }


        return isLoggedIn;
    }


    public String getUserAccountNo() {

        return getPrefInstance().getSession("accountNumber");
    }


    /**
     * Also called from AsyncTaskMain's background work when a request gets a 401. It resets the
     * session and Firebase token, empties the coupons, points and profile tables and the static
     * voucher list, and, only when the bound activity is HomeActivity, calls that activity's own
     * logout.
     */
    public void logout() {


        getPrefInstance().setSession("is_facebook_login", "");
        getPrefInstance().setSession("fb_access_token", "");
        getPrefInstance().setSession("authToken", "");
        getPrefInstance().setSession("accountNumber", "");
        getPrefInstance().setSession("agree_tc", false);
        getPrefInstance().setSession("is_device_registered", false);
        getPrefInstance().setFireBaseAuthToken("");

        (new DatabaseHandler(mctx)).clearTable("coupons");
        (new DatabaseHandler(mctx)).clearTable("points");
        (new DatabaseHandler(mctx)).clearTable("profile");


        VoucherModel.allThemVouchers.clear();


        if (_activity instanceof HomeActivity) {
            ((HomeActivity) _activity).logout();
        }

    }


    public String getUserAuthToken() {

        return getPrefInstance().getSession("authToken");
    }


    /**
     * Returns "" when no ID is stored or when it was saved under a different app versionCode,
     * which makes the caller register again.
     */
    private String getRegistrationId(Context context) {


        String registrationId = getPrefInstance().getSession(REG_ID);
        if (registrationId.equalsIgnoreCase("")) {
            Log.i("getRegistrationId", "Registration not found.");
            return "";
        }
        // If the app version changed, the stored registration ID is discarded.
        int registeredVersion = getPrefInstance().getIntegerSession("APP_VERSION");
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("getRegistrationId", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * A missing package is turned into a RuntimeException, so callers never see a checked
     * exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);

            throw new RuntimeException(e);
        }
    }


    /**
     * Registers on a background thread because the GCM register call blocks; on success the ID is
     * stored with the current app version, and on an IOException only a log entry is kept.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mctx);
                    }
                    regId = gcm.register(GOOGLE_PROJECT_ID);
                    Log.d("RegisterActivity", "registerInBackground - regId: " + regId);
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(mctx, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.d("RegisterActivity", "Error: " + msg);
                }
                Log.d("RegisterActivity", "AsyncTask completed: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Saving the versionCode beside the ID is what lets getRegistrationId spot an app upgrade.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        Log.i("storeRegistrationId", "Saving regId on app version " + appVersion);


        getPrefInstance().setSession(REG_ID, regId);
        getPrefInstance().setSession("APP_VERSION", appVersion);
    }


    /**
     * When no valid ID is stored, registration starts in the background and this returns "" at
     * once; the new ID lands in `regId` and preferences later, once the background work finishes.
     */
    public String registerGCM() {

        gcm = GoogleCloudMessaging.getInstance(mctx);
        regId = getRegistrationId(mctx);


        if (TextUtils.isEmpty(regId)) {

            registerInBackground();

            Log.d("RegisterActivity",
                    "registerGCM - successfully registered with GCM server - regId: "
                            + regId);
        }


        return regId;
    }


    /**
     * Uses the ID already held in this instance if there is one; otherwise it goes through
     * registerGCM, which may still return "" while registration runs.
     */
    public String getGCMRegistrationId() {

        if (TextUtils.isEmpty(regId)) {
            regId = registerGCM();
            Log.v("RegisterActivity", "GCM RegId: " + regId);
        } else {
            Log.v("RegisterActivity", "GCM RegId: " + regId);
        }

        return regId;
    }


    public String get_restBaseUrl() {
        return _restBaseUrl;
    }


    /**
     * Does nothing when no view has focus, because there is no window token to hide from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }





    /**
     * Line breaks are dropped: a file with lines "a" and "b" becomes "ab". A missing or unreadable
     * asset throws a RuntimeException, and the reader is closed either way.
     */
    public String assetAsString(String filename) {
        StringBuilder result = new StringBuilder();
        BufferedReader in = null;

        try {
            InputStream file = mctx.getAssets().open(filename);
            in = new BufferedReader(new InputStreamReader(file, "UTF-8"));
            String line;

            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result.toString();
    }



    public static String parsePathFromScheme(String url) {
        Pattern p = Pattern.compile(Constants.APP_URL_SCHEME+"([^/\\?#]+)");
        Matcher m = p.matcher(url);

        String pathName = null;
        if (m.find()) {
            pathName = m.group(1);
        }

        return pathName;
    }

}
