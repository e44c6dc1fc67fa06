/*
 * Base for screens that show one HTML page fetched from the REST base URL; each subclass names the
 * page and the heading. A spinner shows until the fetch ends, and a failed fetch shows the bundled
 * html_load_error.html asset instead.
 */
package za.co.cyvivik.kauai.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.WebsLoader;

public abstract class HtmlFragment extends KauaiBaseFragment {

	private ImageView btn_cancel;
	private ProgressBar loading;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_html, null);


		TextView heading = (TextView) view.findViewById(R.id.heading_text);
		heading.setText(getTitle());

		ImageView headingImage = (ImageView) view.findViewById(R.id.html_heading);

		loading = (ProgressBar) view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		webView = (WebView) view.findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The file name is appended to the base URL with no separator added, so the two must join
		// into the full address.
		WebsLoader.loadUrlToWebview(
				_commonFunction.get_restBaseUrl() + getHtmlContentFile(),
				new AsyncTaskListener() {

					@Override
					public void onTaskCompleted(String data) {
						String html = data;
						if (data == null) {
							html = _commonFunction
									.assetAsString("html_load_error.html");
						}
						webView.loadDataWithBaseURL(null, html, "text/html",
								"utf-8", null);
						// The spinner hides on success and on failure alike, since both paths
						// reach here.
						loading.setVisibility(View.GONE);
					}
				});

		btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns to the smoothie card.
				_homeActivity.loadSmoothieCard();
			}
		});
		return view;
	}

	public abstract String getHtmlContentFile();

	public abstract String getTitle();
}
