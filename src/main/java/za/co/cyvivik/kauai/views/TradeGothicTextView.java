/*
 * A TextView that sets the typeface Typefaces returns for "tradegothic" in each of its three
 * constructors, so the font applies whether the view is inflated from XML or created in code.
 */
package za.co.cyvivik.kauai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import za.co.cyvivik.kauai.classes.Typefaces;

public class TradeGothicTextView extends TextView  {
	public TradeGothicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typefaces.get(context, "tradegothic"));
    }

    public TradeGothicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typefaces.get(context, "tradegothic"));
    }

    public TradeGothicTextView(Context context) {
        super(context);
        setTypeface(Typefaces.get(context, "tradegothic"));
    }

}
