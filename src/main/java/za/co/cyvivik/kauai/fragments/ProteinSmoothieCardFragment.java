/*
 * Shows the protein smoothie stamp card, with up to twelve stamps in four rows of three and the
 * account number as vertical text beside its barcode, on a card that flips between a front and a
 * back layout. onResume loads the stamps, starts a chain in which loadStamps(true) reposts itself
 * through the handler every 200 ms, and registers a receiver for the notification broadcast.
 * onPause removes the pending post and unregisters the receiver. The use and cancel buttons, and
 * some broadcasts, call flipCard, which animates the container and records in the session
 * preferences which face shows.
 */
package za.co.cyvivik.kauai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.BarcodeImage;
import za.co.cyvivik.kauai.classes.CommonFunction;
import za.co.cyvivik.kauai.classes.FlipAnimation;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.views.TradeGothicVerticalTextView;

public class ProteinSmoothieCardFragment extends KauaiBaseFragment {
	
	/**
	 * Rows filled in order by loadStamps, three stamps per row; stamps past the twelfth have no
	 * row and are not drawn.
	 */
	LinearLayout stamp_container_row1;
	LinearLayout stamp_container_row2;
	LinearLayout stamp_container_row3;
	LinearLayout stamp_container_row4;
	
	private LinearLayout protein_smoothie_card_front;
	private LinearLayout protein_smoothie_card_back;
	
	private RelativeLayout protein_smoothie_card_container;
	
	private ImageView btn_use_smoothie;
	private ImageView btn_cancel_smoothie;	
	LinearLayout inflateLinear;
	private Button removeView;	
	FlipAnimation _flipAnimation;
	/**
	 * True until the first flip, which runs the animation as constructed; every later flip calls
	 * flipForword first.
	 */
	boolean flipFirstTime = true;
	boolean detached = false;
	/**
	 * Tracks which face shows; flipCard toggles it and the receiver reads it to decide whether to
	 * flip back.
	 */
	private boolean showing_front = true;
	/**
	 * Posts the stamp reloads, on the main thread that creates the fragment. onPause removes the
	 * pending reload, so each resume runs one reload chain.
	 */
	final Handler handler = new Handler();
	
	Resources r = null;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive (Context context, Intent intent){
	      // getExtras must be non-null here; the three string extras are read but not used, and
	      // only is_reward affects the outcome.
	      intent.getExtras().getString("alert_type");
	      intent.getExtras().getString("alert_title");
	      intent.getExtras().getString("alert_details");
	      boolean is_reward =  intent.getExtras().getBoolean("is_reward");
	      // A non-reward notification while the back shows reloads the stamps and flips to the
	      // front; any other case only reloads. Both paths pass false, so no second reload chain
	      // starts.
	      if( is_reward == false && !showing_front) {
	    	  //flip the card back to the front.
	    	  loadStamps(false);
	    	  flipCard();
	      } else {
	    	  loadStamps(false);
	      }
	    }
	};
	
	@Override
	String getScreenName() {
		final String screenName= "Protein Card";
		return screenName;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.layout_protein_smoothie_card, null);
		
		r = getActivity().getResources();
		
		removeView = (Button)v.findViewById(R.id.removeKeyboard);
		// Touching this button hides the soft keyboard.
		removeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonFunction.hideSoftKeyboard(getActivity());
			}
		});
		
		stamp_container_row1 = (LinearLayout)v.findViewById(R.id.stamp_container_row1);
		stamp_container_row2 = (LinearLayout)v.findViewById(R.id.stamp_container_row2);
		stamp_container_row3 = (LinearLayout)v.findViewById(R.id.stamp_container_row3);		
		stamp_container_row4 = (LinearLayout)v.findViewById(R.id.stamp_container_row4);	
		
		protein_smoothie_card_front = (LinearLayout)v.findViewById(R.id.protein_smoothie_card_front);
		protein_smoothie_card_back = (LinearLayout)v.findViewById(R.id.protein_smoothie_card_back);
		
		protein_smoothie_card_container = (RelativeLayout)v.findViewById(R.id.protein_smoothie_card_container);		
		
		btn_use_smoothie = (ImageView)v.findViewById(R.id.btn_use_smoothie);
		btn_cancel_smoothie = (ImageView)v.findViewById(R.id.btn_cancel_smoothie);		
		inflateLinear=(LinearLayout)v.findViewById(R.id.InflateBarCodeView);
		
		// Holds the account-number text and barcode image side by side and centred, and is then
		// added to InflateBarCodeView.
		LinearLayout l = new  LinearLayout(getActivity());
		l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER);
		
		
		String barcode_data =  _commonFunction.getUserAccountNo();		
		//Generate Vertical TextView and add it to the linear layout
		TradeGothicVerticalTextView tv= new TradeGothicVerticalTextView(getActivity().getApplicationContext());			
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(30);			
		tv.setText(barcode_data);
		tv.setTextAppearance(getActivity(), R.style.account_number_text);
		l.addView(tv);
		//Generate BarcodeImage and add it to the linear layout		
		BarcodeImage bi= new BarcodeImage(getActivity(), barcode_data);
		ImageView iv=bi.getImageView();
		l.addView(iv);
		//Add Linear Layout to the main linear layout
		inflateLinear.addView(l);

		// Built once per view over the two faces and started on the container by each flipCard
		// call.
		_flipAnimation = new FlipAnimation(protein_smoothie_card_front, protein_smoothie_card_back);
		
		btn_use_smoothie.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				flipCard();
			}
		});	

		btn_cancel_smoothie.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				flipCard();
			}
		});	
		
		return v;
	}

	public void flipCard() {
		
		
		if(!flipFirstTime) {
			_flipAnimation.flipForword();
		}
		protein_smoothie_card_container.startAnimation(_flipAnimation);
		if(flipFirstTime) {
			flipFirstTime = false;
		}
		if(showing_front){
			showing_front =false;
			// is_card_flipped is true while the back shows and false after flipping back to the
			// front.
			_commonFunction.getPrefInstance().setSession("is_card_flipped", true);
		}else{
			showing_front =true;
			_commonFunction.getPrefInstance().setSession("is_card_flipped", false);
		}
		 Log.v("showing_front", ""+ showing_front);
	}	
	
	public void loadStamps(boolean is_countinue) {
		int row_no=0;
		int column_no=0;
		
		try {
			PointModel _pModel=new PointModel(_homeActivity);			
			Points _point=_pModel.getPointByAccountNumber(_commonFunction.getUserAccountNo());
			
			int stamp_count = 0;
			// With no points record the count stays zero, so the rows are only cleared.
			if(_point != null) {
				stamp_count = _point.getProtein_smoothie();
				 Log.e("stamp_count::getProtein_smoothie",""+stamp_count);
			} 
			
			
			removeStamps();
			// Every third stamp opens a new row: for seven stamps, i 0..2 fill row 1 at columns
			// 0..2, i 3..5 fill row 2, and i 6 goes to row 3 at column 0.
			for(int i=0;i<stamp_count;i++) {
				LinearLayout stamp_container = null;
				
				if(i%3 == 0) {
					row_no++;	
					column_no = 0;
				}else {
					column_no++;	
				}
				
				Log.v("row_no",""+row_no);
				Log.v("column_no",""+column_no);
				
				LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lparams.setMargins(0, 0, 0, 0);
				ImageView stamp = new ImageView(_homeActivity);
				stamp.setImageResource(R.drawable.protein_smoothie_stamp);
				stamp.setLayoutParams(lparams);
				
				if(row_no == 1){
					stamp_container = 	stamp_container_row1;
				}else if(row_no == 2){
					 stamp_container = 	stamp_container_row2;
				}else if(row_no == 3){
					 stamp_container = 	stamp_container_row3;
				}else if(row_no == 4){
					 stamp_container = 	stamp_container_row4;
				}
				
				// Row 5 and beyond, from the thirteenth stamp on, match no container and are
				// skipped.
				if(stamp_container != null) {
					stamp_container.addView(stamp, column_no);
				}
				
			}		
			
			invalidateContainers();
			
			// Passing true schedules another loadStamps(true), so reloading repeats about every
			// 200 ms until the fragment pauses.
			if(is_countinue) {
				loadUpdatedStams();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeStamps() {
		removeAllChildVew(stamp_container_row1);
		removeAllChildVew(stamp_container_row2);
		removeAllChildVew(stamp_container_row3);
		removeAllChildVew(stamp_container_row4);
		
		invalidateContainers();
	}
	
	public void invalidateContainers() {
		stamp_container_row1.invalidate();
		stamp_container_row2.invalidate();
		stamp_container_row3.invalidate();
		stamp_container_row4.invalidate();
	}
	
	public void removeAllChildVew(LinearLayout parent) {
		// Removes children without requesting a layout; removeStamps invalidates the rows
		// afterwards.
		parent.removeAllViewsInLayout();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		
		r = getActivity().getResources();		
		
		// Cleared here because onDetach sets it, and the posted reload checks it before running.
		detached = false;		
		// Starts the 200 ms reload chain that onPause stops.
		loadStamps(true);
		
		getActivity().registerReceiver(receiver,
                new IntentFilter("za.co.cyvivik.kauai.receiver.GCMNotificationIntentService"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing null removes every pending post, ending the reload chain so it does not run
		// while paused.
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(receiver);
	}
	
	public void loadUpdatedStams()
	{

		handler.postDelayed(new Runnable() {   
		 @Override 
		 public void run() {
			 // onPause removes this post, so the chain runs only while the fragment is resumed.
			 if(!detached)
				 loadStamps(true);
			 
		 }    
		}, 200 );
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		detached = true;
	}
}
