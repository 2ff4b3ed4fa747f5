/*
 * Wraps an AndroidAsync connection for one request. setup creates an AsyncServer and connects to
 * host and port; when the connect completes it installs data, closed and end callbacks and writes
 * the package. Each received chunk goes raw to the listener, so framing is left to the caller.
 * Connect failures, write failures and a close or end of the connection all reach onFailResponse.
 * The listener is read at callback time, so setListener(null) silences later callbacks, and
 * unSetup stops the AsyncServer that drives them.
 */
package com.pellerex.zoobii.net;

import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;

public class FBSocketClient {
    private AsyncServer mSocket;
    private AsyncSocket asyncSocket;// 建立连接的socket
    private byte[] packageContent;
    private int port;
    private String host;

    private FBClientListener listener;

    public FBClientListener getListener() {
        return listener;
    }

    public void setListener(FBClientListener listener) {
        this.listener = listener;
    }

    public FBSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    //请求链接，开启数据传输
    public void setup(byte[] packageContent) {
        this.packageContent = packageContent;
        mSocket = new AsyncServer();
        // The connect is asynchronous: setup returns at once and the outcome arrives through this
        // callback.
        mSocket.connectSocket(new InetSocketAddress(host, port), new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                // Stored before handling so that setup2 and isConnect can use the connection
                // afterwards.
                asyncSocket = socket;
                handleConnectCompleted(ex, socket);
            }

        });
    }

    /**
     * Writes on the socket from the last setup. Connect must already have completed, because
     * asyncSocket is assigned only in the connect callback.
     */
    public void setup2(byte[] packageContent2) {
        this.packageContent = packageContent2;
        writeData(this.asyncSocket, packageContent);
    }

    /**
     * Returns false instead of throwing when no connection has completed yet and asyncSocket is
     * still null.
     */
    public boolean isConnect() {
        boolean isConnect = false;
        try {
            isConnect = asyncSocket.isOpen();
        } catch (Exception e) {
            isConnect = false;
            e.printStackTrace();
        }
        return isConnect;
    }

    //停止socket连接
    public void unSetup() {
        if (mSocket != null) {
            mSocket.stop();
            mSocket = null;
        }
    }

    //socket数据的传输
    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        // On a connect error nothing is written and a single failure with code -1 is reported.
        if (ex != null) {
            if (listener != null) {
                listener.onFailResponse(-1);
            }
            return;
        }
        socket.setDataCallback(new DataCallback() {

            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // bb holds whatever the socket has read so far, which need not line up with one
                // protocol frame.
                byte[] byteArray = bb.getAllByteArray();
                if (listener != null) {
                    listener.onSuccessedResponse(byteArray);
                }
            }
        });
        // A one-element array lets both anonymous callbacks share a mutable flag. It is created
        // per connection, so closed and end together report at most one failure.
        final boolean[] failReported = new boolean[1];
        socket.setClosedCallback(new CompletedCallback() {

            public void onCompleted(Exception ex) {
                Log.e("FbNetWork", "ex: " + ex);
                if (listener != null && !failReported[0]) {
                    failReported[0] = true;
                    listener.onFailResponse(-1);
                }
            }
        });
        socket.setEndCallback(new CompletedCallback() {

            public void onCompleted(Exception ex) {
                Log.e("FbNetWork", "ex: " + ex);
                if (listener != null && !failReported[0]) {
                    failReported[0] = true;
                    listener.onFailResponse(-1);
                }
            }
        });

        writeData(socket, packageContent);
    }

    public void writeData(AsyncSocket socket, byte[] byteArray) {
        // Util.writeAll writes the whole array and reports once; only a failure is passed on, and
        // success is silent.
        Util.writeAll(socket, byteArray, new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null) {
                    if (listener != null) {
                        listener.onFailResponse(-1);
                    }
                }
            }
        });
    }

    /**
     * Every failure this class reports uses error code -1, and the byte arrays are unframed
     * chunks.
     */
    public interface FBClientListener {
        void onSuccessedResponse(byte[] byteArray);

        void onFailResponse(int errorCode);
    }

}
