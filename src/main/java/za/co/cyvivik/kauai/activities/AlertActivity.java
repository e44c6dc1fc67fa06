/*
 * Shows a transparent alert whose title, message, type and reward flag come from the launching
 * intent's extras. Each time the alert resumes, it reads the stored points and coupons for the
 * signed-in account and then calls the "me" web service. The reply replaces all stored coupons. It
 * then inserts or updates the points row, depending on whether a row was found on that resume.
 * Both models are opened in onCreate and closed in onDestroy, so they stay open for the whole life
 * of the alert.
 */
package za.co.cyvivik.kauai.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.dataobjects.Coupon;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.CouponModel;
import za.co.cyvivik.kauai.models.PointModel;

public class AlertActivity extends KauaiBaseActivity {
	
	String type = "", title = "", message = "";
	boolean is_reward = false;
	
	ImageView closeBtn, cl_btn;
	TextView txt_title, txt_message;

	PointModel _pointModel;
	CouponModel _couponModel;

	/**
	 * Null means no points row was stored for the account at the last onResume; the reply handler
	 * uses this to choose between insert and update.
	 */
	Points _currentPoints = null;
	ArrayList<Coupon> _currentCoupons = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.notification_alert);		
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// The launching intent must carry these extras; type and is_reward are read but not used
		// by the code here.
		type = getIntent().getExtras().getString(ALERT_TYPE_TAG);
		title = getIntent().getExtras().getString(ALERT_TITLE_TAG);	
		message = getIntent().getExtras().getString(ALERT_DETAILS_TAG);
		is_reward = getIntent().getExtras().getBoolean(IS_REWARD);
		
		closeBtn = (ImageView)findViewById(R.id.closeBtn);
		cl_btn = (ImageView)findViewById(R.id.cl_btn);
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_message = (TextView)findViewById(R.id.txt_message);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {				
				closeThis();
				
			}
		});
		cl_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {			
				closeThis();
				
			}
		});
		
		txt_title.setText(title);
		txt_message.setText(message);
		
		_pointModel = new PointModel(_thisContext);
		_couponModel = new CouponModel(_thisContext);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read before updateData is called, so the reply handler sees whether a points row already
		// existed.
		_currentPoints = _pointModel.getPointByAccountNumber(_commonFunction.getUserAccountNo());
		_currentCoupons = _couponModel.getAllCouponsByAccountNumber(_commonFunction.getUserAccountNo());
		
		updateData();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_pointModel.close();
		_couponModel.close();
	}
	
	private void closeThis() {	
		finish();
	}

	// The alert can only be dismissed through its close buttons
	@Override
	public void onBackPressed() {		
	}
		
	AsyncTaskListener _updateAsyncListner = new AsyncTaskListener() {		
		@Override
		public void onTaskPreExecute() {}
		
		@Override
		public void onTaskCompleted(String result) {		
			if(result != null) {
				try {
					Log.v("getMe::result", result);				
					JSONObject response = new JSONObject(result);									
					if(response.has("coupons")) {	
						
						// Stored coupons are cleared only when the reply has a "coupons" key; an
						// empty array then leaves the account with no coupons.
						_couponModel.deleteAllCoupons();
						
						JSONArray couponsJSA = response.getJSONArray("coupons");						
						for (int i = 0; i < couponsJSA.length(); i++) {
							Coupon _coupon = new Coupon(); 
							_coupon.setAccount_number(_commonFunction.getUserAccountNo());
							_coupon.setCoupon_type(couponsJSA.getJSONObject(i).getString("type"));
							_coupon.setCoupon_number(couponsJSA.getJSONObject(i).getString("number"));						
							// Each coupon is written through its own short-lived model, opened and
							// closed per item; this local hides the field of the same name, which
							// stays open.
							CouponModel _couponModel = new CouponModel(_thisContext);							
							_couponModel.addCoupon(_coupon);							
							_couponModel.close();
						}							
					}
					
					if(response.has("points")) {
						JSONObject _pointObject = response.getJSONObject("points");
		
						Points _point = new Points();
						_point.setAccount_number(_commonFunction.getUserAccountNo());
						_point.setCoffee(_pointObject.getInt("coffee"));
						_point.setKids(_pointObject.getInt("kids"));
						_point.setSmoothie(_pointObject.getInt("smoothie"));						
						
						// For example, a first reply of
						// {"points":{"coffee":3,"kids":0,"smoothie":1}} with nothing stored
						// inserts a row; later resumes find that row and update it by its id.
						if(_currentPoints == null) {
							_pointModel.addPoint(_point);							
						} else {							
							_pointModel.updatePoint(_point, _currentPoints.get_id());
						}								
					}			
					
				} catch (Exception e) {					
					// Any JSON error, such as a missing "coffee" key, stops processing at that
					// point; steps already done, like clearing coupons, are kept.
					e.printStackTrace();
				}
				
			}
		}
	};
	
	/**
	 * Sends only the stored auth token; the reply is handled by _updateAsyncListner.
	 */
	public void updateData() {		
		ArrayList<NameValuePair> _params = new ArrayList<NameValuePair>();
		_params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
        _commonFunction.callWebservice("me", _updateAsyncListner, _params);		
	}

}
