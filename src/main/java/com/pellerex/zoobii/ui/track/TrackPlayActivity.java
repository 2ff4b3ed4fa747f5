/*
 * Shows one device's recorded track on an AMap map, for a single day or a custom time range, and
 * can animate a car marker along it. Each track request goes out through AllRequest; the parsed
 * TrackEntity is passed to renderMap. renderMap builds playData, with one point kept per run of
 * parking points, draws the markers and polyline, and sets the range of the progress seek bar.
 * Playback state is shared by smoothMoveMarker, isPauseNow, the play button icon and sbPlaySpeed,
 * and is driven by onClick, both seek bars and the SmoothMarker callbacks. Past days are cached in
 * trackCache, which is filled from responses and, on a background thread, from the local database;
 * downloadSingleTime writes new days to that database.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.misc.TransactionManager;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.entity.RoutePoint;
import com.pellerex.zoobii.entity.TrackEntity;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.Play;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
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
 * Description:轨迹播放
 */
public class TrackPlayActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener,AMap.OnMarkerClickListener,AMap.OnCameraChangeListener {

	private Context mContext;
	private TextView tvDevNum, tvPlaySpeed, tvPlayTime, tvPlayDstdis,
			tvPlayAddress, ivToreplay;
	private TextView tvLoadmore,tvTitleTime;
	private Button btnPlayNextDay,btnPlayPreDay;
	private CheckBox cbFiltering;
	private SeekBar sbPlaySpeed,sbPlayBackSpeed;
	private ImageView ivPlay,ivListSelectcar,ivPickCustom;
	private CalendarView calendar;//日历
	private LinearLayout handle,llTopContainer,content, llTrackRatioChangeBar,trackViewContainer,llGoBack;
	private MapView mapView;
	private BitmapDescriptor startStar, endStar;
	private AMap gaoDeMap;

	/**
	 * Null until playback or seeking starts. PlayProgress and the speed seek bar create it lazily,
	 * generateSmoothMarker always replaces it with a new one, and cancelSmoothMarker destroys it
	 * and sets it back to null.
	 */
	private SmoothMarker smoothMoveMarker;
	private AllRequest allRequest;
	/**
	 * Base-station points of the entity rendered most recently. It is set to null after an empty
	 * response, and drawBSPoints and the filter checkbox read it.
	 */
	private List<RoutePoint> jzRouteList;

	/**
	 * currentMarker is the marker whose info window was built last, kept so that a map click can
	 * hide it. qiMarket and zongMarket are the start and end markers, which onCameraChangeFinish
	 * always forces back to their star icons.
	 */
	private Marker currentMarker, jzMarker,zongMarket,qiMarket,parking;
	private BitmapHelper bitmapHelper;
	
	private User.CardInfo_new devInfo;
	/**
	 * Holds the float default of 0 until the first onCameraChangeFinish. initMap,
	 * generateSmoothMarker and resuming playback build camera positions with it, and drawBSPoints
	 * sizes its icons with it.
	 */
	private float zoom;
	/**
	 * Holds "start,end" time strings, one per slice, when a custom range is longer than time_7day.
	 * subIndex is the slice now shown, and the load-more button moves it forward.
	 */
	List<String> day7=new ArrayList<String>();
	private int subIndex=0;
	/**
	 * 7 days is 7*24*60*60*1000 = 604800000 ms; 604740000 is that value minus 60000.
	 */
	private int time_7day=604740000;//7天减一分钟的毫秒数
	private Calendar tempCalendar;// 用来临时存放日历
	private Calendar selectedCalendar;// 记录当前日期类型
	private Calendar targetTime;// 目标时间
	/**
	 * Set true by requestTrackListInNet and false by getCustomTime. allListener caches and stores
	 * a response only when this is true, keyed by targetTime.
	 */
	private boolean isOneDay=false;
	private RelativeLayout rlTrackTitlebar,layoutButtom;//标题栏，底部按钮导航栏
	private String plate;

	/**
	 * Keyed by convertCalendar2DateString of the day. It is written on the UI thread and on the
	 * thread started by initLocalData, which is why it is a concurrent map. Switching device
	 * replaces it with a new map instead of clearing it.
	 */
	private ConcurrentHashMap<String, TrackEntity> trackCache=new ConcurrentHashMap<String, TrackEntity>();
	/**
	 * markerList holds the parking, start, end and arrow markers of the current render, and
	 * allMarkerVisual re-shows them. jzmarkerList holds the base-station markers, and the filter
	 * checkbox toggles them.
	 */
	private List<Marker> markerList=new ArrayList<Marker>();
	private List<Marker> jzmarkerList=new ArrayList<Marker>();
	
	/**
	 * Set to false when onCameraChangeFinish hides markers at low zoom. The next move callback of
	 * playback then makes every marker in markerList visible again and sets it back to true.
	 */
	private boolean isMakeAllVisual=true;
	/**
	 * The points that are drawn as the polyline and played. Indices into this list match
	 * sbPlaySpeed progress and the number before "Parking" in parking marker titles.
	 */
	private List<RoutePoint> playData=new ArrayList<RoutePoint>();
	/**
	 * Records that the user has paused, so the play button knows whether to pause or resume.
	 * PlayProgress sets it; the finish listener and cancelSmoothMarker clear it.
	 */
	private boolean isPauseNow=false;
	/**
	 * Alternation flag for resultColor: each non-default call flips it and picks the other colour.
	 */
	boolean isColor=true;
//	轨迹监视
	Play play = new Play() {
		@Override
		public void complete(int state) {
			if (state == 0) {
				ivPlay.setImageResource(R.drawable.playtrack);

			}
		}
	};

	private TrackPopupWindow mPopup;
	private TrackPickPlayPopup mPickPopup;

	/**
	 * The order matters. mapView.onCreate must run before getMap in initMap. assignViews sets
	 * selectedCalendar, which the first requestTrackListInNet reads. The next-day button starts
	 * disabled because the first day shown is today.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_route_replay);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		assignViews();
		initMap();
		initPopu();
		btnPlayNextDay.setEnabled(false);//默认不可以选后一天
		requestTrackListInNet(selectedCalendar, false);

	}

	// 初始化控件
	private void assignViews() {
		llGoBack= (LinearLayout) findViewById(R.id.ll_track_go_back);
		tvTitleTime=(TextView) findViewById(R.id.tv_track_titlebar_title);
		ivListSelectcar= (ImageView) findViewById(R.id.iv_track_titlebar_selectcar);



		calendar = (CalendarView) findViewById(R.id.calendar);
		llTopContainer=(LinearLayout) findViewById(R.id.ll_track_topbar_container);
		tvPlayTime = (TextView) findViewById(R.id.tv_track_topbar_time);
		tvPlaySpeed = (TextView) findViewById(R.id.tv_track_topbar_speed);//速度
		tvPlayAddress = (TextView) findViewById(R.id.tv_track_topbar_address);//地址
		btnPlayPreDay= (Button) findViewById(R.id.btn_track_pre_day);//前一天
		btnPlayNextDay= (Button) findViewById(R.id.btn_track_next_day);//后一天
		ivPlay=(ImageView) findViewById(R.id.iv_track_play_animation);//播放按钮
		ivPickCustom=(ImageView) findViewById(R.id.iv_track_pick_custom_track);//自定义时间段轨迹
		tvLoadmore = (TextView) findViewById(R.id.activity_track_tvloadmore);
		tvDevNum = (TextView) findViewById(R.id.tv_track_car_num);
		tvPlayDstdis = (TextView) findViewById(R.id.tv_track_car_dstdis);
		sbPlaySpeed = (SeekBar) findViewById(R.id.activity_track_sbspeed);//播放进度
		sbPlayBackSpeed= (SeekBar) findViewById(R.id.seekbar_track_change_ratio);//播放速度
		cbFiltering = (CheckBox) findViewById(R.id.activity_track_cbfiltering);//基站CheckBox
		ivToreplay = (TextView) findViewById(R.id.activity_track_tvToreplay);//重新播放
		handle = (LinearLayout) findViewById(R.id.handle);
		content = (LinearLayout) findViewById(R.id.content);

		calendar.setOnItemClickListener(calendarOnClick);//设置日期选择监听
		sbPlaySpeed.setOnSeekBarChangeListener(playbackProgress);//播放进度监听
		sbPlayBackSpeed.setOnSeekBarChangeListener(playbackspeed);//播放速度监听
		// The "base_station" preference is true when base-station markers are to be hidden, so a
		// checked box means filtered.
		cbFiltering.setChecked(CommonUtils.getPreference(
				"base_station", Boolean.class));//获取基站过滤标志位preference
		cbFiltering.setOnCheckedChangeListener(baseStation);//基站的CheckBox监听
		
		llGoBack.setOnClickListener(this);
		tvTitleTime.setOnClickListener(this);
		ivListSelectcar.setOnClickListener(this);
		btnPlayPreDay.setOnClickListener(this);
		btnPlayNextDay.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivPickCustom.setOnClickListener(this);
		tvLoadmore.setOnClickListener(this);// 加载更多
		ivToreplay.setOnClickListener(this);
		//初始化默认是当天
		selectedCalendar = Calendar.getInstance();
		String dateValue=CommonUtils.convertCalendar2DateString(selectedCalendar);
		String weekString=CommonUtils.getWeekString(selectedCalendar);
		tvTitleTime.setText(dateValue+" "+weekString);
		startStar = BitmapDescriptorFactory.fromResource(R.drawable.qi);
		endStar = BitmapDescriptorFactory.fromResource(R.drawable.end);
		bitmapHelper = new BitmapHelper(mContext);
		// The plate is read again by the snippet builders, so the text stays right after a device
		// switch.
		plate = MyApp.getInstance().getCurrentDevice().getNumber();
		tvDevNum.setText("车牌:"+(TextUtils.isEmpty(plate)?"未设置":plate));
		rlTrackTitlebar=(RelativeLayout) findViewById(R.id.rl_track_titlebar);//标题栏
		rlTrackTitlebar.setBackgroundResource(R.color.main_color);
		trackViewContainer=(LinearLayout) findViewById(R.id.track_view_container);//地图和进度条的容器
		layoutButtom=(RelativeLayout) findViewById(R.id.layout_buttom);//包含进度播放和请求选项布局
		llTrackRatioChangeBar = (LinearLayout) findViewById(R.id.ll_track_ratio_change_bar);//倍率调节栏
	}

	/**
	 * 初始化地图
	 */
	public void initMap() {
		// All four map listeners are this activity. Marker clicks, info windows and camera-finish
		// handling all depend on the marker titles set in renderMap.
		if (gaoDeMap == null) {
			gaoDeMap = mapView.getMap();
		}
		//设置marker点的监听事件
		gaoDeMap.setInfoWindowAdapter(this);
		gaoDeMap.setOnMapClickListener(this);
		gaoDeMap.setOnMarkerClickListener(this);// 对marker标注点点击响应事件
		gaoDeMap.setOnCameraChangeListener(this);
		//设置地图属性
		gaoDeMap.setMapType(AMap.MAP_TYPE_NORMAL);
		gaoDeMap.getUiSettings().setCompassEnabled(false);
		gaoDeMap.getUiSettings().setRotateGesturesEnabled(false);
		//隐藏地图缩放按钮
		gaoDeMap.getUiSettings().setZoomControlsEnabled(false);
		//移动到当前设备所在位置
		devInfo = MyApp.getInstance().getCurrentDevice();
		gaoDeMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double
				.parseDouble(devInfo.getSomeinfo().getLat()),
				Double.parseDouble(devInfo.getSomeinfo().getLon())), zoom, 0,
				0)));

	}

	/**
	 * 初始化 popU
	 */
	public void initPopu() {
		// Device picker. It acts only when a different IMEI is chosen: it stops playback, clears
		// the map, starts a fresh cache, makes that device current, then requests the selected day
		// and reloads local tracks. setCurrentDevice must come before the request and
		// initLocalData because both read the current device's IMEI.
		mPopup = new TrackPopupWindow(mContext,
				MyApp.getInstance().DevInfos, new DevResult() {
					@Override
					public void result(int status, User.CardInfo_new devInfo) {
						if (devInfo != null&&!devInfo.getImei().equals(MyApp.getInstance().getCurrentDevice().getImei())) {
							cancelSmoothMarker();
							resetData();
							trackCache=new ConcurrentHashMap<String, TrackEntity>();
							plate=devInfo.getNumber();
							tvDevNum.setText("车牌:"+(TextUtils.isEmpty(plate)?"未设置":plate));
							MyApp.getInstance().setCurrentDevice(devInfo);
							requestTrackListInNet(selectedCalendar,false);
							initLocalData();
						}
					}
				});
		mPickPopup=new TrackPickPlayPopup(this, new OnTrackPickListener() {
			@Override
			public void onPickTimeMillions(long startTimeMillions, long endTimeMillions) {
				// A previous range's slices are discarded so the load-more button starts from the
				// first slice of the new range.
				if(day7!=null&&day7.size()>0){
					subIndex=0;
					day7.clear();
				}
				long getTime=endTimeMillions-60*1000-startTimeMillions;//轨迹跨时
				String startTimeString=null;
				String endTimeString=null;
				// Ranges longer than time_7day are split into slices, and slice i is shifted i
				// minutes at both ends. For a 10-day range, getTime = 864000000 - 60000 =
				// 863940000, which gives 1 with a nonzero remainder, so 2 slices. Slice 0 runs
				// from start to start+604740000. For slice 1, mysub = start+1209480000 passes the
				// end, so it runs from start+604740000+60000 to end-60000.
				if(getTime>time_7day){
					tvLoadmore.setVisibility(View.VISIBLE);
					long subsection=getTime/time_7day;
					if(getTime%time_7day!=0){
						subsection=subsection+1;
					}
					for (int i = 0; i <subsection; i++) {
						long mysub=startTimeMillions+(long)(i+1)*time_7day;
						if(mysub>endTimeMillions){
							long twosub=startTimeMillions+(long)i*time_7day;
							day7.add(CommonUtils.convertTime2String(twosub+60*1000*i)+","+ CommonUtils.convertTime2String(endTimeMillions-60*1000*i));//超出结束时间则以结束时间为终点
						}else{
							if(i==0){
								day7.add(CommonUtils.convertTime2String(startTimeMillions)+","+ CommonUtils.convertTime2String(mysub-60*1000*i));//第一段
							}else{
								long twosub=startTimeMillions+(long)i*time_7day;
								day7.add(CommonUtils.convertTime2String(twosub+60*1000*i)+","+ CommonUtils.convertTime2String(mysub-60*1000*i));//其余分段按序号错开分钟
							}
						}
					}
					// Only the first slice is requested now; the others wait for the load-more
					// button.
					startTimeString=day7.get(0).split(",")[0];
					endTimeString=day7.get(0).split(",")[1];
				}else{
					tvLoadmore.setVisibility(View.GONE);
					startTimeString=CommonUtils.convertTime2String(startTimeMillions);
					endTimeString=CommonUtils.convertTime2String(endTimeMillions-60*1000);//这里舍去一分钟
				}
				// The previous/next-day buttons step from the start of the range, because they add
				// or subtract 24h from selectedCalendar.
				selectedCalendar = TimeUtils.getCalendar(startTimeString);
				getCustomTime(startTimeString,endTimeString);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The pending request is cancelled so that its listener does not touch views after the
		// activity is gone.
		super.onDestroy();
		if (smoothMoveMarker != null) {
			smoothMoveMarker.destroy();
		}
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	/**设置地图描点
	 * @param entity
	 */
	private void renderMap(TrackEntity entity) {
		// Draws one TrackEntity onto the map and fills playData, markerList and jzmarkerList from
		// it. The entity's lists may be null, and each is checked before use.
		sbPlaySpeed.setEnabled(true);
		jzRouteList = entity.getJzRoutePointList();//基站数据
		List<RoutePoint> routeRecordList = entity.getRoutePointList();
		List<RoutePoint> arrowPointList = entity.getArrowPointList();
		LatLngBounds bounds = entity.getBounds();
		// Only the lists are emptied. Markers from an earlier render stay on the map unless
		// gaoDeMap.clear has run, as it does in resetData.
		markerList.clear();//清除Marker集合
		jzmarkerList.clear();
		// Fits the whole track with 200 px padding first, so that the zoom read next belongs to
		// the fitted view. That local zoom hides the field and sizes the parking and arrow icons.
		gaoDeMap.moveCamera(CameraUpdateFactory
				.newLatLngBounds(bounds, 200));
		float zoom=gaoDeMap.getCameraPosition().zoom;

		List<LatLng> lineList = new ArrayList<LatLng>();
		// 基站偏移数据
		if (jzRouteList != null) {
			boolean jz = CommonUtils.getPreference(
					"base_station", Boolean.class); // false表示显示状态，true表示隐藏状态
			if (!jz) {
				if (jzRouteList != null && jzRouteList.size() > 0)
					drawBSPoints();
			}
		}
		// 正常数据
		if (routeRecordList != null) {
			// Collapses each run of parking points (types 4 and 5) to its first point. For types
			// [1,4,4,4,1], index 1 is kept and marks the run, indices 2 and 3 are skipped, and
			// index 4 ends the run. The look-ahead only runs while i+3 < size, so parking points
			// near the end are all kept. With two points or fewer, playData stays empty.
			List<Integer> dataIndex=new ArrayList<Integer>();
			boolean isRepeat=false;
			playData.clear();
			if(routeRecordList.size()>2){
				playData.add(routeRecordList.get(0));//取第一个数据
				for (int i = 1; i < routeRecordList.size(); i++) {
					int locationType=routeRecordList.get(i).getType();
					if(locationType==4||locationType==5){
						if(!isRepeat) {
							dataIndex.add(i);
							playData.add(routeRecordList.get(i));
							if(i+3<routeRecordList.size()){
								locationType = routeRecordList.get(i + 1).getType();
								if (locationType == 4 || locationType == 5) {
									isRepeat=true;//标记多条停车
								}
							}
						}
					}else{
						isRepeat=false;
						playData.add(routeRecordList.get(i));
					}
				}
				// The last raw point is appended after the loop, so it appears twice whenever the
				// loop already added it.
				playData.add(routeRecordList.get(routeRecordList.size()-1));
			}

			// distance adds up each step in metres, and timeSlot marks where the current segment
			// starts. Both restart after every parking marker, so each marker reports the mileage
			// and speed since the previous stop.
			float distance=0;
			if(playData!=null&&playData.size()>2) {
				String timeSlot=playData.get(0).getTime();
				for (int i = 1; i <playData.size()-1 ; i++) {
					int locationType = playData.get(i).getType();
					distance+= AMapUtils.calculateLineDistance(playData.get(i).getPoint(),playData.get(i+1).getPoint());
					if (locationType == 4 || locationType == 5) {
						long parkingTime = TimeUtils.TransformationParking(playData.get(i + 1).getTime(),
								playData.get(i - 1).getTime());
						// Minutes from the start of the current segment to the point after this one.
						// Like the distance, this restarts after each parking marker.
						float time =TimeUtils.TransformationParking(playData.get(i + 1).getTime(),
								timeSlot)/(1000*60);
						// Only stops longer than 10*60*1000 get a marker. The title is the
						// playData index, then "Parking", then the source type; onMarkerClick
						// reads the index back and getInfoWindow reads the type.
						if (parkingTime > 10 * 60 * 1000) {

							String lastSnippetString = getParkingStringByType(playData.get(i));
							String lastType=getTitleStringByType(locationType);
							parking = gaoDeMap.addMarker(new MarkerOptions()
									.zIndex(1)
									.position(playData.get(i).point)
									.title(i+"Parking"+lastType)
									.snippet(lastSnippetString)
									.perspective(false)
									.icon(bitmapHelper
											.getBitmapZoomLevel(zoom)));
							String slotMileage=String.format(Locale.CHINA,"%.2f 公里",distance/1000);
							// Metres per minute times 60 / 1000 gives km/h. For 12000 m over 30
							// minutes: 12000/30*60/1000 = 24.00 km/h.
							String avgSpeed=String.format(Locale.CHINA,"%.2f km/h",(distance/time*60/1000));
							// Stored as "duration,stopStart,stopEnd,mileage,avgSpeed".
							// getInfoWindow splits this string on commas by position, so the order
							// must stay.
							parking.setObject(parkingTime + ","
									+ playData.get(i - 1).getTime() + ","
									+ playData.get(i + 1).getTime()+","+slotMileage+","+avgSpeed);
							markerList.add(parking);
							distance=0;
							timeSlot=playData.get(i + 1).getTime();
						}
					}
				}

			}

			if (routeRecordList.size()==0) {
				tvPlayDstdis.setText("");
			} else {
				// The total mileage comes from the first raw point's dstdis, divided by 1000 to
				// show kilometres.
				double dstdis = routeRecordList.get(0).getDstdis() / 1000.0;
				tvPlayDstdis.setText(String.format(Locale.CHINA,"总里程:%.2f公里", dstdis));
				int firstType = routeRecordList.get(0).type;
				String firstTitleString= getTitleStringByType(firstType);
				String firstSnippetString = getSnippetStringByType(routeRecordList
						.get(0));
				qiMarket = gaoDeMap.addMarker(new MarkerOptions().zIndex(1)
						.position(routeRecordList.get(0).point)
						.title(firstTitleString)
						.snippet(firstSnippetString).perspective(false)
						.icon(startStar));
				qiMarket.setToTop();//把Marker放到最顶层
				markerList.add(qiMarket);
			}
				
				// The end marker needs at least two raw points; with one point, only the start
				// marker is drawn.
				if (routeRecordList.size()>1) {
					int lastOnePosition = routeRecordList.size() - 1;
					int lastOneType = routeRecordList.get(lastOnePosition).type;
					String lastTitleString =getTitleStringByType(lastOneType);
					String lastSnippetString = getSnippetStringByType(routeRecordList
							.get(lastOnePosition));

					zongMarket = gaoDeMap.addMarker(new MarkerOptions().zIndex(1)
							.position(routeRecordList.get(lastOnePosition).point)
							.title(lastTitleString)
							.snippet(lastSnippetString).perspective(false)
							.icon(endStar));
					zongMarket.setToTop();
					markerList.add(zongMarket);
				}

			//画出线段
			int color=Color.rgb(50, 205, 50);
			// Draws the compressed playData when it has more than 2 points. With exactly 2 raw
			// points, playData is empty, so those two points are joined directly. A single point
			// draws no line.
			if(playData!=null&&playData.size()>2){
				for (int i = 0; i < playData.size(); i++) {
					lineList.add(playData.get(i).point);
				}
				gaoDeMap.addPolyline((new PolylineOptions()).addAll(lineList)
						.width(14).color(color));
			}else{
				if (routeRecordList != null && routeRecordList.size()==2) {
					gaoDeMap.addPolyline((new PolylineOptions()).add(routeRecordList.get(0).getPoint()).add(routeRecordList.get(1).getPoint())
							.width(14).color(color));
				}
			}

		}

		// 箭头数据
		if (arrowPointList != null && arrowPointList.size() > 1) {
			// Starts at index 1 so that every arrow has a previous point to compute its heading
			// from. Its rotation is 360 minus that heading plus the camera bearing.
			for (int i = 1; i < arrowPointList.size(); i++) {
				RoutePoint routePoint= arrowPointList.get(i);
				int type = routePoint.type;
				if(type==4){// 一般停车不画箭头
				}else{
					LatLng pre = arrowPointList.get(i - 1).point;
					LatLng next= routePoint.point;
					String titleString =getTitleStringByType(type);
					String snippetString = getSnippetStringByType(routePoint);
					Marker rotateMarker = gaoDeMap
							.addMarker(new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.position(next)
									.title(titleString)
									.snippet(snippetString)
									.perspective(false)
									.icon(bitmapHelper
											.get_Bitmap_By_Type_And_ZoomLevel(
													type,
													zoom, false,false)));
					float rotate = CommonUtils.getRotate(pre, next);
					rotateMarker.setRotateAngle(360 - rotate
							+ gaoDeMap.getCameraPosition().bearing);
					markerList.add(rotateMarker);
				}
					
			}
		}

		if(playData!=null){
			if(playData.size()>2){
				// The maximum is size-2 because the move listener sets progress to the animation
				// index plus 1, which keeps the thumb inside the list.
				sbPlaySpeed.setMax(playData.size()-2);
			}
		}

	
	}
	/**
	 * Returns green when isDefaultColor is true. Otherwise it flips isColor on each call: the
	 * first call gives green and the next gives red.
	 */
	public int resultColor(boolean isDefaultColor){

		int inColor=Color.rgb(50, 205, 50);
		if(!isDefaultColor){
			if(isColor){
				isColor=false;
				inColor=Color.rgb(50, 205, 50);
			}else{
				isColor=true;
				inColor=Color.rgb(255, 0, 0);
			}
		}
	    return inColor;
	}
	/**
	 * Each base-station point gets a centred marker sized with the field zoom, meaning the last
	 * camera zoom and not the fitted zoom used in renderMap.
	 */
	private void drawBSPoints() {
		for (int j = 0; j < jzRouteList.size(); j++) {
			RoutePoint routePoint = jzRouteList.get(j);
			int type=routePoint.getType();
			String titleString = getTitleStringByType(type);
			String snippetString=getBaseStationStringByType(routePoint);
			jzMarker = gaoDeMap.addMarker(new MarkerOptions()
					.anchor((float) 0.5, (float) 0.5)
					.position(routePoint.point).title(titleString)
					.snippet(snippetString).perspective(false)
					.icon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(
							type, zoom, false,false)));
			jzmarkerList.add(jzMarker);
		}
	}

	/**
	 * The titles double as marker-kind keys: changeMarkerBitmapByZoon and onCameraChangeFinish
	 * compare against "GPS", "WIFI" and "基站". Types 1/4, 2/5 and 0/3 map to the same title, and
	 * any other type gives null.
	 */
	private String getTitleStringByType(int type){
		String titleString = null;
		switch (type) {
			case 1:
			case 4:
				titleString = "GPS";
				break;
			case 2:
			case 5:
				titleString = "WIFI";
				break;
			case 0:
			case 3:
				titleString = "基站";
				break;

		}

		return  titleString;
	}

	private String  getBaseStationStringByType(RoutePoint routePoint){
		String snippetString = "时间:" + routePoint.getTime() + "\n" + "地址:"
				+ routePoint.getLocation();
		return snippetString;
	}
	private String getSnippetStringByType(RoutePoint routePoint){
		// Speed is left out for parking types 4 and 5. Otherwise it is parsed as a double and
		// printed with three decimals; an empty speed shows as 0.
		plate = MyApp.getInstance().getCurrentDevice().getNumber();
		String snippetString = "车牌:" + (TextUtils.isEmpty(plate)?"未设置":plate) + "\n" + "时间:" + routePoint.getTime();
		if (routePoint.getType() == 4 || routePoint.getType() == 5) {// 等于一般停车
		} else {// 不等于一般停车
			if(!TextUtils.isEmpty(routePoint.getSpeed())){
			double timesing = Double.parseDouble(routePoint.getSpeed());
			snippetString += "\n" + "速度:"
					+ String.format("%.3f", (timesing)) +"km/h";
			}else{
				snippetString += "\n" + "速度:"+"0km/h";
			}
		}
		snippetString += "\n" + "地址:" + routePoint.getLocation();
		return snippetString;
	}
	private String getParkingStringByType(RoutePoint routePoint){
		plate = MyApp.getInstance().getCurrentDevice().getNumber();
		String snippetString = "车牌:" + (TextUtils.isEmpty(plate)?"未设置":plate) + "\n" + "时间:" + routePoint.getTime();
		snippetString += "\n" + "地址:" + routePoint.getLocation();
		return snippetString;
	}

//	轨迹播放进度拖动改变函数
	public void PlayProgress(int progress) {

		// Seeks without playing. It pauses any running animation, then rebuilds the marker's
		// points and position at progress, which must be a valid playData index. Duration is (100
		// - speed)*50 + 500, so speed 100 gives 500 ms and speed 0 gives 5500 ms.
		if (playData != null&&playData.size()>0) {
			if(smoothMoveMarker == null){
				smoothMoveMarker = new SmoothMarker(gaoDeMap);
			}
			if(!smoothMoveMarker.isPauseAnimationNow()){
				ivPlay.setImageResource(R.drawable.playtrack);
				smoothMoveMarker.pauseMove();
			}
			isPauseNow=true;
			int duration=(100 - sbPlayBackSpeed.getProgress()) * 50 + 500;
			smoothMoveMarker.setTotalDuration(duration);
			smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(bitmapHelper.getCarBitmap()));
			smoothMoveMarker.setMoveListener(smoothListener);
			smoothMoveMarker.setFinishMoveListener(smoothFinishMoveListener);
			smoothMoveMarker.setIndex(progress);
			smoothMoveMarker.setPoints(playData,play);
			smoothMoveMarker.setMarker(playData,progress,play);
			gaoDeMap.animateCamera(CameraUpdateFactory.changeLatLng(playData.get(progress).getPoint()));
		}
	}


	/**从头开始播放轨迹动画
	 * @param playData
	 */
	private void generateSmoothMarker(List<RoutePoint> playData) {
		// Always starts playback from scratch by destroying any existing marker. Its duration
		// formula uses +100 instead of +500, so speed 100 gives 100 ms and speed 0 gives 5100 ms.
		// Points are trimmed from the index that calShortestDistancePoint returns for the first
		// point.
		if (playData != null&&playData.size()!=0) {
			if (smoothMoveMarker != null) {
				smoothMoveMarker.destroy();
				smoothMoveMarker = null;
			}
			llTopContainer.setVisibility(View.VISIBLE);
			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i <playData.size(); i++) {
				RoutePoint routePoint=playData.get(i);
				points.add(routePoint.getPoint());
			}

			smoothMoveMarker = new SmoothMarker(gaoDeMap);
			smoothMoveMarker
					.setDescriptor(BitmapDescriptorFactory
							.fromBitmap(bitmapHelper.getCarBitmap()));
			LatLng drivePoint = points.get(0);
			Pair<Integer, LatLng> pair = SpatialRelationUtil
					.calShortestDistancePoint(points, drivePoint);
			points.set(pair.first, drivePoint);
			List<RoutePoint> subList = playData.subList(pair.first,
					points.size());
			smoothMoveMarker.setPoints(subList, play);
			
			gaoDeMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(drivePoint, zoom, 0,
							0)));
			int duration=(100 - sbPlayBackSpeed.getProgress()) * 50+100;
			smoothMoveMarker.setTotalDuration(duration);
			smoothMoveMarker.setMoveListener(smoothListener);
			smoothMoveMarker.setFinishMoveListener(smoothFinishMoveListener);
			smoothMoveMarker.startSmoothMove();

		} else {
			CommonUtils.showToast(mContext, "无轨迹数据");
		}
	}

	// 取消smoothMarker
	private void cancelSmoothMarker() {
		// Hides the top info bar and resets the pause flag and play icon only when a marker
		// exists.
		if (smoothMoveMarker != null) {
			llTopContainer.setVisibility(View.GONE);
			smoothMoveMarker.destroy();
			smoothMoveMarker = null;
			isPauseNow=false;
			ivPlay.setImageResource(R.drawable.playtrack);
		}
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the whole window for every marker. For parking titles, only the type after
		// "Parking" is shown. Parking details from the marker object are inserted before the "地址:"
		// line; for the start and end times, only the part after the first space is used.
		currentMarker = marker;
		View infoWindow = getLayoutInflater().inflate(R.layout.infowindow,
				null);
		TextView snippet = (TextView) infoWindow
				.findViewById(R.id.marker_snippet);
		TextView type = (TextView) infoWindow.findViewById(R.id.marker_type);
		String titleString = marker.getTitle();
		if (TextUtils.isEmpty(titleString)) {
			titleString = "no title";
		}
		String snippetString=marker.getSnippet();
		if(TextUtils.isEmpty(snippetString)){
			snippetString="no snippet";
		}
		if(titleString.contains("Parking")){
			String[] str=titleString.split("Parking");
			type.setText(str[1]);
		}else{
			type.setText(titleString);
		}

		StringBuilder stringBuilder;
		stringBuilder=new StringBuilder(snippetString);
		if(snippetString.contains("地址:")){
		  int index=snippetString.indexOf("地址:");
		 if(marker.getObject()!=null){
			 String parking="";
			 String[] parkingInfo=marker.getObject().toString().split(",");
			 long pt=Long.parseLong(parkingInfo[0]);
			 String parkingTime = TimeUtils.parkingTime(pt);
			 if(!TextUtils.isEmpty(parkingInfo[1])){
				 parking+="开始停车:"+parkingInfo[1].split(" ")[1]+"\n";
			 }
			 if(!TextUtils.isEmpty(parkingInfo[2])) {

				 parking += "结束停车:" + parkingInfo[2].split(" ")[1] + "\n";
			 }
			 if(!TextUtils.isEmpty(parkingTime)) {
				 parking += "停车:" + parkingTime + "\n";
			 }
			 if(!TextUtils.isEmpty(parkingInfo[3])) {
				 parking+= "分段里程约:" + parkingInfo[3] + "\n";
			 }
			 if(!TextUtils.isEmpty(parkingInfo[4])) {
				 parking+= "平均速度约:" + parkingInfo[4] + "\n";
			 }
			 if(!TextUtils.isEmpty(parking)){
				 stringBuilder.insert(index,parking);
			 }
		 }
		}
		snippet.setText(stringBuilder.toString());

		return infoWindow;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map closes the open info window and the calendar.
		if (currentMarker!=null){
			currentMarker.hideInfoWindow();
		}
		if(calendar.getVisibility()==View.VISIBLE){
			calendar.setVisibility(View.GONE);
		}

	}
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * 地图视角变化结束时触发此回调
	 * 根据缩放级别调整可视区域内Marker的显示和图标
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		// Below zoom 10, only every fifth marker in the on-screen list stays visible, and the rest
		// are hidden. Base-station markers are left untouched while the filter is on. The start,
		// end and car markers are forced visible afterwards, because the loop may have hidden them
		// or swapped their icons.
		zoom=cameraPosition.zoom;
		List<Marker> mapScreenMarkers = gaoDeMap.getMapScreenMarkers();
		boolean isNeedInVisiual;
		if(zoom<10){
			isNeedInVisiual=true;
		}else{
			isNeedInVisiual=false;
		}
		boolean base_station = CommonUtils.getPreference("base_station",Boolean.class);
		for (int i = 0; i <mapScreenMarkers.size() ; i++) {
			final Marker marker = mapScreenMarkers.get(i);
			if(mapScreenMarkers.get(i).getTitle().equals("基站")&&base_station){

			}else{
				if(isNeedInVisiual){
					if (i%5==0){
						marker.setVisible(true);
						changeMarkerBitmapByZoon(zoom, marker);
					}else{
						isMakeAllVisual=false;
						marker.setVisible(false);
					}
				}else{
					marker.setVisible(true);
					changeMarkerBitmapByZoon(zoom,marker);
				}
			}
		}

		if(qiMarket!=null){
			qiMarket.setIcon(startStar);
			qiMarket.setVisible(true);
		}
		if(zongMarket!=null){
			zongMarket.setIcon(endStar);
			zongMarket.setVisible(true);
		}
		if(smoothMoveMarker!=null){
			smoothMoveMarker.getMarker().setVisible(true);
		}

	}

	private void allMarkerVisual(){
		// Visibility only; it does not change icons.
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).setVisible(true);
		}
		isMakeAllVisual=true;
	}

	private void changeMarkerBitmapByZoon(float zoom,Marker marker){
		// Recovers the type from the title. Parking titles like "3ParkingGPS" match none of the
		// three, so they get the parking icon. Start and end markers carry a plain type title, so
		// their star icons are replaced here, which is why onCameraChangeFinish sets them again.
		int type=-1;
		String markerTitle = marker.getTitle();
		if(markerTitle.equals("WIFI")){
			type=2;
		}else if(markerTitle.equals("基站")){
			type=0;
		}else if(markerTitle.equals("GPS")){
			type=1;
		}
		if(type==-1&&markerTitle.contains("Parking")){
			if(markerTitle.contains("Parking")){
				marker.setIcon(bitmapHelper.getBitmapZoomLevel(zoom));
			}
		}else{
			marker.setIcon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(type, zoom, false, false));
		}
	}



	@Override
	public boolean onMarkerClick(Marker marker) {
		// Clicks on the moving car are ignored. A parking marker moves the seek bar and playback
		// to the playData index encoded before "Parking". Returning true means the map's default
		// click handling does not run.
		if(smoothMoveMarker!=null&&smoothMoveMarker.getMarker().equals(marker)){

		}else{
			String title = marker.getTitle();
			if(title.contains("Parking")){
				String[] location_id=title.split("Parking");
				sbPlaySpeed.setProgress(Integer.parseInt(location_id[0]));
				PlayProgress(Integer.parseInt(location_id[0]));
			}
			marker.showInfoWindow();
		}
		return true;
	}

	/**从网络加载轨迹
	 * @param target
	 * @param isJump 是否跳转
	 */
	private void requestTrackListInNet(Calendar target,boolean  isJump) {
		// targetTime and isOneDay are set before the network check because allListener reads them.
		// The passed Calendar is changed in place: it ends at 23:59 of its day, and when
		// selectedCalendar is passed, day stepping then starts from that time. A new request
		// cancels the previous one so that only the latest response is rendered.
		targetTime=target;
		isOneDay=true;
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		} else {
			showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
		}
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		target.set(Calendar.HOUR_OF_DAY, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.MILLISECOND, 0);
		String startTimeString = CommonUtils.convertCalendar2TimeString(target);
		target.set(Calendar.HOUR_OF_DAY, 23);
		target.set(Calendar.MINUTE, 59);
		target.set(Calendar.MILLISECOND, 0);
		String endTimeString = CommonUtils.convertCalendar2TimeString(target);
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		if(!isJump){
			allRequest.setAllListener(136, allListener);
		}else{
			allRequest.setAllListener(136, jumpListener);
		}
		allRequest.requestWithPackage2(AllRequestData.getTrackQuery(
				imei, startTimeString, endTimeString));
	}
	
	/**从网络获取自定义时间轨迹
	 * @param startTime
	 * @param endTime
	 */
	private void getCustomTime(String startTime,String endTime){
		// Clears targetTime and isOneDay so that allListener neither caches nor stores
		// custom-range results. The title shows only the date parts of both ends.
		targetTime=null;
		isOneDay=false;
		tvTitleTime.setText(startTime.split(" ")[0]+"-"+endTime.split(" ")[0]);
		cancelSmoothMarker();
		resetData();
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		} else {
			showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
		}
		String imei = MyApp.getInstance().getCurrentDevice().getImei();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(136, allListener);
		allRequest.requestWithPackage2(AllRequestData.getTrackQuery(
				imei, startTime, endTime));
	}

	/**初始化轨迹数据
	 * 默认是初始化当前车辆
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int id, byte[] content) {
			dismissWaitingDialog();
			try {
				User.TrackQueryResponse trackQuery = User.TrackQueryResponse
						.parseFrom(content);
				// Code 0 means success; any other code is turned into a message by
				// FBConstants.getErrorText.
				if (trackQuery.getCode().getNumber() == 0) {
					sbPlaySpeed.setProgress(0);
					if (trackQuery.getDataList().size() == 0) {
						sbPlaySpeed.setEnabled(false);
						tvPlayDstdis.setText("");
						jzRouteList=null;
						// When today has no points and the device's last location time looks like
						// a full timestamp (more than 8 characters), that day is requested with
						// jumpListener so the user can be offered a jump.
						if(TimeUtils.isToday(selectedCalendar)){
							String location = MyApp.getInstance()
									.getCurrentDevice().getSomeinfo().getTime();
							if (!TextUtils.isEmpty(location) && location.length() > 8) {
								tempCalendar = TimeUtils.getCalendar(location);
								requestTrackListInNet(tempCalendar,true);
							}
						}else{
							CommonUtils.showToast(mContext, "无轨迹数据");
						}
					} else {
						sbPlaySpeed.setEnabled(true);
						TrackEntity trackEntity=new TrackEntity();
						trackEntity.parseNetData(trackQuery.getDataList(),trackQuery.getDstDis());
						renderMap(trackEntity);
						// Only single past days are cached and written to the database, since
						// today's track can still grow.
						if(isOneDay){
							if(!TimeUtils.isToday(targetTime)){
								String dateString=CommonUtils.convertCalendar2DateString(targetTime);
								trackCache.put(dateString, trackEntity);
							}

							if(!TimeUtils.isToday(targetTime)){
								downloadSingleTime(trackQuery.getDataList(),targetTime,trackQuery.getDstDis());
							}
						}

					}

				} else {
					CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQuery.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			CommonUtils.showToast(mContext, error);
		}
	};
	/**
	 * 查询轨迹:跳转到最后一次定位的日期
	 */
	FBAllListener jumpListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int id, byte[] content) {
			dismissWaitingDialog();
			try {
				User.TrackQueryResponse trackQuery = User.TrackQueryResponse
						.parseFrom(content);
				if (trackQuery.getCode().getNumber() == 0) {
					if (trackQuery.getDataList().size() == 0) {
						sbPlaySpeed.setEnabled(false);
					} else {
						sbPlaySpeed.setEnabled(true);
						TrackEntity trackEntity = new TrackEntity();
						trackEntity.parseNetData(trackQuery.getDataList(),
								trackQuery.getDstDis());
						// The parsed entity is not rendered yet; it is kept for the prompt's
						// confirm path.
						isIntentLastLocation(trackEntity);
					}

				} else {
					CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQuery.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String error) {
			dismissWaitingDialog();
			CommonUtils.showToast(mContext, error);
		}
	};

	public void isIntentLastLocation(final TrackEntity trackEntity){
		final String location = MyApp.getInstance().getCurrentDevice()
				.getSomeinfo().getTime();
		Prompt pu = new Prompt(
				mContext, "最后一次轨迹时间是"+location+",是否跳转到当天?",
				new DeletePromptResult() {
					@Override
					public void result(boolean is) {
						if (is) {
							// On confirm, the title, selectedCalendar and next-day button are set
							// to the last-location day, and the entity is drawn without another
							// request. The map is not cleared first.
							selectedCalendar=TimeUtils.getCalendar(location);
							String weekString=CommonUtils.getWeekString(selectedCalendar);
							String dateString=CommonUtils.convertCalendar2DateString(selectedCalendar);
							tvTitleTime.setText(dateString+" "+weekString);
							btnPlayNextDay.setEnabled(!TimeUtils.isToday(selectedCalendar));
							renderMap(trackEntity);

						}
					}
				});
		pu.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);

	}
	
	/**选中某一天
	 *
	 */
	CalendarView.OnItemClickListener calendarOnClick=new CalendarView.OnItemClickListener() {
		@Override
		public void OnItemClick(Date date,boolean dclick) {
			// Only single clicks are handled. Both calendars are moved to hour 23 so that only
			// dates after today are rejected.
			if (!dclick) {
				Calendar pickCalendar = Calendar.getInstance();
				pickCalendar.setTime(date);
				pickCalendar.set(Calendar.HOUR_OF_DAY, 23);
				Calendar todayCalendar = Calendar.getInstance();
				todayCalendar.set(Calendar.HOUR_OF_DAY, 23);
				if (pickCalendar.after(todayCalendar)) {
					CommonUtils.showToast(mContext, "必须选中今天以前的日期才有轨迹");
					return;
				}
				getRequestTrack(pickCalendar);
			}

		}
	};
	
	/**轨迹回放进度
	 *
	 */
	SeekBar.OnSeekBarChangeListener playbackProgress=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the thumb is released, so the marker is not rebuilt on every
			// progress tick.
			int progress=seekBar.getProgress();
			PlayProgress(progress);

		}
	};

	/**轨迹回放速度
	 *
	 */
	SeekBar.OnSeekBarChangeListener playbackspeed=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Same formula as PlayProgress: progress 80 gives (100-80)*50 + 500 = 1500 ms. A
			// marker is created if none exists so the duration can be stored on it.
			int speed= (100 - seekBar.getProgress()) * 50 + 500;
			if(smoothMoveMarker == null){
				smoothMoveMarker = new SmoothMarker(gaoDeMap);
			}
			smoothMoveMarker.setTotalDuration(speed);
		}
	};

	/**基站点显示过滤
	 *
	 */
	CompoundButton.OnCheckedChangeListener baseStation=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// CompoundButton only notifies when the state changes, so setting the same value here
			// does not fire the listener again. When no base-station markers exist yet, they are
			// drawn; otherwise their visibility follows the box.
			cbFiltering.setChecked(isChecked);
			CommonUtils.setPreferences("base_station", isChecked);
			if(jzRouteList!=null&&jzRouteList.size()>0){
				if(jzmarkerList.size()==0){
					if(jzRouteList!=null&&jzRouteList.size()>0){
						drawBSPoints();
					}
				}else{
					for (int i = 0; i < jzmarkerList.size(); i++) {
						if(isChecked){
							jzmarkerList.get(i).setVisible(false);
						}else{
							jzmarkerList.get(i).setVisible(true);
						}
					}
				}
			}
		}
	};

	/**重置数据
	 *
	 */
	private void resetData(){
		qiMarket=null;
		zongMarket=null;
		currentMarker=null;
		playData.clear();
		// Removes every overlay, including markers and the polyline. The references are set to
		// null so that onCameraChangeFinish does not touch removed start and end markers.
		gaoDeMap.clear();
	}

	/** 点击事件
	 *
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_track_tvloadmore://加载更多
			// Moves to the next custom-range slice and hides the button once the last slice is
			// shown.
			if(day7!=null&&subIndex<day7.size()-1){
				subIndex+=1;
				getCustomTime(day7.get(subIndex).split(",")[0],day7.get(subIndex).split(",")[1]);
				if(subIndex==day7.size()-1){
					tvLoadmore.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.activity_track_tvToreplay://重新播放
			generateSmoothMarker(playData);
			break;
		case R.id.ll_track_go_back://回退
			finish();
			break;
		case R.id.iv_track_titlebar_selectcar://切换车辆
			mPopup.showAsDropDown(tvTitleTime, -CommonUtils.dip2px(getApplicationContext(), 40),0);
			break;
		case R.id.tv_track_titlebar_title:
			if(calendar.getVisibility()==View.VISIBLE){
				calendar.setVisibility(View.GONE);
			}else{
				calendar.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.btn_track_next_day:
			Calendar target2 = Calendar.getInstance();
			// Steps exactly 24h from selectedCalendar's current instant; getRequestTrack sets the
			// title and next-day button from the result.
			long targetTimeMillions2 = selectedCalendar.getTimeInMillis()
					+ 24 * 60 * 60 * 1000;
			target2.setTimeInMillis(targetTimeMillions2);
			getRequestTrack(target2);

			break;
		case R.id.btn_track_pre_day:
			Calendar target = Calendar.getInstance();
			long targetTimeMillions = selectedCalendar.getTimeInMillis() - 24 * 60 * 60 * 1000;
			target.setTimeInMillis(targetTimeMillions);
			getRequestTrack(target);
			break;
		case R.id.iv_track_play_animation:
			// Play button states. With no marker, playback starts if there are at least 3 points.
			// A remaining distance of 0 replays from the start. Otherwise, isPauseNow toggles
			// between pause and resume, and nothing happens while the marker reports its own
			// animation pause.
			if(playData != null&&playData.size()!=0){
				if (smoothMoveMarker == null) {
					if(playData != null&&playData.size()>=3){
						ivPlay.setImageResource(R.drawable.pausetrack);
						generateSmoothMarker(playData);
					}else{
						CommonUtils.showToast(getApplicationContext(), "不能播放动画");
					}
				}else {
					if(smoothMoveMarker.getRemainDistance()==0){
						ivPlay.setImageResource(R.drawable.pausetrack);
						generateSmoothMarker(playData);
					}else{
							if (!smoothMoveMarker.isPauseAnimationNow()) {
								if (!isPauseNow) {
									ivPlay.setImageResource(R.drawable.playtrack);
									isPauseNow = true;
									smoothMoveMarker.pauseMove();
								} else {
									ivPlay.setImageResource(R.drawable.pausetrack);
									isPauseNow = false;
									// The camera is re-centred on the car before resuming, because
									// the user may have panned away while paused.
									gaoDeMap.moveCamera(CameraUpdateFactory
											.newCameraPosition(new CameraPosition(smoothMoveMarker.getPosition(), zoom, 0,
													0)));
									smoothMoveMarker.resumeMove();
								}
							}
					}

				}
			}else{
				CommonUtils.showToast(getApplicationContext(), "不能播放动画");
			}

			break;
		case R.id.iv_track_pick_custom_track:
			if(calendar.getVisibility()==View.VISIBLE){
				calendar.setVisibility(View.GONE);
			}
			if(mPickPopup!=null){
				mPickPopup.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);
			}
			break;
		}

	}

	/**开始请求轨迹
	 * @param pickCalendar
	 */
	public void getRequestTrack(Calendar pickCalendar){
		// Clears the current playback and map before switching days. The cache is used only for
		// past days, since today is always fetched again.
		cancelSmoothMarker();
		resetData();
		if(calendar.getVisibility()==View.VISIBLE){
			calendar.setVisibility(View.GONE);
		}
		selectedCalendar=pickCalendar;
		String weekString = CommonUtils.getWeekString(pickCalendar);
		String dateString = CommonUtils.convertCalendar2DateString(pickCalendar);
		tvTitleTime.setText(dateString + " " + weekString);

		if(TimeUtils.isToday(selectedCalendar)){
			btnPlayNextDay.setEnabled(false);
		}else{
			btnPlayNextDay.setEnabled(true);
		}

		//集合中有无数据，如果有加载本地，无再从网络请求
		if(trackCache.containsKey(dateString)&&!TimeUtils.isToday(pickCalendar)){
			TrackEntity entity = trackCache.get(dateString);
			renderMap(entity);
		}else{
			requestTrackListInNet(pickCalendar,false);
		}
	}


	/**初始化本地轨迹
	 *
	 */
	private void initLocalData(){
		// Keeps the map that is current now, so a device switch during loading leaves these
		// entries in the discarded map. Rows are grouped by their stored year, month and day; the
		// month is Calendar.MONTH based, as downloadSingleTime writes it. Each group becomes one
		// entity, which replaces any entry with the same date key.
		final ConcurrentHashMap<String, TrackEntity> targetCache=trackCache;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TrackBeanDao dao = TrackBeanDao.getInstance(getApplicationContext());
				List<TrackDbBean> totalLocalList = dao.getTrackListByImei(MyApp.getInstance().getCurrentDevice().getImei(), MyApp.getInstance().currentAccount);
				if(totalLocalList==null||totalLocalList.size()==0){
					return;
				}

				ConcurrentHashMap<String,List<TrackDbBean>> localMap=new  ConcurrentHashMap<String,List<TrackDbBean>>();
				for (int i = 0; i <totalLocalList.size() ; i++) {
					TrackDbBean trackDbBean=totalLocalList.get(i);
					Calendar instance = Calendar.getInstance();
					instance.set(Calendar.YEAR,totalLocalList.get(i).getmYear());
					instance.set(Calendar.MONTH,totalLocalList.get(i).getmMonth());
					instance.set(Calendar.DAY_OF_MONTH,totalLocalList.get(i).getmDay());
					String dateValue = CommonUtils.convertCalendar2DateString(instance);
					if(!localMap.containsKey(dateValue)){
						List<TrackDbBean> trackList =new ArrayList<TrackDbBean>();
						trackList.add(trackDbBean);
						localMap.put(dateValue,trackList);
					}else{
						List<TrackDbBean> trackList = localMap.get(dateValue);
						trackList.add(trackDbBean);
					}

				}
				for(Map.Entry<String, List<TrackDbBean>> entry:localMap.entrySet()){
					TrackEntity trackEntity=new TrackEntity();
					trackEntity.parseLocalData(entry.getValue());
					targetCache.put(entry.getKey(), trackEntity);
				}

			}
		}).start();
	}

	// 播放结束监听
	private SmoothMarker.SmoothFinishMoveListener smoothFinishMoveListener = new SmoothMarker.SmoothFinishMoveListener() {
		
		@Override
		public void onFinishMove() {
			// Touches views, so the work is posted to the UI thread.
			TrackPlayActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					llTopContainer.setVisibility(View.GONE);
					isPauseNow=false;
					ivPlay.setImageResource(R.drawable.playtrack);
				
				}
			});
			
		}
	};

	private SmoothMarker.SmoothMarkerMoveListener smoothListener=new SmoothMarker.SmoothMarkerMoveListener() {
		@Override
		public void move(double progress, RoutePoint currentPoint, RoutePoint nextPoint) {
			TrackPlayActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each step re-shows any markers hidden by zoom thinning, fits the camera to
					// the current and next point, fills the top bar and moves the seek bar to
					// index + 1.
					if (playData != null && playData.size()>=3) {
						if(!isMakeAllVisual){
							allMarkerVisual();
						}
						int index = smoothMoveMarker.getIndex();
						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						boundsBuilder.include(currentPoint.getPoint());
						boundsBuilder.include(nextPoint.getPoint());
						boundsBuilder.include(new LatLng(currentPoint.getPoint().latitude, currentPoint.getPoint().longitude));
						LatLngBounds bounds = boundsBuilder.build();
						gaoDeMap.animateCamera(CameraUpdateFactory
								.newLatLngBounds(bounds, 200));
						if(llTopContainer.getVisibility()==View.GONE){
							llTopContainer.setVisibility(View.VISIBLE);
						}
						tvPlayAddress.setText("地址:" + currentPoint.getLocation());
						tvPlayTime.setText("时间:" + currentPoint.getTime());
						if (!TextUtils.isEmpty(currentPoint.getSpeed())) {
							double speed = Double.parseDouble(currentPoint.getSpeed());
							tvPlaySpeed.setText("速度:" + String.format("%.3f", speed)+ "km/h");
						} else {
							tvPlaySpeed.setText("速度:" + 0 + "km/h");
						}
						sbPlaySpeed.setProgress(index + 1);

					}
				}
			});


		}
	};
	
		
	


	/**在当前页面跳转页面获取轨迹时储存本地
	 * @param posData
	 * @param calendar
	 * @param dst_dis 总里程
	 */
	private void downloadSingleTime(final List<User.LocationData> posData, final Calendar calendar, final long dst_dis){
		// Runs on its own thread inside one ORMLite transaction, which rolls back if an insert
		// throws. The day is skipped when a row keyed by the first point's time plus the IMEI
		// already exists, or when that lookup returns null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String imei = MyApp.getInstance().getCurrentDevice().getImei();
				final TrackBeanDao trackBeanDao = TrackBeanDao.getInstance(getApplicationContext());
				try {
					TransactionManager.callInTransaction(trackBeanDao.getHelper().getConnectionSource(),
							new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									// Year, month and day are taken from the requested Calendar,
									// not from each point, so initLocalData groups every row under
									// that day.
									int year = calendar.get(Calendar.YEAR);
									int month = calendar.get(Calendar.MONTH);
									int day = calendar.get(Calendar.DAY_OF_MONTH);

									List<TrackDbBean> firstMain = trackBeanDao.getOneByMainKey(posData.get(0).getTime() + imei);
									if (firstMain!=null && firstMain.size() == 0) {
										for (int j = 0; j < posData.size(); j++) {
											TrackDbBean trackDbBean = new TrackDbBean();
											User.LocationData item = posData.get(j);
											String mainKey = item.getTime() + imei;
											trackDbBean.setAccount(MyApp.getInstance().currentAccount);
											trackDbBean.setAddr(item.getAddr());
											trackDbBean.setTime(item.getTime());
											trackDbBean.setImei(imei);
											trackDbBean.setType(item.getType().getNumber());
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
					e.printStackTrace();
				}

			}
		}).start();

	}
}
