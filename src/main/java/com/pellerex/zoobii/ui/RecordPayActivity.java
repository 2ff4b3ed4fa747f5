/*
 * Sells one of two duration packages and lets the user pick one of two payment channels, then asks
 * for confirmation, places an order on the server and hands that order to the WeChat or Alipay
 * SDK. onCreate reads the preselected package from the intent and highlights both current choices.
 * Clicks update selectRecordType and payType, and onPayConfirm reads both to set the price and
 * choose the channel. Server requests run on an IO thread and report back on the main thread.
 * Alipay's blocking payment call runs on its own thread and posts its result to mHandler, which
 * shows a success or failure toast.
 */
package com.pellerex.zoobii.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.bean.AlertBean;
import com.pellerex.zoobii.bean.AlipayBean;
import com.pellerex.zoobii.bean.WeixinPayBean;
import com.pellerex.zoobii.bean.WeixinPayPutBean;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.network.ServiceManager;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ToastUtils;
import com.pellerex.zoobii.weight.AlertAppDialog;
import com.pellerex.zoobii.wxapi.helper.PayResult;
import com.pellerex.zoobii.wxapi.helper.WXPayHelper;
import com.pellerex.zoobii.wxapi.helper.WeChatPayConfig;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 时长套餐购买界面
 */

public class RecordPayActivity extends BaseActivity {
    @BindView(R.id.tv_three_min)
    TextView tvThreeMin;
    @BindView(R.id.tv_five_min)
    TextView tvFiveMin;
    @BindView(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    @BindView(R.id.ll_pay_alipay)
    LinearLayout llPayAlipay;
    @BindView(R.id.btn_pay)
    Button btnPay;


    /**
     * Message code that marks an Alipay result, so handleMessage can tell it apart from any other
     * message.
     */
    private static final int SDK_PAY_FLAG = 1;

    private int selectRecordType = 1;  //1:三分钟   2：五分钟
    private int payType = 1;           //1:微信   2:支付宝
    /**
     * Sent as total_fee. onPayConfirm overwrites it from selectRecordType (type 1 gives 28.0, type
     * 2 gives 58.0), and any other type keeps the previous value.
     */
    private double payValue = 28.0;
    /**
     * Sent unchanged as isRecord in every order request.
     */
    private int isRecord = 1;

    /**
     * Read once in onCreate and copied into every order request.
     */
    private String mImei;
    private String mAccount;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // Only this status decides which toast the user sees.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(getString(R.string.txt_wx_pay_success));

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtils.show(getString(R.string.txt_wx_pay_fail));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind has to come after setContentView, because the @BindView fields are
        // filled from the inflated layout.
        setContentView(R.layout.activity_record_pay);
        ButterKnife.bind(this);

        super.init(getString(R.string.title_record_pay), false, "");

        // Falls back to 1 when the intent carries no record_type. Any value other than 1 or 2
        // leaves both package options grey and the price at 28.0.
        selectRecordType = getIntent().getIntExtra("record_type", 1);
        mImei = MyApp.getInstance().getCurrentDevice().getImei();
        mAccount = AllRequestData.getAccount();

        // Draws the initial highlights. payType starts at 1, so WeChat is preselected.
        onSelectRecordType(selectRecordType);
        onSelectPayType(payType);
    }

    @OnClick({R.id.tv_five_min, R.id.tv_three_min, R.id.ll_pay_wechat, R.id.ll_pay_alipay, R.id.btn_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_five_min:
                onSelectRecordType(2);
                break;
            case R.id.tv_three_min:
                onSelectRecordType(1);
                break;
            case R.id.ll_pay_wechat:
                onSelectPayType(1);
                break;
            case R.id.ll_pay_alipay:
                onSelectPayType(2);
                break;
            // This only opens the confirmation dialog. No order is placed until the user confirms.
            case R.id.btn_pay:
                onRecordPayShow();
                break;
        }
    }

    /**
     * 1：三分钟    2：五分钟
     */
    private void onSelectRecordType(int type) {
        // Both options are reset to grey first, so at most one ends up blue. A type other than 1
        // or 2 leaves both grey.
        selectRecordType = type;
        tvThreeMin.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_4));
        tvFiveMin.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_4));
        switch (selectRecordType) {
            case 1:
                tvThreeMin.setBackground(getResources().getDrawable(R.drawable.bg_0080ff_4));
                break;
            case 2:
                tvFiveMin.setBackground(getResources().getDrawable(R.drawable.bg_0080ff_4));
                break;
        }
    }

    /**
     * 支付方式     1：微信支付   2：支付宝
     */
    private void onSelectPayType(int type) {
        // Uses the same reset-then-highlight pattern as onSelectRecordType, so only the chosen
        // payment row is blue.
        payType = type;
        llPayWechat.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_4_2));
        llPayAlipay.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_4_2));
        switch (payType) {
            case 1:
                llPayWechat.setBackground(getResources().getDrawable(R.drawable.bg_0080ff_4_2));
                break;
            case 2:
                llPayAlipay.setBackground(getResources().getDrawable(R.drawable.bg_0080ff_4_2));
                break;
        }
    }

    /**
     * 支付流程
     */
    private void onRecordPayShow() {
        AlertBean datas = new AlertBean();
        datas.setTitle(getString(R.string.tip));
        datas.setAlert(getString(R.string.txt_charge_pay_success_hint));
        datas.setType(0);
        AlertAppDialog dialog = new AlertAppDialog();
        // Confirming continues to onPayConfirm. Cancelling does nothing, and the current
        // selections stay as they are.
        dialog.show(getSupportFragmentManager(), datas, new AlertAppDialog.onAlertDialogChange() {
            @Override
            public void onConfirm() {
                onPayConfirm();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 根据支付方式，调用微信支付或支付宝支付流程
     */
    private void onPayConfirm() {
        //根据时长确定金额
        switch (selectRecordType) {
            // The price is fixed at confirmation time. For example, with selectRecordType 2 the
            // request goes out with total_fee 58.0.
            case 1:
                payValue = 28.0;
                break;
            case 2:
                payValue = 58.0;
                break;
        }

        WeixinPayPutBean putBean = new WeixinPayPutBean();
        putBean.setImei(mImei);
        putBean.setAccount(mAccount);
        putBean.setIsRecord(isRecord);
        putBean.setTotal_fee(payValue);
        // Every order from this screen is sent with type 1.
        putBean.setType(1);
        //微信支付
        if (payType == 1) {
            submitWeixinPayForZoobii(putBean);
        }
        //支付宝支付
        else {
            submitAliPayForZoobii(putBean);
        }
    }


    /**
     * Zoobii 微信支付
     */
    private void submitWeixinPayForZoobii(WeixinPayPutBean bean) {
        // Without a network the method shows a toast and returns before the waiting dialog
        // appears, so there is no dialog left to dismiss.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showToast(mContext, getString(R.string.new_connect_network));
            return;
        }
        showWaitingDialog(this, getString(R.string.new_requesting_info));
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) lets the
        // callbacks touch the dialog and show toasts.
        ServiceManager.getPublicService().getWeixinPayRecordForZoobii(bean.getTotal_fee(), bean.getImei(), bean.getAccount(), bean.getIsRecord(), bean.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeixinPayBean>() {
                    @Override
                    public void onCompleted() {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog and shows the user no message.
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(WeixinPayBean weixinPayBean) {
                        dismissWaitingDialog();
                        // The WeChat order endpoint reports success as code "SUCCESS". Any other
                        // code shows the server's return_msg instead.
                        if ("SUCCESS".equals(weixinPayBean.getCode())) {
                            submitWeixinPaySuccess(weixinPayBean);
                        } else {
                            ToastUtils.show(weixinPayBean.getReturn_msg());
                        }
                    }
                });
    }

    /**
     * D0 微信支付
     */
    private void submitWeixinPayForDZero(WeixinPayPutBean bean) {
        // Same flow as submitWeixinPayForZoobii, but it calls the D0 WeChat order endpoint.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showToast(mContext, getString(R.string.new_connect_network));
            return;
        }
        showWaitingDialog(this, getString(R.string.new_requesting_info));
        ServiceManager.getPublicService().getWeixinPayRecordForDZero(bean.getTotal_fee(), bean.getImei(), bean.getAccount(), bean.getIsRecord(), bean.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeixinPayBean>() {
                    @Override
                    public void onCompleted() {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(WeixinPayBean weixinPayBean) {
                        dismissWaitingDialog();
                        if ("SUCCESS".equals(weixinPayBean.getCode())) {
                            submitWeixinPaySuccess(weixinPayBean);
                        } else {
                            ToastUtils.show(weixinPayBean.getReturn_msg());
                        }
                    }
                });
    }

    /**
     * Zoobii 支付宝支付
     */
    private void submitAliPayForZoobii(WeixinPayPutBean bean) {
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showToast(mContext, getString(R.string.new_connect_network));
            return;
        }
        showWaitingDialog(this, getString(R.string.new_requesting_info));
        // Sends the same order fields as the WeChat request, but receives an AlipayBean.
        ServiceManager.getPublicService().getAlipayRecordForZoobii(bean.getTotal_fee(), bean.getImei(), bean.getAccount(), bean.getIsRecord(), bean.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlipayBean>() {
                    @Override
                    public void onCompleted() {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(AlipayBean alipayBean) {
                        dismissWaitingDialog();
                        // The Alipay endpoint reports success as code "0", not "SUCCESS" as the
                        // WeChat endpoint does.
                        if ("0".equals(alipayBean.getCode())) {
                            submitAliPaySuccess(alipayBean);
                        } else {
                            ToastUtils.show(alipayBean.getReturn_msg());
                        }
                    }
                });
    }

    /**
     * D0 支付宝支付
     */
    private void submitAliPayForDZero(WeixinPayPutBean bean) {
        // Same flow as submitAliPayForZoobii, but it calls the D0 Alipay order endpoint.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showToast(mContext, getString(R.string.new_connect_network));
            return;
        }
        showWaitingDialog(this, getString(R.string.new_requesting_info));
        ServiceManager.getPublicService().getAlipayRecordForDZero(bean.getTotal_fee(), bean.getImei(), bean.getAccount(), bean.getIsRecord(), bean.getType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AlipayBean>() {
                    @Override
                    public void onCompleted() {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onNext(AlipayBean alipayBean) {
                        dismissWaitingDialog();
                        if ("0".equals(alipayBean.getCode())) {
                            submitAliPaySuccess(alipayBean);
                        } else {
                            ToastUtils.show(alipayBean.getReturn_msg());
                        }
                    }
                });
    }

    /**
     * 下单成功后调起微信支付
     */
    private void submitWeixinPaySuccess(WeixinPayBean weixinPayBean) {

        // Copies the prepay fields from the server's response into the config that WXPayHelper
        // uses to start the WeChat payment.
        WeChatPayConfig payConfig = new WeChatPayConfig();
        payConfig.setAppid("YOUR_WECHAT_APP_ID");
        payConfig.setNoncestr(weixinPayBean.getNoncestr());
        payConfig.setPack(weixinPayBean.getPackageX());
        payConfig.setPartnerid(weixinPayBean.getPartnerid());
        payConfig.setPrepayid(weixinPayBean.getPrepayid());
        payConfig.setTimestamp(weixinPayBean.getTimestamp());
        payConfig.setSign(weixinPayBean.getSign());

        WXPayHelper helper = new WXPayHelper(this);
        helper.doPay(payConfig);

    }

    /**
     * 支付宝支付
     */
    private void submitAliPaySuccess(AlipayBean alipayBean) {
        // The server's content string is passed unchanged to payV2 as the order info.
        final String orderInfo = alipayBean.getContent();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment finishes, which is why it runs on the separate
                // thread started below rather than on the main thread.
                PayTask alipay = new PayTask(RecordPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes back through mHandler because the toast and getString calls
                // happen in handleMessage on the main thread.
                mHandler.sendMessage(msg);
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void finish() {
        // Every exit from this screen reports RESULT_OK to the caller, whether or not a payment
        // took place.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any result messages still queued, so handleMessage does not show a toast after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
