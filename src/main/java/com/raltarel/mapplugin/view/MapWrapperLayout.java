/*
 * Forwards touches to the view drawn as the open info window, so the buttons inside it work. The
 * event is moved from layout coordinates into the window's own.
 */
package com.raltarel.mapplugin.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map that passes touches on the shown info window to its view, so that the
 * buttons in it work. The info window stands above its marker, bottomOffsetPixels higher.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This must be called before touches can be forwarded. bottomOffsetPixels is the gap between
     * the marker's point and the window's bottom edge.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    /**
     * Touches reach infoWindow only while this marker's window is shown.
     */
    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(ev);
            // The window's top-left lies at the marker's screen point minus half the width and
            // minus the height plus offset. Example: marker at (500,800), window 200×100, offset
            // 40 gives top-left (400,660), so a touch at (450,720) arrives as (50,60).
            copy.offsetLocation(-point.x + infoWindow.getWidth() / 2f,
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            // A copy is shifted so that ev keeps its coordinates for super. recycle returns the
            // copy to the pool.
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        // When the window's view handles the touch, the map does not receive it.
        return handled || super.dispatchTouchEvent(ev);
    }
}
