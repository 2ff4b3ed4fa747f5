/*
 * Callback delivering an int type with province and city id strings.
 */
package com.pellerex.zoobii.interfas;

public interface CityResult {
    void result(int type, String provinceId,String   cityId);
}
