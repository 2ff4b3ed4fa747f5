/*
 * Drives a batch download of recorded audio for the current device and groups the packets into
 * files. setOnListener sends the first request. Each result reaches processRequestData, which
 * stores the next index in preferences, strips packet headers and appends the audio to a buffer.
 * The buffer is written to a file after six packets, or first when a packet is more than 60 s past
 * the buffer's time, and each file is announced through onSingleFileComplete. Message 0x100
 * triggers the next request until error, no-data or zeroindex_state sets isExitDownload.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

public class BatchRequestRecordData {
    private int currentPacketIndex = 0;
    /**
     * Capture time of the first packet in the buffer, or of the packet that caused the last flush;
     * the 60 s gap check measures from it.
     */
    private long currentLongTimeTick = 0;
    private LinkedList<BatchRecordEntry> linkedListEntry = new LinkedList<>();
    private BatchCallback batchCallback = null;
    /**
     * Audio collected for the file being built; it is null when no file is open.
     */
    private byte[] byteData = null;
    /**
     * Name taken from the first packet of the current file; writeFileData does nothing while it is
     * empty.
     */
    private String currentFileName = "";
    /**
     * Once set it is never cleared, so this object downloads only one batch.
     */
    private boolean isExitDownload = false;
    private BatchRecordRequest batchRecordRequest = null;
    /**
     * Number of packets in the current buffer; writeFileData reports each one as 10 seconds of
     * audio.
     */
    private int packetCount = 0;

    /**
     * Must be called to start the download: it stores the callback and immediately sends the first
     * request, so the callback is in place before any result can arrive.
     */
    public void setOnListener(BatchCallback TmpBatchCallback) {
        batchCallback = TmpBatchCallback;
        requestNextData();
    }

    /**
     * Closes the socket and timer, then writes whatever audio is buffered, so a partial file is
     * kept.
     */
    public void cancelOnListener() {
        if (batchRecordRequest != null) {
            batchRecordRequest.closeBatchRequest();
        }
        writeFileData();
    }

    public interface BatchCallback {
        void onResult(int packetIndex, byte[] data, long timeTick, String fileName, int packetCount);

        void onSingleFileComplete(String path, int second);
    }

    public void processRequestData(BatchRecordEntry batchRecordEntry) {
        // Error and no-data end the batch and pass the unwritten buffer to onResult.
        // zeroindex_state also ends the batch, but first stores 0 as the next index, so the next
        // requestNextData for this IMEI asks for index 0.
        if (batchRecordEntry.getState() != BatchRecordRequest.DownloadStats.finish_state) {

            if (batchRecordEntry.getState() == BatchRecordRequest.DownloadStats.nodata_state || batchRecordEntry.getState() == BatchRecordRequest.DownloadStats.error_state) {

                isExitDownload = true;
                batchCallback.onResult(batchRecordEntry.getPacketIndex(), byteData, currentLongTimeTick, currentFileName, packetCount);
                return;
            } else if (batchRecordEntry.getState() == BatchRecordRequest.DownloadStats.zeroindex_state) {
                isExitDownload = true;


                CommonUtils.setPreferences("audio_record_index" + MyApp.getInstance().getCurrentDevice().getImei().trim(), 0);

                batchCallback.onResult(0, byteData, currentLongTimeTick, currentFileName, packetCount);
                return;
            }
        }

        // Stores the index plus one for this IMEI, so a later request, even from a new instance,
        // resumes after this packet. For example, finishing packet 4 stores 5.
        int currentPacketIndex = batchRecordEntry.getPacketIndex();
        CommonUtils.setPreferences("audio_record_index" + MyApp.getInstance().getCurrentDevice().getImei().trim(), (currentPacketIndex + 1));

        byte[] tmpByte = batchRecordEntry.getData();
        if (tmpByte != null && tmpByte.length > 0) {
            // A packet more than 60 000 ms after the buffer's time first closes the current file.
            // writeFileData then clears the buffer and count, so this packet becomes packet 1 of a
            // new file.
            if (currentLongTimeTick > 0) {
                if (batchRecordEntry.getTimeTick() - currentLongTimeTick > 60000) {
                    currentLongTimeTick = batchRecordEntry.getTimeTick();
                    writeFileData();
                }
            }
            packetCount++;
            // The first packet of a file skips its six leading bytes, the same bytes getFileName
            // used to name the file.
            if (byteData == null) {
                byteData = new byte[tmpByte.length - 6];
                System.arraycopy(tmpByte, 6, byteData, 0, tmpByte.length - 6);
                currentFileName = batchRecordEntry.getFileName();
                currentLongTimeTick = batchRecordEntry.getTimeTick();
            } else {
                // Later packets lose their first 12 bytes before being appended. For example, a
                // 994-byte buffer plus a 1006-byte packet gives 1988 bytes.
                byte[] allByteData = new byte[byteData.length + tmpByte.length - 12];
                System.arraycopy(byteData, 0, allByteData, 0, byteData.length);
                System.arraycopy(tmpByte, 12, allByteData, byteData.length, tmpByte.length - 12);
                byteData = allByteData;

                // Six packets make one file, which is reported as 60 seconds.
                if (packetCount >= 6) {
                    currentLongTimeTick = batchRecordEntry.getTimeTick();
                    writeFileData();
                }

            }
        }
    }

    /**
     * Reuses one BatchRecordRequest for the whole batch and asks for the index stored for this
     * IMEI with command 0xC6, the only command whose replies BatchRecordRequest classifies.
     */
    private void requestNextData() {
        if (batchRecordRequest == null) {
            batchRecordRequest = new BatchRecordRequest(handler, this);
        }
        int audioRecordIndex = (int) CommonUtils.getPreference("audio_record_index" + MyApp.getInstance().getCurrentDevice().getImei().trim(), Integer.class);

        batchRecordRequest.startDownloadData(AllRequestData.getVorData(MyApp.getInstance().getCurrentDevice().getImei(), audioRecordIndex), audioRecordIndex, 0xC6);
    }

    /**
     * Synchronized because it runs both from cancelOnListener and from processRequestData, which
     * the BatchRecordRequest watchdog thread can reach. It stores the file name under
     * "audio_record" plus the IMEI and writes the buffer to the file from FileUtil.isJudgeSD. It
     * then posts 0x101 with the path and packetCount times 10 seconds. With no name or no data it
     * does nothing.
     */
    private synchronized void writeFileData() {
        try {
            if (!TextUtils.isEmpty(currentFileName) && byteData != null) {

                CommonUtils.setPreferences("audio_record" + MyApp.getInstance().getCurrentDevice().getImei().trim(), currentFileName);//将IMEI对应的音频文件名存入SharedPreferences
                File file = new FileUtil().isJudgeSD(currentFileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(byteData, 0, byteData.length);
                fos.close();

                Message msg = new Message();
                msg.what = 0x101;
                Bundle bundle = new Bundle();
                bundle.putString("path", file.getPath());
                bundle.putInt("second", packetCount * 10);
                msg.setData(bundle);

                handler.sendMessage(msg);

                // Cleared only after the write and the message succeed, so an exception keeps the
                // data for the next flush.
                currentFileName = "";
                byteData = null;
                packetCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates this object, and that thread must have one. Both the next request and
     * onSingleFileComplete run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 0x100:
                        // processRequestData has already run for this result before 0x100 was
                        // posted, so a stop decided there is seen here.
                        if (!isExitDownload) {
                            requestNextData();
                        }
                        break;
                    case 0x101:
                        batchCallback.onSingleFileComplete(msg.getData().getString("path"), msg.getData().getInt("second"));
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
