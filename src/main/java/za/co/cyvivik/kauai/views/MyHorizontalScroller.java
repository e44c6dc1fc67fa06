/*
 * Detects when horizontal scrolling has come to rest by polling the scroll offset.
 * startScrollerTask records the current offset and posts a runnable; each time it runs, it
 * compares the saved offset with the current one. While they differ, it saves the new offset and
 * reposts itself. Once two samples match, it calls the registered listener, if one is set.
 */
package za.co.cyvivik.kauai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScroller extends HorizontalScrollView
{
	private Runnable scrollerTask;
	private int initialPosition;
	/**
	 * Delay in milliseconds between samples, so rest is reported after one 50 ms interval with no
	 * movement.
	 */
	private int newCheck = 50;
	private static final String TAG = "MyScrollView";
	private OnScrollStoppedListener onScrollStoppedListener;

	public MyHorizontalScroller(Context context)
	{
		super(context);
		Main();
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener)
	{
		onScrollStoppedListener = listener;
	}

	public MyHorizontalScroller(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Main();
	}

	public MyHorizontalScroller(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Main();
	}

	public MyHorizontalScroller(Context context, int maxItem, int itemWidth)
	{
		this(context);
		Main();
	}

	private void Main()
	{
		scrollerTask = new Runnable()
		{

			public void run()
			{
				int newPosition = getScrollX();
				if (initialPosition - newPosition == 0)
				{// has stopped
					if (onScrollStoppedListener != null)
					{

						onScrollStoppedListener.onScrollStopped();
					}
				}
				else
				{
					initialPosition = getScrollX();
					MyHorizontalScroller.this.postDelayed(scrollerTask, newCheck);
				}
			}
		};
	}

	public void startScrollerTask()
	{

		// Polling begins only here, so the caller must invoke this after each scroll gesture for
		// the listener to fire.
		initialPosition = getScrollX();
		MyHorizontalScroller.this.postDelayed(scrollerTask, newCheck);
	}
	
	public interface OnScrollStoppedListener
	{

		void onScrollStopped();
	}
}
