/*
 * Shows a confirm/cancel prompt with the given text as a popup that is 80% of the screen width.
 * Both buttons dismiss the popup and then report to DeletePromptResult: true for confirm, false
 * for cancel. A touch anywhere else on the content view dismisses without calling the listener. A
 * caller therefore cannot count on a result for every close.
 */
package com.pellerex.zoobii.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 提示框
 */
public class Prompt extends PopupWindow implements View.OnClickListener {

    public TextView tvDetermine;
    public TextView tvCancel;
    public TextView tvprompt;// 显示数据
    private View mPromptView;
    private DeletePromptResult mListener;
    private int[] displayPx;

    public Prompt(Context context, String promptData, DeletePromptResult listener) {
        super(context);
        mListener = listener;
        // The width figure is read from index 0 of the returned array.
        displayPx = CommonUtils.getDisplayPx(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPromptView = inflater.inflate(R.layout.layout_del_prompt, null);

        tvDetermine = (TextView) mPromptView.findViewById(R.id.layout_del_prompt_tvdetermine);
        tvCancel = (TextView) mPromptView.findViewById(R.id.layout_del_prompt_tvcancel);
        tvprompt = (TextView) mPromptView.findViewById(R.id.layout_del_tvprompt);
        tvprompt.setText(promptData);
        tvDetermine.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // 设置弹窗的View
        this.setContentView(mPromptView);
        // 设置弹出窗体的宽
        this.setWidth((int) (displayPx[0] * 0.8));
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setBackgroundDrawable(dw);

        //点击弹窗外隐藏自身
        mPromptView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event that reaches the root, even a press, closes the prompt with no
                // callback.
                dismiss();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback lets the listener open another window without this prompt
        // still showing.
        dismiss();
        switch (v.getId()) {
            case R.id.layout_del_prompt_tvcancel: {//取消
                if (mListener != null) {
                    mListener.result(false);
                }
            }
            break;
            case R.id.layout_del_prompt_tvdetermine: {// 确定
                if (mListener != null) {
                    mListener.result(true);
                }
            }
            break;

            default:
                break;
        }


    }
}
