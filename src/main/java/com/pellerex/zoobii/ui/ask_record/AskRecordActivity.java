/*
 * Asks the current device for a short recording, fetches it and plays the saved recordings. A tap
 * sends request 193. A good reply gives an index name, and after waiting out the recording and
 * upload, request 195 fetches the file by that name. The file is saved as a RecordModel row and
 * put at the top of the list. Playback uses one MediaPlayer, and playPath holds the path now
 * playing.
 */
package com.pellerex.zoobii.ui.ask_record;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecordAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.RecordPlayResult;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.RecordRequest;
import com.pellerex.zoobii.proto.SoundRecord;
import com.pellerex.zoobii.sql.OrmDbHelper;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史录音：让当前设备录音(193)，录完后按名称下载录音(195)存入数据库，列表播放/删除
 */
public class AskRecordActivity extends BaseActivity {
    /**
     * Length in seconds of the recording asked of the device; it is also part of the wait before
     * the download.
     */
    private static final int RECORD_SECOND = 10;
    /** 设备录音并上传所需的额外等待 */
    private static final int UPLOAD_DELAY = 5000;

    private Button btnStart;
    private ListView lvRecord;
    private RecordAdapter adapter;
    private AllRequest allRequest;
    private RecordRequest recordRequest;
    private MediaPlayer mediaPlayer;
    /**
     * An empty string means nothing is playing; the playback callback compares against it to tell
     * a start from a stop.
     */
    private String playPath = "";
    private String imei;
    /**
     * Filled by loadRecords and addRecord; showList hands this same list to each new adapter.
     */
    private List<RecordModel> recordList = new ArrayList<RecordModel>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_record);
        init("历史录音", false, "");
        btnStart = (Button) findViewById(R.id.ask_record_btn_start);
        lvRecord = (ListView) findViewById(R.id.ask_record_lv);
        imei = MyApp.getInstance().getCurrentDevice().getImei();
        PermissionApp(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
        loadRecords();
        showList();
    }

    /**
     * 本设备已下载的录音，新的在前
     */
    private void loadRecords() {
        try {
            Dao<RecordModel, Integer> dao = OrmDbHelper.getHelper(this).getDao(RecordModel.class);
            // Sorted by name descending, and names hold the timestamp after the same IMEI prefix,
            // so newer files come first. A failure is only printed and leaves the list empty.
            recordList.addAll(dao.queryBuilder().orderBy("name", false)
                    .where().eq("key", new SelectArg("record" + imei)).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showList() {
        // Builds a fresh adapter each time so it receives the current playPath along with the
        // list.
        adapter = new RecordAdapter(this, recordList, playResult, playPath);
        lvRecord.setAdapter(adapter);
    }

    private void startRecord() {
        // Without a network no request is sent, and only a toast is shown.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(mContext, getString(R.string.network_hints));
            return;
        }
        showWaitingDialog(this, "正在请求录音...");
        // Cancels a pending 193 request before starting a new one, so a second tap replaces the
        // first.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(193, allListener);
        allRequest.requestWithPackage2(AllRequestData.setStartRecord(RECORD_SECOND, imei, ""));
    }

    /**
     * 按名称下载录音，保存为 imei_yyyyMMddHHmmss.amr
     */
    private void requestRecordData(String indexName) {
        // Strips dashes, colons and spaces, so an index name shaped yyyy-MM-dd HH:mm:ss becomes
        // yyyyMMddHHmmss.
        String fileName = indexName.replaceAll("[-: ]", "");
        recordRequest = new RecordRequest();
        // The stripped name goes to the 195 listener as the file name, while the request itself
        // uses the unmodified index name.
        recordRequest.setAllListener(195, allListener, fileName);
        recordRequest.requestWithPackage2(AllRequestData.getDataRecord(indexName));
    }

    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            // Both requests report to this one listener, told apart by state.
            if (state == 193) {
                try {
                    SoundRecord.StartRecordResponse response = SoundRecord.StartRecordResponse.parseFrom(data);
                    // Only code 0 with a non-empty index name goes on; any other code shows its
                    // error text.
                    if (response.getCode() == 0 && !TextUtils.isEmpty(response.getIndexname())) {
                        final String indexName = response.getIndexname();
                        showWaitingDialog(mContext, "设备正在录音,请稍候...");
                        // Waits 10 × 1000 + 5000 = 15000 ms before asking for the file.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestRecordData(indexName);
                            }
                        }, RECORD_SECOND * 1000 + UPLOAD_DELAY);
                    } else {
                        dismissWaitingDialog();
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(response.getCode()));
                    }
                } catch (InvalidProtocolBufferException e) {
                    dismissWaitingDialog();
                    e.printStackTrace();
                }
            } else if (state == 195) {
                dismissWaitingDialog();
                // The 195 reply bytes are decoded as the path of the saved file.
                addRecord(new File(new String(data)));
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };

    private void addRecord(File file) {
        // A zero-length file is deleted and reported instead of stored; File.length also gives 0
        // for a file that does not exist.
        if (file.length() == 0) {
            file.delete();
            CommonUtils.showToast(mContext, "获取录音失败!");
            return;
        }
        RecordModel record = new RecordModel();
        record.setKey("record" + imei);
        record.setName(file.getName());
        record.setPath(file.getPath());
        record.setPlayed(false);
        // Seconds are estimated from size at 702 bytes each: 7020 bytes gives 10, and 3500 gives 5
        // after rounding.
        record.setSecond((int) Math.round(file.length() / 702.0));
        RecordBeanDao.getInstance(MyApp.getInstance()).createRecordDBBean(record);
        // Inserted at index 0 to keep the list newest first.
        recordList.add(0, record);
        showList();
    }

    RecordPlayResult playResult = new RecordPlayResult() {
        @Override
        public void Result(int type, String path) {
            // Read before stopPlay clears playPath. Tapping the playing row only stops it; tapping
            // another row stops the current one and starts that one.
            boolean same = path.equals(playPath);
            stopPlay();
            if (!same) {
                startPlay(path);
            }
            showList();
        }
    };

    private void startPlay(String path) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                    showList();
                }
            });
            // prepare blocks until the file is ready, and any error falls to the catch below.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playPath = path;
            // Marks every row with this path as played and saves it through the adapter.
            for (RecordModel record : recordList) {
                if (path.equals(record.getPath())) {
                    record.setPlayed(true);
                    adapter.updataDataBase(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
            CommonUtils.showToast(mContext, "播放失败!");
        }
    }

    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPath = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued callbacks keeps the delayed download from starting after the page is
        // gone.
        handler.removeCallbacksAndMessages(null);
        stopPlay();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        if (recordRequest != null) {
            recordRequest.cancelRequest();
        }
    }
}
