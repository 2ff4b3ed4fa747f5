// Stand-in for Baidu's tools.CoordinateConverter (the Baidu SDK is not served here): converts a
// point given in another datum into Baidu's BD-09 coordinates.
package com.baidu.lbsapi.tools;

public class CoordinateConverter {
    public enum COOR_TYPE {
        COOR_TYPE_GCJ02
    }

    // GCJ-02 -> BD-09: the point is turned and pushed out slightly in polar form, then shifted.
    public static Point converter(COOR_TYPE type, Point point) {
        double x = point.x, y = point.y;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
}
