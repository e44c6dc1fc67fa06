/*
 * Shows the user's smoothie card. One face is filled with stamp images counted from the points
 * stored for the user's account number, and the other shows that account number as vertical text
 * beside its barcode. On each resume, loadStamps(true) redraws the stamps and, through
 * loadUpdatedStams and the handler, schedules itself again every 200 ms until onPause clears the
 * handler or onDetach sets detached. Both card buttons call flipCard, which animates the container
 * and stores the side in the session flag is_card_flipped. A notification broadcast, received only
 * while resumed, redraws the stamps once and flips the card when showing_front is false and the
 * message is not a reward.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.BarcodeImage;
import za.co.cyvivik.kauai.classes.CommonFunction;
import za.co.cyvivik.kauai.classes.FlipAnimation;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.views.TradeGothicVerticalTextView;

public class SmoothieCardFragment extends KauaiBaseFragment{

	private RelativeLayout smoothie_card_container;
	private LinearLayout smoothie_card_front, smoothie_card_back;
	private Button removeView;
	private ImageView btn_use_smoothie, btn_cancel_smoothie;


	/**
	 * Four rows of three stamps each; stamps past the twelfth have no row and are not shown.
	 */
	LinearLayout stamp_container_row1,stamp_container_row2,stamp_container_row3,stamp_container_row4;

	/**
	 * flipFirstTime lets the first flip run the animation as built, while every later flip calls
	 * flipForword first.
	 */
	boolean flipFirstTime = true;
	boolean detached = false;
	/**
	 * Starts true and is toggled by every flipCard, and the broadcast receiver reads it to decide
	 * whether to flip.
	 */
	private boolean showing_front = true;
	/**
	 * Posts the stamp reloads, on the main thread that creates the fragment. onPause removes the
	 * pending reload, so each resume runs one reload chain.
	 */
	Handler handler = new Handler();
	
    Resources r=null;
    FlipAnimation _flipAnimation;
    
  

	/**
	 * Compute pixel as per resolution
	 */
	private int getPixel(int dp) {

		Resources r = getActivity().getResources();
		// For example, 10 dp at a display density of 2.0 gives 20 px, and the int cast drops any
		// fraction.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());

		return px;
	}

	@Override
	String getScreenName() {
		return "Smoothie Card";
	}

	LinearLayout inflateLinear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.layout_smoothie_card, null);
		r=getActivity().getResources();

		
		removeView = (Button) view.findViewById(R.id.removeKeyboard);
		// Hides the soft keyboard when the removeKeyboard button is tapped.
		removeView.setOnClickListener(new View.OnClickListener() {

			@Override
		    public void onClick(View v) {
				CommonFunction.hideSoftKeyboard(getActivity());
			}
		});

		stamp_container_row1=(LinearLayout) view.findViewById(R.id.stamp_container_row1);	
		stamp_container_row2=(LinearLayout) view.findViewById(R.id.stamp_container_row2);
		stamp_container_row3=(LinearLayout) view.findViewById(R.id.stamp_container_row3);
		stamp_container_row4=(LinearLayout) view.findViewById(R.id.stamp_container_row4);

		smoothie_card_front = (LinearLayout) view.findViewById(R.id.smoothie_card_front);
		smoothie_card_back = (LinearLayout) view.findViewById(R.id.smoothie_card_back); 
		smoothie_card_container = (RelativeLayout) view.findViewById(R.id.smoothie_card_container);

		btn_use_smoothie = (ImageView) view.findViewById(R.id.btn_use_smoothie);
		btn_cancel_smoothie = (ImageView) view.findViewById(R.id.btn_cancel_smoothie);



		inflateLinear = (LinearLayout) view.findViewById(R.id.InflateBarCodeView);

		// Barcode face: a centred horizontal row with the account number as vertical text followed
		// by its barcode, added into InflateBarCodeView once per view creation.
		LinearLayout l = new LinearLayout (getActivity());
		l.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setGravity(Gravity.CENTER);

		String barcode_data = _commonFunction.getUserAccountNo();
		TradeGothicVerticalTextView tv = new TradeGothicVerticalTextView(getActivity().getApplicationContext());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(30);
        tv.setText(barcode_data);
        tv.setTextAppearance(getActivity(), R.style.account_number_text);
        l.addView(tv);

        BarcodeImage mBarcodeImage = new BarcodeImage(getActivity(),barcode_data);
        ImageView iv = mBarcodeImage.getImageView();
        l.addView(iv);
        
        inflateLinear.addView(l);

		// One FlipAnimation instance is reused for every flip of this view, and flipCard calls
		// flipForword on it before each flip after the first.
		_flipAnimation = new FlipAnimation(smoothie_card_front,smoothie_card_back);


		// Both buttons only flip, so the side state lives in flipCard rather than in which button
		// was pressed.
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
	 * Flip the card and store which side is showing.
	 */
	public void flipCard() {


		if (!flipFirstTime) {
			_flipAnimation.flipForword();
		}
		smoothie_card_container.startAnimation(_flipAnimation);

		if(flipFirstTime){
			flipFirstTime = false;
		}

		if(showing_front){
			showing_front = false;

			// The session flag is the inverse of showing_front: it is true while the card is off
			// its front.
			_commonFunction.getPrefInstance().setSession("is_card_flipped", true); 
			

		}else{
			showing_front = true;
			_commonFunction.getPrefInstance().setSession("is_card_flipped", false); 
		}



		Log.v("showing_front",showing_front+"");

	}


	/**
	 * Load previous number of stamps
	 * 
	 */
	public void loadStamps(boolean is_countinue){

		int row_no=0;
		int column_no=0;

		try{

			PointModel _pModel = new PointModel(_homeActivity);

			Points _point = _pModel.getPointByAccountNumber(_commonFunction.getUserAccountNo());

			// Without a stored Points record the count stays 0, so all stamps are removed and none
			// are drawn.
			int stamp_count = 0;
			if(_point!=null){ 
				stamp_count = _point.getSmoothie();
			}
			// Existing stamps are cleared first because each reload, including the 200 ms repeats,
			// draws the full count again.
			removeStamps();
			for(int i=0;i<stamp_count;i++){
				LinearLayout stamp_container = null;

				// Every third stamp starts a new row: i = 0 is row 1 column 0, i = 3 is row 2
				// column 0, and i = 5 is row 2 column 2.
				if((i%3)==0){
					row_no=row_no+1;
					column_no=0;
				}
				else{
					column_no++;
				}
				Log.v("row_no",row_no+"");
				Log.v("column_no",column_no+"");
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

				lparams.setMargins(0, 0, 0, 0);
				ImageView stamp = new ImageView(_homeActivity);  
				stamp.setImageResource(R.drawable.smoothie_stamps);
				stamp.setLayoutParams(lparams);

				if(row_no==1){
					stamp_container = stamp_container_row1; 
				}
				else if(row_no==2){
					stamp_container = stamp_container_row2;
				}
				else if(row_no==3){
					stamp_container = stamp_container_row3;
				}
				else if(row_no==4){
					stamp_container = stamp_container_row4;
				}

				// A row_no above 4 leaves stamp_container null, so those stamps are skipped.
				if(stamp_container!=null)
					stamp_container.addView(stamp, column_no);

			}
			invalidateContainers();

			// Only true continues the repeating reload; the broadcast passes false so it does not
			// start a second chain beside the one begun in onResume.
			if(is_countinue){
				loadUpdatedStams();
			}

		}catch (Exception ex) { 
			// Any exception, including one from the points lookup, is printed and swallowed, and
			// because loadUpdatedStams is not reached, the repeating reload stops until the next
			// resume.
			ex.printStackTrace(); 
		}



	}

	/**
	 * Remove all stamps
	 */
	public void removeStamps(){

		removeAllChildVew(stamp_container_row1);
		removeAllChildVew(stamp_container_row2);
		removeAllChildVew(stamp_container_row3);
		removeAllChildVew(stamp_container_row4); 
		invalidateContainers();

	}

	/**
	 * Redraw containers
	 */
	public void invalidateContainers(){
		stamp_container_row1.invalidate();
		stamp_container_row2.invalidate();
		stamp_container_row3.invalidate();
		stamp_container_row4.invalidate(); 
	}

	/**
	 * Remove all views inside container
	 * 
	 * @param parent
	 */
	public void removeAllChildVew(LinearLayout parent) {
		// removeAllViewsInLayout does not request a new layout itself, so removeStamps follows it
		// with invalidateContainers to redraw.
		parent.removeAllViewsInLayout();
	}

	@Override
	public void onResume() {
		super.onResume();

		r=getActivity().getResources();
		detached = false;
		// Starts the repeating reload chain, which onPause must clear.
		loadStamps(true);
		// registering the receiver for new notification 
		getActivity().registerReceiver(receiver , new IntentFilter(
				"za.co.cyvivik.kauai.receiver.GCMNotificationIntentService"));

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing all pending runnables stops the reload chain while paused, and the next
		// onResume begins a new one.
		handler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * Reloads stamps when a push notification arrives
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("alert_type");
			intent.getExtras().getString("alert_title");
			intent.getExtras().getString("alert_details");
			// A non-reward notification while showing_front is false redraws the stamps and then
			// flips the card; in every other case it only redraws.
			boolean is_reward = intent.getExtras().getBoolean("is_reward");

			if(is_reward || showing_front){
				loadStamps(false);
			}else{
				loadStamps(false);
				flipCard();
			}

		}
	};
	
	/**
	 * Reload stamps again after a short delay
	 */
	public void loadUpdatedStams(){ 
		// Define the code block to be executed
		Runnable runnableCode = new Runnable() {
			@Override
			public void run() { 
				// The detached check stops a callback that still runs after onDetach from touching
				// the views.
				if(!detached)
					loadStamps(true); 
			}
		};     
		// Start the initial runnable task by posting through the handler
		handler.postDelayed(runnableCode, 200);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Read by the pending reload runnable so that it stops drawing once the fragment is
		// detached.
		detached = true;
	}
}
