/*
 * Displays a tracking device's recorded positions on a Google map, either for one calendar day or
 * for a picked time span that is cut into chunks of at most seven days. A day or span query goes
 * to the server through AllRequest. The reply listener parses it into a GoogleTrackEntity, and
 * renderMap draws the start, end, parking, arrow and base-station markers and a green polyline.
 * Past single days are kept in an in-memory cache keyed by date string and written to a local
 * database on a worker thread; when the device changes, that cache is refilled from the database.
 * The map must be ready before any query, because onMapReady sends the first one and resetData
 * clears the map.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.misc.TransactionManager;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.entity.TrackEntity;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleBitmapHelper;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.googlemap.common.GoogleRoutePoint;
import com.pellerex.zoobii.ui.googlemap.common.GoogleTrackEntity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.track.OnTrackPickListener;
import com.pellerex.zoobii.ui.track.TrackPickPlayPopup;
import com.pellerex.zoobii.ui.track.TrackPopupWindow;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.TimeUtils;
import com.pellerex.zoobii.view.calendar.CalendarView;
import com.pellerex.zoobii.weight.SmoothMarker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activity is its own map-ready callback, info window adapter, marker click listener and view
 * click handler, so all of these work on the shared fields below.
 */
public class GoogleTrackPlayActivity extends BaseActivity implements OnMapReadyCallback,GoogleMap.InfoWindowAdapter,GoogleMap.OnMarkerClickListener,View.OnClickListener {
    private TextView tvTitleTime;
    private ImageView ivListSelectcar;
    private CalendarView calendar;
    private LinearLayout  llTopContainer;
    private LinearLayout llGoBack;
    private TextView tvPlayTime,tvPlaySpeed,tvPlayAddress,tvPlayDstdis;
    private Button btnPlayPreDay,btnPlayNextDay;
    private ImageView ivPlay,ivPickCustom;
    private TextView tvLoadmore;
    private TextView tvToreplay;
    private TextView tvDevNum;
    private SeekBar sbPlaySpeed, sbPlayBackSpeed;
    private CheckBox cbFiltering;
    /**
     * Chunks of a long picked span, each stored as a "start,end" pair of time strings. The first
     * chunk is fetched when the span is picked, and the load-more control walks the rest through
     * subIndex.
     */
    List<String> day7 = new ArrayList<String>();
    /**
     * Index in day7 of the chunk requested last. It is reset to 0 whenever a new span is picked.
     */
    private int subIndex = 0;
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int. Picked spans longer
     * than this are split into chunks.
     */
    private int time_7day = 7*24*60*60*1000;
    /**
     * True while the pending query covers a single day. A successful reply is cached and saved
     * locally only in that case.
     */
    private boolean isOneDay = false;
    private String plate;
    private LinearLayout handle;
    private LinearLayout content;
    private RelativeLayout rlTrackTitlebar;
    private LinearLayout trackViewContainer;
    private RelativeLayout layoutButtom;
    private LinearLayout llTrackRatioChangeBar;

    /**
     * Parsed tracks keyed by date string, for days other than today. On a device switch it is
     * replaced by a new map, and initLocalData fills it from a worker thread, so a concurrent map
     * is used.
     */
    private ConcurrentHashMap<String, GoogleTrackEntity> trackCache = new ConcurrentHashMap<String, GoogleTrackEntity>();
    private Context mContext = this;
    private AllRequest allRequest;
    private TrackPopupWindow mPopup;
    private TrackPickPlayPopup mPickPopup;
    /**
     * selectedCalendar is the day shown in the title. targetTime is the day of the pending
     * single-day query, or null after a span query, and the reply handler reads it.
     */
    private Calendar selectedCalendar,targetTime;
    private GoogleMap googleMap;
    /**
     * Base-station points of the last rendered track. They are kept so the filter checkbox can
     * draw them later.
     */
    private List<GoogleRoutePoint> jzRouteList;
    /**
     * Markers added by renderMap. renderMap empties these lists, but the markers themselves leave
     * the map only through googleMap.clear in resetData.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    private List<Marker> jzmarkerList = new ArrayList<Marker>();
    private boolean isMakeAllVisual=true;
    /**
     * Route points that remain after runs of stay points are collapsed. They drive the polyline,
     * the parking markers and the seek bar range.
     */
    private List<GoogleRoutePoint> playData = new ArrayList<GoogleRoutePoint>();
    private boolean isPauseNow = false;
    private User.CardInfo_new devInfo;
    //开始和结束点的图层
    private BitmapDescriptor startStar;
    private BitmapDescriptor endStar;
    private Marker qiMarket,zongMarket,parking,jzMarker,currentMarker;
    private SmoothMarker smoothMoveMarker;
    private float zoom;
    private GoogleBitmapHelper bitmapHelper;
    /**
     * Day of the device's last reported time, used for the follow-up query when today has no
     * track.
     */
    private Calendar tempCalendar;
    boolean isColor = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_track);
        // The map loads asynchronously. onMapReady sends the first query with selectedCalendar,
        // which assignViews sets together with the views it touches.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.activity_googleMap);
        mapFragment.getMapAsync(this);
        assignViews();
        initPopu();
    }
    @Override
    public void onMapReady(GoogleMap gMap) {
        // Every later draw and clear goes through this field. No track query may render, and
        // resetData may not run, before it is set.
        googleMap = gMap;
        googleMap.setInfoWindowAdapter(this);
        googleMap.setOnMarkerClickListener(this);
        // The first query is for selectedCalendar, which is today at start. It uses the normal
        // listener, so an empty day triggers the last-position check.
        requestTrackListInNet(selectedCalendar,false);
    }
    @Override
    public View getInfoWindow(Marker marker) {
        currentMarker = marker;
        View view = getLayoutInflater().inflate(R.layout.infowindow, null);
        TextView tv = (TextView) view.findViewById(R.id.marker_snippet);
        TextView tvType = (TextView) view.findViewById(R.id.marker_type);
        String titleString = marker.getTitle();
        if (TextUtils.isEmpty(titleString)) {
            titleString = "no title";
        }
        String snippetString = marker.getSnippet();
        if (TextUtils.isEmpty(snippetString)) {
            snippetString = "no snippet";
        }
        // Parking markers are titled with their index, "Parking" and the source label, for example
        // "12ParkingGPS". Splitting on "Parking" therefore leaves only the label in split[1]; any
        // other title is shown unchanged.
        if (titleString.contains("Parking")){
            String [] split = titleString.split("Parking");
            tvType.setText(split[1]);
        }else{
            tvType.setText(titleString);
        }
        StringBuilder sbSnippet = new StringBuilder(snippetString);
        // Only snippets that contain the address label can take the parking details. The details
        // go just before that label, which places them after the plate and time lines.
        if (snippetString.contains("地址:")) {
            int index = snippetString.indexOf("地址:");
            String parking = "";
            if (marker.getTag() !=null){
                String [] parkingInfo = marker.getTag().toString().split(",");
                // The tag format is duration, previous time, next time, mileage and average speed,
                // joined by commas as renderMap writes it. The duration must parse as a long. Each
                // time is split on a space and part 1 is kept, so the times must hold a date part
                // and a time part.
                long pt = Long.parseLong(parkingInfo[0]);
                String parkingTime = TimeUtils.parkingTime(pt);
                if (!TextUtils.isEmpty(parkingInfo[1])){
                    parking = parking +  "开始停车:" + parkingInfo[1].split(" ")[1] + "\n";
                }
                if (!TextUtils.isEmpty(parkingInfo[2])){
                    parking = parking + "结束停车:" + parkingInfo[2].split(" ")[1] + "\n";
                }
                if (!TextUtils.isEmpty(parkingTime)){
                    parking = parking + "停车:" + parkingTime + "\n";
                }
                if (!TextUtils.isEmpty(parkingInfo[3])){
                    parking = parking +  "分段里程约:"+ parkingInfo[3] + "\n";
                }
                if (!TextUtils.isEmpty(parkingInfo[4])){
                    parking = parking +  "平均速度约:"+ parkingInfo[4] + "\n";
                }
                // Only markers with a tag and at least one non-empty detail get the extra lines;
                // the other markers show their snippet as it is.
                if (!TextUtils.isEmpty(parking)){
                    sbSnippet.insert(index, parking);
                }
            }
        }
        tv.setText(sbSnippet.toString());
        return view;
    }
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        //点击marker 不用移动到中心位置
        String title = marker.getTitle();
        if (title != null && title.contains("Parking")){
            String [] titles = title.split("Parking");
        }
        marker.showInfoWindow();
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.activity_googletrack_llBack:
            this.finish();
            break;
        case R.id.activity_googletrack_ivSelectcar:
            // Drops the device list below the title, shifted left by 40 dp converted to pixels.
            mPopup.showAsDropDown(tvTitleTime,-CommonUtils.dip2px(getApplicationContext(), 40),0);
            break;
        case R.id.activity_googletrack_tvTitle:
            // Tapping the title toggles the calendar. getRequestTrack hides the calendar again
            // once a day is loaded.
            if (calendar.getVisibility() == View.VISIBLE){
                calendar.setVisibility(View.GONE);
            }else{
                calendar.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.activity_googletrack_btnPreday:
            Calendar target = Calendar.getInstance();
            // Steps back exactly 24 hours from the selected time, keeping the time of day. The
            // next-day case steps forward the same way; getRequestTrack disables that button when
            // the target is today.
            long targetTimeMillions =selectedCalendar.getTimeInMillis() - 24*60*60*1000;
            target.setTimeInMillis(targetTimeMillions);
            getRequestTrack(target);
            break;
        case R.id.activity_googletrack_btnNextday:
            Calendar target2 = Calendar.getInstance();
            long targetTimeMillions2 = selectedCalendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
            target2.setTimeInMillis(targetTimeMillions2);
            getRequestTrack(target2);
            break;
        // Hides the calendar first so the span picker does not open on top of it.
        case R.id.activity_googletrack_ivCustom:
            if (calendar.getVisibility() == View.VISIBLE){
                calendar.setVisibility(View.GONE);
            }
            if (mPickPopup != null) {
                mPickPopup.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);
            }
            break;
        case R.id.activity_googletrack_tvLoadmore:
            // Moves to the next seven-day chunk and fetches it. With three chunks, the first click
            // fetches index 1 and leaves the control visible; the second fetches index 2 and hides
            // the control.
            if (day7 != null && subIndex < day7.size()-1){
                subIndex ++;
                getCustomTime(day7.get(subIndex).split(",")[0],day7.get(subIndex).split(",")[1]);
                if(subIndex == day7.size()-1){
                    tvLoadmore.setVisibility(View.GONE);
                }
            }
            break;
        default:
            break;
        }
    }
    /**
     * Binds the views and click listeners and sets the starting state: today in the title, the
     * next-day button disabled, the filter checkbox taken from the stored preference, the start
     * and end icons, and the current device's plate.
     */
    private void assignViews(){
        llGoBack = (LinearLayout) findViewById(R.id.activity_googletrack_llBack);
        tvTitleTime = (TextView) findViewById(R.id.activity_googletrack_tvTitle);
        ivListSelectcar = (ImageView) findViewById(R.id.activity_googletrack_ivSelectcar);
        calendar = (CalendarView) findViewById(R.id.activity_googletrack_calendar);
        llTopContainer = (LinearLayout) findViewById(R.id.activity_googletrack_container);
        tvPlayTime = (TextView) findViewById(R.id.activity_googletrack_tvTime);
        tvPlaySpeed = (TextView) findViewById(R.id.activity_googletrack_tvSpeed);
        tvPlayAddress = (TextView) findViewById(R.id.activity_googletrack_tvAddress);
        btnPlayPreDay = (Button) findViewById(R.id.activity_googletrack_btnPreday);
        btnPlayNextDay = (Button) findViewById(R.id.activity_googletrack_btnNextday);
        // The screen starts on today, and there is no later day to step to.
        btnPlayNextDay.setEnabled(false);
        ivPlay = (ImageView)findViewById(R.id.activity_googletrack_ivPlay);
        ivPickCustom = (ImageView) findViewById(R.id.activity_googletrack_ivCustom);
        tvLoadmore = (TextView) findViewById(R.id.activity_googletrack_tvLoadmore);
        tvDevNum = (TextView) findViewById(R.id.activity_googletrack_tvCarNum);
        tvPlayDstdis = (TextView) findViewById(R.id.activity_googletrack_tvDstdis);
        sbPlaySpeed = (SeekBar) findViewById(R.id.activity_googletrack_sbSpeed);
        sbPlayBackSpeed = (SeekBar) findViewById(R.id.activity_googletrack_change_ratio);
        cbFiltering = (CheckBox) findViewById(R.id.activity_googletrack_cbFiltering);
        tvToreplay = (TextView) findViewById(R.id.activity_googletrack_tvToreplay);
        handle = (LinearLayout) findViewById(R.id.handle);
        content = (LinearLayout) findViewById(R.id.content);

        calendar.setOnItemClickListener(calendarOnClick);

        llGoBack.setOnClickListener(this);
        tvTitleTime.setOnClickListener(this);
        ivListSelectcar.setOnClickListener(this);
        btnPlayPreDay.setOnClickListener(this);
        btnPlayNextDay.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPickCustom.setOnClickListener(this);
        tvLoadmore.setOnClickListener(this);
        tvToreplay.setOnClickListener(this);
        // The checkbox mirrors the base_station preference. renderMap reads the same key to decide
        // whether to draw base-station points.
        cbFiltering.setChecked(CommonUtils.getPreference("base_station", Boolean.class));
        cbFiltering.setOnCheckedChangeListener(baseStation);

        // 设置当前时间
        selectedCalendar = Calendar.getInstance();
        String dateValue = CommonUtils.convertCalendar2DateString(selectedCalendar);
        String weekString = CommonUtils.getWeekString(selectedCalendar);
        tvTitleTime.setText(dateValue + " " + weekString);
        startStar = BitmapDescriptorFactory.fromResource(R.drawable.qi);
        endStar = BitmapDescriptorFactory.fromResource(R.drawable.end);
        bitmapHelper = new GoogleBitmapHelper(mContext);
        plate = MyApp.getInstance().getCurrentDevice().getNumber();
        // The plate falls back to a placeholder label when it is empty; the snippet builders use
        // the same fallback.
        tvDevNum.setText("车牌:"+(TextUtils.isEmpty(plate) ? "未设置":plate));
        rlTrackTitlebar = (RelativeLayout) findViewById(R.id.activity_googletrack_titlebar);
        rlTrackTitlebar.setBackgroundResource(R.color.main_color);
        trackViewContainer = (LinearLayout) findViewById(R.id.activity_googletrack_container);
        layoutButtom = (RelativeLayout) findViewById(R.id.layout_buttom);
        llTrackRatioChangeBar = (LinearLayout) findViewById(R.id.activity_googletrack__ratio_change_bar);
    }
    public void initPopu(){
        // The device picker lists MyApp's device infos. Its callback does work only when the
        // picked device's IMEI differs from the current one.
        mPopup = new TrackPopupWindow(mContext, MyApp.getInstance().DevInfos, new DevResult() {
            @Override
            public void result(int code, final User.CardInfo_new info) {
                if (info  != null && !info.getImei().equals(MyApp.getInstance().getCurrentDevice().getImei())){
                    // 重置
                    resetData();
                    // 清空缓存
                    trackCache = new ConcurrentHashMap<String, GoogleTrackEntity>();
                    plate = info.getNumber();
                    tvDevNum.setText("车牌:"+(TextUtils.isEmpty(plate) ? "未设置":plate));
                    // The device is made current before the query and initLocalData, because both
                    // read the IMEI from the current device.
                    MyApp.getInstance().setCurrentDevice(info);
                    requestTrackListInNet(selectedCalendar,false);
                    // 初始化当前设备本地轨迹缓存
                    initLocalData();
                }
            }
        });
        mPickPopup = new TrackPickPlayPopup(this, new OnTrackPickListener() {
            @Override
            public void onPickTimeMillions(long start, long end) {
                String pickStart;
                String pickEnd;
                // Discards the chunks from an earlier pick so the new span starts at index 0.
                if (day7 !=null && day7.size() >0){
                    subIndex = 0;
                    day7.clear();
                }
                long getTime = end - start;
                // Spans over seven days are cut into chunks of time_7day, rounding the count up.
                // For a 16-day span there are 2 whole chunks and 2 days left, so 3 chunks: [start,
                // start+7d], [start+7d, start+14d] and [start+14d, end].
                if (getTime > time_7day){
                    tvLoadmore.setVisibility(View.VISIBLE);
                    long subsection = getTime / time_7day;
                    long remainder = getTime % time_7day;
                    if (remainder != 0) {
                        subsection = subsection + 1;
                    }
                    for(int i=0;i<subsection;i++){
                        long mysub = start+(long)(i+1)*time_7day;
                        long two;
                        // mysub is where chunk i would end. If it passes end, the chunk is cut at
                        // end; this only happens for the last chunk.
                        if(mysub > end){
                            two = start+(long)i*time_7day;
                            day7.add(CommonUtils.convertTime2String(two) + "," + CommonUtils.convertTime2String(end));
                        }else if(i == 0){
                            day7.add(CommonUtils.convertTime2String(start) + "," + CommonUtils.convertTime2String(mysub));
                        }else{
                            two = start+(long)i*time_7day;
                            day7.add(CommonUtils.convertTime2String(two) + "," + CommonUtils.convertTime2String(mysub));
                        }
                    }
                    // Only the first chunk is requested now. The load-more control requests the
                    // rest later.
                    pickStart = day7.get(0).split(",")[0];
                    pickEnd = day7.get(0).split(",")[1];
                }else{
                    tvLoadmore.setVisibility(View.GONE);
                    pickStart = CommonUtils.convertTime2String(start);
                    pickEnd = CommonUtils.convertTime2String(end);
                }
                // The selected day follows the start of the first chunk. getCustomTime then
                // overwrites the title with the span's two dates.
                selectedCalendar = TimeUtils.getCalendar(pickStart);
                getCustomTime(pickStart,pickEnd);
            }
        });
    }


    /**
     * Draws a parsed track onto the map without clearing it first; clearing is left to resetData.
     * It builds playData, parking markers, start and end markers, the polyline, the direction
     * arrows and, when the filter is off, the base-station markers.
     */
    private void renderMap(GoogleTrackEntity gTrackEntity) {
        sbPlaySpeed.setEnabled(true);
        jzRouteList = gTrackEntity.getJzRoutePointList();
        List<GoogleRoutePoint> routeRecordList = gTrackEntity.getRoutePointList();
        List<GoogleRoutePoint> arrowPointList = gTrackEntity.getArrowPointList();
        gTrackEntity.getBounds();
        markerList.clear();
        jzmarkerList.clear();
        // Icon sizes for the parking markers and arrows follow the camera zoom at the moment of
        // rendering.
        float zoom = googleMap.getCameraPosition().zoom;
        List<LatLng> lineList = new ArrayList<LatLng>();
        if(jzRouteList!=null){
            // A true preference means the filter is on, so base-station points are drawn only when
            // it is false.
            boolean jz = CommonUtils.getPreference("base_station",Boolean.class);
            if(!jz) {
                if(jzRouteList!=null&&jzRouteList.size()>0){
                    drawBSPoints();
                }
            }
        }
        if (routeRecordList != null) {
            List<Integer> dataIndex = new ArrayList<Integer>();
            boolean isRepeat = false;
            playData.clear();
            // Tracks with two points or fewer skip this step and leave playData empty. The
            // two-point case is drawn later as a plain line, and a single point gets only a start
            // marker.
            if (routeRecordList.size() > 2) {
                playData.add(routeRecordList.get(0));
                for (int i=1; i<routeRecordList.size();i++){
                    int type = routeRecordList.get(i).getType();
                    // 4、5 为停留点，连续的停留点只保留第一个
                    if (type == 4 || type == 5){
                        if (!isRepeat){
                            dataIndex.add(i);
                            playData.add(routeRecordList.get(i));
                            // A run is marked only when at least three records follow, so stay
                            // points near the end are each kept. For types 1,4,4,4,1,1, the stay
                            // at index 1 sets isRepeat, indexes 2 and 3 are skipped, and the
                            // non-stay point at index 4 resets the flag.
                            if (i + 3 < routeRecordList.size()){
                                int nextType = routeRecordList.get(i + 1).getType();
                                if (nextType == 4 || nextType == 5) {
                                    isRepeat = true;
                                }
                            }
                        }
                    }else{
                        isRepeat = false;
                        playData.add(routeRecordList.get(i));
                    }
                }
                playData.add(routeRecordList.get(routeRecordList.size()-1));
            }
            // distance starts at the segment from the second kept point and is never reset. Each
            // parking marker's mileage and average speed therefore cover the trip from there up to
            // the point after the stop.
            float distance = 0;
            if (playData != null && playData.size() > 2) {
                String startTimeString = playData.get(0).getTime();
                for (int i = 1; i < playData.size() - 1; i++) {
                    int type = playData.get(i).getType();
                    distance += GoogleMapUtils.toRadiusMeters(playData.get(i).getPoint(), playData.get(i + 1).getPoint());
                    if (type == 4 || type == 5) {
                        // The stop is measured from the kept point before it to the kept point
                        // after it. Stops of 10*60*1000 or less get no marker.
                        long parkingTime = TimeUtils.TransformationParking(playData.get(i+1).getTime(),playData.get(i-1).getTime());
                        // Minutes from the first kept point to the point after the stop. The long
                        // division by 60000 runs before the float conversion, so partial minutes
                        // are dropped.
                        float time = TimeUtils.TransformationParking(playData.get(i + 1).getTime(), startTimeString)/(1000 * 60);
                        if (parkingTime > 10 * 60 * 1000) {
                            String lastSnippetString = getParkingStringByType(playData.get(i));
                            String lastType = getTitleStringByType(type);
                            parking = googleMap.addMarker(new MarkerOptions().zIndex(1f)
                                    .position(playData.get(i).point)
                                    .title(i + "Parking" + lastType)
                                    .snippet(lastSnippetString)
                                    .icon(bitmapHelper.getBitmapZoomLevel(zoom)));
                            String slotMileage = String.format(Locale.CHINA, "%.2f 公里", distance / 1000);
                            // Average speed in km/h, computed as metres per minute times 60 over
                            // 1000. For 12,000 m in 30 minutes, 12000/30*60/1000 gives 24.00 km/h.
                            String avgSpeed = String.format(Locale.CHINA, "%.2f km/h", distance / time * 60 / 1000);
                            // The tag layout must match the split in getInfoWindow: duration,
                            // previous time, next time, mileage, average speed.
                            parking.setTag(parkingTime + "," + playData.get(i - 1).getTime() + "," + playData.get(i + 1).getTime() + "," + slotMileage + "," + avgSpeed);
                            markerList.add(parking);
                        }
                    }
                }
            }
            if (routeRecordList.size() != 0) {
                // The first record's dstdis is shown as the whole track length in kilometres; for
                // example, 15320 is shown as 15.32.
                double dstdis = routeRecordList.get(0).getDstdis() / 1000.0;
                tvPlayDstdis.setText(String.format(Locale.CHINA,"总里程:%.2f公里",dstdis));
                int firstType = routeRecordList.get(0).type;
                String firstTitleString = getTitleStringByType(firstType);
                String firstSnippetString = getSnippetStringByType(routeRecordList.get(0));
                qiMarket = googleMap.addMarker(new MarkerOptions().zIndex(1f)
                        .position(routeRecordList.get(0).point)
                        .title(firstTitleString)
                        .snippet(firstSnippetString)
                        .icon(startStar));
                markerList.add(qiMarket);
            }
            // An end marker is added only when there is a second record, so a one-point track
            // shows only its start marker.
            if (routeRecordList.size() > 1) {
                int lastOnePosition = routeRecordList.size() - 1;
                int lastOneType = routeRecordList.get(lastOnePosition).type;
                String lastTitleString = getTitleStringByType(lastOneType);
                String lastSnippetString = getSnippetStringByType(routeRecordList.get(lastOnePosition));
                zongMarket = googleMap.addMarker(new MarkerOptions().zIndex(1f)
                        .position(routeRecordList.get(lastOnePosition).point)
                        .title(lastTitleString)
                        .snippet(lastSnippetString)
                        .icon(endStar));
                markerList.add(zongMarket);
            }
            int color = Color.rgb(50, 205, 50);
            // The green line runs through playData, so collapsed stay points do not add extra
            // vertices.
            if (playData != null && playData.size() > 2) {
                for (int i = 0; i < playData.size(); i++) {
                    lineList.add(playData.get(i).point);
                }
                googleMap.addPolyline(new PolylineOptions().addAll(lineList).width(14).color(color));
            } else if (routeRecordList != null && routeRecordList.size() == 2) {
                googleMap.addPolyline(new PolylineOptions()
                        .add(routeRecordList.get(0).getPoint())
                        .add(routeRecordList.get(1).getPoint())
                        .width(14)
                        .color(color));
            }
        }
        // Arrows start at index 1 because each one takes its heading from the previous point. Type
        // 4 points get no arrow.
        if (arrowPointList != null && arrowPointList.size() > 1) {
            for (int i = 1; i < arrowPointList.size(); i++) {
                GoogleRoutePoint routePoint = arrowPointList.get(i);
                int type = routePoint.type;
                if (type != 4) {
                    LatLng pre = arrowPointList.get(i - 1).point;
                    LatLng next = routePoint.point;
                    String titleString = getTitleStringByType(type);
                    String snippetString = getSnippetStringByType(routePoint);
                    Marker rotateMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .position(next)
                            .title(titleString)
                            .snippet(snippetString)
                            .icon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(type, zoom, false, false)));
                    float rotate = GoogleMapUtils.getGoogleRotate(pre, next);
                    // The icon rotation is 360 minus the heading from getGoogleRotate, plus the
                    // camera bearing read at draw time.
                    rotateMarker.setRotation(360 - rotate + googleMap.getCameraPosition().bearing);
                    markerList.add(rotateMarker);
                }
            }
        }
        if (playData != null && playData.size() > 2) {
            // One seek step per kept point, minus two.
            sbPlaySpeed.setMax(playData.size()-2);
        }
    }
    /**
     * Adds a marker for each base-station point and records it in jzmarkerList, so the filter
     * checkbox can hide or show it. Callers check first that jzRouteList is not empty.
     */
    private void drawBSPoints(){
        for (int j = 0; j < jzRouteList.size(); j++) {
            GoogleRoutePoint routePoint = jzRouteList.get(j);
            int type = routePoint.getType();
            String titleString = getTitleStringByType(type);
            String snippetString = getBaseStationStringByType(routePoint);
            jzMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f,0.5f)
                    .position(routePoint.point)
                    .title(titleString)
                    .snippet(snippetString)
                    .icon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(type, zoom, false, false)));
            jzmarkerList.add(jzMarker);
        }
    }

    /**
     * Maps a point type to a source label: 0 and 3 give base station, 1 and 4 give GPS, 2 and 5
     * give WIFI. Any other value gives null, which the info window shows as its no-title
     * placeholder.
     */
    private String getTitleStringByType(int type) {
        String titleString = null;
        switch (type) {
        case 0:
        case 3:
            titleString = "基站";
            break;
        case 1:
        case 4:
            titleString = "GPS";
            break;
        case 2:
        case 5:
            titleString = "WIFI";
            break;
        default:
            break;
        }
        return titleString;
    }
    /**
     * Base-station snippets hold only the time and the address, with no plate and no speed.
     */
    private String getBaseStationStringByType(GoogleRoutePoint routePoint){
        String snippetString = "";
        snippetString = "时间:" + routePoint.getTime() +
                "\n地址:" + routePoint.getLocation();
        return snippetString;
    }
    /**
     * Builds the snippet with plate, time, speed and address. It rereads the plate from the
     * current device and updates the plate field as well.
     */
    private String getSnippetStringByType(GoogleRoutePoint routePoint) {
        String snippetString = "";
        plate = MyApp.getInstance().getCurrentDevice().getNumber();
        snippetString = "车牌:" + (TextUtils.isEmpty(plate) ? "未设置":plate) + "\n时间:" + routePoint.getTime();
        // Stay points of types 4 and 5 carry no speed line. For other points, an empty speed is
        // shown as 0 km/h.
        if (routePoint.getType() == 4
            || routePoint.getType() == 5) {
        } else {
            if (!TextUtils.isEmpty(routePoint.getSpeed())) {
                snippetString += "\n速度:" + routePoint.getSpeed() + "km/h";
            } else {
                snippetString += "\n速度:" + "0" + "km/h";
            }
        }
        // The address label ends the snippet. getInfoWindow looks for that label to insert the
        // parking details.
        snippetString += "\n地址:" + routePoint.getLocation();
        return snippetString;
    }

    /**
     * The parking variant leaves out the speed line. Details from the marker tag are added later,
     * when the window opens.
     */
    private String getParkingStringByType(GoogleRoutePoint routePoint) {
        String snippetString = "";
        plate = MyApp.getInstance().getCurrentDevice().getNumber();
        snippetString = "车牌:" + (TextUtils.isEmpty(plate) ? "未设置":plate) + "\n时间:" + routePoint.getTime();
        snippetString += "\n地址:" + routePoint.getLocation();
        return snippetString;
    }
    /**
     * 
     * @description 点击获取所选时间点所在一天的轨迹列表 网络操作
     */
    private void requestTrackListInNet(Calendar target,boolean isJump) {
        // Records the day for the reply handler and marks the query as single-day, so a successful
        // past-day reply is cached and saved.
        targetTime = target;
        isOneDay = true;
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
            String imei = MyApp.getInstance().getCurrentDevice().getImei();// 得到设备的IMEI号码
            // Moves the passed calendar to 00:00 and then to 23:59 of its day, in place. A caller
            // passing selectedCalendar finds it at 23:59 afterwards; only the date part is used
            // later, for the title and the cache key.
            target.set(Calendar.HOUR_OF_DAY, 0);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.MILLISECOND, 0);
            //定义开始时间和结束时间
            String startTimeString = CommonUtils.convertCalendar2TimeString(target);
            target.set(Calendar.HOUR_OF_DAY, 23);
            target.set(Calendar.MINUTE, 59);
            target.set(Calendar.MILLISECOND, 0);
            String endTimeString = CommonUtils.convertCalendar2TimeString(target);
            // Any earlier request is cancelled and replaced before the new query is sent.
            if (allRequest != null){
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            // isJump selects jumpListener, which is used for the last-position day. Its reply
            // leads to a prompt instead of drawing.
            if (!isJump){
                allRequest.setAllListener(136,allListener);
            }else{
                allRequest.setAllListener(136,jumpListener);
            }
            allRequest.requestWithPackage2(AllRequestData.getTrackQuery(imei, startTimeString, endTimeString));
        }
    }
    /**
     * Requests an arbitrary start/end span. Setting isOneDay to false and targetTime to null keeps
     * the result out of the cache and the database. The map is cleared before the query, even when
     * there is no network.
     */
    private void getCustomTime(String pickStart,String pickEnd){
        targetTime = null;
        isOneDay = false;
        // The title shows only the date part of each end, with the two dates joined by a dash.
        tvTitleTime.setText(pickStart.split(" ")[0] + "-" + pickEnd.split(" ")[0]);
        resetData();
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        } else {
            showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
            String imei = MyApp.getInstance().getCurrentDevice().getImei();// 得到设备的IMEI号码
            if (allRequest != null){
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(136,allListener);
            allRequest.requestWithPackage2(AllRequestData.getTrackQuery(imei,pickStart,pickEnd));
        }
    }
    /**
     * Asks whether to jump to the day of the last known position. A yes moves to that day and
     * loads its track. The trackEntity argument is not read.
     */
    public void isIntentLastLocation(TrackEntity trackEntity){
        // The device's last reported time fills the prompt and becomes the selected day if the
        // user accepts.
        final String location = MyApp.getInstance().getCurrentDevice().getSomeinfo().getTime();
        Prompt myPrompt = new Prompt(mContext, "最后一次轨迹时间是"+location+",是否跳转到当天?", new DeletePromptResult() {
            @Override
            public void result(boolean x) {
                if (x) {
                    selectedCalendar = TimeUtils.getCalendar(location);
                    String weekString = CommonUtils.getWeekString(selectedCalendar);
                    String dateString = CommonUtils.convertCalendar2DateString(selectedCalendar);
                    tvTitleTime.setText(dateString + " " + weekString);
                    // getRequestTrack clears the map and uses the cache or a normal query for that
                    // day.
                    getRequestTrack(selectedCalendar);
                }
            }
        });myPrompt.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);
    }
    /**
     * 只重置点作数据
     */
    private void resetData(){
        qiMarket = null;
        zongMarket = null;
        currentMarker = null;
        playData.clear();
        googleMap.clear();
    }
    /**
     * Shows a single day: it clears the map, hides the calendar, updates the title and the
     * next-day button, then draws from the cache or queries the server.
     */
    public void getRequestTrack(Calendar target) {
        resetData();
        if (calendar.getVisibility() == View.VISIBLE) {
            calendar.setVisibility(View.GONE);
        }
        selectedCalendar = target;
        String weekString = CommonUtils.getWeekString(target);
        String dateString = CommonUtils.convertCalendar2DateString(target);
        tvTitleTime.setText(dateString + " " + weekString);
        if (TimeUtils.isToday(selectedCalendar)) {
            btnPlayNextDay.setEnabled(false);
        } else {
            btnPlayNextDay.setEnabled(true);
        }
        // The cache key is the date string in the same format that allListener and initLocalData
        // use. Today is refetched even if somehow cached, since its track can still grow.
        if (trackCache.containsKey(dateString)) {
            // 更新ui
            if (!TimeUtils.isToday(target)){
                GoogleTrackEntity trackEntity = trackCache.get(dateString);
                renderMap(trackEntity);
            }else{
                requestTrackListInNet(target,false);
            }
        } else {
            // 去请求网络
            requestTrackListInNet(target,false);
        }
    }

    CalendarView.OnItemClickListener calendarOnClick= new CalendarView.OnItemClickListener() {
        @Override
        public void OnItemClick(Date date,boolean isDClick) {
            if (!isDClick){
                Calendar select = Calendar.getInstance();
                select.setTime(date);
                select.set(Calendar.HOUR_OF_DAY, 23);
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 23);
                if (select.after(today)) {
                    CommonUtils.showToast(mContext, "必须选中今天以前的日期才有轨迹");
                } else {
                    // 去请求当天的数据
                    getRequestTrack(select);
                }
            }
        }
    };
    SeekBar.OnSeekBarChangeListener playbackProgress = new  SeekBar.OnSeekBarChangeListener() {
        /**
         * 触发操作，拖动
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        /**
         * 表示进度条刚开始拖动，开始拖动时候触发的操作
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        /**
         * 停止拖动时候
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * 改变回放速度
     */
    SeekBar.OnSeekBarChangeListener playbackspeed = new  SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    /**
     * ---滤波
     */
    CompoundButton.OnCheckedChangeListener baseStation = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            cbFiltering.setChecked(isChecked);
            CommonUtils.setPreferences("base_station",isChecked);
            if (jzRouteList != null && jzRouteList.size()>0) {
                // When no base-station markers exist yet for the current track, they are drawn
                // instead of being toggled.
                if (jzmarkerList.size() == 0){
                    if(jzRouteList!=null&&jzRouteList.size()>0){
                        drawBSPoints();
                    }
                }else{
                    for (int i=0;i<jzmarkerList.size();i++){
                        if(isChecked) {
                            jzmarkerList.get(i).setVisible(false);
                        } else {
                            jzmarkerList.get(i).setVisible(true);
                        }
                    }
                }
            }
        }
    };
    // 从本地数据库加载当前设备的轨迹缓存
    private void initLocalData(){
        // Captures the map in use now, so this device's rows land in this device's cache even if
        // trackCache is replaced in the meantime.
        final ConcurrentHashMap<String, GoogleTrackEntity> targetCache = trackCache;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrackBeanDao dao = TrackBeanDao.getInstance(getApplicationContext());
                List<TrackDbBean> localList = dao.getTrackListByImei(MyApp.getInstance().getCurrentDevice().getImei(),MyApp.getInstance().currentAccount);
                if (localList != null && localList.size() != 0) {
                    ConcurrentHashMap<String, List<TrackDbBean>> localMap = new ConcurrentHashMap<String, List<TrackDbBean>>();
                    for (int i = 0; i < localList.size(); i++) {
                        TrackDbBean trackDbBean = localList.get(i);
                        Calendar instance = Calendar.getInstance();
                        instance.set(Calendar.YEAR, localList.get(i).getmYear());
                        // The stored month is the zero-based Calendar.MONTH value written by
                        // downloadSingleTime, so it can be set back directly.
                        instance.set(Calendar.MONTH, localList.get(i).getmMonth());
                        instance.set(Calendar.DAY_OF_MONTH, localList.get(i).getmDay());
                        String dateValue = CommonUtils.convertCalendar2DateString(instance);
                        if (!localMap.containsKey(dateValue)) {
                            List<TrackDbBean> trackList = new ArrayList<TrackDbBean>();
                            trackList.add(trackDbBean);
                            localMap.put(dateValue, trackList);
                        } else {
                            List<TrackDbBean> trackList = localMap.get(dateValue);
                            trackList.add(trackDbBean);
                        }
                    }
                    // Entries loaded here replace any cache entry the network has already put
                    // under the same date.
                    for (Map.Entry<String, List<TrackDbBean>> entry : localMap.entrySet()) {
                        GoogleTrackEntity trackEntity = new GoogleTrackEntity();
                        trackEntity.parseLocalData(entry.getValue());
                        targetCache.put(entry.getKey(), trackEntity);
                    }
                }
            }
        }).start();
    }
    /**
     * Saves one past day's points to the local database on a new thread, inside one transaction.
     * Every row gets the year, month, day and total distance of the request; its main key is the
     * point time followed by the IMEI.
     */
    private void downloadSingleTime(final  List<User.LocationData> posData, final Calendar calendar, final long dst_dis){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The IMEI is read when the thread runs, from the device that is current at that
                // moment.
                final String imei = MyApp.getInstance().getCurrentDevice().getImei();
                final TrackBeanDao trackBeanDao= TrackBeanDao.getInstance(getApplicationContext());
                try {
                    TransactionManager.callInTransaction(trackBeanDao.getHelper().getConnectionSource(),
                            new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    //如果没有数据才进行插入，防止重复
                                    int year = calendar.get(Calendar.YEAR);
                                    int month = calendar.get(Calendar.MONTH);
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                                    // The callers pass a non-empty list, so index 0 exists. Rows
                                    // are inserted only when the first point's key is not yet
                                    // stored, so reloading the same day does not write it twice; a
                                    // null lookup result also skips the insert.
                                    List<TrackDbBean> firstMain = trackBeanDao.getOneByMainKey(posData.get(0).getTime()+imei);
                                    if (firstMain != null && firstMain.size() ==0) {
                                        for (int j=0;j<posData.size();j++) {
                                            TrackDbBean trackDbBean = new TrackDbBean();
                                            User.LocationData item = posData.get(j);
                                            String mainKey = item.getTime() + imei;
                                            trackDbBean.setAccount(MyApp.getInstance().currentAccount);
                                            trackDbBean.setAddr(item.getAddr());
                                            trackDbBean.setTime(item.getTime());
                                            trackDbBean.setImei(imei);
                                            trackDbBean.setType(item.getType().getNumber());
                                            // Latitude and longitude arrive as strings and are
                                            // parsed to doubles before they are stored.
                                            trackDbBean.setLatitude(Double.parseDouble(item.getLat()));
                                            trackDbBean.setLongtitude(Double.parseDouble(item.getLon()));
                                            trackDbBean.setmYear(year);
                                            trackDbBean.setmMonth(month);
                                            trackDbBean.setmDay(day);
                                            trackDbBean.setMainKey(mainKey);
                                            trackDbBean.setSpeed(item.getGpsSpeed());
                                            trackDbBean.setDstdis(dst_dis);
                                            trackBeanDao.createTrackDBBean(trackDbBean);
                                        }
                                    }
                                    return null;
                                }
                            });
                } catch (SQLException e) {
                    // A database error is only logged; the in-memory cache already holds the day.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Handles replies for day and span queries. Code 0 means success; for any other code, its
     * error text is shown.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int id, byte[] data) {
            dismissWaitingDialog();
            try {
                User.TrackQueryResponse trackQueryResponse = User.TrackQueryResponse.parseFrom(data);
                if (trackQueryResponse.getCode().getNumber() == 0) {
                    // The seek bar goes back to the start for every successful reply, whether or
                    // not it holds points.
                    sbPlaySpeed.setProgress(0);
                    if (trackQueryResponse.getDataList().size() == 0) {
                        sbPlaySpeed.setEnabled(false);
                        tvPlayDstdis.setText("");
                        // If today is empty and the last reported time string is longer than 8
                        // characters, its day is queried through jumpListener. An empty past day
                        // only shows a no-data toast.
                        if(TimeUtils.isToday(selectedCalendar)){
                            String lastLineTime = MyApp.getInstance().getCurrentDevice().getSomeinfo().getTime();
                            if (!TextUtils.isEmpty(lastLineTime)&&lastLineTime.length()>8){
                                tempCalendar = TimeUtils.getCalendar(lastLineTime);
                                requestTrackListInNet(tempCalendar,true);
                            }
                        }else {
                            CommonUtils.showToast(mContext, "无轨迹数据");
                        }
                    } else {
                        // 轨迹的处理
                        sbPlaySpeed.setEnabled(true);
                        GoogleTrackEntity trackEntity = new GoogleTrackEntity();
                        trackEntity.parseNetData(trackQueryResponse.getDataList(),trackQueryResponse.getDstDis());
                        renderMap(trackEntity);
                        // Only single-day, non-today results are cached and saved. The date comes
                        // from targetTime, not from selectedCalendar.
                        if (isOneDay){
                            // 非当天的轨迹放入缓存
                            if (!TimeUtils.isToday(targetTime)){
                                String dateString = CommonUtils.convertCalendar2DateString(targetTime);
                                trackCache.put(dateString,trackEntity);
                            }
                            if (!TimeUtils.isToday(targetTime)){
                                downloadSingleTime(trackQueryResponse.getDataList(),targetTime,trackQueryResponse.getDstDis());
                            }
                        }
                    }
                } else {
                    CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQueryResponse.getCode().getNumber()));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };
    /**
     * Handles the follow-up query for the last-position day. A non-empty reply opens a prompt
     * instead of drawing; if the user accepts, the day loads through getRequestTrack.
     */
    FBAllListener jumpListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int id, byte[] data) {
            dismissWaitingDialog();
            try {
                final User.TrackQueryResponse trackQueryResponse = User.TrackQueryResponse.parseFrom(data);
                if (trackQueryResponse.getCode().getNumber() == 0) {
                    // An empty reply only disables the seek bar and shows no message.
                    if (trackQueryResponse.getDataList().size() == 0) {
                        sbPlaySpeed.setEnabled(false);
                    } else {
                        // 轨迹的处理
                        sbPlaySpeed.setEnabled(true);
                        TrackEntity trackEntity = new TrackEntity();
                        trackEntity.parseNetData(trackQueryResponse.getDataList(),trackQueryResponse.getDstDis());
                        isIntentLastLocation(trackEntity);
                    }
                } else {
                    CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQueryResponse.getCode().getNumber()));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };

}
