/*
 * Fetches one recorded-audio packet at a time over a socket and reports how each fetch ended.
 * startDownloadData sends a request and arms a watchdog timer. Replies arrive through
 * onSuccessedResponse and are joined by proccessRecordData until the length from a header is
 * reached, then classified. notifyHandler passes the result as a BatchRecordEntry to the owning
 * BatchRequestRecordData, resets the per-packet fields and posts message 0x100 so the owner can
 * ask for the next packet. Only the first request opens the socket; later ones reuse it.
 */
package com.pellerex.zoobii.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BatchRecordRequest implements FBSocketClient.FBClientListener {
    private byte[] packageData = null;
    private int packetIndex = 0;
    /**
     * Collects the body of the current reply across chunks. It is null until a first chunk of at
     * least six bytes arrives, and notifyHandler resets it to null after each result.
     */
    private byte[] recvData = null;
    /**
     * Body length taken from the reply header; a reply is classified only when recvData reaches
     * exactly this size.
     */
    private int packetLength = 0;
    /**
     * Command code of the current request; a chunk is read as a header only when its second byte
     * equals this value.
     */
    private int cmd = 0;
    /**
     * Capture time of a finished packet in epoch milliseconds, parsed from its first six body
     * bytes.
     */
    private long timeTick = 0;

    public enum DownloadStats {
        start_state, downloading_state, finish_state, error_state, nodata_state, zeroindex_state
    }

    private DownloadStats downloadStats = DownloadStats.start_state;
    /**
     * Watchdog limit in milliseconds: once more than 30 000 ms pass without activity, the fetch is
     * treated as failed.
     */
    private int TIME_OUT = 30000;
    /**
     * Time of the last socket activity. It is set when the socket thread starts and on each
     * received chunk, but not by startDownloadData, so idle time for a later request counts from
     * the previous chunk.
     */
    private long currentTick = 0;
    private Timer timer = null;
    private FBSocketClient theSocket = null;
    private Handler handler = null;
    private BatchRequestRecordData batchRequestRecordData = null;
    /**
     * Created once and never cleared, so only the first startDownloadData opens a socket and each
     * later call sends on the existing one.
     */
    private Thread thread = null;

    public BatchRecordRequest(Handler tmpHandler, BatchRequestRecordData batchRequestRecordDataTmp) {
        handler = tmpHandler;
        batchRequestRecordData = batchRequestRecordDataTmp;
    }

    /**
     * Stops the watchdog, then detaches and shuts the socket; clearing the listener first keeps
     * late replies from reaching this object.
     */
    public void closeBatchRequest() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }
    }

    /**
     * Builds the name from the device IMEI and the first six body bytes, each printed as two hex
     * digits after a literal "20". For example, bytes 0x24 0x01 0x15 0x09 0x30 0x00 give a name
     * ending "_20240115093000.amr". This needs at least six body bytes, so it is called only for
     * finished packets.
     */
    public String getFileName() {
        String fileName = String.format("%s_20%02x%02x%02x%02x%02x%02x.amr", MyApp.getInstance().getCurrentDevice().getImei().trim(), recvData[0], recvData[1], recvData[2], recvData[3], recvData[4], recvData[5]);
        return fileName;
    }

    /**
     * Records the request and replaces any earlier watchdog before sending. On first use it sends
     * from a new thread that connects to port 9001 on FBConstants.sHostAddress; otherwise it sends
     * through setup2 on the open socket.
     */
    public void startDownloadData(byte[] tmpPackageData, int index, int tmpCmd) {
        try {
            packageData = tmpPackageData;
            packetIndex = index;
            cmd = tmpCmd;
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            // Runs every 10 s, starting 10 s after the call. Once more than TIME_OUT has passed
            // since currentTick, it closes the socket, reports -5 and cancels itself. For a first
            // request that gets no reply, the check near 30 s sees just under 30 000 ms elapsed,
            // so the check at 40 s is the one that fires.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long tmpTick = new Date().getTime();
                    if (tmpTick - currentTick > TIME_OUT) {

                        if (theSocket != null) {
                            theSocket.setListener(null);
                            theSocket.unSetup();
                            theSocket = null;
                        }
                        // Uses the same path as a socket failure, so the owner sees error_state
                        // and stops the batch.
                        onFailResponse(-5);
                        cancel();
                    }
                }
            }, 10000, 10000);

            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        currentTick = new Date().getTime();
                        theSocket = new FBSocketClient(FBConstants.sHostAddress, 9001);
                        theSocket.setListener(BatchRecordRequest.this);
                        theSocket.setup(packageData);
                    }
                });

                thread.start();
            } else {
                theSocket.setup2(packageData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each received chunk, which may be only part of a reply. A chunk of at least six
     * bytes whose first byte is 3 and whose second byte equals cmd is read as a header and sets
     * packetLength. Chunks are then merged into recvData until its length equals packetLength.
     */
    public void proccessRecordData(byte[] data) {
        if (data != null) {
            currentTick = new Date().getTime();
            if (data.length >= 6 && (((int) data[0] & 0xFF)) == 3 && (((int) data[1]) & 0xFF) == cmd) {

                packetLength = SecondRequestPackage.getByteArrayLength(data);

            }
            // Later chunks are appended to the body already collected; a first chunk shorter than
            // six bytes is dropped, since no body has been started.
            if (recvData != null) {
                recvData = SecondRequestPackage.getMergeByteArray(recvData, data);
            } else if (data.length >= 6) {
                recvData = SecondRequestPackage.getSubByteArray(data);
            }

            if (recvData != null && recvData.length == packetLength) {
                try {

                    // Only replies to command 0xC6 are classified; a complete reply to any other
                    // command leaves downloadStats unchanged and nothing is reported.
                    if (cmd == 0xC6) {
                        // An empty body becomes nodata_state, which makes the owner stop
                        // requesting.
                        if (packetLength == 0) {
                            downloadStats = DownloadStats.nodata_state;
                            notifyHandler();
                        } else if (packetLength == 2) {
                            String strResult = new String(recvData);
                            if (strResult.equals("ok")) {
                                downloadStats = DownloadStats.zeroindex_state;
                                notifyHandler();
                            }
                        } else {

                            // Any longer body is a finished packet. Its first six bytes are
                            // formatted as "20yy-MM-dd HH:mm:ss", so 0x24 0x01 0x15 0x09 0x30 0x00
                            // gives "2024-01-15 09:30:00". The string is then passed through
                            // FBConstants.chinaTimeZoneToLocal and parsed into timeTick.
                            downloadStats = DownloadStats.finish_state;
                            String strDate = String.format("20%02x-%02x-%02x %02x:%02x:%02x", recvData[0], recvData[1], recvData[2], recvData[3], recvData[4], recvData[5]);
                            String localDate = FBConstants.chinaTimeZoneToLocal(strDate);
                            Log.e("NormalPacket batch: ", strDate);


                            timeTick = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(localDate)).getTime();
                            notifyHandler();
                        }

                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        proccessRecordData(byteArray);
    }

    /**
     * Every failure, including the watchdog's -5, becomes error_state; the error code itself is
     * not kept.
     */
    @Override
    public void onFailResponse(int errorCode) {
        downloadStats = DownloadStats.error_state;

        notifyHandler();
    }

    /**
     * Stops the watchdog and copies the fields into a BatchRecordEntry, adding a file name only
     * for finished packets because getFileName needs six body bytes. It then clears the fields and
     * calls processRequestData before posting 0x100, so any exit flag set there is in place before
     * the owner's handler decides whether to request again.
     */
    private void notifyHandler() {
        BatchRecordEntry batchRecordEntry;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (downloadStats == DownloadStats.error_state || downloadStats == DownloadStats.nodata_state || downloadStats == DownloadStats.zeroindex_state) {

            batchRecordEntry = new BatchRecordEntry(packetIndex, recvData, timeTick, "", downloadStats);

        } else {
            Log.e("RecvBatchIndex: ", String.valueOf(packetIndex));

            batchRecordEntry = new BatchRecordEntry(packetIndex, recvData, timeTick, getFileName(), downloadStats);
        }
        // Reset so the next reply starts with an empty buffer and no header length is carried over
        // from this one.
        packetIndex = 0;
        recvData = null;
        timeTick = 0;
        packetLength = 0;
        downloadStats = DownloadStats.start_state;

        batchRequestRecordData.processRequestData(batchRecordEntry);

        Message msg = new Message();
        msg.what = 0x100;
        handler.sendMessage(msg);
    }
}
