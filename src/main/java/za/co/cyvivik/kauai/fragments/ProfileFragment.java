/*
 * Shows and edits the signed-in user's profile, which is kept both as a local row read and written
 * through ProfileModel and on the server. onResume fills the fields from the local row. The save
 * button, or onStop once checkDirty finds an edited field, calls saveProfile: it writes the row in
 * the background and posts the same field texts, and _saveProfileAsync then reports the server
 * reply and re-reads the row. Connecting Facebook runs login, the connect call, a fetch of "me", a
 * merge into the local row, a field reload and a further save, in that order. The fields,
 * _userProfile, the year/month/day trio, posted_dob and is_saving_from_stop carry state between
 * these steps.
 */
package za.co.cyvivik.kauai.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import za.co.cyvivik.kauai.KauaiApp;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.adapters.DropDownAdapter;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.CommonFunction;
import za.co.cyvivik.kauai.classes.RequestMethod;
import za.co.cyvivik.kauai.classes.RestClient;
import za.co.cyvivik.kauai.dataobjects.DropDownItemObject;
import za.co.cyvivik.kauai.dataobjects.Profile;
import za.co.cyvivik.kauai.models.ProfileModel;

public class ProfileFragment extends KauaiBaseFragment{
	/**
	 * Built once in onCreateView. It does the local writes: the background profile update and the
	 * merge after connecting Facebook. Reads elsewhere build a fresh ProfileModel on
	 * _homeActivity.
	 */
	ProfileModel _profileModel;
	KauaiApp myApp;
	/**
	 * The local row for the current account number, as last read. getInitialText compares the
	 * fields against it, and SaveProfileToLocalAsync takes its id. It is re-read on resume, after
	 * each save and after each server reply.
	 */
	Profile _userProfile;
	RelativeLayout relLayout;
	// The picker's default of 1 January 1990 until a stored birthday is loaded.
	private int year = 1990;
	
	private int day = 1;
	/**
	 * Zero-based, like the month a DatePickerDialog takes and returns. The default of 0 is
	 * January, and setDOB adds one before formatting.
	 */
	private int month;
	
	/**
	 * Cleared when the picker opens and set again by its cancel listener. While it is true,
	 * datePickerListener ignores a picked date.
	 */
	boolean isCancelled = true;
	/**
	 * When true, SaveProfileToLocalAsync shows no progress dialog. onStop and the save after a
	 * Facebook merge set it. The save button and each server reply clear it.
	 */
	boolean is_saving_from_stop = false;
	
	/**
	 * Birthday in year-month-day form, as posted to the server and stored locally. Only setDOB
	 * writes it, so it stays empty, and is saved empty, until a birthday is loaded or picked.
	 */
	String posted_dob = "";
	
	DropDownAdapter _provinceAdapter;
	DropDownAdapter _genderAdapter;
	/**
	 * Lets the country field open the spinner on its first loss of focus only. After that, only a
	 * click opens it.
	 */
	boolean already_focused_country = false;
	
	/**
	 * Text of the birthday field when the picker opened, in day/month/year form. It is parsed back
	 * into year, month and day if the picker is cancelled.
	 */
	private String prevDOB = "";
	/**
	 * Shown by SaveProfileToLocalAsync and dismissed when the server replies or the fragment is
	 * destroyed.
	 */
	ProgressDialog progress = null;
	/**
	 * Set to true by checkDirty when any field differs from the stored value. onStop saves while
	 * it is true.
	 */
	boolean isDirty = false; 
		
	EditText profile_input_firstname;
	EditText profile_input_lastname;
	Spinner profile_input_country;
	/**
	 * The spinner's selection is copied into this field. This text, not the spinner, is what gets
	 * saved, loaded and compared.
	 */
	EditText profile_input_country_edittext;
	EditText profile_input_city;
	EditText profile_input_mobileno;
	EditText profile_input_email;
	EditText profile_input_dob;
	Spinner profile_input_gender;
	EditText profile_input_gender_edittext;
	
	ImageView profile_pic;
	/**
	 * Set on detach and cleared on resume. The delayed retry in loadPicContiniously skips loading
	 * while it is true.
	 */
	boolean detached;
	
	@Override
	String getScreenName() {
		return "Profile";
	}
	
	public SimpleFacebook simpleFB;
	
	ImageLoader _imageLoader=null;	
	DisplayImageOptions displayImageOptions = null;
	
	ImageView btn_connect_fb;
	ImageView btn_save_profile;
	ScrollView mainScroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		  Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 
		 View view = inflater.inflate(R.layout.layout_profile, null);
		 is_saving_from_stop=false;
		 
		 _imageLoader = ImageLoader.getInstance();
		 
		 // Memory and disc caching let a repeated request for the same picture URL be served
		 // without a new download. The small delay is applied before each load.
		 displayImageOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.delayBeforeLoading(10)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		 
		 mainScroll = (ScrollView) view.findViewById(R.id.mainscroll);
		 relLayout = (RelativeLayout) view.findViewById(R.id.relLayout);
		 // The background layout is stretched to the height the activity's content view has right
		 // now. A tap anywhere on that background then hides the keyboard.
		 View content  = getActivity().getWindow().findViewById(android.R.id.content);
		 relLayout.getLayoutParams().height = content.getHeight();
		 relLayout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 CommonFunction.hideSoftKeyboard(getActivity());
			 }
		 });
		 
		 Permissions[] permissions = new Permissions[] {
				    Permissions.BASIC_INFO,
				    Permissions.BASIC_INFO,
				    Permissions.USER_BIRTHDAY,
				    Permissions.EMAIL
			};
		 
		 
		 // The configuration is set globally before getInstance is called, so the instance uses
		 // this app id and these permissions.
		 SimpleFacebookConfiguration fbConfiguration = new SimpleFacebookConfiguration.Builder()
		 .setAppId(getString(R.string.fb_appid))
		 .setPermissions(permissions)
		 .build();

		 
		 SimpleFacebook.setConfiguration(fbConfiguration);
		 simpleFB = SimpleFacebook.getInstance(_homeActivity);
		 
		// Both lists come from string arrays. Each item's position becomes its numeric id, and its
		// text is both its name and its string id.
		this._provinceAdapter = new DropDownAdapter(_homeActivity, getAllProvice());
		this._genderAdapter = new DropDownAdapter(_homeActivity, getAllGender());
		myApp = (KauaiApp)getActivity().getApplication();
		_profileModel = new ProfileModel(getActivity());

		btn_connect_fb = (ImageView)view.findViewById(R.id.btn_connect_fb);
		profile_pic = (ImageView)view.findViewById(R.id.profile_pic);
		profile_input_firstname = (EditText)view.findViewById(R.id.profile_input_firstname);
		profile_input_lastname = (EditText)view.findViewById(R.id.profile_input_lastname);
		profile_input_country = (Spinner)view.findViewById(R.id.profile_input_country);
		profile_input_city = (EditText)view.findViewById(R.id.profile_input_city);
		profile_input_mobileno = (EditText)view.findViewById(R.id.profile_input_mobileno);
		profile_input_email = (EditText)view.findViewById(R.id.profile_input_email);
		profile_input_dob = (EditText)view.findViewById(R.id.profile_input_dob);
		profile_input_gender = (Spinner)view.findViewById(R.id.profile_input_gender);
		
		profile_input_country_edittext = (EditText)view.findViewById(R.id.profile_input_country_edittext);
		profile_input_gender_edittext = (EditText)view.findViewById(R.id.profile_input_gender_edittext);
		profile_input_country.setAdapter(_provinceAdapter);
		profile_input_gender.setAdapter(_genderAdapter);
		
		btn_save_profile = (ImageView) view.findViewById(R.id.btn_save_profile);
		
		// Only the first-name field hides the keyboard when it loses focus.
		profile_input_firstname.setOnFocusChangeListener(new EditTextFocusChange());
		
		btn_connect_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectToFB();
				
			}
		});
		
		// Clicking the read-out field opens the spinner's dropdown, so the spinner does the
		// choosing and the field shows the result.
		profile_input_country_edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("profile_input_country_edittext", "clicked");
				profile_input_country.performClick();
			}
		});
		
		profile_input_country_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	Log.e("profile_input_country_edittext", "focused");
				if(!already_focused_country){
					if(!hasFocus){
						profile_input_country.performClick();
						already_focused_country = true;
					}
				}
            }
        });
		// An item whose text is empty leaves the field unchanged. Any other item is copied in as
		// it reads.
		profile_input_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(!profile_input_country.getSelectedItem().toString().equalsIgnoreCase(""))
					profile_input_country_edittext.setText(profile_input_country.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		profile_input_gender_edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("profile_input_gender_edittext", "clicked");
				profile_input_gender.performClick();
			}
		});
		// Position 0 never changes the field. A later item sets "Male" or "Female" only if its
		// text matches one of them ignoring case. For example, "MALE" becomes "Male", while an
		// item with any other text leaves the field as it was.
		profile_input_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				if(arg2>0){
					if(profile_input_gender.getSelectedItem().toString().equalsIgnoreCase("male")){
						profile_input_gender_edittext.setText("Male");
					}else{
						if(profile_input_gender.getSelectedItem().toString().equalsIgnoreCase("female"))
							profile_input_gender_edittext.setText("Female");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// The session flag decides whether the connect button shows. It is set after a successful
		// connect and again by each merge of the server profile.
		if(_commonFunction.getPrefInstance().getBooleanSession("is_facebook_login")){
			btn_connect_fb.setVisibility(View.GONE);
		}else{
			btn_connect_fb.setVisibility(View.VISIBLE);
		}
		
		btn_save_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until the server reply re-enables it, or until a
				// failed number check below does.
				btn_save_profile.setEnabled(false);
				
				// A number is taken as invalid when sanitizing it leaves an empty string. An empty
				// field skips the check and is saved empty.
				String mobile_no = _commonFunction.sanitizeMsisdn(profile_input_mobileno.getText().toString().trim());
				
				if(profile_input_mobileno.getText().toString().trim().length()>0){
					if(mobile_no.length()<=0){
						showValidationAlert(getResources().getString(R.string.msisdn_validation_message));
						btn_save_profile.setEnabled(true);
					}else{
						is_saving_from_stop =false;
						saveProfile();
					}
				}else{
					is_saving_from_stop =false;
					saveProfile();
				}
	            
			}
		});
		
		profile_input_dob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("Open", "Datepicker");
				prevDOB = profile_input_dob.getText().toString().trim();
				
				// Cleared before the dialog shows, so a date set in this session is applied unless
				// the cancel listener runs first.
				isCancelled = false;
				
				// The picker opens on the current year, month and day. These come from the loaded
				// birthday, the last pick, or the default of 1 January 1990.
				DatePickerDialog datePicker = new DatePickerDialog(getActivity(), datePickerListener, year, month, day );
				datePicker.setCancelable(true);
				datePicker.setTitle("Select date of birthday");
				
				datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.e("Cancel", "cancel datepicker");
						isCancelled = true;
						
						// Restores the date fields from the text shown before opening. For
						// example, "05/03/1990" gives day 5, month 2 and year 1990, and setDOB
						// writes the same text back. An empty field splits into one part, so
						// nothing is restored.
						String[] dob_array = prevDOB.split("/");
						if (dob_array.length == 3) {
							day = Integer.parseInt(dob_array[0]);
							month = Integer.parseInt(dob_array[1]) - 1;
							year = Integer.parseInt(dob_array[2]);
							setDOB();
						}
						
					}
				});
				
				// Now show the dialog!
				datePicker.show();
			}
		});	
	 
	 return view;
}
	
	/**
	 * Each resume re-reads the local row into the fields. The picture is fetched only when the
	 * user is logged in through Facebook.
	 */
	@Override
	public void onResume() {
		super.onResume();

		detached =false;
		loadProfileInfo();

		if (_commonFunction.isFBLoggedIn()){
			loadProfilePicture();
		}
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		detached=true;
	}
	
	/**
	 * Counts picture load attempts. ProfileImageAsyn schedules no further retry once five attempts
	 * have been made.
	 */
	int profile_pic_load_count = 0;
	/**
	 * Builds the picture URL from the REST base URL and the auth token, then asks the image loader
	 * to show it. A failed load starts ProfileImageAsyn, which re-requests the URL to read the
	 * status code. That task may call loadPicContiniously, which calls this method again after a
	 * delay.
	 */
	public void loadProfilePicture(){
		
		String image_url = _commonFunction.get_restBaseUrl()+"me/pic?auth_token="+_commonFunction.getUserAuthToken();

		profile_pic_load_count++;
		_imageLoader.displayImage(image_url, profile_pic, displayImageOptions,
			new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

				Log.e("FailReason", failReason.getType().toString()+"");
				
				new ProfileImageAsyn().execute(image_url);
			
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}
	);
}
	/**
	 * Applies a picked date only while isCancelled is false, so the fields and posted_dob change
	 * only on a confirmed pick.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
			// when dialog box is closed, below method will be called.
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				
				
				Log.e("Cancel", "cancel datepicker "+isCancelled);
				
					if (!isCancelled) {

						year = selectedYear;
						month = selectedMonth;
						day = selectedDay;
						setDOB();
					}
			}
	};
	/**
	 * Zero-pads the day and the one-based month, then writes both forms. For example, year 1990,
	 * month 2 and day 5 give "05/03/1990" in the field and "1990-03-05" in posted_dob.
	 */
	public void setDOB(){
		String strMonth = ""+(month+1);
		if((month + 1)<10)
			strMonth = "0"+(month+1);
		String strDay = ""+(day);
		if(day<10)
			strDay = "0"+day;
		
		String strDate =  strDay+"/"+strMonth+"/"+year;
		profile_input_dob.setText(strDate);
		posted_dob = year+"-"+strMonth+"-"+strDay;
	}
	/**
	 * Handles the server's reply to the profile post that saveProfile starts.
	 */
	AsyncTaskListener _saveProfileAsync = new AsyncTaskListener() {
		
		@Override
		public void onTaskPreExecute() {
			
		}
		
		@Override
		public void onTaskCompleted(String result) {
			
			btn_save_profile.setEnabled(true);
			
			if(progress!=null)
				progress.dismiss();
				
				// A null result means the post produced no reply body, so only the fixed failure
				// dialog is shown.
				if (result == null) {
					new AlertDialog.Builder(_homeActivity)
							.setTitle(_homeActivity.getString(R.string.txt_save_profile_fail_title))
							.setMessage(R.string.txt_save_profile_fail_detail)
							.setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
				} else {
					try {
						Log.v("SaveProfile::result", result);
						JSONObject response = new JSONObject(result);
						
						// A reply without a "message" object throws here, and the catch below then
						// skips the success dialog. A message missing "title" or "detail" keeps
						// the default text for that part.
						JSONObject message = response.getJSONObject("message");
						String title = "Profile Saved";
						String detail = "Your profile saved successfully!";

						if(message!= null){
							if(message.has("title")){
								title = message.getString("title");
							}
							if(message.has("detail")){
								detail = message.getString("detail");
							}
						}

						// The whole operations array is searched as text. Any entry containing
						// "open_side_drawer" opens the side menu.
						if(response.has("operations") && 
								response.getJSONArray("operations").toString().contains("open_side_drawer")){
							_homeActivity.openSideMenuIfClosed();
						}

						new AlertDialog.Builder(_homeActivity)
									.setTitle(title)
									.setMessage(detail)
									.setCancelable(false)
									.setNegativeButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.show();


					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				// Re-reads the stored row whatever the reply was, so the next checkDirty compares
				// against the values just saved locally.
				try {
					_userProfile = new ProfileModel(_homeActivity)
										.getProfileByAccountNumber(_commonFunction.getUserAccountNo());
				} catch (Exception e) {
					e.printStackTrace();
				}
				is_saving_from_stop = false;
		}
	};
	/**
	 * Starts the background local write first, then posts the same field texts to the server. The
	 * post's listener, _saveProfileAsync, re-enables the button and reports the result. Callers
	 * set is_saving_from_stop before calling, because the background task reads it to decide
	 * whether to show the progress dialog.
	 */
	public void saveProfile(){
		
		new SaveProfileToLocalAsync().execute("");
		
		String sanitized_msisdn = _commonFunction.sanitizeMsisdn(profile_input_mobileno.getText().toString().trim());
		
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();

		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		_params.add(new BasicNameValuePair("first_name", profile_input_firstname.getText().toString().trim()));
		_params.add(new BasicNameValuePair("last_name", profile_input_lastname.getText().toString().trim()));
		_params.add(new BasicNameValuePair("province", profile_input_country_edittext.getText().toString().trim()));
		_params.add(new BasicNameValuePair("city", profile_input_city.getText().toString().trim()));
		_params.add(new BasicNameValuePair("mobile", sanitized_msisdn));
		_params.add(new BasicNameValuePair("email", profile_input_email.getText().toString().trim()));
		_params.add(new BasicNameValuePair("gender", profile_input_gender_edittext.getText().toString().trim()));
		_params.add(new BasicNameValuePair("birthday", posted_dob));

		Log.e("Posting-First name:", profile_input_firstname.getText().toString().trim());
		
		// The auth token is sent both in the query string and as a body parameter.
		_commonFunction.callPostWebservice("profile?auth_token="+_commonFunction.getUserAuthToken(), _saveProfileAsync, _params);
		
		// The background write may not have finished yet, so this read can return the old row.
		// SaveProfileToLocalAsync re-reads the row again once its write is done.
		try {
			_userProfile = new ProfileModel(_homeActivity)
										.getProfileByAccountNumber(_commonFunction.getUserAccountNo());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Retries the picture after three seconds. The retry is skipped if the fragment has been
	 * detached in the meantime.
	 */
	public void loadPicContiniously(){
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(!detached)
					loadProfilePicture();
			}
		}, 3000);
	}
	
	/**
	 * Turns each country option into a dropdown item. For example, the third entry gets id 2, with
	 * its text as both name and string id.
	 */
	public ArrayList<DropDownItemObject> getAllProvice(){
		ArrayList<DropDownItemObject> _allProvinces = new ArrayList<DropDownItemObject>();
		String[] all_provinces = getResources().getStringArray(R.array.options_country);
		DropDownItemObject _item;
		
		for (int i=0; i < all_provinces.length; i++) { 
			_item = new DropDownItemObject();
			_item.setId(i);
			_item.setName(all_provinces[i]);
			_item.setStrId(all_provinces[i]);
		    _allProvinces.add(_item);
		}
		return _allProvinces;
	}
	public ArrayList<DropDownItemObject> getAllGender(){
		ArrayList<DropDownItemObject> _allGenders = new ArrayList<DropDownItemObject>();
		String[] all_genders = getResources().getStringArray(R.array.options_gender);
		DropDownItemObject _item;
		
		for (int i=0; i < all_genders.length; i++) { 
			_item = new DropDownItemObject();
			_item.setId(i);
			_item.setName(all_genders[i]);
			_item.setStrId(all_genders[i]);
		    _allGenders.add(_item);
		}
		return _allGenders;
	}
	
	/**
	 * Checks for edits before super.onStop. Leaving the screen with a changed field saves it
	 * without showing a progress dialog.
	 */
	@Override
	public void onStop() {

		checkDirty(relLayout);
		super.onStop();
		Log.e("isDirty finally", isDirty+"");
		if(isDirty){
			is_saving_from_stop = true;
			saveProfile();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(progress!=null)
			progress.dismiss();
	}
	
	/**
	 * A standalone picker dialog that opens on today's date. Its date-set callback does nothing.
	 */
	public static class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
			
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
		}
	}
	
	/**
	 * Writes the field texts into the local row whose id is _userProfile's, then re-reads that
	 * row. Any exception in the write, for example when no row was loaded, is swallowed and
	 * nothing is stored.
	 */
	class SaveProfileToLocalAsync extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(is_saving_from_stop==false){
				// Shown only for saves started by the user. onStop saves and merge saves run
				// without a dialog.
				progress = ProgressDialog.show(getActivity(), getString(R.string.app_name), "Please wait.. saving profile");
			}
			
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String sanitized_msisdn = _commonFunction.sanitizeMsisdn(profile_input_mobileno.getText().toString().trim());
		            
				Profile _ProfileObject = new Profile();
				_ProfileObject.set_id(_userProfile.get_id());
				_ProfileObject.setAccount_number(_commonFunction.getUserAccountNo());
				_ProfileObject.setFirst_name(profile_input_firstname.getText().toString().trim());
				_ProfileObject.setLast_name(profile_input_lastname.getText().toString().trim());
				_ProfileObject.setProvince(profile_input_country_edittext.getText().toString().trim());
				_ProfileObject.setCity(profile_input_city.getText().toString().trim());
				_ProfileObject.setMobile(sanitized_msisdn);
				_ProfileObject.setEmail(profile_input_email.getText().toString().trim());
				_ProfileObject.setGender(profile_input_gender_edittext.getText().toString().trim());
				_ProfileObject.setBirthday(posted_dob);
				
				_profileModel.updateProfile(_ProfileObject, _userProfile.get_id());
			}catch(Exception ex){
				
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(String result){
			super.onPostExecute(result);
			 try {
				 // Re-reads the row after the update, so _userProfile matches what was just
				 // stored.
				 _userProfile = new ProfileModel(_homeActivity)
									.getProfileByAccountNumber(_commonFunction.getUserAccountNo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts the Facebook login. The outcome arrives in _fbLoginListner.
	 */
	public void connectToFB(){
		 simpleFB.login(_fbLoginListner);
	}	
	
	SimpleFacebook.OnLoginListener _fbLoginListner = new SimpleFacebook.OnLoginListener() {
		@Override
		public void onFail(String reason) {
			_commonFunction.showToastMessage("Failed because "+reason, _commonFunction.TOAST_LENGTH_SHORT);
		}
		@Override
		public void onThinking() {
		}
		@Override
		public void onException(Throwable throwable) {
			_commonFunction.showToastMessage("Failed because of Unknown Error", _commonFunction.TOAST_LENGTH_SHORT);
		}
		@Override
		public void onNotAcceptingPermissions() {
			_commonFunction.showToastMessage("Failed because permissions not accepted.", _commonFunction.TOAST_LENGTH_SHORT);
		}
		@Override
		public void onLogin() {
			// The token is stored in the session even when it is empty. Only a non-empty token is
			// sent on to the server.
			_commonFunction.getPrefInstance().setSession("fb_access_token", simpleFB.getAccessToken());
			
			if(!simpleFB.getAccessToken().equalsIgnoreCase("")){
				connectFacebook(simpleFB.getAccessToken());
			}
		} 
	};
	
	/**
	 * Posts the app's auth token together with the Facebook token. The reply goes to
	 * _connectFBAsyncListner.
	 */
	public void connectFacebook(String fbAccessToken){
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		_params.add(new BasicNameValuePair("access_token", fbAccessToken));
		
		_commonFunction.callWebservice("profile/connect/facebook", _connectFBAsyncListner, _params);
	}
	
	/**
	 * Shows the loader for the connect call and hides it when the reply comes back.
	 */
	AsyncTaskListener _connectFBAsyncListner = new AsyncTaskListener() {
		@Override
		public void onTaskPreExecute() {
			_homeActivity.showLoader();
		}
		
		@Override
		public void onTaskCompleted(String result) {
			_homeActivity.hideLoader();
			
			try {
				if(result!=null){
					Log.e("_connectFBAsyncListner::result", result);
					
					JSONObject response = new JSONObject(result);
					// The presence of "authToken" in the reply counts as success. Success sets the
					// session flag and starts the profile fetch and merge. A null reply, or one
					// that fails to parse, only hides the loader.
					if(response.has("authToken")){
						_commonFunction.getPrefInstance().setSession("is_facebook_login", true);
						_commonFunction.showToastMessage("Connected to facebook successfully.",_commonFunction.TOAST_LENGTH_LONG);
						reloadAndSaveData();
					}else{
						_commonFunction.getPrefInstance().setSession("is_facebook_login", false);
						_commonFunction.showToastMessage("Cannot connect to facebook. Please try again later.", _commonFunction.TOAST_LENGTH_LONG);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Fetches "me" from the server. _reloadSaveAsynchListner merges the result into the local row.
	 */
	public void reloadAndSaveData(){
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
		
		_commonFunction.callWebservice("me", _reloadSaveAsynchListner, _params);
	}
	
	/**
	 * Merges the server profile into the local row. A server value fills only a local field that
	 * is empty, or every field when there is no local row yet. facebook_connected always
	 * overwrites both the row and the session flag, and a missing key counts as false.
	 */
	AsyncTaskListener _reloadSaveAsynchListner = new AsyncTaskListener() {
		
		@Override
		public void onTaskPreExecute() {
		}
		
		@Override
		public void onTaskCompleted(String result) {
			try {
				
				if(result!=null){
					Log.v("_reloadSaveAsynchListner::getMe::result", result);
					JSONObject response = new JSONObject(result);
					
					// A reply without "account_number" throws here, and the whole merge is
					// skipped. The number is stored in the session before the local row for it is
					// looked up.
					String account_number = response.getString("account_number");
					
					_commonFunction.getPrefInstance().setSession("accountNumber",account_number);
					Profile _exsistingProfile = new ProfileModel(_homeActivity).getProfileByAccountNumber(account_number);
					
					JSONObject _profileJO = response.getJSONObject("profile");
					Profile _profileToAdd = new Profile();
					_profileToAdd.setAccount_number(account_number);
					
					if(_profileJO.has("birthday") && (_exsistingProfile == null || _exsistingProfile.getBirthday().trim().length()==0)){
						_profileToAdd.setBirthday(_profileJO.getString("birthday"));
					}
					
					if(_profileJO.has("city") && (_exsistingProfile == null || _exsistingProfile.getCity().trim().length()==0)){
						_profileToAdd.setCity(_profileJO.getString("city"));
					}
					
					if(_profileJO.has("email") && (_exsistingProfile == null || _exsistingProfile.getEmail().trim().length()==0)){
						_profileToAdd.setEmail(_profileJO.getString("email"));
					}
					
					if(_profileJO.has("facebook_connected")){
						_profileToAdd.setFacebook_connected(_profileJO.getBoolean("facebook_connected"));
						_commonFunction.getPrefInstance().setSession("is_facebook_login", _profileJO.getBoolean("facebook_connected"));
					}else{
						_profileToAdd.setFacebook_connected(false);
						_commonFunction.getPrefInstance().setSession("is_facebook_login", false);
					}
					
					// Because && binds tighter than ||, a local first name that is null counts as
					// filled, and the server value is not taken. Only a blank local value, or a
					// missing row, lets it in. The same holds for last name, gender, mobile and
					// province.
					if(_profileJO.has("first_name") && (_exsistingProfile == null || _exsistingProfile.getFirst_name()!= null && 
							_exsistingProfile.getFirst_name().trim().length()==0)){
						_profileToAdd.setFirst_name(_profileJO.getString("first_name"));
						
					}
					
					if(_profileJO.has("last_name") && (_exsistingProfile == null || _exsistingProfile.getLast_name() != null && 
							_exsistingProfile.getLast_name().trim().length()==0)){
						_profileToAdd.setLast_name(_profileJO.getString("last_name"));
						
					}
					if(_profileJO.has("gender") && (_exsistingProfile == null || _exsistingProfile.getGender() != null && 
							_exsistingProfile.getGender().trim().length()==0)){
						// Capitalizes only the first letter. For example, "mALE" becomes "Male",
						// which matches the text the gender spinner writes.
						_profileToAdd.setGender(_profileJO.getString("gender").substring(0, 1).toUpperCase() + _profileJO.getString("gender").substring(1).toLowerCase());
					}
					
					if(_profileJO.has("mobile") && (_exsistingProfile == null || _exsistingProfile.getMobile()!= null && 
							_exsistingProfile.getMobile().trim().length()==0)){
						_profileToAdd.setMobile(_profileJO.getString("mobile"));
					}
					
					if(_profileJO.has("province") && (_exsistingProfile == null || _exsistingProfile.getProvince()!= null && 
							_exsistingProfile.getProvince().trim().length()==0)){
						_profileToAdd.setProvince(_profileJO.getString("province"));
					}
					
					// No local row means the merged values are added as a new row. Otherwise the
					// existing row's id is updated.
					if(_exsistingProfile==null){
						_profileModel.addProfile(_profileToAdd);
					}else{
						_profileModel.updateProfile(_profileToAdd, _exsistingProfile.get_id());
					}
					
					if(_commonFunction.getPrefInstance().getBooleanSession("is_facebook_login")){
						btn_connect_fb.setVisibility(View.GONE);
					}else{
						btn_connect_fb.setVisibility(View.VISIBLE);
					}
					loadProfileInfo();
					
					// After a short delay, reloads the picture and saves the merged fields without
					// a progress dialog. This pushes them back to the server.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							loadProfilePicture();
							is_saving_from_stop = true;
							saveProfile();
						}
					}, 200);
				}
			} catch (Exception e){
				e.printStackTrace();
		   }
		}
	};
	
	/**
	 * Fills each field only from a stored value that is neither null nor the text "null". Other
	 * fields keep their current text. Any exception, for example when there is no row for the
	 * account, is swallowed, and the remaining fields stay as they were.
	 */
	public void loadProfileInfo(){
		try{
			Log.v("account_number", _commonFunction.getUserAccountNo());
			
			_userProfile = new ProfileModel(_homeActivity)
								.getProfileByAccountNumber(_commonFunction.getUserAccountNo());
			
			Log.e("_userProfile.getFirst_name()", "fname:"+_userProfile.getFirst_name());
			
			if(_userProfile.getFirst_name()!=null && !_userProfile.getFirst_name().equalsIgnoreCase("null")){
				profile_input_firstname.setText(_userProfile.getFirst_name());
			}
			if(_userProfile.getLast_name()!=null && !_userProfile.getLast_name().equalsIgnoreCase("null")){
				profile_input_lastname.setText(_userProfile.getLast_name());
			}
			if(_userProfile.getProvince()!=null && !_userProfile.getProvince().equalsIgnoreCase("null")){
				profile_input_country_edittext.setText(_userProfile.getProvince());
			}
			if(_userProfile.getCity() != null && !_userProfile.getCity().equalsIgnoreCase("null")){
				profile_input_city.setText(_userProfile.getCity().toString());
			}
			if(_userProfile.getMobile() !=null && !_userProfile.getMobile().equalsIgnoreCase("null")){
				profile_input_mobileno.setText(_userProfile.getMobile());
			}
			if(_userProfile.getBirthday()!=null && !_userProfile.getBirthday().equalsIgnoreCase("null") 
					&& _userProfile.getBirthday().trim().length()>0){
				// A stored "1990-03-05" gives year 1990, month 2 and day 5, and setDOB then fills
				// the field and posted_dob. A value with any other number of parts only resets the
				// picker defaults, and leaves the field and posted_dob untouched.
				String[] dob_array = _userProfile.getBirthday().toString().split("-");
				if (dob_array.length == 3) {
					year = Integer.parseInt(dob_array[0]);
					month = Integer.parseInt(dob_array[1]) - 1;
					day = Integer.parseInt(dob_array[2]);
					
					setDOB();
					
				}else{
					year = 1990;
					month = 0;
					day = 1;
				}
				
			}else{
				year = 1990;
				month = 0;
				day = 1;
			}
			if(_userProfile.getEmail() !=null && !_userProfile.getEmail().equalsIgnoreCase("null")){
				profile_input_email.setText(_userProfile.getEmail());
			}
			if(_userProfile.getGender() != null && !_userProfile.getGender().equalsIgnoreCase("null")){
				profile_input_gender_edittext.setText(_userProfile.getGender().toString());
			}
		
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Returns the stored value in the same form the fields display, so checkDirty can compare
	 * them. The birthday is turned from "1990-03-05" into "05/03/1990". Views not listed here, and
	 * stored values that are null, get an empty string, as an empty field shows them.
	 */
	public String getInitialText(EditText editInstance){
		
		String initialText = "";
		if (_userProfile != null) {

			switch(editInstance.getId()){
				case R.id.profile_input_firstname:
					initialText = _userProfile.getFirst_name();
					break;
				case R.id.profile_input_lastname:
					initialText = _userProfile.getLast_name();
					break;
				case R.id.profile_input_city:
					initialText = _userProfile.getCity();
					break;
				case R.id.profile_input_country_edittext:
					initialText = _userProfile.getProvince();
					break;
				case R.id.profile_input_mobileno:
					initialText = _userProfile.getMobile();
					break;
				case R.id.profile_input_email:
					initialText = _userProfile.getEmail();
					break;
				case R.id.profile_input_gender_edittext:
					initialText = _userProfile.getGender();
					Log.e("gnder", "gen:"+initialText);
				break;
				case R.id.profile_input_dob:
					// A null birthday becomes the text "null". That splits into one part and falls
					// through to an empty string.
					String[] dob_array = String.valueOf(_userProfile.getBirthday()).split("-");
					if (dob_array.length == 3) {

						String year = dob_array[0];
						String strMonth = dob_array[1];
						String strDay = dob_array[2];
						initialText = strDay + "/" + strMonth + "/" + year;
					} else {
						initialText = "";
					}
				break;
				
			}
			// Each stored value that is null becomes an empty string, so the caller's comparison
			// with field text does not throw.
			if (initialText == null) {
				initialText = "";
			}
		}

		Log.e("initialText", initialText);
		
		return initialText;
	}
	
	/**
	 * Requests the picture URL again, only to learn its HTTP status after a failed image load. A
	 * 404 ends the retries. Any other code, including the initial 0 left when the request throws,
	 * schedules another load while fewer than five attempts have been made.
	 */
	class ProfileImageAsyn extends AsyncTask<String, Integer, String> {
			int _responseCode = 0;
			String image_url = "";
			@Override
			protected String doInBackground(String... params) {
				try {
					image_url = params[0];
					RestClient _restProfileImage = new RestClient(image_url);
					_restProfileImage.execute(RequestMethod.GET);
					_responseCode = _restProfileImage.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			protected void onPostExecute(String result){
				Log.e("ProfileImageAsyn::_responseCode", _responseCode+"");
				
				if(_responseCode!=404){
					if(profile_pic_load_count < 5)
						loadPicContiniously();
				}
					
			}
		}
	// Walks the layout and marks the profile dirty when any EditText differs from the stored value
	public void checkDirty(ViewGroup vToCheck) {
		Log.e("checkDirty", "On checkDirty");
		try {
			// Only LinearLayout and RelativeLayout children are searched. An EditText inside any
			// other ViewGroup is not compared.
			for (int i = 0; i < vToCheck.getChildCount(); i++) {
				EditText editInstance;
				Log.e("checkDirty", vToCheck.getChildAt(i).getClass().getName());
				if (vToCheck.getChildAt(i) instanceof EditText) {
					editInstance = (EditText) vToCheck.getChildAt(i);

					String initialText = getInitialText(editInstance);
					// The comparison trims the field and ignores case. The break stops only this
					// level of the walk, but isDirty stays true for the rest of it.
					if (!initialText.equalsIgnoreCase(editInstance.getText().toString().trim())) {
						isDirty = true;
						break;
					}
					Log.e("isDirty", isDirty+"");
				} else if (vToCheck.getChildAt(i) instanceof LinearLayout
						|| vToCheck.getChildAt(i) instanceof RelativeLayout) {

					checkDirty((ViewGroup) vToCheck.getChildAt(i));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the soft keyboard when the field it is attached to loses focus.
	 */
	private class EditTextFocusChange implements View.OnFocusChangeListener{

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        if(!hasFocus) {
	            CommonFunction.hideSoftKeyboard(getActivity());
	        }
	    }
	}

}
