/*
 * Wraps xUtils HTTP calls for three tasks: reverse geocoding coordinates into a prefixed address
 * string through the Google geocoding service, posting a WiFi-based location request to the Google
 * geolocation service, and downloading a file with resume into external storage. The address path
 * reports its outcomes through SuccessResponse and uses a placeholder text when no address is
 * available. The location post reports only a successful reply.
 */
package com.pellerex.zoobii.net;

import android.content.Context;
import android.os.Environment;

import com.pellerex.zoobii.utils.CommonUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest {
    /*
    * 请求错误的监听*/
    public interface ErrorResponse {
        void onErrorResponse(String errorResponse);
    }
    /*
    *
    * 请求成功后的监听
    * */
    public interface SuccessResponse {
        void onResponse(String Response);
    }

    /*
    *
    * 发起GET请求并解析返回的地址*/
    private static void coreRequest(RequestParams params, final SuccessResponse success) {
        // xUtils parses the reply as JSON; onFinished stays empty because the other branches
        // already answer the caller.
        Callback.CommonCallback<JSONObject> callBack = new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // With status OK the address is the formatted_address of the first entry in
                // results; any other status, an error or a cancel all give the same placeholder.
                if (jsonObject.optString("status").equals("OK")) {
                    success.onResponse("地址:" + jsonObject.optJSONArray("results").optJSONObject(0).optString("formatted_address"));
                } else {
                    success.onResponse("地址:正在解析地址中...");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                success.onResponse("地址:正在解析地址中...");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                success.onResponse("地址:正在解析地址中...");
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().get(params, callBack);
    }
    /*
    *
    * 逆地址查询，根据经纬度解析地址*/
    public static void addressRequest(Context context, String latlon, final SuccessResponse success) {
        if (CommonUtils.isNetworkAvailable(context)) {
            // latlon is appended unencoded as the latlng value, for example "31.23,121.47"; region
            // and language ask for Chinese results.
            String url = "https://maps.google.com/maps/api/geocode/json?latlng=" + latlon + "&sensor=false&region=cn&language=zh";
            RequestParams params = new RequestParams(url);
            coreRequest(params, success);
        } else {
            // When offline, the caller gets the placeholder at once and no request is made.
            success.onResponse("地址:正在解析地址中...");
        }
    }
    /**
     * WIFI定位
     */
    /*
    *
    * 根据WiFi信息请求定位，成功后返回结果*/
    public static void sendPostRequest(Context context, String bydyContent, final SuccessResponse succListener) {
        if (CommonUtils.isNetworkAvailable(context)) {
            // Only onSuccess calls the listener; being offline, an error or a cancel produce no
            // callback, so callers must not wait for one.
            String uri = "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_API_KEY";
            RequestParams params = new RequestParams(uri);
            // The body is sent exactly as given, and the listener receives the whole reply JSON as
            // text.
            params.setBodyContent(bydyContent);
            x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onCancelled(Callback.CancelledException e) {
                    e.getMessage();
                }

                @Override
                public void onSuccess(JSONObject jsnObject) {
                    succListener.onResponse(jsnObject.toString());
                }

                @Override
                public void onError(Throwable e, boolean arg1) {
                    e.getMessage();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    //实现文件断点下载的方法
    public static <T> Callback.Cancelable DownLoadFile(String url, String fileName, Callback.CommonCallback<T> callback) {
        // With auto-resume, xUtils can continue a partial download into the same path; the
        // returned Cancelable lets the caller stop the transfer.
        RequestParams params = new RequestParams(url);
        params.setAutoResume(true);//设置是否断点续传
        params.setSaveFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);//设置该文件在SD卡的位置
        Callback.Cancelable downloadCallback = x.http().get(params, callback);//开始请求
        return downloadCallback;
    }

}
