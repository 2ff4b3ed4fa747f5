// Stand-in for the AMap 3D map SDK (not served by any registry): the SDK's checked exception.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
