/*
 * Login screen with two routes: a mobile number followed by PIN verification, or Facebook. Both
 * routes need the terms accepted once. The "agree_tc" preference decides whether the terms dialog
 * appears, and "is_facebook_login" records which route was chosen, so the dialog's accept button
 * can continue it. Facebook login takes the access token, posts it to "login/facebook", and on
 * success stores the auth token, account number and Firebase token. It then broadcasts finish-all
 * and starts HomeActivity in a cleared task. SimpleFacebook is set up in onResume, which runs
 * before any button click can start a login.
 */
package za.co.cyvivik.kauai.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import za.co.cyvivik.kauai.KauaiApp;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.Pref;
import za.co.cyvivik.kauai.classes.WebsLoader;

public class LoginActivity extends KauaiBaseActivity {

	private KauaiApp app;

	private ImageView btn_register_sms;
	private EditText input_mobile_number;
	private ProgressBar loader;
	
	private RelativeLayout relLayout;
	private ScrollView mainScroll;

	private ImageView btn_login_with_facebook;

	private SimpleFacebook simpleFB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (KauaiApp) getApplication();
		app.sendScreenHit("Login");

		setContentView(R.layout.activity_login);

		loader = (ProgressBar) findViewById(R.id.loader);
		input_mobile_number = (EditText) findViewById(R.id.input_mobile_number);

		btn_register_sms = (ImageView) findViewById(R.id.btn_register_sms);
		btn_register_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// The flag is set false first, so an accept in the terms dialog continues with the
				// PIN route.
				_commonFunction.getPrefInstance().setSession("is_facebook_login", false);		
				clickLoginWithMsisdn();
			}			
		});		
		input_mobile_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts only to the keyboard's Go action; returning false lets the default editor
				// handling run as well.
				if(actionId == EditorInfo.IME_ACTION_GO){
		            Log.i("Keyboard go button", " pressed");
		            _commonFunction.getPrefInstance().setSession("is_facebook_login", false);			
					clickLoginWithMsisdn();
		          }
				return false;
			}
		});
		mainScroll = (ScrollView) findViewById(R.id.mainscroll);
		relLayout = (RelativeLayout) findViewById(R.id.relLayout);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The layout height is the display height in pixels minus a density-based margin. For
		// example, on an xhdpi display 1280 pixels high, the layout gets 1222.
		int height = display.getHeight();

		DisplayMetrics dmat = new DisplayMetrics();
		display.getMetrics(dmat);
		
		if (dmat.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			relLayout.getLayoutParams().height = height - 75;
		} 
		else if (dmat.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			relLayout.getLayoutParams().height = height - 58;
		} 
		else {
			relLayout.getLayoutParams().height = height - 50;
		}

		// Tapping the background hides the soft keyboard opened by the number field.
		relLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (input_mobile_number != null) {
					hideKeyboard(input_mobile_number);
				}
			}
		});
		
		setUpFBLogin();
	}

	public void clickLoginWithMsisdn() {
		String msisdn = input_mobile_number.getText().toString().trim();
		// An input that sanitizes to an empty string is rejected with the validation alert. A
		// blank field is one such case.
		String sanitizedMsisdn = _commonFunction.sanitizeMsisdn(msisdn);
		if (sanitizedMsisdn.length() <= 0) {
			showValidationAlert(getResources().getString(
					R.string.msisdn_validation_message));
		} else {			
			// The number is saved before either branch, so it is stored whether the terms dialog
			// or the PIN screen comes next.
			_commonFunction.getPrefInstance().setSession("msisdn", sanitizedMsisdn);
			if(!_commonFunction.getPrefInstance().getBooleanSession("agree_tc")) {				
				showTCDialog();				
			} else {				
				_commonFunction.showIntent(VerifyPinActivity.class);	
				finish();
			}			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The number field is emptied every time the screen returns to the foreground.
		input_mobile_number.setText("");
		
		// simpleFB is assigned only here; doFBLogin and onActivityResult use it, so they depend on
		// onResume having run first.
		this.simpleFB = SimpleFacebook.getInstance(this._thisActivity);

		Permissions[] permissions = new Permissions[] { 
				Permissions.BASIC_INFO,
				Permissions.BASIC_INFO, 
				Permissions.USER_BIRTHDAY,
				Permissions.EMAIL, };
		
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(getString(R.string.fb_appid))
				.setPermissions(permissions).build();

		SimpleFacebook.setConfiguration(configuration);		
		
	}

	public void setUpFBLogin() {
		btn_login_with_facebook = (ImageView) findViewById(R.id.btn_login_with_facebook);
		btn_login_with_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});
	}
	
	/**
	 * The flag is set true first, so an accept in the terms dialog continues with Facebook.
	 */
	public void loginFacebook() {
		_commonFunction.getPrefInstance().setSession("is_facebook_login", true);		
		if(!_commonFunction.getPrefInstance().getBooleanSession("agree_tc")) {			
			showTCDialog();
		} else {
			doFBLogin();
		}
	}
	
	public void showTCDialog() {		
		app.sendScreenHit("Signup Terms and Conditions");
		// The dialog is not cancelable, so only its agree and cancel buttons close it.
		final Dialog dialog = new Dialog(_thisContext, R.style.NotificationDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_terms_and_conditions);
		dialog.setCancelable(false);		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		
		final ProgressBar htmlLoader = (ProgressBar) dialog.findViewById(R.id.html_loader);		
		final WebView terms_webview = (WebView) dialog.findViewById(R.id.terms_webview);				
		final ImageView btn_tc_agree = (ImageView) dialog.findViewById(R.id.btn_tc_agree);
		final ImageView btn_tc_cancel = (ImageView) dialog.findViewById(R.id.btn_tc_cancel);		
		 
		terms_webview.setBackgroundColor(Color.TRANSPARENT);
		
		final View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				input_mobile_number.setText("");
				// Clearing the flag makes the next login attempt show the terms again.
				_commonFunction.getPrefInstance().setSession("agree_tc", false);
				dialog.dismiss();
			}			
		};
		
		final View.OnClickListener acceptListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {					
				_commonFunction.getPrefInstance().setSession("agree_tc", true);		
				
				input_mobile_number.setText("");
				
				// Continues the route whose button opened the dialog, as recorded in
				// "is_facebook_login".
				if(_commonFunction.getPrefInstance().getBooleanSession("is_facebook_login")) {
					doFBLogin();
				} else {
					_commonFunction.showIntent(VerifyPinActivity.class);
					finish();
				}
				
				dialog.dismiss();
			}
		};
		
		// The agree button only becomes active once the terms have loaded
		AsyncTaskListener htmlLoadListener = new AsyncTaskListener() {			
			@Override
			public void onTaskCompleted(String data) {				
				String html = data;				
				// A null result means the terms failed to load. A bundled error page is shown
				// instead, and the agree button gets no listener, leaving only cancel.
				if(data == null) {
					html = _commonFunction.assetAsString("html_load_error.html");
				} else {
					btn_tc_agree.setOnClickListener(acceptListener);
				}			
				terms_webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);	
				htmlLoader.setVisibility(View.GONE);
			}
		};			
		
		htmlLoader.setVisibility(View.VISIBLE);		
		btn_tc_cancel.setOnClickListener(cancelListener);
		// Fetches the terms from the REST base URL plus "terms" and passes the result to
		// htmlLoadListener.
		WebsLoader.loadUrlToWebview(_commonFunction.get_restBaseUrl() + "terms", htmlLoadListener);				
		dialog.show();
		
	}

	SimpleFacebook.OnLoginListener _fbLoginListner = new SimpleFacebook.OnLoginListener() {

		@Override
		public void onFail(String reason) {
			_commonFunction.showToastMessage("Failed because " + reason, _commonFunction.TOAST_LENGTH_SHORT);
		}

		@Override
		public void onException(Throwable throwable) {
			_commonFunction.showToastMessage("Failed because of Unknown Error", _commonFunction.TOAST_LENGTH_SHORT);
		}

		@Override
		public void onThinking() {
			progressDialog.setMessage("Negotiating with facebook...");
		}

		@Override
		public void onNotAcceptingPermissions() {
			_commonFunction.showToastMessage(
					"Failed because permissions not accepted.",
					_commonFunction.TOAST_LENGTH_SHORT);
		}

		@Override
		public void onLogin() {

			// A null or empty token is reported the same way as declined permissions, and no
			// request is sent.
			if (simpleFB.getAccessToken() == null
					|| simpleFB.getAccessToken().equalsIgnoreCase("")) {
				_commonFunction.showToastMessage(
						"Failed because permissions not accepted.",
						_commonFunction.TOAST_LENGTH_SHORT);
			} else {

				Log.v("FB Access Token", simpleFB.getAccessToken());

				// The token is saved to preferences and read back from there as the "access_token"
				// request parameter.
				_commonFunction.getPrefInstance().setSession("fb_access_token",
						simpleFB.getAccessToken());
				ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
				_params.add(new BasicNameValuePair("access_token",
						_commonFunction.getPrefInstance().getSession(
								"fb_access_token")));
				// The server's reply is handled by _connectFBAsyncListner.
				_commonFunction.callWebservice("login/facebook", _connectFBAsyncListner, _params);
			}
		}
	};

	AsyncTaskListener _connectFBAsyncListner = new AsyncTaskListener() {
		@Override
		public void onTaskPreExecute() {
			// The loader is shown while the request runs; the completion callback hides it before
			// anything else.
			loader.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskCompleted(String result) {
			loader.setVisibility(View.GONE);
			try {
				// A null result only hides the loader; no alert is shown for it.
				if (result != null) {
					Log.v("result", result);

					JSONObject response = new JSONObject(result);

					if (response.has("authToken")) {
						// When authToken is present, accountNumber and firebaseToken are read too.
						// A missing one throws into the catch below, which shows the error.
						Pref pref = _commonFunction.getPrefInstance();
						pref.setSession("authToken", response.getString("authToken"));
						pref.setSession("accountNumber", response.getString("accountNumber"));
						pref.setFireBaseAuthToken(response.getString("firebaseToken"));

						Log.v("FB Login ", "Successfull");
						// The broadcast finishes every registered activity, this one included. The
						// home screen then starts with NEW_TASK and CLEAR_TASK, so nothing remains
						// behind it in the back stack.
						closeAllActivities();	
						Intent homeIntentToStart = new Intent(_thisContext, HomeActivity.class);
						homeIntentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						_commonFunction.showIntent(homeIntentToStart);
					} else {						
						// A valid JSON reply without "authToken" counts as a failed login.
						showValidationAlert("Sorry", "Something went wrong, try again.", "OK");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failed call reaches here as a body that is not JSON, such as "".
				showValidationAlert("Sorry", "Something went wrong, try again.", "OK");
			}
		}
	};
	
	/**
	 * Relies on simpleFB set in onResume; the result arrives in _fbLoginListner.
	 */
	private void doFBLogin() {
		this.simpleFB.login(_fbLoginListner);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to SimpleFacebook, so it can finish the login started by
		// doFBLogin.
		this.simpleFB.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}	

}
