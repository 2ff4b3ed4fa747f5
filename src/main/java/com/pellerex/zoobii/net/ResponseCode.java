/*
 * Turns a login status code into a fixed Chinese message for display.
 */
package com.pellerex.zoobii.net;

//处理登录请求返回的错误码
public class ResponseCode {

    /**
     * Codes 400, 401 and 404 to 407 have their own text; any other value, for example 500, keeps
     * the initial default failure message.
     */
    public static String LoginCode(int statusCode) {
        String res = "登录失败";
        switch (statusCode) {
            case 401:
                res = "登录成功";
                break;
            case 400:
                res = "服务器内部错误";
                break;
            case 404:
                res = "账号不存在";
                break;
            case 405:
                res = "密码错误";
                break;
            case 406:
                res = "请求非法数据";
                break;
            case 407:
                res = "多余的登录请求";
                break;
        }
        return res;
    }

}
