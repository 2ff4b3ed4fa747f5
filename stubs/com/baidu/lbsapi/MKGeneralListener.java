// Stand-in for Baidu panorama's MKGeneralListener (the Baidu SDK is not served here): told the
// outcome of the engine's key check, 0 meaning the key is accepted.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int iError);
}
