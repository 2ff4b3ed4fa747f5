// Stand-in for Tencent street view's StreetViewPanoramaCamera: the view direction passed to the
// camera-change listener (the app reads none of it).
package com.tencent.tencentmap.streetviewsdk;

public class StreetViewPanoramaCamera {
}
