/*
 * Shows a bottom menu of four actions and forwards each tap to a BottomPopListener. The popup
 * dismisses itself before it calls the listener. The location and oil/electric entries are enabled
 * only when FunctionType allows them for the current device's version string. A disabled entry is
 * dimmed to 40% alpha and gets no click listener, so tapping it does nothing. A touch released on
 * the menu above the first entry's top edge closes the popup.
 */
package com.pellerex.zoobii.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

/**
 * 主页底部弹出按钮
 */
public class BottomPop extends PopupWindow implements View.OnClickListener {

    private View mMenuView;
    private BottomPopListener mListener;

    public BottomPop(Activity context, BottomPopListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_main_bottom, null);

        LinearLayout ll_PerionLocation = (LinearLayout) mMenuView.findViewById(R.id.ll_bottom_popup_location_perion);
        LinearLayout ll_Oil_Ele = (LinearLayout) mMenuView.findViewById(R.id.ll_bottom_popup_oil_ele_control);
        // A current device with device info must already be selected in MyApp before this popup is
        // built, or this chain fails in the constructor.
        String devVer = MyApp.getInstance().getCurrentDevice().getSomeinfo().getDevVer();
        boolean allowPerionLocation = FunctionType.allowFunctionWithDeivceType(FunctionType.PerionLocation, devVer);
        // Alpha is set in both branches so each entry's look always matches whether it is
        // clickable.
        if (allowPerionLocation) {
            ll_PerionLocation.setOnClickListener(this);
            ll_PerionLocation.setAlpha(1.0f);
        } else {
            ll_PerionLocation.setAlpha(0.4f);
        }
        boolean allowRepalyControl = FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl, devVer);
        if (allowRepalyControl) {
            ll_Oil_Ele.setOnClickListener(this);
            ll_Oil_Ele.setAlpha(1.0f);
        } else {
            ll_Oil_Ele.setAlpha(0.4f);
        }

        mMenuView.findViewById(R.id.ll_bottom_popup_params_set).setOnClickListener(this);
        mMenuView.findViewById(R.id.ll_bottom_popup_push_setting).setOnClickListener(this);
        mMenuView.findViewById(R.id.rl_bottom_popup_cancel).setOnClickListener(this);

        mListener = listener;

        // 设置弹窗的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(CommonUtils.dip2px(context, 100));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setBackgroundDrawable(dw);
        //点击弹窗外隐藏自身
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top of the location entry, in the menu's own coordinates, is the dismiss
                // boundary; with a top of 40 px, a release at y=25 closes the popup and one at
                // y=60 does not.
                int height = mMenuView.findViewById(R.id.ll_bottom_popup_location_perion).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP
                        && y < height) {
                    dismiss();
                }

                // Every touch that reaches the menu container is consumed, whether or not it
                // dismissed.
                return true;
            }
        });

    }

    public void onClick(View v) {
        // Dismissing first means a listener can open another window without this menu still
        // showing.
        dismiss();
        switch (v.getId()) {
            case R.id.ll_bottom_popup_location_perion: {//区域定位
                if (mListener != null) {
                    mListener.onClickLocationPerion();
                }
            }
            break;
            case R.id.ll_bottom_popup_oil_ele_control: {//油电控制
                if (mListener != null) {
                    mListener.onClickControlOilAndEle();
                }
            }
            break;
            case R.id.ll_bottom_popup_params_set: {//参数设置
                if (mListener != null) {
                    mListener.onClickParamsSetting();
                }
            }
            break;
            case R.id.ll_bottom_popup_push_setting: {//推送时间段设置
                if (mListener != null) {
                    mListener.onClickPushSetting();
                }
            }
            break;
            // The cancel row lands here, so it only dismisses.
            default:
                break;
        }


    }

}
