/*
 * Lets the user type a feedback message and posts it, with the user's auth token, to the feedback
 * web service. The send button stays disabled from the tap until the empty check fails or the
 * reply arrives, and a progress dialog covers the wait. The reply's message object supplies the
 * alert title and detail, with fixed error text as the fallback.
 */
package za.co.cyvivik.kauai.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.CommonFunction;

public class FeedbackFragment extends KauaiBaseFragment {
	private ImageView cancelButton;
	private ImageView sendButton;
	private RelativeLayout relLayout;
	private ProgressDialog progress;
	private TextView feedbackText;

	@Override
	String getScreenName() {
		return "Feedback";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_feedback, null);
		View content = getActivity().getWindow().findViewById(android.R.id.content);
		relLayout = (RelativeLayout) view.findViewById(R.id.feedback_layout);
		// Sizes the form to the activity content view's height as measured when this view is
		// created.
		relLayout.getLayoutParams().height = content.getHeight();

		// Tapping the background dismisses the keyboard.
		relLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunction.hideSoftKeyboard(getActivity());
			}
		});


		sendButton = (ImageView) view.findViewById(R.id.btn_send_feedback);
		cancelButton = (ImageView) view.findViewById(R.id.btn_cancel);
		feedbackText = (TextView) view.findViewById(R.id.feedbackText);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before sending so that repeated taps cannot start a second request
				// while one is pending.
				sendButton.setEnabled(false);
				sendFeedback();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel discards the text, hides the keyboard and returns to the smoothie card.
				feedbackText.setText("");
				CommonFunction.hideSoftKeyboard(getActivity());
				_homeActivity.loadSmoothieCard();
			}
		});
		return view;
	}

	private void sendFeedback() {

		String message = feedbackText.getText().toString();
		// The field is cleared once the server's message arrives, so a failed send keeps the text.
		// Only a truly empty message is rejected; whitespace counts as content.
		if (message.length() == 0) {
			showValidationAlert(getResources().getString(R.string.no_feedback_message_title), getResources().getString(R.string.no_feedback_message_detail));
			sendButton.setEnabled(true);
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth_token", _commonFunction.getUserAuthToken()));
			params.add(new BasicNameValuePair("message", message));
			progress = ProgressDialog.show(getActivity(), "KAUAI", "Please wait... sending feedback");
			_commonFunction.callPostWebservice("feedback", _taskListener, params);
		}
	}

	private AsyncTaskListener _taskListener = new AsyncTaskListener() {

		// Fallback text, shown when the reply is null, has no message object, or lacks a title or
		// detail.
		String errorTitle = "Something seems to have gone wrong!";
		String errorDetail = "Sorry we couldn't send your message, please try again.";

		@Override
		public void onTaskPreExecute() {

		}

		@Override
		public void onTaskCompleted(String result) {
			sendButton.setEnabled(true);
			progress.dismiss();
			// A null result shows the fallback error and leaves the typed text in place.
			if (result == null) {
				showValidationAlert(errorTitle, errorDetail);
			} else {
				Log.v("SendFeedback::result", result);
				JSONObject message;
				String title = errorTitle;
				String detail = errorDetail;
				try {
					// getJSONObject throws when message is missing, which skips the clear and
					// keeps the fallback text. Example: a reply of {"message":{"title":"Thanks"}}
					// clears the field and shows Thanks with the fallback detail.
					message = new JSONObject(result).getJSONObject("message");
					feedbackText.setText("");
					if (message != null) {
						if (message.has("title"))
							title = message.getString("title");
						if (message.has("detail"))
							detail = message.getString("detail");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is built on the home activity and cannot be cancelled, so it closes
				// only through OK.
				new AlertDialog.Builder(_homeActivity).setTitle(title).setMessage(detail).setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}

		}
	};
}
