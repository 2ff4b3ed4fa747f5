/*
 * Snaps a point onto a polyline by finding the segment nearest to the point and the closest spot
 * on that segment. The LatLng overload converts to DPoint (x = latitude, y = longitude) and
 * delegates. Distances are plain Euclidean ones on those degree values.
 */
package com.pellerex.zoobii.utils;

import android.support.v4.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PointsUtil {

	public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng p) {
		List<DPoint> dPoints = new ArrayList<DPoint>();
		int index = 0;
		// An exact match on a vertex returns that vertex's index at once, before the remaining
		// points are converted.
		for(LatLng point : points){
			dPoints.add(new DPoint(point.latitude, point.longitude));
			if(point.equals(p)){
				return new Pair<Integer, LatLng>(index, p);
			}
			index ++;
		}
		DPoint dp = new DPoint(p.latitude,p.longitude);
		Pair<Integer, DPoint> pair = calShortestDistancePoint(dPoints, dp);
		return pair!=null?new Pair<Integer, LatLng>(pair.first, new LatLng(pair.second.x,pair.second.y)):null;
	}
	
	/**
	 * Returns the index of the nearest segment's start point, paired with the foot point on that
	 * segment; null for fewer than two points.
	 */
	public static Pair<Integer, DPoint> calShortestDistancePoint(List<DPoint> points, DPoint p) {
		int size = points.size();
		if (size < 2) {// 不存在一条线段
			return null;
		}
		Pair<Integer, DPoint> retPair = null;
		double ret = 0;
		DPoint pt = p;
		DPoint ptStart = null, ptEnd = null;
		Pair<Double, DPoint> pair = null;
		for (int i = 0; i < points.size() - 1; i++) {
			if (i == 0) {
				ptStart = points.get(i);

				// DPoint does not override equals, so these checks compare references and match
				// only when p is the same object as a list entry.
				if (ptStart.equals(p)) {
					return new Pair<Integer, DPoint>(i, p);
				}
			} else {
				ptStart = ptEnd;
			}
			ptEnd = points.get(i + 1);
			
			if (ptEnd.equals(p)) {
				return new Pair<Integer, DPoint>(i + 1, p);
			}
			
			pair = pointToSegDist(pt.x, pt.y, ptStart.x, ptStart.y, ptEnd.x, ptEnd.y);
			if (retPair == null) {// 初始化retPair
				ret = pair.first.doubleValue();
				retPair = new Pair<Integer, DPoint>(i, pair.second);
				continue;
			}
			// The strict comparison keeps the earliest segment when distances tie.
			if (ret > pair.first.doubleValue()) {
				ret = pair.first.doubleValue();
				retPair = new Pair<Integer, DPoint>(i, pair.second);
			}
		}
		return retPair;
	}

	private static Pair<Double, DPoint> pointToSegDist(double x, double y, double x1, double y1, double x2, double y2) {
		Pair<Double, DPoint> pair = null;
		// Dot product of the segment vector and the start-to-point vector; divided by d2 it gives
		// the projection ratio r. Example: point (1,1) and segment (0,0)-(2,0) give cross 2, d2 4,
		// r 0.5, foot (1,0) and distance 1. A zero-length segment gives cross 0 and takes the
		// first branch, so d2 is never a divisor.
		double cross = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1);
		if (cross <= 0) {
			pair = new Pair<Double, DPoint>(Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1)), new DPoint(x1, y1));
		} else {
			double d2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
			if (cross >= d2) {
				pair = new Pair<Double, DPoint>(Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2)), new DPoint(x2, y2));
			} else {
				double r = cross / d2;
				double px = x1 + (x2 - x1) * r;
				double py = y1 + (y2 - y1) * r;
				double dis = Math.sqrt((x - px) * (x - px) + (py - y) * (py - y));
				pair = new Pair<Double, DPoint>(dis, new DPoint(px, py));
			}
		}

		return pair;
	}
	public static class DPoint {
		public double x,y;
		
		public DPoint(){};
		public DPoint(double x,double y){
			this.x = x;
			this.y = y;
		}
	}
}
