/*
 * Prebuilds map marker images at several sizes and returns the one matching a map zoom level. The
 * constructor decodes drawables and paints two solid circles, then derives each scaled copy once
 * with CommonUtils.scaleBitmapBySize and the shared factor fields. The lookup methods only compare
 * the zoom against fixed thresholds and hand back one of these cached objects, so no bitmap work
 * happens per call. An instance must be constructed before any getter is used, since every field
 * is filled only there.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

public class GoogleBitmapHelper {

    /**
     * Side length in pixels of the square painted for the orange circle, also used as its corner
     * radius.
     */
    private int circleRadius = 40;
    /**
     * Factors passed to scaleBitmapBySize; each suffix pairs with a set of icon fields, e.g.
     * _15size = 0.25f builds start_15, end_15, gps_15 and the rest.
     */
    float _05size = 0.7f, _10size = 0.5f, _15size = 0.25f, _20size = 0.1f, _25size = 0.05f, _30size = 0.03f;

    public GoogleBitmapHelper(Context c) {
        Bitmap gps = BitmapFactory.decodeResource(c.getResources(), R.drawable.gps);
        Bitmap wifi = BitmapFactory.decodeResource(c.getResources(), R.drawable.wifi);
        Bitmap start = BitmapFactory.decodeResource(c.getResources(), R.drawable.qi);
        Bitmap end = BitmapFactory.decodeResource(c.getResources(), R.drawable.end);
        Bitmap car = BitmapFactory.decodeResource(c.getResources(), R.drawable.car_online);
        Bitmap parking = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_path_parking);

        // Fills a square with one color, then rounds its corners with a radius equal to its side,
        // giving a filled circle.
        orangeBitmap = Bitmap.createBitmap(circleRadius, circleRadius, Bitmap.Config.ARGB_8888);
        orangeBitmap.eraseColor(Color.parseColor("#FF6100"));
        orangeBitmap = CommonUtils.getRoundedCornerBitmap(orangeBitmap, circleRadius);

        // Same 40-pixel circle in another color, the source for every jz_ icon.
        Bitmap jzbitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        jzbitmap.eraseColor(Color.parseColor("#B0171F"));
        jzbitmap = CommonUtils.getRoundedCornerBitmap(jzbitmap, 40.0f);

        // The _00 icon wraps the unscaled bitmap; each later suffix wraps a copy made with the
        // matching factor.
        start_00 = BitmapDescriptorFactory.fromBitmap(start);
        start_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _05size));
        start_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _10size));
        start_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _15size));
        start_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _20size));
        start_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _25size));
        start_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(start, _30size));

        end_00 = BitmapDescriptorFactory.fromBitmap(end);
        end_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _05size));
        end_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _10size));
        end_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _15size));
        end_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _20size));
        end_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _25size));
        end_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(end, _30size));


        parking_00 = BitmapDescriptorFactory.fromBitmap(parking);
        parking_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _05size));
        parking_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _10size));
        parking_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _15size));
        parking_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _20size));
        parking_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _25size));
        parking_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(parking, _30size));

        gps_00 = BitmapDescriptorFactory.fromBitmap(gps);
        gps_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _05size));
        gps_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _10size));
        gps_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _15size));
        gps_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _20size));
        gps_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _25size));
        gps_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(gps, _30size));

        wifi_00 = BitmapDescriptorFactory.fromBitmap(wifi);
        wifi_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _05size));
        wifi_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _10size));
        wifi_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _15size));
        wifi_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _20size));
        wifi_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _25size));
        wifi_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(wifi, _30size));

        jz_00 = BitmapDescriptorFactory.fromBitmap(jzbitmap);
        jz_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _05size));
        jz_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _10size));
        jz_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _15size));
        jz_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _20size));
        jz_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _25size));
        jz_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(jzbitmap, _30size));

        // Car icons stay plain Bitmaps rather than descriptors, and only three sizes are built.
        car_00 = car;
        car_05 = CommonUtils.scaleBitmapBySize(car, _05size);
        car_10 = CommonUtils.scaleBitmapBySize(car, _10size);
    }


    /**
     * 根据地图放大倍数返回车辆图标大小
     */
    public Bitmap get_Car_By_Zoom(float zoom) {
        // Zoom 14 and above gives full size, above 10 the _05size copy, otherwise the _10size
        // copy; for zoom exactly 10.0 the middle test fails, so car_10 is returned.
        if (zoom >= 14.0f) {
            return car_00;
        } else if (zoom < 14.0f && zoom > 10.0f) {
            return car_05;
        } else {
            return car_10;
        }
    }

    /**
     * Returns a marker for a point: start is checked before end, so when both flags are true the
     * start icon wins, and in either case type is ignored.
     */
    public BitmapDescriptor get_Bitmap_By_Type_And_ZoomLevel(int type, float zoom, boolean start, boolean end) {
        BitmapDescriptor bit = null;
        if (start) {
            // Steps of two zoom levels pick smaller copies as the map zooms out; e.g. zoom 12.5
            // fails the 17, 15 and 13 tests and passes the 11 test, returning start_15, built with
            // factor 0.25f.
            if (zoom >= 17.0f) {
                bit = start_00;
            } else if (zoom < 17.0f && zoom >= 15.0f) {
                bit = start_05;
            } else if (zoom < 15.0f && zoom >= 13.0f) {
                bit = start_10;
            } else if (zoom < 13.0f && zoom >= 11.0f) {
                bit = start_15;
            } else if (zoom < 11.0f && zoom >= 9.0f) {
                bit = start_20;
            } else if (zoom < 9.0f && zoom >= 7.0f) {
                bit = start_25;
            } else {
                bit = start_30;
            }
            return bit;
        } else if (end) {

            if (zoom >= 17.0f) {
                bit = end_00;
            } else if (zoom < 17.0f && zoom >= 15.0f) {
                bit = end_05;
            } else if (zoom < 15.0f && zoom >= 13.0f) {
                bit = end_10;
            } else if (zoom < 13.0f && zoom >= 11.0f) {
                bit = end_15;
            } else if (zoom < 11.0f && zoom >= 9.0f) {
                bit = end_20;
            } else if (zoom < 9.0f && zoom >= 7.0f) {
                bit = end_25;
            } else {
                bit = end_30;
            }
            return bit;
        } else {

            // Types pair up: 0 and 3 share the jz icons, 1 and 4 the gps icons, 2 and 5 the wifi
            // icons.
            switch (type) {
                case 0:
                case 3:
                    // For this pair the top two bands both give jz_05, the band from 9 down to 3
                    // gives jz_25, and any zoom under 3 falls to the else branch and gets jz_15.
                    if (zoom >= 17.0f) {
                        bit = jz_05;
                    } else if (zoom < 17.0f && zoom >= 15.0f) {
                        bit = jz_05;
                    } else if (zoom < 15.0f && zoom >= 13.0f) {
                        bit = jz_10;
                    } else if (zoom < 13.0f && zoom >= 11.0f) {
                        bit = jz_15;
                    } else if (zoom < 11.0f && zoom >= 9.0f) {
                        bit = jz_20;
                    } else if (zoom < 9.0f && zoom >= 3.0f) {
                        bit = jz_25;
                    } else {
                        bit = jz_15;
                    }
                    break;
                case 1://gps
                case 4:
                    if (zoom >= 17.0f) {
                        bit = gps_00;
                    } else if (zoom < 17.0f && zoom >= 15.0f) {
                        bit = gps_05;
                    } else if (zoom < 15.0f && zoom >= 13.0f) {
                        bit = gps_10;
                    } else if (zoom < 13.0f && zoom >= 11.0f) {
                        bit = gps_15;
                    } else if (zoom < 11.0f && zoom >= 9.0f) {
                        bit = gps_20;
                    } else if (zoom < 9.0f && zoom >= 7.0f) {
                        bit = gps_25;
                    } else {
                        bit = gps_30;
                    }
                    break;
                case 2:
                case 5:
                    if (zoom >= 17.0f) {
                        bit = wifi_00;
                    } else if (zoom < 17.0f && zoom >= 15.0f) {
                        bit = wifi_05;
                    } else if (zoom < 15.0f && zoom >= 13.0f) {
                        bit = wifi_10;
                    } else if (zoom < 13.0f && zoom >= 11.0f) {
                        bit = wifi_15;
                    } else if (zoom < 11.0f && zoom >= 9.0f) {
                        bit = wifi_20;
                    } else if (zoom < 9.0f && zoom >= 7.0f) {
                        bit = wifi_25;
                    } else {
                        bit = wifi_30;
                    }
                    break;
                // Any other type leaves bit as null, so callers receive null for unknown types.
                default:
                    break;
            }
            return bit;
        }
    }

    /**
     * 根据地图放大倍数显示选中点位图样
     */
    public BitmapDescriptor getBitmapZoomLevel(float zoom) {

        // Uses the same two-level bands as the start and end icons, but zoom 17 and above returns
        // parking_05 rather than the full-size parking_00.
        if (zoom >= 17.0f) {
            return parking_05;
        } else if (zoom < 17.0f && zoom >= 15.0f) {
            return parking_05;
        } else if (zoom < 15.0f && zoom >= 13.0f) {
            return parking_10;
        } else if (zoom < 13.0f && zoom >= 11.0f) {
            return parking_15;
        } else if (zoom < 11.0f && zoom >= 9.0f) {
            return parking_20;
        } else if (zoom < 9.0f && zoom >= 7.0f) {
            return parking_25;
        } else {
            return parking_30;
        }

    }

    /**
     * Package-visible fields filled only by the constructor; the getters below hand out these
     * shared instances rather than copies.
     */
    Bitmap orangeBitmap;

    BitmapDescriptor start_00, start_05, start_10, start_15, start_20, start_25, start_30;
    BitmapDescriptor end_00, end_05, end_10, end_15, end_20, end_25, end_30;
    BitmapDescriptor parking_00, parking_05, parking_10, parking_15, parking_20, parking_25, parking_30;
    BitmapDescriptor gps_00, gps_05, gps_10, gps_15, gps_20, gps_25, gps_30;
    BitmapDescriptor wifi_00, wifi_05, wifi_10, wifi_15, wifi_20, wifi_25, wifi_30;
    BitmapDescriptor jz_00, jz_05, jz_10, jz_15, jz_20, jz_25, jz_30;
    Bitmap car_00, car_05, car_10;

    /**
     * Returns the cached orange circle; every caller gets the same Bitmap object.
     */
    public Bitmap getOrangeBitmap() {
        return orangeBitmap;
    }

    /**
     * Always the full-size car icon, whatever the current zoom.
     */
    public Bitmap getCarBitmap() {
        return car_00;
    }
}
