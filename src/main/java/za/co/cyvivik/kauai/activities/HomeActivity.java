/*
 * Runs the main signed-in screen: a left sliding menu whose buttons mostly swap a fragment into
 * the content_area container and change the body background. onCreate reads the stored profile,
 * sets up the menu, shows the smoothie card, requests the "me" service and, when launched with
 * alert extras, shows a notification dialog. The "me" response is written to preferences and the
 * local profile store, and may schedule a profile-completion prompt. Between onResume and onPause
 * the activity holds popup listeners and a notification receiver. The detached flag, set in onStop
 * and onPause, stops delayed dialogs from showing on a backgrounded screen.
 */
package za.co.cyvivik.kauai.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.mapplugin.fragment.StoreFragment;
import com.raltarel.mapplugin.util.AppConfigManager;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import za.co.cyvivik.kauai.KauaiApp;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.CommonFunction;
import za.co.cyvivik.kauai.dataobjects.Profile;
import za.co.cyvivik.kauai.fragments.CoffeeCardFragment;
import za.co.cyvivik.kauai.fragments.FeedbackFragment;
import za.co.cyvivik.kauai.fragments.ProfileFragment;
import za.co.cyvivik.kauai.fragments.ProteinSmoothieCardFragment;
import za.co.cyvivik.kauai.fragments.RewardsCardFragment;
import za.co.cyvivik.kauai.fragments.SmoothieCardFragment;
import za.co.cyvivik.kauai.fragments.TermsFragment;
import za.co.cyvivik.kauai.models.ProfileModel;
import za.co.cyvivik.kauai.util.FireBaseManager;

public class HomeActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Both hold this activity so the anonymous listeners below can reach it where "this" would
	 * mean the listener itself.
	 */
	Activity _thisActivity;
	Context _thisContext;
	CommonFunction _commonFunction;
	ProfileModel _profileModel;
	/**
	 * Read once in onCreate using the account number CommonFunction holds at that moment; getMe
	 * later writes a fresh profile to the store but does not refresh this field.
	 */
	Profile _currentProfile=null;
	private FireBaseManager fireBaseManager;
	private KauaiApp app;
	ProgressBar loading;
	
	/**
	 * Checked when the runnable posted by getMe runs, not when the response arrives; nothing in
	 * this class sets it to false.
	 */
	boolean show_profile_completion_alert = true;
	
	/**
	 * True after onStop or onPause and false again after onCreate or onResume; the 500 ms runnable
	 * in showNotificationAlert checks it before showing its dialog.
	 */
	boolean detached = false;

	// Controls for the Main Body.
	private ImageView btn_toogle;
	private RelativeLayout body_layout;

	private SlidingMenu sm; // SlidingMenu to be accessed as a Global variable.

	// Menu Buttons.
	private LinearLayout btn_menu_profile;
	private LinearLayout btn_menu_rewards;
	private LinearLayout btn_menu_stores;
	private LinearLayout btn_menu_smoothie;
	private LinearLayout btn_menu_protein_smoothie;
	
	private LinearLayout btn_menu_coffee;
	private LinearLayout btn_menu_feedback;
	private LinearLayout btn_menu_share;
	private LinearLayout btn_menu_terms;
	
	
	/**
	 * Read once in onCreate; registerDevice sends this value as device_id.
	 */
	String gcmRegistrationId;
	
	/**
	 * Public, and reset to zero on every click that onClick handles.
	 */
	public int background_loop_count=0;

	/**
	 * onActivityResult passes every result to this instance before the superclass sees it.
	 */
	public SimpleFacebook simpleFB;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppConfigManager appConfigManager = new AppConfigManager(this,"kauai");
        
        app = (KauaiApp)getApplication();
        
        _thisContext=this;
		_thisActivity=this;
		
		detached = false;
		
		// setMenuElements looks up the menu buttons by id, so it runs only after both this layout
		// and activity_home are set.
		setBehindContentView(R.layout.leftmenu); // Assign a Menu Layout.
		
		simpleFB= SimpleFacebook.getInstance(this);
		_commonFunction = new CommonFunction(this);
		_profileModel=new ProfileModel(this);
		fireBaseManager = FireBaseManager.newInstance(HomeActivity.this);
		
		_currentProfile=_profileModel.getProfileByAccountNumber(_commonFunction.getUserAccountNo()); 

		gcmRegistrationId = _commonFunction.getGCMRegistrationId();
		
		
		
		
		// Sliding menu setup.
		sm = getSlidingMenu();
		sm.setFadeEnabled(true);
		sm.setFadeDegree(.35f);
		// With no touch mode above, swipes on the content never open the menu; only btn_toogle,
		// onClick and openSideMenuIfClosed move it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setMode(SlidingMenu.LEFT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		btn_toogle = (ImageView) findViewById(R.id.btn_toogle);
		body_layout = (RelativeLayout) findViewById(R.id.body_layout);
		btn_toogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sm.toggle();

			}
		});
	    
		// Each time the menu finishes opening, a "Side Menu" screen hit is sent and any open soft
		// keyboard is closed.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
            	app.sendScreenHit("Side Menu");
            	_commonFunction.hideSoftKeyboard(_thisActivity);
            }
        });

		setMenuElements();
		loading = (ProgressBar) findViewById(R.id.loading);
		// body_layout was found above, which loadSmoothieCard needs because it sets that layout's
		// background.
		loadSmoothieCard();
		
		
		Log.v("getUserAccountNo",_commonFunction.getUserAccountNo());
		
		// Asynchronous; the result is handled later by _getMeAsyncListner, so the screen is
		// already showing the smoothie card when the profile arrives.
		getMe();
		
		// Only a launch carrying show_alert reads the alert extras; the dialog still waits its 500
		// ms and needs detached to be false.
		if(getIntent().hasExtra("show_alert")){
        	String type=getIntent().getExtras().getString("alert_type");
	    	String title=getIntent().getExtras().getString("alert_title");
	    	String message=getIntent().getExtras().getString("alert_details");
	    	boolean is_reward=getIntent().getExtras().getBoolean("is_reward");
	    	showNotificationAlert(title, message, type, is_reward);
		}
    }
    
    @Override
    protected void onStop() {
        super.onStop();
		// Marks the screen as hidden so any notification dialog still waiting in its delayed
		// runnable is not shown.
		detached = true;
    }
    
	
	/**
	 * Set Left Menu Elements
	 */	
	private void setMenuElements() {
		btn_menu_profile = (LinearLayout) findViewById(R.id.btn_menu_profile);
		btn_menu_rewards = (LinearLayout) findViewById(R.id.btn_menu_rewards);
		btn_menu_smoothie = (LinearLayout) findViewById(R.id.btn_menu_smoothie);
		btn_menu_coffee = (LinearLayout) findViewById(R.id.btn_menu_coffee);
		btn_menu_share = (LinearLayout) findViewById(R.id.btn_menu_share);
		btn_menu_feedback = (LinearLayout) findViewById(R.id.btn_menu_feedback);
		btn_menu_stores = (LinearLayout) findViewById(R.id.btn_menu_stores);
		btn_menu_terms = (LinearLayout) findViewById(R.id.btn_menu_terms);
		btn_menu_protein_smoothie = (LinearLayout) findViewById(R.id.btn_menu_protein_smoothie);
		
		setMenuClickListner();
	}

	/**
	 * Every menu button and the loadprofile_2 view share one listener, onClick, which chooses the
	 * action by view id.
	 */
	private void setMenuClickListner() {
		btn_menu_profile.setOnClickListener(this);
		btn_menu_rewards.setOnClickListener(this);
		btn_menu_smoothie.setOnClickListener(this);
		btn_menu_coffee.setOnClickListener(this);
		btn_menu_share.setOnClickListener(this);
		btn_menu_feedback.setOnClickListener(this);
		btn_menu_stores.setOnClickListener(this);
		btn_menu_terms.setOnClickListener(this);
		btn_menu_protein_smoothie.setOnClickListener(this);
		
		findViewById(R.id.loadprofile_2).setOnClickListener(this);
	}
	
	
	// Load Smoothie Card Fragment
	public void loadSmoothieCard() {
		// Each loader replaces whatever fragment is in content_area and never calls
		// addToBackStack, so Back does not return to the previous card.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		SmoothieCardFragment _smoothieCard = new SmoothieCardFragment();
		ft.replace(R.id.content_area, _smoothieCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.smoothie_background);
	}

	//Protein Card
	private void loadProteinCard() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ProteinSmoothieCardFragment _proteinCard = new ProteinSmoothieCardFragment();
		ft.replace(R.id.content_area, _proteinCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.protein_smoothie_bg);
	}
	
	private void loadCoffeeCard() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CoffeeCardFragment _coffeeCard = new CoffeeCardFragment();
		ft.replace(R.id.content_area, _coffeeCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.coffee_card_bg);
	}


	/**
	 * Unlike the other loaders it leaves the body background as it is, so the profile shows over
	 * whichever background the previous card set.
	 */
	public void loadProfile() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ProfileFragment _profileFragment = new ProfileFragment();
		ft.replace(R.id.content_area, _profileFragment);
		ft.commit();
	}

	public void loadRewards() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RewardsCardFragment _rewardsCard = new RewardsCardFragment();
		ft.replace(R.id.content_area, _rewardsCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.smoothie_background);
	}

	private void loadTerms() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		TermsFragment _termsCard = new TermsFragment();
		ft.replace(R.id.content_area, _termsCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.smoothie_background);
	}
	
	private void loadStores() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		StoreFragment _storeCard = new StoreFragment();
		ft.replace(R.id.content_area, _storeCard);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.smoothie_background);
	}
	
	
	
	private void loadFeedback() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FeedbackFragment _feedback = new FeedbackFragment();
		ft.replace(R.id.content_area, _feedback);
		ft.commit();
		body_layout.setBackgroundResource(R.drawable.feedback_bg);
	}

	private void loadShare() {
		// Opens the system chooser with the share subject and message from resources; any
		// exception is only printed, so a failed share does not leave the screen.
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.txt_share_title));
			intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.txt_share_message));
			startActivity(Intent.createChooser(intent,"How do you want to share?"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed and background_loop_count reset before any branch runs, for every
		// clicked view.
		_commonFunction.hideSoftKeyboard(_thisActivity);
		background_loop_count =0;
		switch (v.getId()) {

		case R.id.btn_menu_profile:
			loadProfile();
			sm.toggle();
			break;
			
		case R.id.btn_menu_rewards:
			loadRewards();
			sm.toggle();
			break;
		case R.id.btn_menu_protein_smoothie:
			loadProteinCard();
			sm.toggle();
			break;
		case R.id.btn_menu_smoothie:
			loadSmoothieCard();
			sm.toggle();
			break;
		case R.id.btn_menu_coffee:
			loadCoffeeCard();
			sm.toggle();
			break;
		case R.id.btn_menu_share:
			// The menu is toggled before the chooser starts, unlike the other cases, since share
			// opens another activity rather than a card.
			sm.toggle();
			loadShare();
			break;
		case R.id.btn_menu_feedback:
			loadFeedback();
			sm.toggle();
			break;
		case R.id.btn_menu_stores:
			loadStores();
			sm.toggle();
			break;
		case R.id.btn_menu_terms:
			loadTerms();
			sm.toggle();
			break;
		
		// Toggles the menu now and again 1 ms later on the main thread; if the menu starts closed
		// it opens and closes again around the profile load, and if it starts open it closes and
		// reopens.
		case R.id.loadprofile_2:
			loadProfile();
			sm.toggle();
		   	new Handler().postDelayed(new Runnable(){
		   	@Override
		   	public void run(){
		   		sm.toggle();
		   	}}, 1);
		   	break;
		default:
			break;
		}

	}
 
    
	/**
	 * On Resume Method
	 */	
	@Override
	protected void onResume() {
		super.onResume();
		// Popup listeners are registered here and removed in onPause, so they exist only while the
		// screen is in the foreground.
		fireBaseManager.registerPopUpListeners(HomeActivity.this);
		detached = false;
		
		// The flag is set only when register/android answers status "ok", so a failed or null
		// reply means registration is tried again on the next resume.
		boolean is_device_registered = _commonFunction.getPrefInstance().getBooleanSession("is_device_registered");
		if(!is_device_registered){
			registerDevice();
		}
		
		// Paired with unregisterReceiver in onPause; broadcasts sent while the screen is paused
		// are not received here.
		registerReceiver(receiver, new IntentFilter(
				"za.co.cyvivik.kauai.receiver.GCMNotificationIntentService"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		fireBaseManager.unregisterPopUpListeners();
		unregisterReceiver(receiver);
		detached = true;
	}
	
	/**
	 * Its fields are overwritten by each broadcast and passed straight to showNotificationAlert,
	 * so they only ever hold the last alert's values.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        String type="";
    	String title="";
    	String message="";
    	boolean is_reward=false;
    	
        @Override
        public void onReceive(Context context, Intent intent) {
        	type=intent.getExtras().getString("alert_type");
        	title=intent.getExtras().getString("alert_title");
        	message=intent.getExtras().getString("alert_details");
        	is_reward=intent.getExtras().getBoolean("is_reward");
        	showNotificationAlert(title, message, type, is_reward);
        }
    };
	
    /**
     * Sends the user's auth token and the registration id read in onCreate; the reply goes to
     * _registerDeviceAsyncListner.
     */
    public void registerDevice(){
    	ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		_params.add(new BasicNameValuePair("device_id", gcmRegistrationId));
		_commonFunction.callWebservice("register/android",_registerDeviceAsyncListner, _params);
    }
    
	AsyncTaskListener _registerDeviceAsyncListner = new AsyncTaskListener() {
		
		@Override
		public void onTaskPreExecute() {
			
			
		}
		
		@Override
		public void onTaskCompleted(String result) {
			
			if (result == null) {
				Log.v("registerDevice::result", "<null> !?!");
			} else {
				Log.v("registerDevice::result", result);
				try {
					JSONObject _resultJO=new JSONObject(result);
					String status=_resultJO.getString("status");
					if(status.equalsIgnoreCase("ok")){
						_commonFunction.getPrefInstance().setSession("is_device_registered", true);
					}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
		}
	};
	
	
    /**
     * The app version is optional: if the package lookup fails, the request is sent with only the
     * auth token.
     */
    public void getMe(){
    	ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		try {
			String app_ver=getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			_params.add(new BasicNameValuePair("app_version",app_ver));
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("NameNotFoundException",e.getMessage());
		}
		_commonFunction.callWebservice("me",_getMeAsyncListner, _params);
    }
    
    
    AsyncTaskListener _getMeAsyncListner=new AsyncTaskListener() {
		
		@Override
		public void onTaskPreExecute() {
			Log.e("/v1/me", "requesting");
		}
		
		@Override
		public void onTaskCompleted(String result) {
			try{
				if(result!=null){
					Log.v("getMe::result",result);
					
					JSONObject response=new JSONObject(result);
					JSONArray rewards_available=response.getJSONArray("rewards_available");
					// Only a one-element array equal to "completeProfile" in any case triggers the
					// prompt; ["completeProfile","voucher"] does not. It is posted before the
					// account fields are read, so it still runs if later parsing fails.
					if(rewards_available.length()==1 && rewards_available.getString(0).equalsIgnoreCase("completeProfile")){
						new Handler().postDelayed(new Runnable() {
		                    public void run() {
		                    	// The flag is read when the delayed runnable runs, not when the
		                    	// response arrives. A finishing activity shows no dialog.
		                    	if(show_profile_completion_alert && !isFinishing())
		                    		showProfileIncompleteAlert();
		                    	}
		                }, 50);
						
					}
					
					// getString throws when account_number is missing; the outer catch then skips
					// everything below, so neither preferences nor the profile store change.
					String account_number=response.getString("account_number");
					_commonFunction.getPrefInstance().setSession("accountNumber", account_number);
					
					Profile _exsistingPrifile=_profileModel.getProfileByAccountNumber(account_number);
					
					// A missing profile object also aborts here, after account_number has already
					// been saved to preferences.
					JSONObject _profileJO=response.getJSONObject("profile");
					Profile _profileToAdd=new Profile();
					_profileToAdd.setAccount_number(account_number);
					// Each optional text field is copied when present and set to an empty string
					// when absent, so the stored profile never keeps a value from an earlier
					// response.
					if(_profileJO.has("birthday"))
						_profileToAdd.setBirthday(_profileJO.getString("birthday"));
					else
						_profileToAdd.setBirthday("");
					
					if(_profileJO.has("city"))
						_profileToAdd.setCity(_profileJO.getString("city"));
					else
						_profileToAdd.setCity("");
					
					if(_profileJO.has("email"))
						_profileToAdd.setEmail(_profileJO.getString("email"));
					else
						_profileToAdd.setEmail("");
					
					// The connection state is mirrored into preferences, and fb_access_token is
					// set to the user's auth token when the key is present and to an empty string
					// when it is absent.
					if(_profileJO.has("facebook_connected")){
						_profileToAdd.setFacebook_connected(_profileJO.getBoolean("facebook_connected"));
						_commonFunction.getPrefInstance().setSession("is_facebook_login", _profileJO.getBoolean("facebook_connected"));
						_commonFunction.getPrefInstance().setSession("fb_access_token", _commonFunction.getUserAuthToken());
					}
					else{
						_profileToAdd.setFacebook_connected(false);
						_commonFunction.getPrefInstance().setSession("is_facebook_login", false);
						_commonFunction.getPrefInstance().setSession("fb_access_token", "");
					}
					
					if(_profileJO.has("first_name"))
						_profileToAdd.setFirst_name(_profileJO.getString("first_name"));
					else
						_profileToAdd.setFirst_name("");
					
					if(_profileJO.has("last_name"))
						_profileToAdd.setLast_name(_profileJO.getString("last_name"));
					else
						_profileToAdd.setLast_name("");
					
					if(_profileJO.has("gender")){
						// Only a trimmed value longer than three characters is stored, with its
						// first letter upper case and the rest lower case: "male" becomes "Male".
						// A present value such as "m" leaves gender unset, unlike a missing key
						// which sets "".
						if(_profileJO.getString("gender").trim().length()>3){
							_profileToAdd.setGender(_profileJO.getString("gender").substring(0,1).toUpperCase()+_profileJO.getString("gender").substring(1).toLowerCase());
						}
					}
					else
						_profileToAdd.setGender("");
					
					if(_profileJO.has("mobile"))
						_profileToAdd.setMobile(_profileJO.getString("mobile"));
					else
						_profileToAdd.setMobile("");
					
					if(_profileJO.has("province"))
						_profileToAdd.setProvince(_profileJO.getString("province"));
					else
						_profileToAdd.setProvince("");
					
					
					// A profile with this account number is updated in place by its local id;
					// otherwise a new row is added.
					if(_exsistingPrifile==null)
						_profileModel.addProfile(_profileToAdd);
					else
						_profileModel.updateProfile(_profileToAdd, _exsistingPrifile.get_id());
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	    
    /**
     * The dialog cannot be dismissed by Back or an outside touch; OK reuses the loadprofile_2
     * click path, so it behaves exactly like tapping that view.
     */
    public void showProfileIncompleteAlert(){
    	AlertDialog.Builder _alertBuilder=new AlertDialog.Builder(this);
	    _alertBuilder.setTitle("Welcome to Kauai");
	    _alertBuilder.setMessage("Please complete your profile to unlock your free smoothie voucher.");
	    _alertBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,
	                int which) {
	                dialog.dismiss();
	                _commonFunction.hideSoftKeyboard(_thisActivity);
	            }
	        }); 
		_alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,
	                int which) {
	                dialog.dismiss();
	                ((Button)findViewById(R.id.loadprofile_2)).performClick();
	            }
	        });
		_alertBuilder.setCancelable(false);
		_alertBuilder.show();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	// Handle the 'Back' Hardware Button.
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	/**
	 * Both toggle the progress bar found in onCreate, so they must not be called before onCreate
	 * has run.
	 */
	public void showLoader() {
		loading.setVisibility(View.VISIBLE);
	}

	public void hideLoader() {
		loading.setVisibility(View.GONE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // SimpleFacebook receives the result first so it can finish any login flow before the
            // superclass passes the result on.
            simpleFB.onActivityResult(this, requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * The full-screen dialog cannot be cancelled; it closes only when the page closes its window,
	 * and the in-app links below change the card behind the dialog without dismissing it.
	 */
	public void showPopupWebView(String html) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
	    dialog.setContentView(R.layout.popup_webview);
	    WebView webview = (WebView) dialog.findViewById(R.id.webview);
	    
	    // Javascript enabled on webview  
	    WebSettings settings = webview.getSettings(); 
	    settings.setJavaScriptEnabled(true); 
	    // App cache, web cache and history are all cleared so each popup starts without content
	    // from an earlier one.
	    settings.setAppCacheEnabled(false);
	    settings.setJavaScriptCanOpenWindowsAutomatically(true);
	    
	    webview.clearCache(true);
		webview.clearHistory();
		// Together with the transparent window background, only the HTML content is visible.
		webview.setBackgroundColor(Color.TRANSPARENT);
		
		
		webview.setWebChromeClient(new WebChromeClient() {
	    	@Override
	    	public void onCloseWindow(WebView window) {
	            super.onCloseWindow(window);
	            dialog.dismiss();
	        }
	    });
		
		// Consuming the long click stops text selection and context menus inside the popup.
		webview.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				return true;
			}});
		
		// App scheme links navigate inside the app; other links open externally
		webview.setWebViewClient(new WebViewClient() {
			
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null path means the URL is not an app-scheme link and is opened by an external
				// ACTION_VIEW activity; an unknown app path returns false, so the WebView loads it
				// itself.
				String path = _commonFunction.parsePathFromScheme(url);
				
				if (path == null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				} else if ("profile".equals(path)) {
						loadProfile();
				} else if ("rewards".equals(path)) {
						loadRewards();
				} else if ("protein".equals(path)) {
						loadProteinCard();
				} else if ("smoothie".equals(path)) {
						loadSmoothieCard();
				} else if ("coffee".equals(path)) {
						loadCoffeeCard();
				} else if ("stores".equals(path)) {
						loadStores();
				} else if ("share".equals(path)) {
						loadShare();
				} else if ("feedback".equals(path)) {
						loadFeedback();
				} else if ("terms".equals(path)) {
					loadTerms();
				} else if ("sidemenu".equals(path)) {
					openSideMenuIfClosed();
				} else {
						return false;
				}
				return true;
			}
		});
		
		// Loading about:blank first replaces the previous page before the new HTML is loaded.
		webview.loadUrl("about:blank"); // Remove old history from previous webview
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webview.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
		
	    dialog.show();
	}
	
	/**
	 * The dialog is built at once but shown 500 ms later, and only if the screen is not detached
	 * by then; it is returned so callers can keep or dismiss it.
	 */
	public Dialog showNotificationAlert(String title, String message, String type, final boolean is_reward){
		
		final Dialog dialog = new Dialog(_thisContext,R.style.NotificationDialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.notification_alert);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ImageView closeBtn=(ImageView)dialog.findViewById(R.id.closeBtn);
		ImageView cl_btn=(ImageView)dialog.findViewById(R.id.cl_btn);
		TextView txt_title=((TextView)dialog.findViewById(R.id.txt_title));
		TextView txt_message=((TextView)dialog.findViewById(R.id.txt_message));
		
		txt_title.setText(title);
		txt_message.setText(message);
		
		// Both close views dismiss the dialog, and for a reward alert they also show the rewards
		// card.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(is_reward)
					loadRewards();
			}
		});
		
		cl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(is_reward)
					loadRewards();
			}
		});
		
		new Handler().postDelayed(new Runnable(){ public void run() {
		        if(!detached)
					dialog.show();
			}
		}, 500);
      
		return dialog;
    }
		
	/**
	 * Returns to SplashActivity with CLEAR_TOP and finishes this activity, so Back does not come
	 * back to this screen.
	 */
	public void logout(){
		backToLoginScreen();
	}
	
	public CommonFunction getCommonFunction(){
		return _commonFunction;
	}
	
	private void backToLoginScreen() {
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The check keeps an already open menu from being shown again; showMenu(true) animates the
	 * opening.
	 */
	public void openSideMenuIfClosed(){
		if(!sm.isMenuShowing()){
			sm.showMenu(true);
		}
			
	}
	
	/**
	 * The caller supplies the listener, so this method only builds the auth_token request and
	 * never handles the reply.
	 */
	public void getFireBaseToken(AsyncTaskListener asyncTaskListener){
    	ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		_commonFunction.callWebservice("me/firebaseToken",asyncTaskListener, _params);
    }
	
	/**
	 * Builds a dialog with a single button that only dismisses it and applies the DialogAnimation
	 * style to its window before showing it.
	 */
	private void showValidationAlert(String title, String validationMessage, String negetiveButtonText) {
		AlertDialog.Builder validationAlertBuilder=new AlertDialog.Builder(this);
		validationAlertBuilder.setTitle(title);
		validationAlertBuilder.setMessage(validationMessage);
		validationAlertBuilder.setNegativeButton(negetiveButtonText, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
		AlertDialog validationAlert = validationAlertBuilder.create();
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);
		validationAlert.show();
  } 
}
