package za.co.cyvivik.kauai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;

/**
 * A TextView in the Trade Gothic face whose text reads from bottom to top: it measures with
 * width and height swapped and draws turned a quarter.
 */
public class TradeGothicVerticalTextView extends TradeGothicTextView {

	public TradeGothicVerticalTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();

		canvas.save();
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
