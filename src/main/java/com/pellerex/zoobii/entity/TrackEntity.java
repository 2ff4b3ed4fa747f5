/*
 * Turns location reports into RoutePoint lists and a LatLngBounds for framing them on a map. The
 * reports come either as protobuf LocationData from the network or as TrackDbBean rows from the
 * local database. Both parse methods drop unusable or repeated reports and move base-station
 * reports (types 0 and 3) into their own list. They then build the bounds and pick arrow points
 * spaced more than 500 apart along the drawn route. The results live in fields that each parse
 * call replaces and the getters expose, so a parse method must run before they are read.
 */
package com.pellerex.zoobii.entity;

import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.pellerex.zoobii.DataModel.FBTrackListModel;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackEntity {

    public static final int MinZoom = 9;
    public static final int MaxZoom = 19;

    /**
     * Camera frame for the last parsed track, rebuilt by each parse call.
     */
    private LatLngBounds bounds;

    /**
     * Subset of routePointList in which each entry lies more than 500 from the one before it by
     * calculateLineDistance; only assigned when there are at least two drawn points.
     */
    private List<RoutePoint> arrowPointList;
    private List<RoutePoint> routePointList;
    //基站点
    private List<RoutePoint> jzRoutePointList;



    /**
     * dstdis is stored unchanged on every produced point, unlike parseLocalData, which takes it
     * from each row. Filtering compares each report with the raw previous report at i - 1, even
     * when that report was itself skipped.
     */
    public void parseNetData(List<User.LocationData> trackList, long dstdis) {
        jzRoutePointList = new ArrayList<>();
        List<RoutePoint> routeList = new ArrayList<>();

        for (int i = 0; i < trackList.size(); i++) {
            User.LocationData item = trackList.get(i);
            // Reports missing an address or either coordinate are dropped before parsing; a
            // non-numeric lat or lon still throws NumberFormatException out of this method.
            if(TextUtils.isEmpty(item.getAddr()) || TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLon())){
                continue;
            }
            double lat = Double.parseDouble(item.getLat());
            double lng = Double.parseDouble(item.getLon());

            // An exactly zero latitude or longitude is treated as no fix and dropped.
            if (lat == 0 || lng == 0) {
                continue;
            }

            if (i != 0) {
                // A report whose converted time equals the previous report's is dropped, so only
                // the first of a run of equal timestamps survives.
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i - 1).getTime());
                long thisLocLatLngTime = CommonUtils.convert2long(item.getTime());
                if (lastLocLatLngTime == thisLocLatLngTime) {
                    continue;
                }
                //同一状态下经纬度与上一个点相同则跳过
                if (i > 0) {
                    String lastTryLat = trackList.get(i - 1).getLat();
                    String lastTryLng = trackList.get(i - 1).getLon();
                    int lastType = trackList.get(i - 1).getType().getNumber();
                    int nowType = trackList.get(i).getType().getNumber();
                    // Coordinates are compared as the original strings, so "22.5" and "22.50"
                    // count as different positions, and the repeat is only dropped when the types
                    // match.
                    boolean isStaticType = (lastType == nowType);

                    //这里状态相同
                    if (isStaticType && lastTryLat != null && lastTryLng != null) {
                        if (lastTryLat.equals(trackList.get(i).getLat()) && lastTryLng.equals(trackList.get(i).getLon())) {
                            continue;
                        }
                    }
                }

            }


            //类型为0或3（基站报警或者基站定位），则不画点，次基站点非真实点
            if (item.getType().getNumber() == 0 || item.getType().getNumber() == 3) {
                // Base-station points go only to jzRoutePointList and never to the route or arrow
                // lists.
                jzRoutePointList.add(new RoutePoint(new LatLng(lat, lng), item.getType().getNumber(), item.getAddr(), item.getTime(), item.getGpsSpeed(), dstdis));
                continue;
            }

            routeList.add(new RoutePoint(new LatLng(lat, lng), item.getType().getNumber(), item.getAddr(), item.getTime(), item.getGpsSpeed(), dstdis));
        }
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        //这里当只调用基站返回的数据的话，默认以此基站点拉取地图
        if (routeList.size() == 0 && jzRoutePointList.size() != 0) {
            // With only base-station points, the first one is padded by 0.001 in both latitude and
            // longitude so the bounds have an area, then every base-station point is included.
            latLngBoundsBuilder.include(new LatLng(jzRoutePointList.get(0).getPoint().latitude + 0.001, jzRoutePointList.get(0).getPoint().longitude + 0.001));
            for (int q = 0; q < jzRoutePointList.size(); q++) {
                latLngBoundsBuilder.include(jzRoutePointList.get(q).getPoint());
            }
        } else if (routeList.size() == 1) {
            //当只有一个点的时候会出现传一个点地图没有办法进行缩放（一个点不能组成地图）
            latLngBoundsBuilder.include(routeList.get(0).getPoint());
            // Example: a single point at (22.5, 113.9) gives bounds spanning (22.5, 113.9) to
            // (22.501, 113.901).
            LatLng curLatLng = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            latLngBoundsBuilder.include(curLatLng);
        } else if (routeList.size() > 1) {
            //箭头显示点
            arrowPointList = new ArrayList<>();
            // The first drawn point always starts the arrow list.
            arrowPointList.add(routeList.get(0));

            latLngBoundsBuilder.include(routeList.get(0).getPoint());
            LatLng curLatLng = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            latLngBoundsBuilder.include(curLatLng);
            for (int j = 1; j < routeList.size(); j++) {
                latLngBoundsBuilder.include(routeList.get(j).getPoint());
                RoutePoint currArrowPoint = arrowPointList.get(arrowPointList.size() - 1);
                RoutePoint nextArrowPoint = routeList.get(j);
                // Distance is measured from the last accepted arrow point, not from the previous
                // route point. Example: A, then B 300 from A, then C 700 from A: B is not an arrow
                // and stores 300, while C becomes an arrow and stores 700.
                float distance = AMapUtils.calculateLineDistance(currArrowPoint.getPoint(), nextArrowPoint.getPoint());
                nextArrowPoint.setLastPointTothiPoint(distance);
                if (distance > 500) {
                    arrowPointList.add(routeList.get(j));
                }

            }
        }

        // routePointList is replaced only after the bounds are built; in this method base-station
        // points enter the bounds only when there are no drawn points.
        bounds = latLngBoundsBuilder.build();
        routePointList = routeList;
    }

    /**
     * Returns the time of entry i when i is 0 or its type is below 2, otherwise the time of entry
     * i - 1; i must be a valid index into poslist.
     */
    private String getLastNotStaticTime(List<FBTrackListModel.PosDataBean> poslist, int i) {
        if (i == 0) {
            return poslist.get(0).getTime();
        }
        if (poslist.get(i).getType() < 2) {
            return poslist.get(i).getTime();
        }
        return poslist.get(i - 1).getTime();
    }

    /**
     * Applies the same rule as getLastNotStaticTime to database rows.
     */
    private String getLastNotStaticTimeDb(List<TrackDbBean> poslist, int i) {
        if (i == 0) {
            return poslist.get(0).getTime();
        }
        if (poslist.get(i).getType() < 2) {
            return poslist.get(i).getTime();
        }
        return poslist.get(i - 1).getTime();
    }

    /**
     * Parses stored rows the same way as parseNetData, with these differences: there is no
     * empty-field check, each point takes its own row's dstdis, and a repeat of the previous row's
     * coordinates is dropped whatever the types. With two or more drawn points, the base-station
     * points are also added to the bounds.
     */
    public void parseLocalData(List<TrackDbBean> trackList) {
        jzRoutePointList = new ArrayList<>();
        List<RoutePoint> routeList = new ArrayList<>();

        for (int i = 0; i < trackList.size(); i++) {
            TrackDbBean item = trackList.get(i);
            double lat = item.getLatitude();
            double lng = item.getLongtitude();

            if (lat == 0 || lng == 0) {
                continue;
            }

            if (i != 0) {
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i - 1).getTime());
                long thisLocLatLngTime = CommonUtils.convert2long(item.getTime());
                if (lastLocLatLngTime == thisLocLatLngTime) {
                    continue;
                }

                double lastTryLat = trackList.get(i - 1).getLatitude();
                double lastTryLng = trackList.get(i - 1).getLongtitude();
                // Exact double equality against the raw previous row, even if that row was
                // skipped.
                if(lat==lastTryLat && lng == lastTryLng){
                    continue;
                }

            }


            //类型为0或3（基站报警或者基站定位），则不画点，次基站点非真实点
            if (item.getType() == 0 || item.getType() == 3) {
                jzRoutePointList.add(new RoutePoint(new LatLng(lat, lng), item.getType(), item.getAddr(), item.getTime(), item.getSpeed(), item.getDstdis()));
                continue;
            }

            routeList.add(new RoutePoint(new LatLng(lat, lng), item.getType(), item.getAddr(), item.getTime(), item.getSpeed(), item.getDstdis()));
        }
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        //这里当只调用基站返回的数据的话，默认以此基站点拉取地图
        if (routeList.size() == 0 && jzRoutePointList.size() != 0) {
            latLngBoundsBuilder.include(new LatLng(jzRoutePointList.get(0).getPoint().latitude + 0.001, jzRoutePointList.get(0).getPoint().longitude + 0.001));
            for (int q = 0; q < jzRoutePointList.size(); q++) {
                latLngBoundsBuilder.include(jzRoutePointList.get(q).getPoint());
            }
        } else if (routeList.size() == 1) {
            //当只有一个点的时候会出现传一个点地图没有办法进行缩放（一个点不能组成地图）
            latLngBoundsBuilder.include(routeList.get(0).getPoint());
            LatLng curLatLng = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            latLngBoundsBuilder.include(curLatLng);
        } else if (routeList.size() > 1) {
            //箭头显示点
            arrowPointList = new ArrayList<>();
            arrowPointList.add(routeList.get(0));

            latLngBoundsBuilder.include(routeList.get(0).getPoint());
            LatLng curLatLng = new LatLng(routeList.get(0).getPoint().latitude + 0.001, routeList.get(0).getPoint().longitude + 0.001);
            latLngBoundsBuilder.include(curLatLng);
            for (int j = 1; j < routeList.size(); j++) {
                latLngBoundsBuilder.include(routeList.get(j).getPoint());
                RoutePoint currArrowPoint = arrowPointList.get(arrowPointList.size() - 1);
                RoutePoint nextArrowPoint = routeList.get(j);
                float distance = AMapUtils.calculateLineDistance(currArrowPoint.getPoint(), nextArrowPoint.getPoint());
                nextArrowPoint.setLastPointTothiPoint(distance);
                if (distance > 500) {
                    arrowPointList.add(routeList.get(j));
                }

            }

            // Only in this branch are base-station points framed together with the drawn route;
            // with exactly one drawn point they are left out.
            for (int z = 0; z < jzRoutePointList.size(); z++) {
                latLngBoundsBuilder.include(jzRoutePointList.get(z).getPoint());
            }
        }

        bounds = latLngBoundsBuilder.build();
        routePointList = routeList;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }


    /**
     * Returns the live list, which is null until a parse call produces two or more drawn points.
     */
    public List<RoutePoint> getArrowPointList() {
        return arrowPointList;
    }

    public void setArrowPointList(List<RoutePoint> arrowPointList) {
        this.arrowPointList = arrowPointList;
    }

    /**
     * Null before any parse call; afterwards the filtered drawn points in input order.
     */
    public List<RoutePoint> getRoutePointList() {
        return routePointList;
    }

    public void setRoutePointList(List<RoutePoint> routePointList) {
        this.routePointList = routePointList;
    }

    public List<RoutePoint> getJzRoutePointList() {
        return jzRoutePointList;
    }

    public void setJzRoutePointList(List<RoutePoint> jzRoutePointList) {
        this.jzRoutePointList = jzRoutePointList;
    }
}
