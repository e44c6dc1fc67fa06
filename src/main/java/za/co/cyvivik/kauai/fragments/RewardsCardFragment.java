/*
 * Builds a horizontally scrolling row of voucher cards from VoucherModel.allThemVouchers, one card
 * per voucher, or a single placeholder card when the list is empty. Each card's front shows the
 * voucher type's heading, description and image, and its back shows the voucher number as vertical
 * text beside a barcode. FlippView toggles the sides and stores the visible side in a per-voucher
 * preference, which drawVouchers reads so that a redraw keeps each card's side. When horizontal
 * scrolling stops, the card whose nearer edge is closest to the scroller's middle is
 * smooth-scrolled to the centre. While the fragment is resumed, a vouchers-changed broadcast
 * redraws the whole row, and onDetach clears all stored sides.
 */
package za.co.cyvivik.kauai.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.BarcodeImage;
import za.co.cyvivik.kauai.classes.FlipAnimation;
import za.co.cyvivik.kauai.models.VoucherModel;
import za.co.cyvivik.kauai.models.VoucherTypeModel;
import za.co.cyvivik.kauai.views.MyHorizontalScroller;
import za.co.cyvivik.kauai.views.TradeGothicVerticalTextView;

public class RewardsCardFragment extends KauaiBaseFragment {

	MyHorizontalScroller cards_scroll_view;
	LinearLayout linear_cards;
	ArrayList<RelativeLayout> layouts;
	/**
	 * mWidth and screenWidth both hold the display width, and viewWidth is a third of it;
	 * screenWidth drives the card margins and the centring scroll.
	 */
	int viewWidth;
	int mWidth;
	int screenWidth;
	LayoutInflater mInflater;
	/**
	 * Card background whose bitmap width and height fix the size of every card's front and back
	 * and feed the margin arithmetic in drawVouchers.
	 */
	BitmapDrawable bd_smoothie;
	ScrollView parentScrollView;
	boolean detached = false;

	/**
	 * These are overwritten for each card while drawVouchers runs, so afterwards they point only
	 * at the last card built; each card's FlippView keeps its own references.
	 */
	LinearLayout rewards_card_front, rewards_card_back;
	ImageView btn_use_rewards, btn_cancel_rewards;
	LinearLayout inflateLinear;

	@Override
	String getScreenName() {
		return "Rewards";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.layout_rewards_card, null);

		layouts = new ArrayList<RelativeLayout>();
		linear_cards = (LinearLayout) view.findViewById(R.id.linear_cards);
		cards_scroll_view = (MyHorizontalScroller) view
				.findViewById(R.id.cards_scroll_view);

		final Display display = _homeActivity.getWindowManager()
				.getDefaultDisplay();
		mWidth = display.getWidth(); // deprecated
		viewWidth = mWidth / 3;
		screenWidth = display.getWidth(); // deprecated

		parentScrollView = (ScrollView) view.findViewById(R.id.parentScrollView);

		// On displays taller than 380 pixels, touching the vertical parent lets it intercept
		// touches again, undoing the request the card scroller makes below; on shorter displays
		// neither listener changes interception.
		if (display.getHeight() > 380)
			parentScrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					cards_scroll_view.getParent()
							.requestDisallowInterceptTouchEvent(false);
					return false;
				}
			});

		cards_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				if (display.getHeight() > 380)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				// On finger lift the scroller's task is started; the snapping itself happens in
				// the OnScrollStoppedListener set below.
				if (event.getAction() == MotionEvent.ACTION_UP)
					cards_scroll_view.startScrollerTask();
				// Returning false leaves the event unconsumed, so the scroller still handles the
				// drag itself.
				return false;
			}
		});
		cards_scroll_view
				.setOnScrollStoppedListener(new MyHorizontalScroller.OnScrollStoppedListener() {
					public void onScrollStopped() {
						int childToBeCentered = -1;

						// center is the scroller's midpoint in content coordinates, so it compares
						// directly with each child's left and right; for example, scrollX 300 and
						// width 720 give 660.
						int center = cards_scroll_view.getScrollX()
								+ (cards_scroll_view.getWidth() / 2);
						LinearLayout linearLayout = (LinearLayout) cards_scroll_view
								.findViewById(R.id.linear_cards);
						int chilrenNum = linearLayout.getChildCount();
						Log.e("chilrenNum", chilrenNum + "");
						// distance[i] holds the gap from the centre to child i's nearer edge; with
						// center 660, a child spanning 500..900 gives 160 and 240, so 160 is
						// stored.
						int distance[] = new int[chilrenNum];
						for (int i = 0; i < chilrenNum; i++) {
							View v = linearLayout.getChildAt(i);
							int viewLeft = v.getLeft();
							int viewRight = v.getRight();
							int minDistanceSide;
							int leftDistanceFromCenter = (viewLeft >= center) ? viewLeft
									- center
									: center - viewLeft;
							int rightDistanceFromCenter = (viewRight >= center) ? viewRight
									- center
									: center - viewRight;
							// On a tie both distances are equal, so taking the right edge's value
							// changes nothing.
							if (leftDistanceFromCenter >= rightDistanceFromCenter) {
								minDistanceSide = rightDistanceFromCenter;
							} else {
								minDistanceSide = leftDistanceFromCenter;
							}

							distance[i] = minDistanceSide;

						}

						if (childToBeCentered == -1) {
							int smallestIndex = smallestIndex(distance);
							Log.e("centering nearest", smallestIndex + "");
							// With no children smallestIndex returns 1, which fails this bounds
							// check, so no scroll happens.
							if (smallestIndex >= 0
									&& smallestIndex < linearLayout
											.getChildCount()) {
								View v = linearLayout
										.getChildAt(smallestIndex);
								int viewLeft = v.getLeft();
								// This local viewWidth is the child's own width and shadows the
								// field of the same name.
								int viewWidth = v.getWidth();
								// Places the child's middle at the screen's middle: viewLeft 500,
								// width 400 and screenWidth 720 give 500 - 360 + 200 = 340, and
								// 340 + 360 = 700 is the child's centre.
								int scrollX = viewLeft - screenWidth / 2
										+ viewWidth / 2;
								cards_scroll_view.smoothScrollTo(scrollX, 0);

							}
						}

					}
				});
		bd_smoothie = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.voucher_smoothie); 


		// Kept in a field because drawVouchers inflates card layouts with it, including redraws
		// triggered by the broadcast.
		mInflater = getActivity().getLayoutInflater();

		// The first draw uses the static voucher list as it is at creation; later changes arrive
		// through the broadcast registered in onResume.
		drawVouchers(VoucherModel.allThemVouchers); 
		
		return view;


	}
	@Override
	public void onResume() {
		// Refreshed on each resume so that later broadcast redraws inflate with the current
		// activity's inflater.
		mInflater = getActivity().getLayoutInflater();
		super.onResume();
		detached = false;
		
		// Register broadcast receiver
		getActivity().registerReceiver(updateVouchersListener,
				new IntentFilter("za.co.cyvivik.kauai.VOUCHERS_CHANGED"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must pair with the registration in onResume, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(updateVouchersListener);
	}

	// Create drawables for scroll container
	private void drawVouchers(List<VoucherModel> vouchers) {
		// Clears every card first, so each call rebuilds the row from scratch instead of appending
		// to it.
		linear_cards.removeAllViews();
		linear_cards.invalidate();
		// One options object serves every card: images are cached in memory and on disc, and the
		// view keeps its current content while the next image loads.
		DisplayImageOptions opts = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).delayBeforeLoading(10)
			.cacheInMemory(true).cacheOnDisc(true).build();
		if (vouchers.size() > 0) {
			for (int i = 0; i < vouchers.size(); i++) {

				VoucherModel voucher = vouchers.get(i);
				VoucherTypeModel voucherType = voucher.getType();

				RelativeLayout _rewardcard = (RelativeLayout) mInflater.inflate(
						R.layout.reward_smoothie_card_item, null);
				
				// Customize card
				TextView voucher_item_heading = (TextView) _rewardcard
						.findViewById(R.id.voucher_item_heading);
				TextView voucher_item_message = (TextView) _rewardcard
						.findViewById(R.id.voucher_item_message); 

				// The stored side is looked up by a key derived from the voucher number, the same
				// key FlippView writes, so a redraw restores each card's side.
				String reward_pref_key = _commonFunction.getVoucherPrefKey(voucher.getVoucherNumber()); 
				boolean isShowingBack = _commonFunction.getRewardsPrefValue(reward_pref_key);
				
				Log.e(reward_pref_key, "back="+isShowingBack); 

				voucher_item_heading.setText(voucherType.getHeading());

				voucher_item_message.setText(voucherType.getDescription());

				rewards_card_front = (LinearLayout) _rewardcard
						.findViewById(R.id.rewards_card_front);
				rewards_card_back = (LinearLayout) _rewardcard
						.findViewById(R.id.rewards_card_back);
				btn_use_rewards = (ImageView) _rewardcard
						.findViewById(R.id.btn_use_rewards);
				btn_cancel_rewards = (ImageView) _rewardcard
						.findViewById(R.id.btn_cancel_rewards);
				// The back carries the voucher number as its tag, which FlippView reads to rebuild
				// the preference key.
				rewards_card_back.setTag(voucher.getVoucherNumber());
				rewards_card_front.setBackgroundDrawable(bd_smoothie);
				// Front and back both take the background bitmap's pixel size, so the two sides
				// match during a flip.
				rewards_card_front.getLayoutParams().width = bd_smoothie .getBitmap().getWidth();
				rewards_card_front.getLayoutParams().height = bd_smoothie .getBitmap().getHeight();
				
				String imageUrl = voucher.getType().getImageUrl();
				// Cards whose type has no image URL keep what the layout shows, and the listener's
				// callbacks are all empty, so load results are not acted on.
				if (imageUrl != null) {
					ImageView rewardImage = (ImageView) _rewardcard.findViewById(R.id.reward_image);
					ImageLoader _imageLoader = ImageLoader.getInstance();
					_imageLoader.displayImage(imageUrl, rewardImage, opts, new ImageLoadingListener() {
		    	        @Override
		    	        public void onLoadingStarted(String imageUri, View view) { }
		    	        @Override
		    	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
		    	        @Override
		    	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
		    	        @Override
		    	        public void onLoadingCancelled(String imageUri, View view) { }

		    	   });
				}

				rewards_card_back.getLayoutParams().width = bd_smoothie .getBitmap().getWidth();
				rewards_card_back.getLayoutParams().height = bd_smoothie .getBitmap().getHeight(); 

				inflateLinear = (LinearLayout) _rewardcard
						.findViewById(R.id.InflateBarCodeView);

				// Back-side content is a centred horizontal row holding the voucher number as
				// vertical text followed by its barcode image, added into the card's
				// InflateBarCodeView container.
				LinearLayout l = new LinearLayout(_homeActivity);
				l.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				l.setOrientation(LinearLayout.HORIZONTAL);
				l.setGravity(Gravity.CENTER);

				String barcode_data = voucher.getVoucherNumber();
				TradeGothicVerticalTextView tv = new TradeGothicVerticalTextView(
						_homeActivity.getApplicationContext());
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextSize(30);
				tv.setText(barcode_data);
				tv.setTextAppearance(_homeActivity, R.style.account_number_text);
				tv.setPadding(0, 2, 20, 0);
				l.addView(tv);

				BarcodeImage mBarcodeImage = new BarcodeImage(_homeActivity,
						barcode_data);
				ImageView iv = mBarcodeImage.getImageView();
				l.addView(iv);

				// Card is flipped
				if (isShowingBack) {
					// The card's tag encodes its side, 0 for back visible and 1 for front visible,
					// and FlippView reads and toggles it.
					_rewardcard.setTag(0);
					rewards_card_back.setVisibility(View.VISIBLE);
					rewards_card_front.setVisibility(View.GONE);
				} else { // Card is not flipped
					_rewardcard.setTag(1);
					rewards_card_front.setVisibility(View.VISIBLE);
					rewards_card_back.setVisibility(View.GONE);
				}

				inflateLinear.addView(l);

				// Each button gets its own FlippView over the same card views, and both read the
				// side from the card's tag, so either button toggles the card.
				btn_use_rewards.setOnClickListener(new FlippView(_rewardcard,
						rewards_card_front, rewards_card_back));
				btn_cancel_rewards.setOnClickListener(new FlippView(
						_rewardcard, rewards_card_front, rewards_card_back));

				// Only the width and height of these params matter in the end, because setMargins
				// on the copied LinearLayout params below replaces these margins.
				RelativeLayout.LayoutParams _lparams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				_lparams.setMargins(10, 0, 10, 0);
				_rewardcard.setLayoutParams(_lparams);

				int elementWidth = bd_smoothie.getBitmap().getWidth(); 
				Log.e("width", elementWidth + "");

				// setWidth is the side margin that centres one card on screen; screenWidth 720 and
				// a bitmap width of 400 give 160.
				int setWidth = (screenWidth - elementWidth) / 2;
				Log.e("SETWIDTH", setWidth + "  --  " + elementWidth + "  -- "
						+ screenWidth);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_rewardcard.getLayoutParams());
				int marginLeftRight = 0;
				// The gap between cards shrinks in steps with setWidth: 160 falls in the first
				// band, giving 80 - 35 = 45 on each side, so neighbouring cards sit 90 pixels
				// apart.
				if (setWidth >= 150)
					marginLeftRight = ((setWidth / 2) - 35);
				else if (setWidth >= 100)
					marginLeftRight = ((setWidth / 2) - 25);
				else if (setWidth >= 50)
					marginLeftRight = ((setWidth / 2) - 20);
				else
					marginLeftRight = ((setWidth / 2) - 10);
				// The first card gets setWidth on its left and the last gets it on its right, so
				// each end card can scroll to the exact centre; with one voucher the first branch
				// applies and its right margin is marginLeftRight.
				if (i == 0) {
					lp.setMargins(setWidth, 0, marginLeftRight, 0);
				} else {
					if (i == vouchers.size() - 1)
						lp.setMargins(marginLeftRight, 0, setWidth, 0);
					else
						lp.setMargins(marginLeftRight, 0, marginLeftRight, 0);
				}

				_rewardcard.setLayoutParams(lp);
				linear_cards.addView(_rewardcard);
				linear_cards.invalidate();

			}
		} else {
			// With no vouchers a single reward_none card is shown, centred with setWidth on both
			// sides using the same bitmap width as a real card.
			RelativeLayout _rewardcard = (RelativeLayout) mInflater.inflate(
					R.layout.reward_none, null);

			RelativeLayout.LayoutParams _lparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			_lparams.setMargins(10, 0, 10, 0);
			_rewardcard.setLayoutParams(_lparams);

			int elementWidth = bd_smoothie.getBitmap().getWidth();
			Log.e("width", elementWidth + "");

			int setWidth = (screenWidth - elementWidth) / 2;
			Log.e("SETWIDTH", setWidth + "  --  " + elementWidth + "  -- "
					+ screenWidth);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_rewardcard.getLayoutParams());
			lp.setMargins(setWidth, 0, setWidth, 0);
			_rewardcard.setLayoutParams(lp);
			linear_cards.addView(_rewardcard);
			linear_cards.invalidate();
		}
		linear_cards.invalidate();
	}
	
	/**
	 * Index of the smallest value; 1 for an empty array.
	 */
	public int smallestIndex(int[] array) {
		if (array.length == 0)
			return 1;
		int index = 0, min = array[index];

		for (int i = 1; i < array.length; i++) {
			// The strict comparison keeps the first index on ties, so {30, 10, 10} gives 1.
			if (array[i] < min)
				min = array[index = i];
		}

		return index;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Besides marking the fragment detached, this clears every stored card side, so stored
		// sides do not outlive this attachment.
		detached = true;

		// Clear all showing back from preference
		_commonFunction.clearAllRewardsPreference();
	}

	/**
	 * Flips a voucher card and remembers which side is showing.
	 */
	class FlippView implements View.OnClickListener {

		/**
		 * card is the whole card whose Integer tag holds the side, and card_front and card_back
		 * are the two faces the FlipAnimation swaps.
		 */
		private View card;
		private View card_front;
		private View card_back;

		public FlippView(View card,View card_front, View card_back) {
			this.card = card;
			this.card_front = card_front;
			this.card_back = card_back;
		}

		@Override
		public void onClick(View v) {

			// A new FlipAnimation is built on every click, so no direction state carries over
			// between flips.
			FlipAnimation _flipAnimation = new FlipAnimation(card_front,
					card_back);

			// Requires the card's tag to be an Integer, which drawVouchers sets to 0 or 1 before
			// attaching this listener.
			int cardSide = (Integer)card.getTag();

			Log.e("Voucher code", "code="+card_back.getTag());

			String reward_pref_key = _commonFunction.getVoucherPrefKey(card_back.getTag().toString()); 
			
			// Only the back-to-front flip calls flipForword before the animation starts.
			if (cardSide==0) {
				_flipAnimation.flipForword();
			}
			card.startAnimation(_flipAnimation);

			// Tag and preference are updated after the animation starts: going from front (1) to
			// back (0) stores true, and the reverse stores false.
			if (cardSide==1) {
				card.setTag(0);
				Log.e("Showing back", "back:true");
				_commonFunction.setRewardsPrefValue(reward_pref_key, true);
			} else {
				card.setTag(1);
				Log.e("Showing back", "back:false");
				_commonFunction.setRewardsPrefValue(reward_pref_key, false);
			}

		}
	}

	/**
	 * Receive rewards update broadcast
	 */
	BroadcastReceiver updateVouchersListener = new BroadcastReceiver() {
		// Redraws all cards from the static voucher list, and fires only between onResume and
		// onPause.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Draw vouchers
			drawVouchers(VoucherModel.allThemVouchers);
		}

	};
}
