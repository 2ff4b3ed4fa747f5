/*
 * Turns a device track into point lists and camera bounds for a map; the track comes either from
 * network LocationData records or from stored TrackDbBean rows. Both parse methods drop unusable
 * or repeated entries, put points of type 0 or 3 in jzRoutePointList and every other type in the
 * route list, then build bounds. When at least two route points remain, they also pick a sparser
 * arrow list by distance. Results are kept in fields and read through the getters after a parse
 * call. Each parse replaces jzRoutePointList, but paths that skip them leave bounds,
 * routePointList and arrowPointList from the previous parse.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pellerex.zoobii.DataModel.FBTrackListModel;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleTrackEntity {

    /**
     * Set only when a parse reaches build(); it keeps its earlier value when no point survives
     * filtering.
     */
    private LatLngBounds         bounds;
    /**
     * Holds the first route point plus each later point more than 500 from the last accepted arrow
     * point; it is rebuilt only when at least two route points survive.
     */
    private List<GoogleRoutePoint> arrowPointList;
    private List<GoogleRoutePoint> routePointList;
    /**
     * Points of type 0 or 3, kept apart from the route list.
     */
    private List<GoogleRoutePoint> jzRoutePointList;
    public static final int      MinZoom = 9;
    public static final int      MaxZoom = 19;


    /**
     * dstdis is copied onto every resulting point, whereas parseLocalData takes it from each row.
     */
    public void parseNetData(List<User.LocationData> trackList, long dstdis) {
        String lastLat;
        String lastLng;
        jzRoutePointList = new ArrayList();
        List<GoogleRoutePoint> routeList = new ArrayList<GoogleRoutePoint>();
        /*数据清洗并放入List*/
        for (int i = 0; i < trackList.size(); i++) {
            User.LocationData item = trackList.get(i);
            // Entries missing address, latitude or longitude text are dropped, so parseDouble only
            // sees non-empty strings.
            if (TextUtils.isEmpty(item.getAddr()) || TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLon()))
                continue;
            double lat = Double.parseDouble(item.getLat());
            double lng = Double.parseDouble(item.getLon());
            // A coordinate of exactly 0.0 on either axis counts as no fix and is skipped.
            if (lat == 0.0 || lng == 0.0)
                continue;

            if (i != 0) {
                // Repeats are judged against the raw previous entry in trackList, even if that
                // entry was itself skipped; e.g. three entries all at time T collapse onto the
                // first.
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i - 1).getTime());
                if (lastLocLatLngTime == CommonUtils.convert2long(item.getTime())) {
                    continue;
                }
                // Always true here because i != 0. It compares the previous entry's lat/lon
                // strings and its type, so the same position repeated with a different type is
                // kept.
                if (i > 0) {
                    lastLat = trackList.get(i - 1).getLat();
                    lastLng = trackList.get(i - 1).getLon();

                    boolean sameType = trackList.get(i - 1).getType().getNumber() == trackList.get(i).getType().getNumber();
                    if (lastLat != null && lastLng != null && sameType && lastLat.equals(trackList.get(i).getLat()) && lastLng.equals(trackList.get(i).getLon())) {
                        continue;
                    }
                }
            }
            // Type 0 and 3 points go to jzRoutePointList; every other type forms the route.
            if (item.getType().getNumber() == 0 || item.getType().getNumber() == 3) {
                jzRoutePointList.add(new GoogleRoutePoint(new LatLng(lat, lng), item.getType().getNumber(), item.getAddr(), item.getTime(), item.getGpsSpeed(),dstdis));
            } else {
                routeList.add(new GoogleRoutePoint(new LatLng(lat, lng), item.getType().getNumber(), item.getAddr(), item.getTime(), item.getGpsSpeed(),dstdis));
            }
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();


        // With only jz points, the bounds cover them plus a point 0.001 degrees north and east of
        // the first one, so a single jz point still gives a non-zero area.
        if (routeList.size() == 0 && jzRoutePointList.size() != 0) {
            boundsBuilder.include(new LatLng(jzRoutePointList.get(0).getPoint().latitude + 0.001, jzRoutePointList.get(0).getPoint().longitude + 0.001));
            for (int q = 0; q < jzRoutePointList.size(); q++) {
                boundsBuilder.include(jzRoutePointList.get(q).getPoint());
            }
        } else if (routeList.size() == 1) {
            boundsBuilder.include(routeList.get(0).getPoint());
            LatLng tmp = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            boundsBuilder.include(tmp);
        } else {
            // The route list is empty here only when the jz list is also empty, e.g. for empty or
            // fully filtered input. Returning skips build(), which the builder rejects with no
            // points, and leaves bounds and routePointList from any previous parse.
            if (routeList == null || routeList.size() == 0) {
                return;
            }
            arrowPointList = new ArrayList<>();
            arrowPointList.add(routeList.get(0));
            boundsBuilder.include(routeList.get(0).getPoint());
            LatLng tmp = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            boundsBuilder.include(tmp);
            for (int j = 1; j < routeList.size(); j++) {

                boundsBuilder.include(routeList.get(j).getPoint());
                //筛选规则：1 在同一点重复箭头不放置 2 箭头上下两点间距小于500米时不放置
                GoogleRoutePoint pre = arrowPointList.get(arrowPointList.size() - 1);
                GoogleRoutePoint tmp1 = routeList.get(j);
                // Distance is measured from the last accepted arrow, not from the previous route
                // point. For points 300 and 600 from the first, the 300 one is skipped and the 600
                // one becomes an arrow. Each point stores this arrow-relative distance.
                double tmpDistance = GoogleMapUtils.toRadiusMeters(pre.getPoint(), tmp1.getPoint());

                tmp1.setLastPointTothiPoint(tmpDistance);
                if (tmpDistance > 500) {
                    arrowPointList.add(routeList.get(j));
                }
            }
        }
        // In this branch the bounds include route points only; jz points are not added, unlike in
        // parseLocalData.
        bounds = boundsBuilder.build();
        routePointList = routeList;
    }

    /**
     * Returns the first entry's time at index 0, the entry's own time when its type is below 2,
     * and otherwise the previous entry's time; e.g. types [1, 2] at i=1 give entry 0's time.
     */
    private String getLastNotStaticTime(List<FBTrackListModel.PosDataBean> poslist, int i) {
        return i == 0 ? poslist.get(0).getTime() : poslist.get(i).getType() < 2 ? poslist.get(i).getTime() : poslist.get(i - 1).getTime();
    }

    /**
     * Same selection as getLastNotStaticTime, applied to stored rows.
     */
    private String getLastNotStaticTimeDb(List<TrackDbBean> poslist, int i) {
        return i == 0 ? poslist.get(0).getTime() : poslist.get(i).getType() < 2 ? poslist.get(i).getTime() : poslist.get(i - 1).getTime();
    }

    /**
     * Differs from parseNetData in three ways: there is no address check, the coordinates are
     * already doubles, and the distance value comes from each row.
     */
    public void parseLocalData(List<TrackDbBean> trackList) {
        jzRoutePointList = new ArrayList();
        List<GoogleRoutePoint> routeList = new ArrayList<GoogleRoutePoint>();
        /*数据清洗并放入List*/
        for (int i = 0; i < trackList.size(); i++) {
            TrackDbBean item = trackList.get(i);
            double lat = item.getLatitude();
            double lng = item.getLongtitude();
            if (lat == 0.0 || lng == 0.0)
                continue;
            if (i != 0) {
                double lastLat;
                double lastLng;
                // A row with the same time as the raw previous row is dropped, as in parseNetData.
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i - 1).getTime());
                if (lastLocLatLngTime == CommonUtils.convert2long(item.getTime())) {
                    continue;
                }

                lastLat = trackList.get(i - 1).getLatitude();
                lastLng = trackList.get(i - 1).getLongtitude();
                // Exact double equality with the previous row drops repeats whatever their type,
                // unlike the string-and-type check in parseNetData.
                if (lat == lastLat && lng == lastLng) {
                    continue;
                }
            }
            if (item.getType() == 0 || item.getType() == 3) {
                jzRoutePointList.add(new GoogleRoutePoint(new LatLng(lat, lng), item.getType(), item.getAddr(), item.getTime(), item.getSpeed(),item.getDstdis()));
            } else {
                routeList.add(new GoogleRoutePoint(new LatLng(lat, lng), item.getType(), item.getAddr(), item.getTime(), item.getSpeed(),item.getDstdis()));
            }
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();


        if (routeList.size() == 0 && jzRoutePointList.size() != 0) {
            boundsBuilder.include(new LatLng(jzRoutePointList.get(0).getPoint().latitude + 0.001, jzRoutePointList.get(0).getPoint().longitude + 0.001));
            for (int q = 0; q < jzRoutePointList.size(); q++) {
                boundsBuilder.include(jzRoutePointList.get(q).getPoint());
            }
        } else if (routeList.size() == 1) {
            boundsBuilder.include(routeList.get(0).getPoint());
            LatLng tmp = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            boundsBuilder.include(tmp);
        } else {
            if (routeList.size() == 0) {
                return;
            }
            arrowPointList = new ArrayList<>();
            arrowPointList.add(routeList.get(0));
            boundsBuilder.include(routeList.get(0).getPoint());
            LatLng tmp = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            boundsBuilder.include(tmp);
            for (int j = 1; j < routeList.size(); j++) {

                boundsBuilder.include(routeList.get(j).getPoint());
                //筛选规则：1 在同一点重复箭头不放置 2 箭头上下两点间距小于500米时不放置
                GoogleRoutePoint pre = arrowPointList.get(arrowPointList.size() - 1);
                GoogleRoutePoint tmp1 = routeList.get(j);
                double tmpDistance = GoogleMapUtils.toRadiusMeters(pre.getPoint(), tmp1.getPoint());

                tmp1.setLastPointTothiPoint(tmpDistance);
                if (tmpDistance > 500) {
                    arrowPointList.add(routeList.get(j));
                }
            }
            // Unlike in parseNetData, jz points are added to the bounds when at least two route
            // points exist.
            for (int z = 0; z < jzRoutePointList.size(); z++) {
                boundsBuilder.include(jzRoutePointList.get(z).getPoint());
            }
        }
        bounds = boundsBuilder.build();
        routePointList = routeList;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public List<GoogleRoutePoint> getArrowPointList() {
        return arrowPointList;
    }

    public void setArrowPointList(List<GoogleRoutePoint> arrowPointList) {
        this.arrowPointList = arrowPointList;
    }

    public List<GoogleRoutePoint> getRoutePointList() {
        return routePointList;
    }

    public void setRoutePointList(List<GoogleRoutePoint> routePointList) {
        this.routePointList = routePointList;
    }

    public List<GoogleRoutePoint> getJzRoutePointList() {
        return jzRoutePointList;
    }

    public void setJzRoutePointList(List<GoogleRoutePoint> jzRoutePointList) {
        this.jzRoutePointList = jzRoutePointList;
    }
}
