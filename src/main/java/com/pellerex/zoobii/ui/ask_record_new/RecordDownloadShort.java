/*
 * Downloads a list of recording files from the device server one at a time, reassembles each
 * response from its chunks, and groups recordings that lie close together in time into merged
 * audio files that are saved to storage and to the record database. A worker thread takes a fair
 * one-permit semaphore before each request, and onSuccessedResponse gives the permit back once a
 * complete response has been handled, so only one request is in flight at a time. A response is
 * joined to the open buffer when it is within 13 seconds of the previous segment and fewer than
 * six segments are buffered; otherwise the buffer is written out through writeData. Progress times
 * are stored in preferences keyed by the device IMEI. The Handler receives codes for each saved
 * file, for completion and for failure, and isRefresh chooses between backward merging, where new
 * parts go in front, and forward merging.
 */
package com.pellerex.zoobii.ui.ask_record_new;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.SecondRequestPackage;
import com.pellerex.zoobii.net.FBSocketClient;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.ui.ask_record.RecordModel;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class RecordDownloadShort implements FBSocketClient.FBClientListener {
    /**
     * The worker thread acquires this before each request, and the response handler releases it
     * after a full response, so requests run strictly in list order.
     */
    private Semaphore semaphore = null;
    private FBSocketClient fbSocketClient = null;
    private FBAllListener fbAllListener = null;
    /**
     * Expected value of byte 1 in a response header; only chunks whose byte 0 is 0x03 and whose
     * byte 1 matches this set the expected length.
     */
    private int requestCmd = 0;
    /**
     * Time in ms of the most recently buffered segment, parsed from its file name; it stays zero
     * until the first response of at least 7020 bytes and is not reset between calls to
     * requestRecordData.
     */
    private long currentPakcetTick = 0;
    /**
     * Number of segments merged into packetData, from 1 up to 6 while a buffer is open.
     */
    private int curretnPacketCount = 0;
    /**
     * Position in requestFileList of the file being fetched; only the response handler advances
     * it.
     */
    private int currentIndex = 0;
    /**
     * Name of the pending merged file, built from segment ticks joined by underscores; the prefix
     * in refresh mode and the ".amr" suffix are added just before writing.
     */
    private String packetFileName = "";
    private String requestFileName = "";
    private ArrayList<String> requestFileList = null;
    private Thread runThread = null;
    /**
     * Total length read from the header chunk; recvData grows until its length equals this value.
     */
    private int recvDataLength = 0;
    private byte[] recvData = null;
    /**
     * Merged audio waiting to be written, always starting with the 6-byte header of one of its
     * segments.
     */
    private byte[] packetData = null;
    private Handler handler = null;
    private boolean isRefresh = false;// 是否按最新时间点向前请求录音数据
    private boolean isFirstDownload = false;// 是否是首次下载录音 用于记录一次录音的开始时间
    private boolean isShortAudio = false;// 是否是无效录音 每条单独保存
    private boolean isSizeRecord = false;// 是否直接覆盖记录的录音开始时间
    private boolean isFirstGetData;
    private boolean isAutoRecord;
    /**
     * Used both to parse the time part of requested file names and to format the times saved in
     * preferences.
     */
    private SimpleDateFormat sf = null;
    private Context mContext;

    /**
     * cmd is matched against byte 1 of response headers; isRefresh stays fixed for the object's
     * lifetime.
     */
    public RecordDownloadShort(Context context, FBAllListener fbAllListenerTmp, int cmd, Handler handler, boolean isRefresh) {
        this.mContext = context;
        this.fbAllListener = fbAllListenerTmp;
        this.requestCmd = cmd;
        this.handler = handler;
        this.isRefresh = isRefresh;
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns at once and reports only through the Handler. File names are split on "_" after
     * removing ".amr", and the part after the first "_" must parse as yyyy-MM-dd HH:mm:ss.
     */
    public void requestRecordData(ArrayList<String> fileNameList, boolean isShortAudio, boolean isSizeRecord, boolean isFirstGetData, boolean isAutoRecord) {
        this.requestFileList = fileNameList;
        this.isShortAudio = isShortAudio;
        this.isSizeRecord = isSizeRecord;
        this.isFirstGetData = isFirstGetData;
        this.isAutoRecord = isAutoRecord;
        try {
            // Stops any earlier worker and closes its socket; the client is nulled there, so the
            // new thread creates a fresh one.
            cancelDownload();
            semaphore = new Semaphore(1, true);
            runThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (fbSocketClient == null) {
                            // Created on the worker thread with this object as listener, so chunk
                            // data and errors arrive in onSuccessedResponse and onFailResponse.
                            fbSocketClient = new FBSocketClient(FBConstants.sHostAddress, 9001);
                            fbSocketClient.setListener(RecordDownloadShort.this);
                        }
                        currentIndex = 0;
                        // 每个文件请求完成后在响应回调中释放信号量，再请求下一个
                        while (true) {
                            // The first acquire passes at once. Each later one blocks until a full
                            // response is handled; onFailResponse interrupts the thread, so
                            // acquire throws and the thread ends through the catch below.
                            semaphore.acquire();
                            // The check comes after acquiring, so the release for the last file
                            // lets the loop end; an empty list breaks at once and goes straight to
                            // the final flush.
                            if (currentIndex >= requestFileList.size()) {
                                break;
                            }

                            // Clears reassembly state so chunks of the previous file do not mix
                            // into this one.
                            recvData = null;
                            recvDataLength = 0;

                            requestFileName = requestFileList.get(currentIndex);
                            if (fbSocketClient.isConnect()) {
                                fbSocketClient.setup2(AllRequestData.getDataRecord(requestFileName));
                            } else {
                                fbSocketClient.setup(AllRequestData.getDataRecord(requestFileName));
                            }
                        }
                        // After the last file the open buffer is flushed. Refresh mode builds the
                        // name inline from the prefix of the last requested file, and writeData
                        // does nothing when packetData is null.
                        if (isRefresh) {
                            if (currentPakcetTick != 0) {
                                CommonUtils
                                        .setPreferences(
                                                "audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(),
                                                sf.format(new Date(currentPakcetTick)));
                            }

                            String[] strName = requestFileName.replace(".amr", "").split("_");
                            packetFileName = strName[0] + "_" + packetFileName + ".amr";
                            writeData(packetData);
                        } else {
                            if (currentPakcetTick != 0) {
                                CommonUtils
                                        .setPreferences(
                                                "audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                                                sf.format(new Date(currentPakcetTick)));
                            }
                            // Forward mode lets resetDataWrite add the suffix and write, and it
                            // skips the write when the buffer is empty.
                            resetDataWrite();
                        }
                        Message msg = new Message();
                        // Completion code, 4096 for refresh and 8192 for forward; writeData can
                        // send the same code after each file in auto-record mode.
                        msg.what = isRefresh ? 4096 : 8192;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            runThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole array to the file chosen by FileUtil.isJudgeSD and adds a database row only
     * when none exists with that name, so a repeated download overwrites the file without a second
     * row. Exceptions are only printed.
     */
    private void writeData(byte[] data) {
        try {
            if (data != null) {
                File file = new FileUtil().isJudgeSD(packetFileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data, 0, data.length);
                fos.close();

                List<RecordModel> listRecord = getRecordDataBaseName(packetFileName);
                if (listRecord == null || listRecord.size() <= 0) {
                    // 按数据长度换算录音秒数
                    int recordSecond = (int) Math.round((double) data.length / 702.0);
                    if (recordSecond > 0) {
                        RecordModel record = new RecordModel();
                        String imei = MyApp.getInstance().getCurrentDevice().getImei();
                        record.setKey("record" + imei);
                        record.setSecond(recordSecond);
                        record.setPlayed(false);
                        record.setPath(file.getPath());
                        record.setName(packetFileName);
                        try {
                            RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(MyApp.getInstance());
                            recordBeanDao.createRecordDBBean(record);
                            Message msg = new Message();

                            // The Handler gets 32768 for short audio, otherwise 256 in refresh
                            // mode or 512 in forward mode, with the new record as obj.
                            if (isShortAudio) {
                                msg.what = 32768;
                            } else {
                                msg.what = isRefresh ? 256 : 512;
                            }

                            msg.obj = record;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cleared on every write, including writes of recvData from the short-audio and
                // auto-record paths.
                packetData = null;
                // In auto-record mode after the first fetch, each saved file also sends the
                // completion code.
                if (isAutoRecord) {
                    if (!isFirstGetData) {
                        Message msg = new Message();
                        msg.what = isRefresh ? 4096 : 8192;
                        handler.sendMessage(msg);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact-name lookup, used by writeData to avoid duplicate rows.
     */
    public List<RecordModel> getRecordDataBaseName(String name) {
        RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(mContext);

        return recordBeanDao.getOneByMainName(name);
    }

    /**
     * Interrupting the thread ends a blocked acquire, and clearing the listener before unSetup
     * stops further callbacks. Each step has its own try, so a failure in the first does not skip
     * the second.
     */
    public void cancelDownload() {
        try {
            runThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fbSocketClient != null) {
                fbSocketClient.setListener(null);
                fbSocketClient.unSetup();
                fbSocketClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes a non-empty buffer. In refresh mode, with requestFileName "dev_T.amr" and
     * packetFileName "2000_1000", the file becomes "dev_2000_1000.amr"; forward names already
     * carry the prefix and only get ".amr".
     */
    public void resetDataWrite() {
        if (packetData != null && packetData.length > 0) {
            if (isRefresh) {
                String[] strName = requestFileName.replace(".amr", "").split("_");
                packetFileName = String.format("%s_%s", strName[0], packetFileName);

                packetFileName = packetFileName + ".amr";

                CommonUtils.setPreferences("audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(),
                        sf.format(new Date(currentPakcetTick)));
            } else {
                packetFileName = packetFileName + ".amr";
                CommonUtils.setPreferences("audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                        sf.format(new Date(currentPakcetTick)));
            }
            writeData(packetData);
        }

    }

    /**
     * Called once per received chunk, so one file may take several calls before it is handled.
     */
    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // A header chunk sets the expected total length for the current file.
            if ((byteArray.length >= 6) && ((byteArray[0] & 0x000000FF) == 0x03) && ((byteArray[1] & 0x000000FF) == requestCmd)) {
                recvDataLength = SecondRequestPackage.getByteArrayLength(byteArray);
            }

            // Later chunks are appended; a first chunk shorter than 6 bytes is ignored.
            if (recvData != null) {
                recvData = SecondRequestPackage.getMergeByteArray(recvData, byteArray);
            } else if (byteArray.length >= 6) {
                recvData = SecondRequestPackage.getSubByteArray(byteArray);
            }

            // Handling starts only when the buffered length equals the expected length exactly.
            if ((recvData != null) && (recvData.length == recvDataLength)) {
                try {
                    // Responses under 7020 bytes (10 s at 702 bytes per second) are not saved or
                    // merged, but still advance the index below.
                    if (recvData.length >= 7020) {

                        String[] strName = requestFileName.replace(".amr", "").split("_");
                        // The segment time comes from the requested file name, not from the
                        // payload.
                        long tmpCurrentPacketTick = sf.parse(strName[1]).getTime();

                        // Short-audio responses, and auto-record responses after the first fetch,
                        // are each saved as a separate file named by their own tick, without
                        // merging. They advance the index and release the semaphore before
                        // returning.
                        if (isShortAudio) {
                            packetFileName = String.format("%s_%d.amr", strName[0], tmpCurrentPacketTick);

                            Log.e("data_small", sf.format(new Date(tmpCurrentPacketTick)));
                            CommonUtils.setPreferences(
                                    "audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                                    sf.format(new Date(tmpCurrentPacketTick)));
                            writeData(recvData);
                            currentIndex += 1;
                            semaphore.release(1);
                            return;
                        } else {
                            if (isAutoRecord) {
                                if (!isFirstGetData) {
                                    packetFileName = String.format("%s_%d.amr", strName[0], tmpCurrentPacketTick);

                                    Log.e("data_small", sf.format(new Date(tmpCurrentPacketTick)));
                                    CommonUtils.setPreferences(
                                            "audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                                            sf.format(new Date(tmpCurrentPacketTick)));

                                    writeData(recvData);
                                    currentIndex += 1;
                                    semaphore.release(1);
                                    return;
                                }
                            }
                        }

                        // With no segment buffered yet, this response opens the buffer with its
                        // header kept.
                        if (currentPakcetTick == 0) {

                            packetData = new byte[recvData.length];
                            System.arraycopy(recvData, 0, packetData, 0, recvData.length);
                            curretnPacketCount = 1;
                            if (isRefresh) {
                                packetFileName = String.format("%d", tmpCurrentPacketTick);
                            } else {
                                if (!isFirstDownload) {// 只记录一次录音开始时间
                                    // isSizeRecord always overwrites the saved start time;
                                    // otherwise it is set only when empty, and isFirstDownload
                                    // limits this to once per object.
                                    if (isSizeRecord) {
                                        CommonUtils.setPreferences("audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(),
                                                strName[1]);
                                    } else {
                                        String startTime = CommonUtils.getPreference("audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(), String.class);
                                        if (TextUtils.isEmpty(startTime)) {
                                            CommonUtils.setPreferences("audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(),
                                                    strName[1]);
                                        }
                                    }


                                    isFirstDownload = true;
                                }
                                packetFileName = String.format("%s_%d", strName[0], tmpCurrentPacketTick);
                            }

                        } else {
                            // 相邻且未满6段的录音合并为一个文件
                            if ((curretnPacketCount < 6)
                                    && (Math.abs(tmpCurrentPacketTick - currentPakcetTick) <= 13 * 1000)) {
                                byte[] brandNewData = new byte[packetData.length + recvData.length - 6];
                                // Refresh mode puts the new response in front with its header and
                                // drops the old buffer's 6-byte header, and it prepends the tick
                                // to the name; forward mode appends the new response without its
                                // header.
                                if (isRefresh) {
                                    packetFileName = String.format("%d_", tmpCurrentPacketTick) + packetFileName;

                                    System.arraycopy(recvData, 0, brandNewData, 0,
                                            recvData.length);
                                    System.arraycopy(packetData, 6, brandNewData,
                                            recvData.length,
                                            packetData.length - 6);
                                } else {
                                    packetFileName = packetFileName
                                            + String.format("_%d", tmpCurrentPacketTick);
                                    System.arraycopy(packetData, 0, brandNewData, 0,
                                            packetData.length);
                                    System.arraycopy(recvData, 6, brandNewData,
                                            packetData.length,
                                            recvData.length - 6);
                                }
                                packetData = brandNewData;

                                curretnPacketCount++;
                            } else {
                                // The group is full or the gap is too wide, so the finished group
                                // is written and this response starts a new buffer.
                                if (isRefresh) {
                                    packetFileName = String.format("%s_%s", strName[0], packetFileName);
                                    packetFileName = packetFileName + ".amr";

                                    CommonUtils.setPreferences("audio_record_start" + MyApp.getInstance().getCurrentDevice().getImei(),
                                            sf.format(new Date(currentPakcetTick)));
                                } else {
                                    packetFileName = packetFileName + ".amr";

                                    CommonUtils.setPreferences("audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                                            sf.format(new Date(currentPakcetTick)));
                                }
                                writeData(packetData);
                                packetData = new byte[recvData.length];
                                System.arraycopy(recvData, 0, packetData, 0, recvData.length);
                                curretnPacketCount = 1;
                                if (isRefresh) {
                                    packetFileName = String.format("%d", tmpCurrentPacketTick);
                                } else {
                                    packetFileName = String.format("%s_%d", strName[0], tmpCurrentPacketTick);
                                }
                            }
                        }
                        // Updated after both merge and restart, so the next gap is measured from
                        // the latest segment, not from the start of the group.
                        currentPakcetTick = tmpCurrentPacketTick;
                    }
                    // Lets the worker request the next file; this is also reached for responses
                    // under 7020 bytes.
                    currentIndex += 1;
                    semaphore.release(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailResponse(int errorCode) {
        Log.e("错误提示", "请求录音数据失败");
        try {
            // The download stops on the first failed request, so the remaining files are not
            // fetched. In forward mode the open buffer is written before the failure point is saved.
            cancelDownload();
            // Applies only when a segment was buffered; refresh mode and short audio send the
            // failure code without a flush.
            if (currentPakcetTick != 0) {
                // 保存失败点
                if (!isRefresh && !isShortAudio) {
                    CommonUtils.setPreferences("audio_record_end" + MyApp.getInstance().getCurrentDevice().getImei(),
                            sf.format(new Date(currentPakcetTick)));
                    resetDataWrite();
                }
            }
            Message statusMsg = new Message();
            // Failure codes: 36864 for short audio, otherwise 4352 in refresh mode or 8448 in
            // forward mode.
            if (isShortAudio) {
                statusMsg.what = 36864;
            } else {
                statusMsg.what = isRefresh ? 4352 : 8448;
            }


            handler.sendMessage(statusMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
