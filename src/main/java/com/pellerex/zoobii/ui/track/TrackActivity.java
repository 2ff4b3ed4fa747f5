/*
 * Shows a device's recorded track on an AMap map, for one day or for a custom time range, and
 * replays it with an animated marker. A protobuf track query returns the points through
 * allListener or jumpListener. They are parsed into a TrackEntity and drawn by renderMap, which
 * also builds playData. The SmoothMarker replay, the progress seek bar and the parking markers all
 * index into playData. Past single days are kept in trackCache, which a background database load
 * also fills, and they are written to the database after a network load. Calendar picks,
 * next/previous day, custom ranges and device switches clear the replay and the map overlays
 * before new data is requested.
 */
package com.pellerex.zoobii.ui.track;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
import com.pellerex.zoobii.proto.User.CardInfo_new;
import com.pellerex.zoobii.proto.User.LocationData;
import com.pellerex.zoobii.proto.User.TrackQueryResponse;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.TimeUtils;
import com.pellerex.zoobii.view.calendar.CalendarView;
import com.pellerex.zoobii.view.calendar.CalendarView.OnItemClickListener;
import com.pellerex.zoobii.weight.SmoothMarker;
import com.pellerex.zoobii.weight.SmoothMarker.SmoothFinishMoveListener;
import com.pellerex.zoobii.weight.SmoothMarker.SmoothMarkerMoveListener;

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
 * AMap calls getInfoWindow and onMapClick on this activity because onCreate registers it as the
 * info window adapter and map click listener.
 */
public class TrackActivity extends BaseActivity implements InfoWindowAdapter,
		OnMapClickListener {

	/**
	 * Last camera zoom seen by onCameraChangeFinish. It stays 0f until the first camera change
	 * finishes, and marker icons and replay camera moves reuse it.
	 */
	private float zoom;
	private float smoothRatio = 1.0f;

	/**
	 * Toggled by the play button. PlayProgress sets it to true; cancelSmoothMarker and the finish
	 * listener reset it to false.
	 */
	private boolean isPauseNow = false; // 默认没有暂停播放
	private boolean isShowCalendar = false; // 默认没有显示日历
	private TextView tvLoadMore; // 加载更多
	private TextView tvToreplay; // 重播
	TextView topBarAddress; // 顶部bar地址
	TextView topBarSpeed; // 顶部bar速度
	TextView topBarTime; // 顶部bar时间

	public ImageView playButton; // 播放按钮

	private MapView mapView;
	private SeekBar seekBar;
	private SeekBar sbSpeed;
	private CheckBox cbFiltering;
	private BitmapHelper bitmapHelper;// 图片工具类
	private AMap gaoDeMap;
	private CalendarView calendar;
	private Button preBtn;
	private Button nextBtn;

	private TrackPopupWindow mPopup;
	private TrackPickPlayPopup mPickPopup;

	private CardInfo_new devInfo;

	/**
	 * Keyed by the day string from CommonUtils.convertCalendar2DateString. allListener fills it
	 * for past single days and initLocalData fills it from the database; a device switch replaces
	 * it with an empty map.
	 */
	private ConcurrentHashMap<String, TrackEntity> trackCache = new ConcurrentHashMap<String, TrackEntity>(); // 轨迹缓存器

	LinearLayout topBar; // 顶部轨迹数据view

	private Calendar selectedCalendar;
	private Calendar tempCalendar;

	private TextView titleDate;
	private TextView mCarNum;
	private TextView cardstdis;

	/**
	 * qiMarket and zongMarket hold the markers that renderMap places at the first and last track
	 * record. resetData drops these references after clearing the map.
	 */
	private Marker qiMarket;
	private Marker zongMarket;
	private Marker parking;

	/**
	 * Animated replay marker. It is null until playback, a seek or a speed change creates it, and
	 * cancelSmoothMarker sets it back to null.
	 */
	private SmoothMarker smoothMoveMarker;
	/**
	 * Marker whose info window getInfoWindow built last, kept so that onMapClick can hide it.
	 */
	private Marker currentMarker;

	private BitmapDescriptor startStar;
	private BitmapDescriptor endStar;

	/**
	 * Start, end, parking and direction markers from renderMap. allMarkerVisual shows all of them
	 * again after zoom thinning has hidden some.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Markers added by drawBSPoints. The filter checkbox shows or hides them together.
	 */
	private List<Marker> jzmarkerList = new ArrayList<Marker>();

	/**
	 * Set to false once onCameraChangeFinish hides any marker. The replay move listener then calls
	 * allMarkerVisual to show them again.
	 */
	private boolean isMakeAllVisual = true;

	/**
	 * Holds the one pending track query. Each new query cancels the previous one, and onDestroy
	 * cancels it.
	 */
	private AllRequest allRequest;
	private Marker jzMarker;
	/**
	 * Custom ranges longer than seven days are split into "start,end" strings that are fetched one
	 * at a time; subIndex is the piece now shown.
	 */
	List<String> day7 = new ArrayList<String>();
	private int subIndex = 0;
	/**
	 * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
	 */
	private int time_7day = 604800000;

	/**
	 * requestTrackListInNet sets this and getCustomTime clears it, so allListener caches and
	 * stores only single-day results. targetTime names that day.
	 */
	private boolean isOneDay = false;
	private Calendar targetTime;
	// 基站数据，画图用
	private List<RoutePoint> jzRouteList;
	/**
	 * Filtered points that the replay, the progress seek bar and the parking marker titles all
	 * index into. renderMap rebuilds this list.
	 */
	private List<RoutePoint> playData = new ArrayList<RoutePoint>();

	private boolean onClickParking = false;

	// 点击停车点时跳到对应的播放进度
	private OnMarkerClickListener OnMarkerListener = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Clicks on the moving replay marker are ignored; every other marker shows its info
			// window. A parking title starts with its playData index, so "7ParkingGPS" splits into
			// "7" and "GPS" and the replay jumps to index 7. Returning true consumes the click, so
			// AMap's default handling does not run.
			if (smoothMoveMarker == null
					|| !smoothMoveMarker.getMarker().equals(marker)) {
				String title = marker.getTitle();
				if (title.contains("Parking") && !onClickParking) {
					String[] split = title.split("Parking");
					sbSpeed.setProgress(Integer.parseInt(split[0]));
					PlayProgress(Integer.parseInt(split[0]));
				}
				marker.showInfoWindow();
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_replay);
		initNavigationBar();
		mCarNum = (TextView) findViewById(R.id.tv_track_car_num);
		cardstdis = (TextView) findViewById(R.id.tv_track_car_dstdis);
		mCarNum.setText("车牌:" + MyApp.getInstance().getCurrentDevice().getNumber());
		bitmapHelper = new BitmapHelper(this);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive onCreate with the saved state before getMap is used. onPause,
		// onResume, onDestroy and onSaveInstanceState below forward to it the same way.
		mapView.onCreate(savedInstanceState);
		if (gaoDeMap == null) {
			gaoDeMap = mapView.getMap();
		}
		gaoDeMap.setInfoWindowAdapter(this);
		gaoDeMap.setOnMapClickListener(this);
		gaoDeMap.setOnMarkerClickListener(OnMarkerListener);
		gaoDeMap.setMapType(AMap.MAP_TYPE_NORMAL);// 底图 选择
		gaoDeMap.getUiSettings().setCompassEnabled(false); // 指南针
		gaoDeMap.getUiSettings().setRotateGesturesEnabled(false);
		gaoDeMap.getUiSettings().setZoomControlsEnabled(false); // 放大缩小
		devInfo = MyApp.getInstance().getCurrentDevice();
		// Centres the camera on the device's stored coordinates. Double.parseDouble throws
		// NumberFormatException if either string is not a number, and zoom is still 0f at this
		// point.
		gaoDeMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				new LatLng(Double.parseDouble(devInfo.getSomeinfo().getLat()),
						Double.parseDouble(devInfo.getSomeinfo().getLon())), zoom,
				0, 0)));
		gaoDeMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {// 地图移动之后需要判断点非常多的情况
				// Runs after every pan or zoom. It records the new zoom, thins crowded on-screen
				// markers, refreshes their icons for the zoom level, and then restores the start,
				// end and replay markers.
				zoom = arg0.zoom;
				List<Marker> mapScreenMarkers = gaoDeMap.getMapScreenMarkers();
				CommonUtils.LogKevin("极光推送", "镜头的zoom:" + zoom, TrackActivity.this);
				CommonUtils.LogKevin("极光推送", "marker的数量:" + mapScreenMarkers.size(),
						TrackActivity.this);
				boolean isNeedInVisiual = false;
				// Below zoom 10, an on-screen marker stays visible only if its index in
				// getMapScreenMarkers is a multiple of 5. With 12 markers, indexes 0, 5 and 10
				// remain.
				if (zoom < 10) {
					isNeedInVisiual = true;
				}
				boolean base_station = (boolean) CommonUtils.getPreference(
						"base_station", Boolean.class);
				for (int i = 0; i < mapScreenMarkers.size(); i++) {
					Marker marker = mapScreenMarkers.get(i);
					// When the base_station preference is true, markers with this title keep the
					// visibility that the checkbox gave them.
					if (mapScreenMarkers.get(i).getTitle().equals("基站")
							&& base_station) {
						continue;
					}
					if (isNeedInVisiual) {
						if (i % 5 == 0) {
							marker.setVisible(true);
							changeMarkerBitmapByZoon(zoom, marker);
						} else {
							isMakeAllVisual = false;
							marker.setVisible(false);
						}
					} else {
						marker.setVisible(true);
						changeMarkerBitmapByZoon(zoom, marker);
					}
				}
				// The start and end markers get their own icons back and are always shown, even if
				// the thinning loop has just hidden them.
				if (qiMarket != null) {
					qiMarket.setIcon(startStar);// 起始点
					qiMarket.setVisible(true);
				}
				if (zongMarket != null) {
					zongMarket.setIcon(endStar);
					zongMarket.setVisible(true);
				}
				if (smoothMoveMarker != null) {
					smoothMoveMarker.getMarker().setVisible(true);
				}
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {

			}
		});
		initCalendar();
		initViews();

		mPopup = new TrackPopupWindow(TrackActivity.this,
				MyApp.getInstance().DevInfos, new DevResult() {

					@Override
					public void result(int state, CardInfo_new devInfo) {
						// Acts only when a device other than the current one is picked.
						// setCurrentDevice must run before the request and initLocalData, because
						// both read the IMEI through MyApp.
						if (devInfo != null
								&& !(devInfo.getImei().equals(MyApp.getInstance()
										.getCurrentDevice().getImei()))) {
							cancelSmoothMarker();
							resetData();
							// A new empty map replaces the cache, so days cached for the previous
							// device cannot be rendered for this one.
							trackCache = new ConcurrentHashMap<String, TrackEntity>();
							mCarNum.setText("车牌:" + devInfo.getNumber());
							MyApp.getInstance().setCurrentDevice(devInfo);
							requestTrackListInNet(selectedCalendar, false);
							initLocalData();
						}
					}
				});

		mPickPopup = new TrackPickPlayPopup(TrackActivity.this,
				new OnTrackPickListener() {

					@Override
					public void onPickTimeMillions(long startTimeMillions,
							long endTimeMillions) {
						// Clears any pieces left from an earlier range so that load-more starts
						// again at the first piece.
						if (day7 != null && day7.size() > 0) {
							subIndex = 0;
							day7.clear();
						}
						// A 16-day range gives 16/7 = 2 with a remainder, so 3 pieces: [start,
						// start+7d], [start+7d, start+14d], and [start+14d, end] because start+21d
						// passes the end. The first piece is fetched now; load-more fetches the
						// rest.
						long getTime = endTimeMillions - startTimeMillions;
						String startTime, endTime;
						if (getTime > time_7day) {
							tvLoadMore.setVisibility(View.VISIBLE);
							long subsection = getTime / time_7day;
							if (getTime % time_7day != 0) {
								subsection = subsection + 1;
							}
							for (int i = 0; i < subsection; i++) {
								// The long cast keeps (i + 1) × 604800000 from overflowing int
								// arithmetic once i reaches 3.
								long mysub = startTimeMillions + ((long) (i + 1)) * time_7day;
								if (mysub > endTimeMillions) {
									long twosub = startTimeMillions + (long) i * time_7day;
									day7.add(CommonUtils.convertTime2String(twosub) + ","
											+ CommonUtils.convertTime2String(endTimeMillions));
								} else {
									if (i == 0) {
										day7.add(CommonUtils.convertTime2String(startTimeMillions) + ","
												+ CommonUtils.convertTime2String(mysub));
									} else {
										long twosub = startTimeMillions + (long) i * time_7day;
										day7.add(CommonUtils.convertTime2String(twosub) + ","
												+ CommonUtils.convertTime2String(mysub));
									}

								}
							}
							startTime = day7.get(0).split(",")[0];
							endTime = day7.get(0).split(",")[1];
						} else {
							// Seven days or less is fetched in a single query, so load-more is
							// hidden.
							tvLoadMore.setVisibility(View.GONE);
							startTime = CommonUtils.convertTime2String(startTimeMillions);
							endTime = CommonUtils.convertTime2String(endTimeMillions);
						}
						getCustomTime(startTime, endTime);
					}
				});
		// The network query for today and the background database fill of trackCache start
		// together.
		requestTrackListInNet(selectedCalendar, false);
		initLocalData();
	}

	/**
	 * Chooses a marker's icon from its title. WIFI, GPS and the type 0 title map to icon types 2,
	 * 1 and 0; parking titles use the zoom-based parking icon instead.
	 */
	private void changeMarkerBitmapByZoon(float zoom, Marker marker) {
		String title = marker.getTitle();
		int type = -1;
		if (title.equals("WIFI")) {
			type = 2;
		} else if (title.equals("基站")) {
			type = 0;
		} else if (title.equals("GPS")) {
			type = 1;
		}
		if (type == -1 && title.contains("Parking")) {
			if (title.contains("Parking")) {
				marker.setIcon(bitmapHelper.getBitmapZoomLevel(zoom));
			}
		} else {
			marker.setIcon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(type,
					zoom, false, false));
		}

	}

	/**
	 * gaoDeMap.clear() removes every overlay. The start, end and info-window references are
	 * dropped with it so later code does not touch removed markers, and playData empties until
	 * renderMap runs again.
	 */
	private void resetData() {
		qiMarket = null;
		zongMarket = null;
		currentMarker = null;
		playData.clear();
		gaoDeMap.clear();
	}

	/**
	 * Types pair up on the same title: 0 and 3, 1 and 4, 2 and 5. Any other type gives null.
	 */
	private String getTitleStringByType(int type) {
		String marketType = null;
		switch (type) {
		case 0:
		case 3:
			marketType = "基站";
			break;
		case 1:
		case 4:
			marketType = "GPS";
			break;
		case 2:
		case 5:
			marketType = "WIFI";
			break;
		}
		return marketType;
	}

	/**
	 * Info window text holds the plate number, time, speed and address; a missing speed shows as
	 * 0km/h.
	 */
	private String getSnippetStringByType(RoutePoint point) {
		String snippetString = "车牌:"
				+ MyApp.getInstance().getCurrentDevice().getNumber()
				+ "\n时间:" + point.getTime();
		if (!TextUtils.isEmpty(point.getSpeed())) {
			snippetString = snippetString + "\n速度:" + point.getSpeed() + "km/h";
		} else {
			snippetString = snippetString + "\n速度:0km/h";
		}
		snippetString = snippetString + "\n地址:" + point.getLocation();
		return snippetString;
	}

	/**
	 * Text for jz points holds only the time and the address.
	 */
	private String getBaseStationStringByType(RoutePoint point) {
		String snippetString = "时间:" + point.getTime() + "\n地址:"
				+ point.getLocation();
		return snippetString;
	}

	private void initNavigationBar() {
		RelativeLayout titleBar = (RelativeLayout) this
				.findViewById(R.id.rl_track_titlebar);
		int color = getResources().getColor(R.color.main_color);
		titleBar.setBackgroundColor(color);
		findViewById(R.id.ll_track_go_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		titleDate = (TextView) findViewById(R.id.tv_track_titlebar_title);
		titleDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendar();
			}
		});
		findViewById(R.id.iv_track_titlebar_selectcar).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The car picker drops below the date title, shifted 40dp to the left.
						mPopup.showAsDropDown(titleDate, -CommonUtils.dip2px(
								getApplicationContext(), 40), 0);
					}
				});
		// These icons are loaded here because renderMap and the camera listener both use them, and
		// this method runs first in onCreate.
		startStar = BitmapDescriptorFactory.fromResource(R.drawable.qi);
		endStar = BitmapDescriptorFactory.fromResource(R.drawable.end);
	}

	private void initCalendar() {
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void OnItemClick(Date date, boolean isTouchOutSide) {
				if (!isTouchOutSide) { // 日历选中,去取日期,取轨迹列表
					cancelSmoothMarker();
					resetData(); // 便于更换日期的时候.清除缓存数据
					showCalendar(); // 隐藏日历
					Calendar getTime = Calendar.getInstance();
					getTime.setTime(date);
					// Both calendars are set to hour 23 so that only the day matters. Any day
					// after today is rejected, while today itself passes.
					getTime.set(Calendar.HOUR_OF_DAY, 23);
					Calendar now = Calendar.getInstance();
					now.set(Calendar.HOUR_OF_DAY, 23);
					if (getTime.after(now)) {
						CommonUtils.showToast(TrackActivity.this, "必须选中今天以前的日期才有轨迹");
					} else {
						String week = getWeekString(getTime);
						String daystr = CommonUtils.convertCalendar2DateString(getTime);
						selectedCalendar = getTime;
						if (isToday(selectedCalendar)) {
							nextBtn.setEnabled(false);
						} else {
							nextBtn.setEnabled(true);
						}
						titleDate.setText(daystr + " " + week);
						// Today is always fetched from the network, even when a cached entry
						// exists.
						if (trackCache.containsKey(daystr) && !isToday(getTime)) { // 包含轨迹缓存,直接渲染
							TrackEntity entity = trackCache.get(daystr);
							renderMap(entity);
						} else { // 不包含轨迹缓存.去网络请求轨迹
							requestTrackListInNet(getTime, false);
						}
					}
				}
			}
		});
	}

	private String getWeekString(Calendar getTime) {
		String weekStr = "";
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int week = getTime.get(Calendar.DAY_OF_WEEK);
		switch (week) {
		case 1:
			weekStr = "周日";
			break;
		case 2:
			weekStr = "周一";
			break;
		case 3:
			weekStr = "周二";
			break;
		case 4:
			weekStr = "周三";
			break;
		case 5:
			weekStr = "周四";
			break;
		case 6:
			weekStr = "周五";
			break;
		case 7:
			weekStr = "周六";
			break;
		}
		return weekStr;
	}

	/**
	 * 展示日历
	 * */

	public void showCalendar() {
		// Each call flips the calendar between visible and gone.
		if (calendar.getVisibility() == View.VISIBLE) {
			calendar.setVisibility(View.GONE);
		} else {
			calendar.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		preBtn = (Button) findViewById(R.id.btn_track_pre_day);
		nextBtn = (Button) findViewById(R.id.btn_track_next_day);
		tvLoadMore = (TextView) findViewById(R.id.activity_track_tvloadmore);
		topBar = (LinearLayout) findViewById(R.id.ll_track_topbar_container);
		topBarAddress = (TextView) findViewById(R.id.tv_track_topbar_address);
		topBarSpeed = (TextView) findViewById(R.id.tv_track_topbar_speed);
		topBarTime = (TextView) findViewById(R.id.tv_track_topbar_time);
		// selectedCalendar starts at the current time, so the first query covers today.
		selectedCalendar = Calendar.getInstance();
		String dateValue = CommonUtils
				.convertCalendar2DateString(selectedCalendar);
		String weekString = getWeekString(selectedCalendar);
		titleDate.setText(dateValue + " " + weekString);
		sbSpeed = (SeekBar) findViewById(R.id.activity_track_sbspeed);
		seekBar = (SeekBar) findViewById(R.id.seekbar_track_change_ratio);
		cbFiltering = (CheckBox) findViewById(R.id.activity_track_cbfiltering);
		tvToreplay = (TextView) findViewById(R.id.activity_track_tvToreplay);
		boolean base_station = (boolean) CommonUtils.getPreference(
				"base_station", Boolean.class);
		// The checkbox shows the stored base_station preference; checked means the jz markers are
		// hidden.
		cbFiltering.setChecked(base_station);
		cbFiltering.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isShow) {
				cbFiltering.setChecked(isShow);
				// Persists the new state. With no jz points there is nothing to change; if none
				// have been drawn yet, drawBSPoints adds them and the handler returns.
				CommonUtils.setPreferences("base_station", isShow);
				if (jzRouteList == null || jzRouteList.size() <= 0) {
					return;
				}
				if (jzmarkerList.size() == 0) {
					if (jzRouteList != null && jzRouteList.size() > 0) {
						drawBSPoints();
					}
					return;
				}
				for (int i = 0; i < jzmarkerList.size(); i++) {
					// Checked hides each jz marker; unchecked shows it.
					if (isShow) {
						jzmarkerList.get(i).setVisible(false);
					} else {
						jzmarkerList.get(i).setVisible(true);
					}
				}
			}
		});
		tvToreplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts the replay from the first playData point.
				generateSmoothMarker(playData);
			}
		});
		tvLoadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (day7 != null) {
					// Advances to the next seven-day piece and hides the label once the last piece
					// is requested. With 3 pieces, two clicks fetch indexes 1 and 2.
					if (subIndex < day7.size() - 1) {
						subIndex++;
						getCustomTime(day7.get(subIndex).split(",")[0],
								day7.get(subIndex).split(",")[1]);
						if (subIndex == day7.size() - 1) {
							tvLoadMore.setVisibility(View.GONE);
						}
					}

				}
			}
		});
		findViewById(R.id.iv_track_pick_custom_track).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides the calendar before the range picker opens in the centre of the
						// screen.
						if (isShowCalendar) {
							calendar.setVisibility(View.GONE);
							isShowCalendar = false;
						}
						if (mPickPopup != null) {
							mPickPopup.showAtLocation(findViewById(android.R.id.content),
									Gravity.CENTER, 0, 0);
						}
					}
				});
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		sbSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Seeks only when the thumb is released; PlayProgress uses the progress as a
				// playData index.
				PlayProgress(bar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int arg1, boolean arg2) {

			}
		});
		playButton = (ImageView) findViewById(R.id.iv_track_play_animation);
		playButton.setOnClickListener(new OnClickListener() { // 播放暂停按钮

			@Override
			public void onClick(View arg0) {
				onClickParking = false;
				// The checks run in order: no data, then no marker yet (which needs at least 3
				// points), then a finished run (remaining distance 0), which restarts. Otherwise
				// the click pauses or resumes according to isPauseNow. It does nothing while the
				// marker reports a paused animation.
				if (playData == null || playData.size() == 0) {
					CommonUtils.showToast(getApplicationContext(), "不能播放动画");
					return;
				}
				if (smoothMoveMarker == null) {
					if ((playData.size() < 3)) {
						CommonUtils.showToast(getApplicationContext(), "不能播放动画");
					} else {
						playButton
								.setImageResource(R.drawable.pausetrack);
						generateSmoothMarker(playData);
					}
				} else if (smoothMoveMarker.getRemainDistance() == 0.0) {
					playButton.setImageResource(R.drawable.pausetrack);
					generateSmoothMarker(playData);
				} else if (!smoothMoveMarker.isPauseAnimationNow()) {
					if (!isPauseNow) {
						playButton.setImageResource(R.drawable.playtrack);
						isPauseNow = true;
						smoothMoveMarker.pauseMove();
					} else {
						playButton
								.setImageResource(R.drawable.pausetrack);
						isPauseNow = false;
						// Resuming recentres the camera on the marker at the stored zoom before
						// the move continues.
						gaoDeMap.moveCamera(CameraUpdateFactory
								.newCameraPosition(new CameraPosition(smoothMoveMarker
										.getPosition(), zoom, 0, 0)));
						smoothMoveMarker.resumeMove();
					}
				}
			}
		});
		// Today is selected at start, so there is no next day yet.
		nextBtn.setEnabled(false);
		nextBtn.setOnClickListener(new OnClickListener() { // 下一天按钮

			@Override
			public void onClick(View arg0) {
				cancelSmoothMarker();
				resetData();
				if (isShowCalendar) {
					isShowCalendar = false;
					calendar.setVisibility(View.GONE);
				}
				Calendar getTime = Calendar.getInstance();
				// Steps forward exactly 86,400,000 ms (24 hours) from the selected instant, so the
				// new Calendar keeps the same time of day.
				long targetTimeMillions = selectedCalendar.getTimeInMillis()
						+ 86400000;
				getTime.setTimeInMillis(targetTimeMillions);
				String dateValue = CommonUtils
						.convertCalendar2DateString(getTime);
				String weekString = getWeekString(getTime);
				selectedCalendar = getTime;
				if (isToday(selectedCalendar)) {
					nextBtn.setEnabled(false);
				} else {
					nextBtn.setEnabled(true);
				}
				titleDate.setText(dateValue + " " + weekString);
				if (trackCache.containsKey(dateValue) && !isToday(getTime)) { // 包含轨迹缓存,直接渲染
					TrackEntity entity = trackCache.get(dateValue);
					renderMap(entity);
				} else { // 不包含轨迹缓存.去网络请求轨迹
					requestTrackListInNet(getTime, false);
				}
			}
		});
		preBtn.setOnClickListener(new OnClickListener() { // 前一天按钮

			@Override
			public void onClick(View arg0) {
				cancelSmoothMarker();
				resetData();
				Calendar getTime = Calendar.getInstance();
				// Steps back 24 hours from the selected instant; going back is never disabled.
				long targetTimeMillions = selectedCalendar.getTimeInMillis()
						- 86400000;
				getTime.setTimeInMillis(targetTimeMillions);
				if (isShowCalendar) {
					isShowCalendar = false;
					calendar.setVisibility(View.GONE);
				}
				String dateValue = CommonUtils
						.convertCalendar2DateString(getTime);
				String weekString = getWeekString(getTime);
				selectedCalendar = getTime;
				if (isToday(selectedCalendar)) {
					nextBtn.setEnabled(false);
				} else {
					nextBtn.setEnabled(true);
				}
				titleDate.setText(dateValue + " " + weekString);
				if (trackCache.containsKey(dateValue) && !isToday(getTime)) { // 包含轨迹缓存,直接渲染
					TrackEntity entity = trackCache.get(dateValue);
					renderMap(entity);
				} else { // 不包含轨迹缓存.去网络请求轨迹
					requestTrackListInNet(getTime, false);
				}
			}
		});
	}

	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// Speed value p gives a total duration of (100 − p) × 50 + 500 ms, so p = 100 gives
			// 500 and p = 0 gives 5500. The marker is created if needed so the duration carries
			// over to a later seek.
			int duration = (100 - bar.getProgress()) * 50 + 500;
			if (smoothMoveMarker == null) {
				smoothMoveMarker = new SmoothMarker(gaoDeMap);
			}
			smoothMoveMarker.setTotalDuration(duration);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Moves the replay to playData[progress] and leaves it paused, so progress must lie within the
	 * list. The speed bar max is size − 2. The duration uses the same formula as the speed
	 * listener: p = 50 gives 3000 ms. Listeners, icon, index and points are set before setMarker
	 * places the marker at that index, and then the camera pans there.
	 */
	public void PlayProgress(int progress) {
		if (playData != null && playData.size() > 0) {
			if (smoothMoveMarker == null) {
				smoothMoveMarker = new SmoothMarker(gaoDeMap);
			}
			if (!smoothMoveMarker.isPauseAnimationNow()) {
				playButton.setImageResource(R.drawable.playtrack);
				smoothMoveMarker.pauseMove();
			}
			isPauseNow = true;
			int duration = (100 - seekBar.getProgress()) * 50 + 500;
			smoothMoveMarker.setTotalDuration(duration);
			smoothMoveMarker.setDescriptor(BitmapDescriptorFactory
					.fromBitmap(bitmapHelper.getCarBitmap()));
			smoothMoveMarker.setMoveListener(smoothListener);
			smoothMoveMarker.setFinishMoveListener(smoothFinishMoveListener);
			smoothMoveMarker.setIndex(progress);
			smoothMoveMarker.setPoints(playData, play);// 设置跟新的点坐标列表
			smoothMoveMarker.setMarker(playData, progress, play);
			gaoDeMap.animateCamera(CameraUpdateFactory
					.changeLatLng(playData.get(progress).getPoint()));
		}
	}

	private boolean isToday(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		// Compares year, month and day of month against the current local time; hours are ignored.
		if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) == calendar
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}

	/**
	 * 渲染轨迹
	 * 
	 * @param entity
	 *            : 轨迹定义的实体
	 */
	private void renderMap(TrackEntity entity) {
		// Draws one TrackEntity in this order: jz points, start and end markers, playData with its
		// polyline, parking markers and direction markers, then the progress bar max. markerList
		// and jzmarkerList are emptied here before refilling.
		sbSpeed.setEnabled(true);
		jzRouteList = entity.getJzRoutePointList();
		List<RoutePoint> pointRecordList = entity.getRoutePointList();
		List<RoutePoint> pointList = entity.getArrowPointList();
		LatLngBounds bounds = entity.getBounds();
		markerList.clear();
		jzmarkerList.clear();
		// Fits the whole track into view with 200 px padding before zoom is read, so the icons
		// below match that zoom. This local zoom shadows the field.
		gaoDeMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
		float zoom = gaoDeMap.getCameraPosition().zoom;
		List<LatLng> lineList = new ArrayList<LatLng>();

		if (jzRouteList != null) {
			boolean jz = (boolean) CommonUtils.getPreference("base_station",
					Boolean.class);
			// jz points are drawn only when the base_station preference is false.
			if (!jz) {
				if (jzRouteList != null && jzRouteList.size() > 0) {
					drawBSPoints();
				}
			}
		}

		if (pointRecordList != null) {
			if (pointRecordList.size() != 0) {
				// Divides the first record's distance by 1000 and shows it with two decimals, so
				// 12345 becomes 12.35.
				double dstdis = pointRecordList.get(0).getDstdis() / 1000.0;
				cardstdis.setText(String.format(Locale.CHINA, "总里程:%.2f公里", dstdis));
				int firstType = pointRecordList.get(0).type;
				final String firstTitleString = getTitleStringByType(firstType);
				final String firstSnippetString = getSnippetStringByType(pointRecordList
						.get(0));
				qiMarket = gaoDeMap.addMarker(new MarkerOptions().zIndex(1.0f)
						.position(pointRecordList.get(0).point)
						.title(firstTitleString).snippet(firstSnippetString)
						.perspective(false)// 设置图标是否有近大远小的效果
						.icon(startStar));
				qiMarket.setToTop();// 将marker移动到最上面
				markerList.add(qiMarket);
			}
			// An end marker needs at least two records.
			if (pointRecordList.size() > 1) {
				final int lastOnePosition = pointRecordList.size() - 1;
				final int lastOneType = pointRecordList.get(lastOnePosition).type;
				final String lastTitleString = getTitleStringByType(lastOneType);
				final String lastSnippetString = getSnippetStringByType(pointRecordList
						.get(lastOnePosition));
				zongMarket = gaoDeMap.addMarker(new MarkerOptions().zIndex(1.0f)
						.position(pointRecordList.get(lastOnePosition).point)
						.title(lastTitleString).snippet(lastSnippetString)
						.perspective(false)
						.icon(endStar));
				zongMarket.setToTop();
				markerList.add(zongMarket);
			}

			List<Integer> dataIndex = new ArrayList<Integer>();

			boolean isRepeat = false;

			playData.clear();
			// playData keeps the first record, every record not of type 4 or 5, and the first
			// record of each type 4/5 run, then appends the last record. A run is flagged only
			// when i + 3 is inside the list and the next record is also type 4 or 5. For types
			// [1,4,4,4,1]: record 1 is kept and flags the run, records 2 and 3 are skipped, record
			// 4 is kept, and the final append gives records [0,1,4,4].
			if (pointRecordList.size() > 2) {
				playData.add(pointRecordList.get(0));
				for (int i = 1; i < pointRecordList.size(); i++) {
					int locationType = pointRecordList.get(i).getType();
					if (locationType == 4 || locationType == 5) {
						if (!isRepeat) {
							dataIndex.add(i);
							playData.add(pointRecordList.get(i));

							final int nextIndex = i + 3;
							if (nextIndex < pointRecordList.size()) {
								locationType = pointRecordList.get(i + 1)
										.getType();
								if (locationType == 4 || locationType == 5) {
									isRepeat = true;
								}
							}
						}
					} else {
						isRepeat = false;
						playData.add(pointRecordList.get(i));
					}
				}
				playData.add(pointRecordList.get(pointRecordList.size() - 1));
			}

			if (playData != null && playData.size() > 2) {
				// Each type 4/5 point between the two ends becomes a parking marker when the value
				// from its neighbours' times exceeds 600,000, which is ten minutes in
				// milliseconds. i ± 1 always stays inside the list because i runs from 1 to size −
				// 2.
				for (int i = 1; i < playData.size() - 1; i++) {
					int locationType = playData.get(i).getType();
					if (locationType == 4 || locationType == 5) {

						long parkingTime = TimeUtils.TransformationParking(playData.get(i + 1).getTime(), playData.get(i - 1).getTime());
						if (parkingTime > 10 * 60 * 1000) {
							final String lastSnippetString = getSnippetStringByType(playData
									.get(i));
							final String lastType = getTitleStringByType(locationType);
							// The title format is index + "Parking" + type title, which
							// onMarkerClick and getInfoWindow split. The Long stored by setObject
							// feeds the parking text in getInfoWindow.
							parking = gaoDeMap
									.addMarker(new MarkerOptions()
											.zIndex(1.0f)
											.position(playData.get(i).point)
											.title(i + "Parking" + lastType)
											.snippet(lastSnippetString)
											.perspective(false)
											.icon(bitmapHelper
													.getBitmapZoomLevel(zoom)));
							parking.setObject(parkingTime);
							markerList.add(parking);
						}
					}
				}
			}

			int color = Color.rgb(50, 205, 50);

			// With three or more play points, the polyline follows playData. With exactly two
			// records playData is empty, so a straight line joins them; a single record draws no
			// line.
			if (playData != null && playData.size() > 2) {
				for (int i = 0; i < playData.size(); i++) {
					lineList.add(playData.get(i).point);
				}
				gaoDeMap.addPolyline(new PolylineOptions().addAll(lineList)
						.width(14).color(color));
			} else {
				if (pointRecordList != null && pointRecordList.size() == 2) {
					gaoDeMap.addPolyline(new PolylineOptions().add(
							pointRecordList.get(0).getPoint()).add(
							pointRecordList.get(1).getPoint())
							.width(14).color(color));
				}
			}
		}
		if (pointList != null && pointList.size() > 1) {
			// Direction markers start from the second arrow point and skip type 4; each is rotated
			// by the heading from the previous point. A point due east gives getRotate = 90, so
			// with camera bearing 0 the angle set is 270.
			for (int i = 1; i < pointList.size(); i++) {
				RoutePoint point = pointList.get(i);
				final int type = point.type;
				if (type != 4) {
					final LatLng pre = pointList.get(i - 1).point;
					final LatLng startLatLng = pre;
					final LatLng endLatLng = point.point;			
					final String titleString = getTitleStringByType(type);
					final String snippetString = getSnippetStringByType(point);				
					Marker makerTemp = gaoDeMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f).position(endLatLng)
							.title(titleString).snippet(snippetString)
							.perspective(false)
							.icon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(
									type, zoom, false, false)));
					// 按前后两点的方向旋转marker
					float rotate = getRotate(startLatLng, endLatLng);
					makerTemp.setRotateAngle(360 - rotate
							+ gaoDeMap.getCameraPosition().bearing);
					markerList.add(makerTemp);
				}
			}
		}
		if (playData != null && playData.size() > 2) {
			// Max is size − 2, so the bar covers playData indexes 0 to size − 2.
			sbSpeed.setMax(playData.size() - 2);
		}
	}

	private void drawBSPoints() {
		// Adds one marker per jz point with the field zoom and collects them in jzmarkerList.
		// Every caller checks first that jzRouteList is non-null.
		for (int j = 0; j < jzRouteList.size(); j++) {
			RoutePoint jzPoint = jzRouteList.get(j);
			int type = jzPoint.getType();
			final String titleString = getTitleStringByType(type);
			final String snippetString = getBaseStationStringByType(jzPoint);
			jzMarker = gaoDeMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(jzPoint.point).title(titleString).snippet(
							snippetString).perspective(false)
					.icon(bitmapHelper.get_Bitmap_By_Type_And_ZoomLevel(type,
							zoom, false, false)));
			jzmarkerList.add(jzMarker);
		}
	}

	private float getRotate(LatLng start, LatLng end) {
		double x1 = start.latitude;
		double x2 = end.latitude;
		double y1 = start.longitude;
		double y2 = end.longitude;
		// atan2 of the longitude difference over the latitude difference, in degrees: 0 points
		// north, 90 east and −90 west. The result lies within −180 to 180.
		float rotate = (float) (Math.atan2(y2 - y1, x2 - x1) / Math.PI * 180);
		return rotate;
	}

	private void allMarkerVisual() {
		// Shows every marker in markerList again and records that nothing is hidden.
		for (int i = 0; i < markerList.size(); i++) {
			markerList.get(i).setVisible(true);
		}
		isMakeAllVisual = true;
	}

	private void cancelSmoothMarker() {
		// Does nothing when no replay exists. Otherwise it hides the info bar, destroys the marker
		// and resets the play icon and the pause flag.
		if (smoothMoveMarker != null) {
			topBar.setVisibility(View.GONE);
			smoothMoveMarker.destroy();
			smoothMoveMarker = null;
			isPauseNow = false;
			playButton
					.setImageResource(R.drawable.playtrack);
		}
	}

	private void generateSmoothMarker(List<RoutePoint> playData) {
		// Builds a fresh replay from the start of playData after destroying any previous marker.
		// The camera centres on the first point at the stored zoom. The duration is (100 − p) × 10
		// + 100 ms, so p = 0 gives 1100 and p = 100 gives 100.
		if (playData == null || playData.size() == 0) {
			CommonUtils.showToast(this, "无轨迹数据");
		} else {
			if (smoothMoveMarker != null) {
				smoothMoveMarker.destroy();
				smoothMoveMarker = null;
			}
			topBar.setVisibility(View.VISIBLE);
			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < playData.size(); i++) {
				RoutePoint p = playData.get(i);
				points.add(p.getPoint());
			}
			smoothMoveMarker = new SmoothMarker(gaoDeMap);
			smoothMoveMarker.setDescriptor(BitmapDescriptorFactory
					.fromBitmap(bitmapHelper.getCarBitmap()));
			LatLng drivePoint = points.get(0);
			// The AMap utility returns the index of the list point nearest the first point. That
			// index replaces its point and becomes the start of the played sublist, which runs to
			// the end.
			Pair<Integer, LatLng> pair = SpatialRelationUtil
					.calShortestDistancePoint(points, drivePoint);
			points.set(pair.first, drivePoint);
			List<RoutePoint> subList = playData.subList(pair.first,
					points.size());
			smoothMoveMarker.setPoints(subList, play);
			gaoDeMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(drivePoint, zoom, 0,
							0)));
			int duration = (100 - seekBar.getProgress()) * 10 + 100;
			smoothMoveMarker.setTotalDuration(duration);
			smoothMoveMarker.setMoveListener(smoothListener);
			smoothMoveMarker
					.setFinishMoveListener(smoothFinishMoveListener);
			smoothMoveMarker.startSmoothMove();
		}
	}

	private SmoothFinishMoveListener smoothFinishMoveListener = new SmoothFinishMoveListener() {
		@Override
		public void onFinishMove() {
			// View updates are posted with runOnUiThread so they run on the UI thread whichever
			// thread reports the finish.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					topBar.setVisibility(View.GONE);
					isPauseNow = false;
					playButton.setImageResource(R.drawable.playtrack);
				}
			});
		}
	};

	private SmoothMarkerMoveListener smoothListener = new SmoothMarkerMoveListener() {
		@Override
		public void move(double v, RoutePoint currentPoint,
				RoutePoint nextPoint) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each step first re-shows thinned markers. It then fits the camera to the
					// current and next points with 100 px padding, fills the info bar from the
					// current point and moves the progress bar to index + 1. It skips everything
					// when playData has fewer than three points.
					if (playData == null || playData.size() < 3) {
						return;
					}
					if (!isMakeAllVisual) {
						allMarkerVisual();
					}
					int index = smoothMoveMarker.getIndex();
					LatLngBounds.Builder b = LatLngBounds.builder();// 构造一个区域变量.路线规划的区域变量.
					b.include(currentPoint.getPoint());// 把起点放进去
					b.include(nextPoint.getPoint());// 把终点放进去
					b.include(new LatLng(currentPoint.getPoint().latitude, currentPoint.getPoint().longitude));
					LatLngBounds bounds = b.build();// 得到area的最佳区域
					gaoDeMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
							bounds, 100));// 地图视角切换代码
					if (topBar.getVisibility() == View.GONE) {
						topBar.setVisibility(View.VISIBLE);
					}
					topBarAddress.setText("地址:" + currentPoint.getLocation());
					topBarTime.setText("时间:" + currentPoint.getTime());
					if (!TextUtils.isEmpty(currentPoint.getSpeed())) {
						topBarSpeed.setText("速度:" + currentPoint.getSpeed()
								+ "km/h");
					} else {
						topBarSpeed.setText("速度:0km/h");
					}
					sbSpeed.setProgress(index + 1);
				}
			});
		}
	};

	public double getAngle(LatLng fromPoint, LatLng toPoint) {
		// Heading from fromPoint to toPoint in degrees from 0 to 360, counter-clockwise from east.
		// The acute angle atan2(|dLat|, |dLon|) is placed in its quadrant: (0,0) to (1,1) gives
		// 45, to (1,−1) gives 135, to (−1,−1) gives 225. Equal points give 0.
		double slope = Math.atan2(
				Math.abs(fromPoint.latitude - toPoint.latitude),
				Math.abs(fromPoint.longitude - toPoint.longitude));
		if (toPoint.latitude >= fromPoint.latitude
				&& toPoint.longitude >= fromPoint.longitude) {
			return (180.0 * slope / Math.PI);
		}
		if (toPoint.latitude >= fromPoint.latitude
				&& toPoint.longitude < fromPoint.longitude) {
			return (180.0 - 180.0 * slope / Math.PI);
		}
		if (toPoint.latitude < fromPoint.latitude
				&& toPoint.longitude < fromPoint.longitude) {
			return (180.0 + 180.0 * slope / Math.PI);
		}
		if (toPoint.latitude < fromPoint.latitude
				&& toPoint.longitude >= fromPoint.longitude) {
			return (360.0 - 180.0 * slope / Math.PI);
		}
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the replay, destroys the map view and cancels any pending query.
		if (smoothMoveMarker != null) {
			smoothMoveMarker.destroy();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow always returns its own view, so this method's null result has no effect.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Inflates a new view for each marker. A parking title shows only the type part after
		// "Parking". The parking duration stored as the marker object is appended when
		// TimeUtils.parkingTime gives text, and an empty title or snippet falls back to
		// placeholder text.
		currentMarker = marker;
		View infoWindow = getLayoutInflater().inflate(R.layout.infowindow,
				null);
		TextView snippet = ((TextView) infoWindow.findViewById(R.id.marker_snippet));
		TextView type = (TextView) infoWindow.findViewById(R.id.marker_type);
		String title = marker.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = "no title";
		}
		String snippetString = marker.getSnippet();
		if (TextUtils.isEmpty(snippetString)) {
			snippetString = "no snippet";
		}
		if (title.contains("Parking")) {
			String[] split = title.split("Parking");
			type.setText(split[1]);
		} else {
			type.setText(title);
		}

		if (marker.getObject() != null) {
			long models = (long) marker.getObject();
			String parkingTime = TimeUtils.parkingTime(models);
			if (!TextUtils.isEmpty(parkingTime)) {
				snippetString = snippetString + "\n停车:" + parkingTime;
			}
		}
		snippet.setText(snippetString);
		return infoWindow;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// A map tap hides the open info window and the calendar.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}
		if (calendar.getVisibility() == View.VISIBLE) {
			calendar.setVisibility(View.GONE);
		}
	}

	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int cmd, byte[] data) {
			dismissWaitingDialog();
			try {
				TrackQueryResponse tQR = TrackQueryResponse.parseFrom(data);
				// Code 0 means success; any other code shows the matching text from
				// FBConstants.getErrorText.
				if (tQR.getCode().getNumber() == 0) {

					if (tQR.getDataList().size() == 0) {
						sbSpeed.setEnabled(false);
						cardstdis.setText("");
						CommonUtils.showToast(TrackActivity.this, "无轨迹数据");
						// An empty result for today triggers a second query for the day of the
						// device's last reported time, when that string is longer than 8
						// characters. That query uses jumpListener, so the user is asked before
						// the view switches.
						if (isToday(selectedCalendar)) {
							String location = MyApp.getInstance().getCurrentDevice().getSomeinfo().getTime();
							if (!TextUtils.isEmpty(location) && location.length() > 8) {
								tempCalendar = TimeUtils.getCalendar(location);
								requestTrackListInNet(tempCalendar, true);
							}
						}
					} else {
						sbSpeed.setEnabled(true);
						TrackEntity mTrackEntity = new TrackEntity();
						// parseNetData receives the point list and the total distance from the
						// response, and renderMap draws the result straight away.
						mTrackEntity.parseNetData(tQR.getDataList(), tQR.getDstDis());
						renderMap(mTrackEntity);
						// Writes one JSON-like line per point to standard output, containing that
						// point's longitude and latitude.
						for (int i = 0; i < tQR.getDataCount(); i++) {
							System.out.println("{\"systime\":\"2016-08-03 16:21:49\"," +
									"\"lon\":" + tQR.getData(i).getLon() + "," +
									"\"loctime\":1470212510269,\"address\":\"\"," +
									"\"speed\":10.471948623657227,\"bearing\":44.10205841064453," +
									"\"provider\":\"gps\",\"accuracy\":350," +
									"\"lat\":" + tQR.getData(i).getLat() + "}");
						}
						// Only a single past day is cached under its day string and stored in the
						// database. Custom ranges and today are neither cached nor stored.
						if (isOneDay) {
							if (!isToday(targetTime)) {
								String daystr = CommonUtils
										.convertCalendar2DateString(targetTime);
								trackCache.put(daystr, mTrackEntity);

							}
							if (!isToday(targetTime)) {
								downloadSingleTime(tQR.getDataList(), targetTime, tQR.getDstDis());
							}
						}
					}
				} else {
					CommonUtils.showToast(TrackActivity.this, FBConstants.getErrorText(tQR.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorMessage) {
			dismissWaitingDialog();
			CommonUtils.showToast(TrackActivity.this, errorMessage);
		}
	};

	FBAllListener jumpListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int cmd, byte[] data) {
			// Handles the follow-up query for the last reported day. The parsed entity is drawn
			// only after the user confirms in isIntentLastLocation.
			dismissWaitingDialog();
			try {
				TrackQueryResponse tQR = TrackQueryResponse.parseFrom(data);
				if (tQR.getCode().getNumber() == 0) {
					if (tQR.getDataList().size() == 0) {
						sbSpeed.setEnabled(false);
					} else {
						sbSpeed.setEnabled(true);
						TrackEntity mTrackEntity = new TrackEntity();
						mTrackEntity
								.parseNetData(tQR.getDataList(), tQR.getDstDis());
						isIntentLastLocation(mTrackEntity);
					}
				} else {
					CommonUtils.showToast(TrackActivity.this, FBConstants.getErrorText(tQR.getCode().getNumber()));
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorMessage) {
			dismissWaitingDialog();
			CommonUtils.showToast(TrackActivity.this, errorMessage);
		}
	};

	Play play = new Play() {

		@Override
		public void complete(int type) {
			// When the SmoothMarker reports type 0, the play icon returns.
			if (type == 0) {
				playButton.setImageResource(R.drawable.playtrack);
			}
		}
	};

	/**
	 * 请求轨迹网络数据
	 */
	private void requestTrackListInNet(Calendar calendar, boolean isJump) {
		// Marks the query as single-day before anything else, even when no network is available.
		// The passed Calendar is changed in place: it is set to 00:00 for the start string, then
		// to 23:59 for the end string, and it stays at 23:59.
		targetTime = calendar;
		isOneDay = true;
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, getResources().getString(R.string.progress_get));
			String imei = MyApp.getInstance().getCurrentDevice().getImei();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			String start = CommonUtils.convertCalendar2TimeString(calendar);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.MILLISECOND, 0);
			String end = CommonUtils.convertCalendar2TimeString(calendar);
			// The previous request is cancelled before a new AllRequest is built for command 136.
			// isJump picks allListener or jumpListener.
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			if (!isJump) {
				allRequest.setAllListener(136, allListener);
			} else {
				allRequest.setAllListener(136, jumpListener);
			}
			allRequest.requestWithPackage2(AllRequestData.getTrackQuery(imei,
					start, end));
		}
	}

	/**
	 * 自定义查询轨迹
	 */
	private void getCustomTime(String start, String end) {
		// Clears the single-day state so the result is neither cached nor stored. The title joins
		// the text before the first space of start and end with a dash.
		targetTime = null;
		isOneDay = false;
		titleDate.setText(start.split(" ")[0] + "-" + end.split(" ")[0]);
		cancelSmoothMarker(); // 取消之前的动画
		resetData(); // 把之前的UI清空
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, getResources().getString(R.string.progress_get));
			String imei = MyApp.getInstance().getCurrentDevice().getImei();
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(136, allListener);
			allRequest.requestWithPackage2(AllRequestData.getTrackQuery(imei,
					start, end));
		}

	}

	public void isIntentLastLocation(TrackEntity mTrackEntity) {
		// Asks whether to jump to the device's last reported day. On confirm, selectedCalendar,
		// the title and the next-day button move to that day, and the already parsed entity is
		// drawn.
		final String location = MyApp.getInstance().getCurrentDevice().getSomeinfo().getTime();
		Prompt prompt = new Prompt(this, "最后一次轨迹时间是" + location + ",是否跳转到当天?", new DeletePromptResult() {

			@Override
			public void result(boolean determine) {
				if (determine) {
					selectedCalendar = TimeUtils.getCalendar(location);
					String week = getWeekString(selectedCalendar);
					String daystr = CommonUtils.convertCalendar2DateString(selectedCalendar);
					titleDate.setText(daystr + " " + week);
					nextBtn.setEnabled(!isToday(selectedCalendar));
					renderMap(mTrackEntity);
				}
			}
		});
		prompt.showAtLocation(titleDate, Gravity.CENTER, 0, 0);
	}

	private void downloadSingleTime(final List<LocationData> posData, final Calendar calendar, final long dst_dis) {
		// Stores a day's points on a background thread inside one ORMLite transaction. Each row
		// key is the point time plus the IMEI; if the first point's key already has rows, the
		// whole day is skipped. posData must be non-empty, which the allListener branch
		// guarantees.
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
									int year = calendar.get(Calendar.YEAR);
									// Calendar.MONTH is 0-based and is stored as is; initLocalData
									// sets it back the same way, so the day keys match.
									int month = calendar.get(Calendar.MONTH);
									int day = calendar.get(Calendar.DAY_OF_MONTH);
									List<TrackDbBean> beans = trackBeanDao.getOneByMainKey(posData.get(0).getTime() + imei);//校验存不存在
									if (beans != null && beans.size() == 0) {
										for (int j = 0; j < posData.size(); j++) {
											TrackDbBean trackDbBean = new TrackDbBean();
											LocationData data = posData.get(j);
											String mainKey = data.getTime() + imei;
											trackDbBean.setAccount(MyApp.getInstance().currentAccount);
											trackDbBean.setAddr(data.getAddr());
											trackDbBean.setTime(data.getTime());
											trackDbBean.setImei(imei);
											trackDbBean.setType(data.getType().getNumber());
											trackDbBean.setLatitude(Double.parseDouble(data.getLat()));
											trackDbBean.setLongtitude(Double.parseDouble(data.getLon()));
											trackDbBean.setmYear(year);
											trackDbBean.setmMonth(month);
											trackDbBean.setmDay(day);
											trackDbBean.setMainKey(mainKey);
											trackDbBean.setSpeed(data.getGpsSpeed());
											trackDbBean.setDstdis(dst_dis);
											trackBeanDao.createTrackDBBean(trackDbBean);
										}

									}
									return null;
								}
							}
							);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void initLocalData() {
		// Reads every stored row for the current device and account on a background thread, groups
		// the rows by day string and puts one TrackEntity per day into the map that was current
		// when the call began. A map installed later by a device switch is not filled.
		final ConcurrentHashMap<String, TrackEntity> targetCache = trackCache;
		new Thread(new Runnable() {

			@Override
			public void run() {
				TrackBeanDao dao = TrackBeanDao.getInstance(getApplicationContext());
				List<TrackDbBean> totalLocalList = dao.getTrackListByImei(MyApp.getInstance().getCurrentDevice()
						.getImei(), MyApp.getInstance().currentAccount);
				if (totalLocalList != null && totalLocalList.size() != 0) {
					ConcurrentHashMap<String, List<TrackDbBean>> localCache = new ConcurrentHashMap<String, List<TrackDbBean>>();
					for (int i = 0; i < totalLocalList.size(); i++) {
						TrackDbBean bean = totalLocalList.get(i);
						// Calendar.getInstance keeps the current time of day; only year, month and
						// day are set from the row, and the day string depends only on those
						// three.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, totalLocalList.get(i).getmYear());
						calendar.set(Calendar.MONTH, totalLocalList.get(i).getmMonth());
						calendar.set(Calendar.DAY_OF_MONTH, totalLocalList.get(i).getmDay());
						String daystr = CommonUtils.convertCalendar2DateString(calendar);
						if (!localCache.containsKey(daystr)) {
							List<TrackDbBean> list = new ArrayList<TrackDbBean>();
							list.add(bean);
							localCache.put(daystr, list);
						} else {
							List<TrackDbBean> list = localCache.get(daystr);
							list.add(bean);
						}
					}
					for (Map.Entry<String, List<TrackDbBean>> entry : localCache.entrySet()) {
						TrackEntity mTrackEntity = new TrackEntity();
						mTrackEntity.parseLocalData(entry.getValue());
						targetCache.put(entry.getKey(), mTrackEntity);
					}
				}
			}
		}).start();
	}
}
