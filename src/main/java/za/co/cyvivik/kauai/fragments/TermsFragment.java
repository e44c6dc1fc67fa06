/*
 * Fills in HtmlFragment's three overridden hooks with fixed strings that name the terms content,
 * its title and its screen name.
 */
package za.co.cyvivik.kauai.fragments;

public class TermsFragment extends HtmlFragment {
    @Override
    public String getHtmlContentFile() {
        return "terms";
    }

    @Override
    public String getTitle() {
        return "T's & C's";
    }

    @Override
    String getScreenName() {
        return "Terms";
    }


}
