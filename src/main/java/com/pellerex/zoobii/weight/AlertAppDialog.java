/*
 * A confirm/cancel dialog fragment. show() stores the AlertBean and the listener in fields and
 * then hands the fragment to the FragmentManager. The framework then calls onCreate and
 * onCreateDialog, which builds an untitled, centred Dialog from the dialog_app_upload layout and
 * fills it in through initView. Each button first dismisses the dialog and then calls the listener
 * method that matches it. The two fields are never written to a Bundle, so a fragment restored by
 * the system finds alertBean null and dismisses itself in onCreate.
 */
package com.pellerex.zoobii.weight;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.AlertBean;

/**
 * 确认/取消提示框，布局与 UploadAppDialog 共用 dialog_app_upload
 */
public class AlertAppDialog extends DialogFragment {
    /**
     * Set only by show(). initView calls getAlert() on it without a null check, so it must be set
     * before the framework builds the dialog.
     */
    private AlertBean alertBean;
    /**
     * May be null. Both click handlers check for null, and with no listener a tap only closes the
     * dialog.
     */
    private onAlertDialogChange alertDialogChange;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation or a process restore), the fragment has lost
        // what show() gave it, so it closes instead of showing.
        if (alertBean == null) {
            // With showsDialog off, the fragment builds no dialog, so onCreateDialog and initView
            // never run against the null bean.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CenterInDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is inflated with no parent, so it gets its size from the window attributes that
        // initView sets, not from a container.
        ViewGroup root = (ViewGroup) View.inflate(getActivity(), R.layout.dialog_app_upload, null);
        dialog.setContentView(root);
        // Only outside taps are blocked. Cancelable is never turned off, so the back key can still
        // close the dialog without calling either listener method.
        dialog.setCanceledOnTouchOutside(false);
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        // If reading or setting the window fails, the exception is printed and the dialog keeps
        // its default window size.
        try {
            Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The multiply happens before the divide in integer arithmetic, so a 1080 px wide
            // screen gives 1080*3/4 = 810 px.
            lp.width = ScreenUtils.getScreenWidth() * 3 / 4;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // findViewById on the dialog only works because onCreateDialog calls setContentView before
        // it calls initView.
        TextView mTvAlert = dialog.findViewById(R.id.tv_alert);
        TextView mTvTitle = dialog.findViewById(R.id.tv_alert_title);
        TextView tvAlertHint = dialog.findViewById(R.id.tv_alert_hint);
        Button mBtnCancel = dialog.findViewById(R.id.btn_cancel);
        Button mBtnConfirm = dialog.findViewById(R.id.btn_confirm);
        mTvAlert.setText(alertBean.getAlert());
        // TextUtils.isEmpty treats null as empty, so a missing title leaves the title text from
        // the layout in place.
        if (!TextUtils.isEmpty(alertBean.getTitle())) {
            mTvTitle.setText(alertBean.getTitle());
        }
        if (!TextUtils.isEmpty(alertBean.getAlertSmall())) {
            // The hint line is shown only when there is small text. Otherwise it is set to GONE,
            // so it takes no space.
            tvAlertHint.setVisibility(View.VISIBLE);
            tvAlertHint.setText(alertBean.getAlertSmall());
        } else {
            tvAlertHint.setVisibility(View.GONE);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that shows
                // another dialog does not stack it on this one.
                dismiss();
                if (alertDialogChange != null) {
                    alertDialogChange.onCancel();
                }
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (alertDialogChange != null) {
                    alertDialogChange.onConfirm();
                }
            }
        });
    }

    public interface onAlertDialogChange {
        void onConfirm();

        void onCancel();
    }

    /**
     * The tag "AlertAppDialog" is the one callers use with findFragmentByTag to reach the showing
     * dialog.
     */
    public void show(FragmentManager manager, AlertBean bean, onAlertDialogChange change) {
        // An instance that is already showing is dismissed first, then shown again with the new
        // bean and listener.
        if (isAdded()) {
            dismiss();
        }
        // Both fields are set before super.show, so onCreate finds a non-null bean. If bean itself
        // is null, the new fragment dismisses itself at once.
        alertBean = bean;
        alertDialogChange = change;
        super.show(manager, "AlertAppDialog");
    }
}
