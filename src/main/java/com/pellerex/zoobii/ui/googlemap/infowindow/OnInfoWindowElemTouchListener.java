/*
 * Turns a redirected click into onClickConfirmed, passing the view given at construction and the
 * current marker.
 */
package com.pellerex.zoobii.ui.googlemap.infowindow;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * 信息窗口中按钮的点击监听。地图只把信息窗口画成图片，点击由 MapWrapperLayout 转给按钮，
 * 这里再带上信息窗口所属的 Marker 回调
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnClickListener {
    private final View view;
    private Marker marker;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        // setMarker must be called before the click; otherwise the click is dropped.
        if (marker != null) {
            onClickConfirmed(view, marker);
        }
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
