/*
 * Shows the coffee loyalty card. The front fills up to four rows of three stamp images from the
 * account's coffee count, and the back shows the account number beside its barcode. Either button
 * flips the card and records the side in the is_card_flipped preference. onResume draws the
 * stamps, starts a reload loop that repeats every 10 seconds on the handler, and registers a
 * receiver for push broadcasts; onPause cancels the loop and unregisters the receiver, so the two
 * calls must stay paired.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.BarcodeImage;
import za.co.cyvivik.kauai.classes.FlipAnimation;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.views.TradeGothicVerticalTextView;

public class CoffeeCardFragment extends KauaiBaseFragment{


	/**
	 * Built once per view over the front and back layouts; every flip reuses the same instance.
	 */
	FlipAnimation _flipAnimation;
    private ImageView btn_use_smoothie , btn_cancel_smoothie;
    private RelativeLayout coffee_card_container;
    private LinearLayout coffee_card_front , coffee_card_back;
    /**
     * Tracks which side is up; flipCard toggles it and the receiver reads it.
     */
    private boolean showing_front = true ; 
    Resources r = null;


	// Containers
	LinearLayout inflateLinear;


	LinearLayout stamp_container_row1 , stamp_container_row2 , stamp_container_row3 , stamp_container_row4;
	@Override
	String getScreenName() {
		return "Coffee Card";
	}
	/**
	 * True until the first flip, which plays the animation as built; later flips call flipForword
	 * first.
	 */
	boolean flipFirstTime = true ;
	boolean detached = false;
	/**
	 * Posts the stamp reloads, on the main thread that creates the fragment. onPause removes the
	 * pending reload, so each resume runs one reload loop.
	 */
	Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_coffee_card, null);
		r=getActivity().getResources();
		stamp_container_row1 = (LinearLayout) view.findViewById(R.id.stamp_container_row1);
		stamp_container_row2 = (LinearLayout) view.findViewById(R.id.stamp_container_row2);
		stamp_container_row3 = (LinearLayout) view.findViewById(R.id.stamp_container_row3);
		stamp_container_row4 = (LinearLayout) view.findViewById(R.id.stamp_container_row4);
		coffee_card_front = (LinearLayout) view.findViewById(R.id.coffee_card_front);
		coffee_card_back = (LinearLayout) view.findViewById(R.id.coffee_card_back);
		coffee_card_container = (RelativeLayout) view.findViewById(R.id.coffee_card_container);
		btn_use_smoothie = (ImageView) view.findViewById(R.id.btn_use_smoothie);
		btn_cancel_smoothie = (ImageView) view.findViewById(R.id.btn_cancel_smoothie);
        inflateLinear = (LinearLayout)view.findViewById(R.id.InflateBarCodeView);

        // The back's content row: the account number as vertical text followed by its barcode
        // image, centered and filling InflateBarCodeView.
        LinearLayout l = new LinearLayout(getActivity());
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        l.setLayoutParams(paramsLinear);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);



        String barcode_data = _commonFunction.getUserAccountNo();
        TradeGothicVerticalTextView tv = new TradeGothicVerticalTextView(this.getActivity().getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(30);
        tv.setText(barcode_data);
        tv.setTextAppearance(getActivity(), R.style.account_number_text);



        l.addView(tv);

        ImageView iv = new BarcodeImage(getActivity(), barcode_data).getImageView();

        l.addView(iv);

        inflateLinear.addView(l);

		// create flip animation
		_flipAnimation = new FlipAnimation(coffee_card_front, coffee_card_back);

		btn_use_smoothie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
		btn_cancel_smoothie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
		return view;

	}
	/**
	 * Starts the animation on the container, then toggles showing_front and saves the new side, so
	 * the stored flag is true while the back is up.
	 */
	public void flipCard() {
        if (!flipFirstTime)
        {
            // If coming back from back, reverse the fip animation back to front
            _flipAnimation.flipForword();
        }
		coffee_card_container.startAnimation(_flipAnimation);
		if (flipFirstTime)
		{
			flipFirstTime = false;
		}
		if (showing_front == true) {
			showing_front = false;
			// Write card flipping to Shared preference
			_commonFunction.getPrefInstance().setSession("is_card_flipped", true);
		}
		else { 
			showing_front = true;
			// Write card flipping to Shared preference
			_commonFunction.getPrefInstance().setSession("is_card_flipped", false);
			}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		detached = false;
		r=getActivity().getResources();
		loadStamps(true);
		// Registered only while resumed, so broadcasts that arrive while paused never redraw the
		// card.
		getActivity().registerReceiver(receiver, new IntentFilter("za.co.cyvivik.kauai.receiver.GCMNotificationIntentService"));
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String alert_type = intent.getExtras().getString("alert_type");
			String alert_title = intent.getExtras().getString("alert_title");
			String alert_details = intent.getExtras().getString("alert_details");

			boolean is_reward = intent.getExtras().getBoolean("is_reward");
			// A non-reward broadcast while the back is up reloads the stamps and flips back to the
			// front; otherwise only the stamps reload. Both pass false, so no second reload loop
			// starts.
			if(!is_reward && !showing_front){
				loadStamps(false);
				flipCard();
			}else{
				loadStamps(false);
			}
		}
	};
	/**
	 * Reads the coffee count for the user's account through PointModel, treating a missing row as
	 * 0, then redraws from empty. With is_countinue true it also schedules the next reload.
	 */
	public void loadStamps(boolean is_countinue){
		int stamp_count = 0;
		int row_no = 0;
		int column_no = 0;
		PointModel _pModel = new PointModel(_homeActivity);
		Points _point = _pModel.getPointByAccountNumber(_commonFunction.getUserAccountNo());

		if(_point!=null){
			stamp_count = _point.getCoffee();
		}
		removeStamps();
		for(int i=0; i<stamp_count; i++){

			LinearLayout stamp_container = null;

			// three stamps per row
			if(i%3==0){
				// Example with a count of 7: i 0-2 fill row 1 at columns 0-2, i 3-5 fill row 2,
				// and i 6 starts row 3 at column 0.
				row_no++;
				column_no = 0;
			}else{
				column_no++;
			}

			Log.v("row_no",row_no+"");
			Log.v("column_no",column_no+"");

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.setMargins(0, 0, 0, 0);

			ImageView stamp = new ImageView(_homeActivity);
			stamp.setImageResource(R.drawable.coffee_stamps);
			stamp.setLayoutParams(lparams);


			if(row_no == 1){
				stamp_container = stamp_container_row1;
			}else if(row_no == 2){
				stamp_container = stamp_container_row2;
			}else if(row_no == 3){
				stamp_container = stamp_container_row3;
			}else if(row_no == 4){
				stamp_container = stamp_container_row4;
			}


			// Past 12 stamps row_no reaches 5, no container matches, and the extra stamps are not
			// drawn.
			if(stamp_container!=null){
				// The rows were emptied first, so column_no always equals the row's current child
				// count and each stamp is appended in order.
				stamp_container.addView(stamp , column_no);
			}
		}

		invalidateContainers();

		if(is_countinue)
			loadUpdatedStams();
	}

	/**
	 * Empties all four rows; loadStamps calls it first so that a reload replaces the earlier
	 * stamps rather than adding to them.
	 */
	public void removeStamps(){
		removeAllChildVew(stamp_container_row1);
		removeAllChildVew(stamp_container_row2);
		removeAllChildVew(stamp_container_row3);
		removeAllChildVew(stamp_container_row4);
		invalidateContainers();
	}
	public void invalidateContainers(){
		stamp_container_row1.invalidate();
		stamp_container_row2.invalidate();
		stamp_container_row3.invalidate();
		stamp_container_row4.invalidate();
	}

	public void removeAllChildVew(LinearLayout parent) {
		parent.removeAllViewsInLayout();
	}


	// Reloads the stamps every 10 seconds while resumed
	public void loadUpdatedStams(){
		
		handler.postDelayed(new Runnable()
		{
		   @Override
		   public void run()
		   {
			   // detached is set in onDetach, so a reload that fires after the fragment leaves its
			   // activity does nothing and the loop ends.
			   if(!detached)
				   loadStamps(true);
		   }
		}, 10000);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		detached = true;
	}
}
