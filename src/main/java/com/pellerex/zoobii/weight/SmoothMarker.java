/*
 * Moves one map marker along a list of route points at constant speed, so the whole route takes
 * mTotalDuration milliseconds whatever its length. resumeMove sums all segment lengths and posts
 * mFrame to a main-thread Handler every 16 ms; each frame turns elapsed time into metres, advances
 * mIndex past finished segments and places the marker by linear interpolation inside the current
 * segment. Progress lives in mIndex and mSegmentMoved, read by the frame, getRemainDistance and
 * the move callback. Pausing is cooperative: pauseMove sets a flag that the next frame honours,
 * while destroy cancels pending frames and removes the marker.
 */
package com.pellerex.zoobii.weight;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pellerex.zoobii.entity.RoutePoint;
import com.pellerex.zoobii.interfas.Play;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹回放的平滑移动点：在主线程按帧让车辆图标以总时长匀速走完轨迹点，
 * 每到一个新线段回调一次 move，走完回调 onFinishMove 和 Play.complete(0)
 */
public class SmoothMarker {
    private static final int FRAME_MILLIS = 16;
    private AMap mAMap;
    private Marker mMarker;
    private BitmapDescriptor mDescriptor;
    /**
     * A copy of the caller's list, replaced on each setPoints.
     */
    private List<RoutePoint> mPoints = new ArrayList<RoutePoint>();
    private Play mPlay;
    /**
     * 图标当前所在线段的起点下标
     */
    private int mIndex;
    /**
     * 在当前线段上已走过的距离(米)
     */
    private double mSegmentMoved;
    /**
     * 走完整条轨迹的总时长(毫秒)
     */
    private int mTotalDuration = 10000;
    private double mTotalDistance;
    /**
     * Uptime of the previous frame, so speed follows real elapsed time rather than assuming 16 ms
     * per frame.
     */
    private long mLastFrameTime;
    /**
     * True from resumeMove until the route ends, a pause is honoured or destroy runs; it stops a
     * second frame loop from starting.
     */
    private boolean mMoving;
    private boolean mPauseRequested;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private SmoothMarkerMoveListener mMoveListener;
    private SmoothFinishMoveListener mFinishMoveListener;

    public SmoothMarker(AMap aMap) {
        mAMap = aMap;
    }

    /**
     * An index beyond the new list resets to 0 while a valid one is kept, so setMarker's index
     * survives; the partial segment distance is always dropped, and an empty list shows nothing.
     */
    public void setPoints(List<RoutePoint> points, Play play) {
        mPoints = new ArrayList<RoutePoint>(points);
        mPlay = play;
        if (mIndex >= mPoints.size()) {
            mIndex = 0;
        }
        mSegmentMoved = 0;
        if (!mPoints.isEmpty()) {
            showAt(mPoints.get(mIndex).getPoint(), mIndex);
        }
    }

    /**
     * 把图标放到第 index 个点上，并停在那里等待 resumeMove
     */
    public void setMarker(List<RoutePoint> points, int index, Play play) {
        // setIndex has to run first so that setPoints checks and displays that index.
        setIndex(index);
        setPoints(points, play);
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        mDescriptor = descriptor;
        if (mMarker != null) {
            mMarker.setIcon(descriptor);
        }
    }

    /**
     * Used only to derive speed; values below 1 are treated as 1 ms, so 0 makes the route finish
     * on the next frame.
     */
    public void setTotalDuration(int duration) {
        mTotalDuration = duration;
    }

    public void setIndex(int index) {
        mIndex = index;
        mSegmentMoved = 0;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setMoveListener(SmoothMarkerMoveListener listener) {
        mMoveListener = listener;
    }

    public void setFinishMoveListener(SmoothFinishMoveListener listener) {
        mFinishMoveListener = listener;
    }

    public void startSmoothMove() {
        // The marker is not repositioned here; the first frame moves it from the first point.
        setIndex(0);
        resumeMove();
    }

    /**
     * 请求暂停：图标在下一帧停下，停下之前 isPauseAnimationNow 为 true
     */
    public void pauseMove() {
        // A request while stopped is ignored, so isPauseAnimationNow can only become true during a
        // running animation.
        if (mMoving) {
            mPauseRequested = true;
        }
    }

    public void resumeMove() {
        // Returns when already moving or at or past the last point, including an empty list, so a
        // finished route plays again only after setIndex or startSmoothMove.
        if (mMoving || mIndex >= mPoints.size() - 1) {
            return;
        }
        mMoving = true;
        mPauseRequested = false;
        // Recomputed on each resume, so points set since the last run are included.
        mTotalDistance = 0;
        for (int i = 0; i < mPoints.size() - 1; i++) {
            mTotalDistance += segmentLength(i);
        }
        mLastFrameTime = SystemClock.uptimeMillis();
        // Reports the current segment at once, before any frame runs.
        notifyMove();
        mHandler.postDelayed(mFrame, FRAME_MILLIS);
    }

    public boolean isPauseAnimationNow() {
        return mPauseRequested;
    }

    /**
     * 从图标当前位置到终点的剩余距离(米)
     */
    public double getRemainDistance() {
        // Starts at minus the distance already covered on the current segment: segments of 100 m
        // and 50 m with 30 m moved on the first give -30 + 100 + 50 = 120 m.
        double remain = -mSegmentMoved;
        for (int i = mIndex; i < mPoints.size() - 1; i++) {
            remain += segmentLength(i);
        }
        return Math.max(0, remain);
    }

    public Marker getMarker() {
        return mMarker;
    }

    public LatLng getPosition() {
        return mMarker == null ? null : mMarker.getPosition();
    }

    public void destroy() {
        mHandler.removeCallbacks(mFrame);
        mMoving = false;
        mPauseRequested = false;
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }

    private double segmentLength(int index) {
        return AMapUtils.calculateLineDistance(mPoints.get(index).getPoint(), mPoints.get(index + 1).getPoint());
    }

    private void showAt(LatLng position, int index) {
        if (mMarker == null) {
            mMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).zIndex(2).title("")
                    .icon(mDescriptor).position(position));
        } else {
            mMarker.setPosition(position);
        }
        if (index < mPoints.size() - 1) {
            // getRotate 为从正北顺时针的角度，图标按逆时针旋转
            mMarker.setRotateAngle(360 - CommonUtils.getRotate(mPoints.get(index).getPoint(),
                    mPoints.get(index + 1).getPoint()));
        }
    }

    private void notifyMove() {
        if (mMoveListener != null && mIndex < mPoints.size() - 1) {
            mMoveListener.move(getRemainDistance(), mPoints.get(mIndex), mPoints.get(mIndex + 1));
        }
    }

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // The pause takes effect at the start of this frame and clears the request, so a later
            // resumeMove starts cleanly.
            if (mPauseRequested) {
                mMoving = false;
                mPauseRequested = false;
                return;
            }
            long now = SystemClock.uptimeMillis();
            // 匀速：每毫秒走 总距离/总时长 米
            mSegmentMoved += mTotalDistance * (now - mLastFrameTime) / Math.max(1, mTotalDuration);
            mLastFrameTime = now;
            boolean nextSegment = false;
            // Surplus distance carries across segment ends and may skip several short segments in
            // one frame; e.g. 500 m over 10000 ms is 0.05 m per ms, so a 16 ms frame adds 0.8 m.
            while (mIndex < mPoints.size() - 1 && mSegmentMoved >= segmentLength(mIndex)) {
                mSegmentMoved -= segmentLength(mIndex);
                mIndex++;
                nextSegment = true;
            }
            // At the last point the marker snaps onto it, onFinishMove then Play.complete(0) are
            // called, and no further frame is posted.
            if (mIndex >= mPoints.size() - 1) {
                mMoving = false;
                mSegmentMoved = 0;
                showAt(mPoints.get(mPoints.size() - 1).getPoint(), mIndex);
                if (mFinishMoveListener != null) {
                    mFinishMoveListener.onFinishMove();
                }
                if (mPlay != null) {
                    mPlay.complete(0);
                }
                return;
            }
            LatLng from = mPoints.get(mIndex).getPoint();
            LatLng to = mPoints.get(mIndex + 1).getPoint();
            // The loop above leaves mSegmentMoved shorter than the segment, so ratio runs from 0
            // up to below 1.
            double ratio = mSegmentMoved / Math.max(segmentLength(mIndex), 0.001);
            showAt(new LatLng(from.latitude + (to.latitude - from.latitude) * ratio,
                    from.longitude + (to.longitude - from.longitude) * ratio), mIndex);
            // move is reported only on frames that entered a new segment, not on every frame.
            if (nextSegment) {
                notifyMove();
            }
            mHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public interface SmoothMarkerMoveListener {
        /**
         * @param distance     剩余距离(米)
         * @param currentPoint 当前线段起点
         * @param nextPoint    当前线段终点
         */
        void move(double distance, RoutePoint currentPoint, RoutePoint nextPoint);
    }

    public interface SmoothFinishMoveListener {
        void onFinishMove();
    }
}
