/*
 * Supplies the stores HTML content file, the STORES title and the Stores screen name to
 * HtmlFragment.
 */
package za.co.cyvivik.kauai.fragments;

public class StoresFragment extends HtmlFragment {

	@Override
	public String getHtmlContentFile() {
		return "stores";
	}

	@Override
	public String getTitle() {
		return "STORES";
	}

	@Override
	String getScreenName() {
		return "Stores";
	}
}
