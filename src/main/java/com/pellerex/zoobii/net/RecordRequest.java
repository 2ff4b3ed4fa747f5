/*
 * Runs the same socket request as AllRequest, but stores the reassembled reply in a file and
 * passes the file's path, as bytes, to FBAllListener. setAllListener supplies cmd, the listener
 * and the file name. requestWithPackage2 clears the buffer, re-arms a 25-second timer and connects
 * on a worker thread. Chunks are merged until packageLength is reached, then written out and
 * posted as message 11. Errors and the timeout both go through onFailResponse, so the handler sees
 * only 11 and -1, with -5 as the timeout's error code.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RecordRequest implements FBSocketClient.FBClientListener {
    private FBAllListener allListener;
    private FBRequestListener listener;
    private FBSocketClient theSocket;
    private byte[] saveByteArray;
    private int packageLength = 0;
    private final int KTimeOut = 25000;
    private int cmd;
    private Timer timerForTimeOut = new Timer();
    private String fileName;

    //对外公开的接口
    public FBRequestListener getListener() {
        return listener;
    }

    public void setListener(FBRequestListener listener) {
        this.listener = listener;
    }

    /**
     * fileName is read only when the reply completes, so changing it during a request changes
     * where that reply is saved.
     */
    public void setAllListener(int cmd, FBAllListener allListener, String fileName) {
        this.cmd = cmd;
        this.allListener = allListener;
        this.fileName = fileName;
    }

    byte[] packageData;

    public void requestWithPackage2(byte[] packageData) {
        this.packageData = packageData;
        saveByteArray = null;
        start();
    }

    //开启线程去访问socket
    private void start() {

        // The field starts with a Timer, so this cancel works on the first request. A cancelled
        // Timer cannot schedule again, hence a new one on each start.
        timerForTimeOut.cancel();
        timerForTimeOut = new Timer();
        // Wrapped anew each time because one TimerTask instance can be scheduled only once.
        timerForTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, KTimeOut);
        new Thread(networkTask).start();
    }

    public FBSocketClient.FBClientListener getThisAsListener() {
        return this;
    }

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // Same header test as AllRequest: at least 6 bytes, first byte 0x03, and second byte,
            // read unsigned, equal to cmd.
            if (byteArray.length >= 6 && (0xFF & byteArray[0]) == 0x03 && (0xFF & byteArray[1]) == cmd) {
                packageLength = SecondRequestPackage.getByteArrayLength(byteArray);
            }
            if (saveByteArray != null) {
                saveByteArray = SecondRequestPackage.getMergeByteArray(saveByteArray, byteArray);//拼接分包收到的数据
            } else if (byteArray.length >= 6) {
                saveByteArray = SecondRequestPackage.getSubByteArray(byteArray);
            }
            if (saveByteArray != null) {
                // The file is written only when the buffered length matches packageLength exactly.
                if (packageLength == saveByteArray.length) {
                    timerForTimeOut.cancel();
                    try {
                        FileUtil fileUtil = new FileUtil();
                        File file = fileUtil.isJudgeSD(fileName);
                        // FileOutputStream replaces any earlier content of the file.
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(saveByteArray, 0, saveByteArray.length);//开始写入文件
                        fos.close();
                        Message msg = new Message();
                        msg.what = 11;
                        Bundle data = new Bundle();
                        // The path is encoded with the platform default charset, so the listener
                        // must decode it the same way to get the path back.
                        byte[] b = file.getPath().getBytes();
                        data.putByteArray("data", b);
                        msg.setData(data);
                        handlerSocket.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailResponse(FBConstants.E_REQUEST_FAIL);
                    }

                }
            }
        }
    }

    @Override
    public void onFailResponse(int errorCode) {
        timerForTimeOut.cancel();
        Message msg = new Message();
        msg.what = -1;
        Bundle data = new Bundle();
        data.putInt("error_code", errorCode);
        msg.setData(data);
        handlerSocket.sendMessage(msg);
    }

    public void cancelRequest() {
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
        }
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }
    }

    //超时的处理
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. The listener is detached first so that data arriving
            // afterwards is ignored, then -5 travels on as an ordinary error code.
            if (theSocket != null) {
                theSocket.setListener(null);
                theSocket.unSetup();
            }
            onFailResponse(-5);
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            theSocket = new FBSocketClient("tcp.example", 7100);
            theSocket.setListener(getThisAsListener());
            theSocket.setup(packageData);
        }
    };

    /**
     * Takes available() of a new stream as the size; a missing file is created empty and reported
     * as 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the RecordRequest,
     * so it must be created on a looper thread.
     */
    Handler handlerSocket = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Stops the socket without clearing its listener. No case handles -5 because the
            // timeout arrives as -1.
            if (theSocket != null) {
                theSocket.unSetup();
            }
            switch (msg.what) {
                case 11:
                    byte[] strContent = msg.getData().getByteArray("data");
                    if (allListener != null) {
                        allListener.onSuccessedResponse(cmd, strContent);
                    }
                    break;
                case -1:
                    int errorCode = msg.getData().getInt("error_code");
                    if (allListener != null) {
                        allListener.onFailResponse(FBConstants.getErrorText(errorCode));
                    }
                    break;
            }
        }
    };
}
