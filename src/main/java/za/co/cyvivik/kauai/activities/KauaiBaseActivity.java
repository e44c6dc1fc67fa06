/*
 * Base for the app's activities. On create it builds a shared helper, a progress dialog and a
 * reusable validation alert builder. It also logs the SHA1 hash of each signing certificate, reads
 * the GCM registration id, and registers a receiver that finishes the activity on the finish-all
 * broadcast. closeAllActivities sends that broadcast, so every instance registered at that moment
 * finishes, and the receiver is unregistered again in onDestroy. Subclasses must call
 * super.onCreate before using _commonFunction or the dialogs, since all are set there.
 */
package za.co.cyvivik.kauai.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.CommonFunction;

public class KauaiBaseActivity extends Activity {

	protected Activity _thisActivity;
	protected Context _thisContext;

	protected CommonFunction _commonFunction;
	
	protected ProgressDialog progressDialog;
	protected AlertDialog validationAlert;	
	protected AlertDialog.Builder validationAlertBuilder;
		
	public static final String ALERT_TYPE_TAG = "alert_type";
	public static final String ALERT_TITLE_TAG = "alert_title";
	public static final String ALERT_DETAILS_TAG = "alert_details";
	
	public static final String IS_REWARD = "is_reward";
	
	public static final String SHOW_ALERT_TAG = "show_alert";	
	
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	/**
	 * Broadcast action that both the filter and the receiver match on; it must be the same string
	 * in both places.
	 */
	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.hrupin.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	
	/**
	 * Built once when the class loads and shared by every instance; it holds only the finish-all
	 * action.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
       
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
       
        return intentFilter;
    }    
    
	protected void registerBaseActivityReceiver() {		
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}
	protected void unRegisterBaseActivityReceiver() {		
		unregisterReceiver(baseActivityReceiver);
	}
	/**
	 * The broadcast also reaches the sending activity, because it registered in onCreate, so the
	 * caller finishes too.
	 */
	protected void closeAllActivities() {
		Intent onbackIntent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		sendBroadcast(onbackIntent);
	}
	
	
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
				finish();
			}
		}
	}	

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_thisActivity = this;
		_thisContext = this;

		_commonFunction = new CommonFunction(_thisContext);
		
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(_thisContext);
		progressDialog.setTitle(getResources().getString(R.string.app_name));	
		progressDialog.setCancelable(false);
		
		// One builder is reused by all showValidationAlert overloads, and its settings persist
		// between calls. The "Sorry" title and "Try Again" button set here are what the
		// one-argument overload shows, but only until another overload replaces them.
		validationAlertBuilder = new AlertDialog.Builder(_thisContext);
		validationAlertBuilder.setCancelable(false);
		validationAlertBuilder.setTitle("Sorry");
		validationAlertBuilder.setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	        	  dialog.dismiss();
	          }
	     });		
		
	       // Logs the SHA1 hash of each signing certificate
	       try {
               // If the package is not found or SHA1 is unavailable, the exception is printed and
               // startup continues.
               PackageInfo info = getPackageManager().getPackageInfo("za.co.cyvivik.kauai", PackageManager.GET_SIGNATURES);
               for (Signature signature : info.signatures) {
	                MessageDigest md = MessageDigest.getInstance("SHA1");
	                md.update(signature.toByteArray());
	                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	                }
	       } catch (PackageManager.NameNotFoundException e) {
	    	   e.printStackTrace();
	       } catch (NoSuchAlgorithmException e) {
	    	   e.printStackTrace();
	       }
		
	       // Refreshed again in onResume, so it reflects the latest stored id whenever the
	       // activity returns.
	       regId = _commonFunction.getGCMRegistrationId() ;
	       
			registerBaseActivityReceiver();
	}
	
	String regId;
	
	@Override
	protected void onResume() {		
		super.onResume();		
		regId = _commonFunction.getGCMRegistrationId();
	}
	
	/**
	 * Plays the reverse slide after going back. A subclass that overrides this without calling
	 * super skips both the back action and the animation.
	 */
	public void onBackPressed() {
		super.onBackPressed();	
		overridePendingTransition(R.anim.activityback_lefttoright, R.anim.activityback_righttoleft);		
	}

	/**
	 * Changes only the message; the title and button are whatever the shared builder last held.
	 */
	public void showValidationAlert(String validationMessage) {
		validationAlertBuilder.setMessage(validationMessage);		
		validationAlert = validationAlertBuilder.create();
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);
		validationAlert.show();		
	}
	
	public void showValidationAlert(String title, String validationMessage) {
		validationAlertBuilder.setTitle(title);
		validationAlertBuilder.setMessage(validationMessage);		
		validationAlert = validationAlertBuilder.create();
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);
		validationAlert.show();		
	}
	
	/**
	 * The new button text stays on the shared builder, so later one- or two-argument alerts show
	 * it too.
	 */
	public void showValidationAlert(String title, String validationMessage, String negetiveButtonText) {
		validationAlertBuilder.setTitle(title);
		validationAlertBuilder.setMessage(validationMessage);		
		validationAlertBuilder.setNegativeButton(negetiveButtonText, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	        	  dialog.dismiss();
	          }
	     });
		validationAlert = validationAlertBuilder.create();
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);
		validationAlert.show();		
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();		
		// Pairs with the registration in onCreate; skipping it would leave the receiver registered
		// after the activity is gone.
		unRegisterBaseActivityReceiver();
	}


}
