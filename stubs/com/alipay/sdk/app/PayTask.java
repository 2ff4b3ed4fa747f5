// Stand-in for Alipay's PayTask (the Alipay SDK is not served here). No payment is made: payV2
// answers that the user cancelled ("6001"). Only a test may set another status for later calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    // For tests only: the status the following payV2 calls answer with ("9000" = paid).
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * This returns at once and ignores orderInfo and showLoading, while Alipay's payV2 blocks
     * while its payment page is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户取消" : "");
        return result;
    }
}
