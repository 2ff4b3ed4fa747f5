/*
 * Converts a raw location string that carries cell-tower and Wi-Fi sections into a JSON
 * geolocation request string. getBaseStationData clears the shared static lists through empty(),
 * cuts the "&bts", "&nearbts" and "&macs" sections into listBS and listWIFI, and then
 * transformationInfo wraps them using getBsJson and getWIFIJson. All state lives in static fields
 * reused by every call, so the lists only hold the latest call's data.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnalysisLocationData {
    /**
     * Scratch objects and arrays that the JSON builders overwrite for each entry.
     */
    static JSONObject object;
    static JSONObject wifiobject;
    static String locationbs, locationwifi, nearbybs;
    static String[] arr;
    static String[] nearbyArr;
    static List<String> listBS = new ArrayList<>();
    static List<String> listWIFI = new ArrayList<>();

    /**
     * Sections are read in the order bts, nearbts, macs. Each value starts one character after its
     * key (the +5, +9 and +6 offsets) and ends at the next key or at the end of the string.
     */
    public static String getBaseStationData(String rawdata) {
        empty();
        if (rawdata.contains("&bts") && rawdata.contains("&nearbts")) {
            locationbs = rawdata.substring(rawdata.indexOf("&bts") + 5, rawdata.indexOf("&nearbts"));
        } else if (rawdata.contains("&bts") && rawdata.contains("&macs")) {
            locationbs = rawdata.substring(rawdata.indexOf("&bts") + 5, rawdata.indexOf("&macs"));
        } else if (rawdata.contains("&bts")) {
            locationbs = rawdata.substring(rawdata.indexOf("&bts") + 5, rawdata.length());
        }
        // The serving cell goes first in listBS, followed by the nearby cells.
        if (!TextUtils.isEmpty(locationbs))
            listBS.add(locationbs);
        if (rawdata.contains("&nearbts") && rawdata.contains("&macs")) {
            nearbybs = rawdata.substring(rawdata.indexOf("&nearbts") + 9, rawdata.indexOf("&macs"));
        } else if (rawdata.contains("&nearbts")) {
            nearbybs = rawdata.substring(rawdata.indexOf("&nearbts") + 9, rawdata.length());
        }
        if (!TextUtils.isEmpty(nearbybs)) {
            // Nearby cells and Wi-Fi entries are separated by "|"; e.g. "A|B" adds two entries.
            nearbyArr = nearbybs.split("\\|");
            for (int i = 0; i < nearbyArr.length; i++) {
                listBS.add(nearbyArr[i]);
            }
        }
        if (rawdata.contains("&macs"))
            locationwifi = rawdata.substring(rawdata.indexOf("&macs") + 6, rawdata.length());
        if (!TextUtils.isEmpty(locationwifi)) {
            nearbyArr = locationwifi.split("\\|");
            for (int i = 0; i < nearbyArr.length; i++) {
                listWIFI.add(nearbyArr[i]);
            }
        }
        return transformationInfo(listBS, listWIFI).toString();
    }

    /**
     * Runs before each parse, since the static lists and strings would otherwise keep the previous
     * call's values.
     */
    public static void empty() {
        listBS.clear();
        listWIFI.clear();
        locationbs = null;
        nearbybs = null;
        locationwifi = null;
    }

    /**
     * Fixed home network values, radio type, carrier and considerIp are written alongside the two
     * arrays. A JSON error is printed and the partly filled object is still returned.
     */
    public static JSONObject transformationInfo(List<String> list, List<String> wifilist) {
        JSONObject mainobject = new JSONObject();
        try {
            mainobject.put("homeMobileCountryCode", 310);
            mainobject.put("homeMobileNetworkCode", 410);
            mainobject.put("radioType", "gsm");
            mainobject.put("carrier", "Vodafone");
            mainobject.put("considerIp", "true");
            mainobject.put("cellTowers", getBsJson(list));
            mainobject.put("wifiAccessPoints", getWIFIJson(wifilist));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mainobject;
    }

    public static JSONArray getBsJson(List<String> bs) {
        JSONArray bsarray = new JSONArray();
        for (int i = 0; i < bs.size(); i++) {
            object = new JSONObject();
            // Each cell is comma-separated as country code, network code, area code, cell id and
            // signal; e.g. "1,2,3,4,-70" gives cellId 4, locationAreaCode 3 and signalStrength
            // -70. An entry with fewer fields or a non-integer value is printed and left out,
            // because adding it to the array is the last step.
            arr = bs.get(i).split(",");
            try {
                object.put("cellId", Integer.parseInt(arr[3]));
                object.put("locationAreaCode", Integer.parseInt(arr[2]));
                object.put("mobileCountryCode", Integer.parseInt(arr[0]));
                object.put("mobileNetworkCode", Integer.parseInt(arr[1]));
                object.put("age", 0);
                object.put("signalStrength", Integer.parseInt(arr[4]));
                object.put("timingAdvance", 15);
                bsarray.put(object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bsarray;
    }

    public static JSONArray getWIFIJson(List<String> wifi) {
        JSONArray wifiarray = new JSONArray();
        for (int i = 0; i < wifi.size(); i++) {
            wifiobject = new JSONObject();
            // Each Wi-Fi entry is "mac,signal"; e.g. "m,-50" gives macAddress m and signalStrength
            // -50. An entry without an integer second field is dropped.
            arr = wifi.get(i).split(",");
            try {
                wifiobject.put("macAddress", arr[0]);
                wifiobject.put("signalStrength", Integer.parseInt(arr[1]));
                wifiobject.put("age", 0);
                wifiobject.put("channel", 11);
                wifiobject.put("signalToNoiseRatio", 0);
                wifiarray.put(wifiobject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return wifiarray;
    }

}
