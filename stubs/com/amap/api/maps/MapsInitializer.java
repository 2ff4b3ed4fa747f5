// Stand-in for the AMap 3D map SDK (not served by any registry): global map settings.
package com.amap.api.maps;

public final class MapsInitializer {
    /** Directory that offline map data goes to. */
    public static String sdcardDir = "";
}
