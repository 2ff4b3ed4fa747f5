/*
 * Shows a centred update prompt filled from an AlertBean and reports the outcome through
 * onAlertDialogChange. show() must store the bean and callback before the fragment is created,
 * since onCreate and initView read them. Depending on the bean's download flag, confirm either
 * downloads the file through the DownloadUtil singleton, showing progress on the button, or hands
 * off to the caller through onThreeDownLoad. Cancel stops any DownloadUtil download and calls
 * onCancel, and onDestroy calls onCancel too, so it fires whenever the fragment is torn down.
 */
package com.pellerex.zoobii.weight;

import android.annotation.SuppressLint;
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
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DownloadUtil;
import com.pellerex.zoobii.utils.FileUtil;

public class UploadAppDialog extends DialogFragment {
    private TextView mTvAlert;
    private TextView mTvTitle;
    private TextView tvAlertHint;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private AlertBean alertBean;
    private onAlertDialogChange alertDialogChange;
    /**
     * Highest percentage reported so far. It only grows, so a lower progress report that arrives
     * late cannot move the label backwards.
     */
    private int mUploadProgress = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation or a process restore), the fragment has lost
        // what show() gave it, so it closes instead of showing.
        if (alertBean == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CenterInDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup root = (ViewGroup) View.inflate(getActivity(), R.layout.dialog_app_upload, null);
        dialog.setContentView(root);
        // Taps outside the dialog do not close it, so the buttons decide the outcome.
        dialog.setCanceledOnTouchOutside(false);
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        try {
            Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is three quarters of the screen, for example 810 px on a 1080 px screen. The
            // multiply runs before the divide, so a 1081 px screen also gives 810.
            lp.width = ScreenUtils.getScreenWidth() * 3 / 4;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvAlert = dialog.findViewById(R.id.tv_alert);
        mBtnCancel = dialog.findViewById(R.id.btn_cancel);
        mBtnConfirm = dialog.findViewById(R.id.btn_confirm);
        mTvTitle = dialog.findViewById(R.id.tv_alert_title);
        tvAlertHint = dialog.findViewById(R.id.tv_alert_hint);
        mTvAlert.setText(alertBean.getAlert());

        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(alertBean.getTitle())) {
            mTvTitle.setText(alertBean.getTitle());
        }

        // With no hint text, the hint line is removed from the layout rather than shown blank.
        if (!TextUtils.isEmpty(alertBean.getAlertSmall())) {
            tvAlertHint.setVisibility(View.VISIBLE);
            tvAlertHint.setText(alertBean.getAlertSmall());
        } else {
            tvAlertHint.setVisibility(View.GONE);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss the dialog itself; closing is left to the callback.
                DownloadUtil.getInstance().downLoadCancel();
                if (alertDialogChange != null) {
                    alertDialogChange.onCancel();
                }
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download flag of 1 means download inside the app; any other value hands the
                // work to the caller.
                if (alertBean.getDownload() == 1) {
                    onAppDownLoadUrl();
                } else {
                    if (alertDialogChange != null) {
                        alertDialogChange.onThreeDownLoad();
                    }
                }
            }
        });
    }

    /**
     * Refuses a URL that does not start with http, which covers https, and shows a toast.
     * Otherwise it disables confirm and starts the download, so a second tap cannot start another
     * one.
     */
    private void onAppDownLoadUrl() {
        if (!alertBean.getUrl().startsWith("http") && !alertBean.getUrl().startsWith("https")) {
            CommonUtils.showToast(MyApp.getInstance(), "更新地址错误，请重试");
        } else {
            mBtnConfirm.setText(getString(R.string.soft_updating));
            mBtnConfirm.setEnabled(false);
            try {
                String savePath = FileUtil.createFileName("/example_vendor/download");
                DownloadUtil.getInstance().download(alertBean.getUrl(), savePath, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String path) {
                        // Each callback checks isAdded, because the download may finish after the
                        // fragment is detached, and getString would then throw
                        // IllegalStateException.
                        if (isAdded()) {
                            // On success the button is enabled again but keeps its progress label,
                            // and the file path is passed to onAppDownLoad.
                            mBtnConfirm.setEnabled(true);
                            if (alertDialogChange != null) {
                                alertDialogChange.onAppDownLoad(path);
                            }
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDownloading(int progress) {
                        if (isAdded()) {
                            if (progress >= mUploadProgress) {
                                mUploadProgress = progress;
                            }
                            // The label shows the highest value kept, so reports of 40 then 35
                            // both display 40%.
                            mBtnConfirm.setText(getString(R.string.soft_updating) + "：" + mUploadProgress + "%");
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        // On failure a toast is shown and the button gets back its enabled state
                        // and update label, so the user can try again.
                        if (isAdded()) {
                            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.new_download_falied));
                            mBtnConfirm.setEnabled(true);
                            mBtnConfirm.setText(getString(R.string.soft_update_updatebtn));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface onAlertDialogChange {
        void onAppDownLoad(String path);

        void onThreeDownLoad();

        void onCancel();
    }

    /**
     * Dismisses an earlier showing of this instance, then stores the bean and callback before
     * super.show, because onCreate reads them during creation.
     */
    public void show(FragmentManager manager, AlertBean bean, onAlertDialogChange change) {
        if (isAdded()) {
            dismiss();
        }
        alertBean = bean;
        alertDialogChange = change;
        super.show(manager, "UploadAppDialog");
    }

    @Override
    public void onDestroy() {
        // onCancel runs here too, so the caller is notified on any teardown, including after a
        // successful download or after the cancel button.
        if (alertDialogChange != null) {
            alertDialogChange.onCancel();
        }
        super.onDestroy();
    }
}
