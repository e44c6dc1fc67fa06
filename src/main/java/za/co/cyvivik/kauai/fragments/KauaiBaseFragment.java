/*
 * Base for the app's card fragments. In onCreateView it builds the profile, point and coupon
 * models for the host activity, loads the current user's profile, points and coupons keyed by the
 * account number from CommonFunction, and prepares a non-cancelable alert builder. Subclasses call
 * super.onCreateView for this setup and then inflate their own view. onStart reports getScreenName
 * to the application as a screen hit, and both showValidationAlert overloads show messages through
 * the shared builder.
 */
package za.co.cyvivik.kauai.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import za.co.cyvivik.kauai.KauaiApp;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.classes.CommonFunction;
import za.co.cyvivik.kauai.dataobjects.Coupon;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.dataobjects.Profile;
import za.co.cyvivik.kauai.models.CouponModel;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.models.ProfileModel;

public abstract class KauaiBaseFragment extends Fragment {
	
	/**
	 * Set from getActivity in onCreateView; the cast fails unless the host is a HomeActivity.
	 */
	HomeActivity _homeActivity;
	Profile _currentProfile = null;
	Points _currentPoints = null;
	ArrayList<Coupon> _currentCoupons= null;
	
	ProfileModel _profileModel;
	PointModel _pointModel;
	CouponModel _couponModel;
	CommonFunction _commonFunction;
	
	protected AlertDialog.Builder validationAlertBuilder;
	protected AlertDialog validationAlert;
	private KauaiApp app;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v=super.onCreateView(inflater, container, savedInstanceState);
		// Kept for onStart, which runs after onCreateView and uses it to send the screen hit.
		app = (KauaiApp) getActivity().getApplication();
		_homeActivity=(HomeActivity)getActivity();
		_commonFunction = new CommonFunction(getActivity());

		_profileModel = new ProfileModel(_homeActivity);
		_pointModel = new PointModel(_homeActivity);
		_couponModel = new CouponModel(_homeActivity);
		
		// These are snapshots taken when the view is created; nothing in this class refreshes them
		// afterwards.
		_currentProfile = _profileModel.getProfileByAccountNumber(_commonFunction.getUserAccountNo());
		_currentPoints = _pointModel.getPointByAccountNumber(_commonFunction.getUserAccountNo());
		_currentCoupons = _couponModel.getAllCouponsByAccountNumber(_commonFunction.getUserAccountNo());
		
		validationAlertBuilder = new AlertDialog.Builder(getActivity());
		validationAlertBuilder.setCancelable(false);
		validationAlertBuilder.setTitle("Sorry");
		validationAlertBuilder.setNegativeButton("Try Again", new DialogInterface.OnClickListener()
        { @Override
          public void onClick(DialogInterface dialog, int which)
          { dialog.dismiss();
          }
         });
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();	
		app.sendScreenHit(getScreenName());
	}
	
	/**
	 * Name sent with the screen hit each time the fragment starts; each subclass supplies its own.
	 */
	abstract String getScreenName();
	

	
	public void showValidationAlert(String validationMessage)
	{ 
		validationAlertBuilder.setMessage(validationMessage);
		validationAlert = validationAlertBuilder.create();				
		// Each call creates a new dialog from the builder, so the animation style is set on that
		// dialog's window before it is shown.
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);  
		validationAlert.show();
	}	
	
	/**
	 * Sets the title on the shared builder, so later one-argument calls keep this title instead of
	 * the initial Sorry.
	 */
	public void showValidationAlert(String title, String validationMessage)
	{ 
		validationAlertBuilder.setTitle(title);
		validationAlertBuilder.setMessage(validationMessage);
		validationAlert = validationAlertBuilder.create();				
		validationAlert.getWindow().setWindowAnimations(R.style.DialogAnimation);  
		validationAlert.show();
	}
}
