// Stand-in for Baidu's tools.Point (the Baidu SDK is not served here): a coordinate, x the
// longitude and y the latitude.
package com.baidu.lbsapi.tools;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
