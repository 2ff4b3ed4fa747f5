/*
 * Sends one byte package over a new FBSocketClient and delivers the reassembled reply, or an error
 * text, to an FBAllListener on the main thread. requestWithPackage2 stores the package and clears
 * the buffer. start then arms a 25-second timer and opens the socket on a worker thread. Socket
 * callbacks arrive off the main thread and grow saveByteArray until it reaches packageLength, then
 * post message 11 with the bytes. Failures post -1 with a code and the timer posts -5.
 * handlerSocket tears the socket down and calls the listener, so setAllListener must come before a
 * request or nothing is reported.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class AllRequest implements FBSocketClient.FBClientListener {
    private FBAllListener allListener;
    private FBRequestListener listener;
    private FBSocketClient theSocket;
    private byte[] saveByteArray;
    private int packageLength = 0;
    private Timer timerForTimeOut;
    private final int KTimeOut = 25000;
    private int cmd;

    public AllRequest() {
        // Bound to the application's main looper, so listener callbacks run on the UI thread
        // whichever thread posted the message.
        handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Detached first: closing the socket after the reply would report a network error.
                cancelRequest();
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
                    case -5:
                        if (allListener != null) {
                            allListener.onFailResponse("获取数据超时");
                        }
                        break;
                }
            }
        };

    }
    //设置监听
    public FBRequestListener getListener() {
        return listener;
    }

    public void setListener(FBRequestListener listener) {
        this.listener = listener;
    }

    /**
     * cmd is also compared with the second byte of incoming chunks to spot a reply header, so only
     * values from 0 to 255 can ever match.
     */
    public void setAllListener(int cmd, FBAllListener allListener) {
        this.cmd = cmd;
        this.allListener = allListener;
    }

    byte[] packageData;

    public void requestWithPackage2(byte[] packageData) {
        this.packageData = packageData;
        saveByteArray = null;
        start();
    }

    //开启线程去访问socket
    private void start() {
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
            timerForTimeOut = null;
        }
        timerForTimeOut = new Timer();
        // A fresh wrapper is scheduled on each start because a TimerTask instance can be scheduled
        // only once; the shared task is merely invoked from it.
        timerForTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, KTimeOut);
        new Thread(networkTask).start();

    }

    //建立socket连接
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Each request opens its own connection to a fixed endpoint; the package is written
            // once the connect completes.
            theSocket = new FBSocketClient("tcp.example", 7100);
            theSocket.setListener(getThisAsListener());
            theSocket.setup(packageData);
        }
    };

    /**
     * Inside the anonymous Runnable, this would mean the Runnable, so this method supplies the
     * enclosing request as the socket listener.
     */
    public FBSocketClient.FBClientListener getThisAsListener() {
        return this;
    }

    //返回成功或错误的结果
    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // A chunk counts as a reply header when it has at least 6 bytes, starts with 0x03 and
            // its second byte, read unsigned, equals cmd. For example, with cmd 0x21 a chunk
            // beginning 03 21 sets the expected length.
            if (byteArray.length >= 6 && (0xFF & byteArray[0]) == 0x03 && (0xFF & byteArray[1]) == cmd) {
                packageLength = SecondRequestPackage.getByteArrayLength(byteArray);
            }
            if (saveByteArray != null) {
                saveByteArray = SecondRequestPackage.getMergeByteArray(saveByteArray, byteArray);
            } else if (byteArray.length >= 6) {
                saveByteArray = SecondRequestPackage.getSubByteArray(byteArray);
            }

            if (saveByteArray != null) {
                // The reply is complete only when the buffered length equals packageLength
                // exactly; until then chunks keep merging and the timer keeps running.
                if (packageLength == saveByteArray.length) {
                    timerForTimeOut.cancel();
                    Message msg = new Message();
                    msg.what = 11;
                    Bundle data = new Bundle();
                    data.putByteArray("data", saveByteArray);
                    msg.setData(data);
                    handlerSocket.sendMessage(msg);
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

    /**
     * Also called by the handler for every message. The listener is cleared before unSetup so
     * close callbacks from the stopped socket no longer reach this object. Repeated calls only
     * cancel the timer again.
     */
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
            Message msg = new Message();
            msg.what = -5;
            handlerSocket.sendMessage(msg);
        }
    };


    Handler handlerSocket;
}
