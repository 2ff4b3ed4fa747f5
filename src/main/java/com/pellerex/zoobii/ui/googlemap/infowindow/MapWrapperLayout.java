/*
 * Intercepts touches before they reach the wrapped map. On ACTION_DOWN it maps the touch into the
 * shown info window's coordinates and looks for a clickable view there. A view found there owns
 * the whole gesture and gets performClick on ACTION_UP. Nothing is redirected until init and
 * setMarkerWithInfoWindow have supplied the map, offset, marker and window.
 */
package com.pellerex.zoobii.ui.googlemap.infowindow;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * 包住地图的布局：把落在已显示信息窗口上的点击转给窗口中可点击的子控件
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    /**
     * 标记锚点到信息窗口底边的距离(像素)
     */
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;
    private View pressedView;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedView = null;
            if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
                // 信息窗口水平居中在标记上方，底边离锚点 bottomOffsetPixels
                Point point = map.getProjection().toScreenLocation(marker.getPosition());
                // Example: with the marker at (500,800) on screen, a 200x100 window and offset 40,
                // a touch at (450,700) gives x = 450-500+100 = 50 and y = 700-800+100+40 = 40,
                // which is inside the window.
                pressedView = findClickable(infoWindow,
                        ev.getX() - point.x + infoWindow.getWidth() / 2f,
                        ev.getY() - point.y + infoWindow.getHeight() + bottomOffsetPixels);
            }
        }
        // No hit, so the whole gesture goes to the map as usual.
        if (pressedView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // The click fires on release wherever the finger ends, and every event of the gesture is
        // consumed.
        if (action == MotionEvent.ACTION_UP) {
            pressedView.performClick();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedView = null;
        }
        return true;
    }

    /**
     * 在 view 中找包含 (x, y)（相对 view 左上角）的最内层可点击控件
     */
    private View findClickable(View view, float x, float y) {
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()
                || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so the one drawn on top wins. Each child gets
            // the coordinates shifted by its left and top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // This view is used only if no child matched, and a non-clickable view returns null even
        // when it contains the point.
        return view.isClickable() ? view : null;
    }
}
