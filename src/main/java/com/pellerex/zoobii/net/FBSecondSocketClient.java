/*
 * Opens one TCP connection on an AsyncServer loop, sends a prepared byte package once connected,
 * and passes each received chunk or failure (code -1) to a single FBClientListener. setup() must
 * run first: it stores the package and starts the connect, and the connect callback keeps the
 * socket, sets the data, end and close callbacks, and then writes. setup2() writes further
 * packages over that stored socket, so it needs a completed connection. The isPrompt flag is
 * shared by the end and close callbacks, so a close that follows an end which already reported
 * does not report a second failure.
 */
package com.pellerex.zoobii.net;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;

public class FBSecondSocketClient {
	private FBClientListener listener;
	private AsyncServer mSocket;
	private AsyncSocket asyncSocket;// 建立连接的socket
	private byte[] packageContent;
	private String host = null;
	private int port = 0;
	private boolean isPrompt = false;
	
	public FBClientListener getListener() {
		return listener;
	}

	public void setListener(FBClientListener listener) {
		this.listener = listener;
	}

	public FBSecondSocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public void setup(byte[] packageContent) {
		this.packageContent = packageContent;
		String TcpSocketAddress = host;
		int port = this.port;
		// Cleared on each setup so that a close on the new connection can report a failure again.
		isPrompt = false;
		// Each setup creates a new AsyncServer, and unSetup stops only the one currently held
		// here.
		mSocket = new AsyncServer();
		mSocket.connectSocket(
				new InetSocketAddress(TcpSocketAddress, port),
				new ConnectCallback() {
					@Override
					public void onConnectCompleted(Exception ex,
							AsyncSocket socket) {
						asyncSocket = socket;
						handleConnectCompleted(ex, socket);
					}
				});
	}
	
	/**
	 * packageContent is replaced first because writeData is handed that field, so the new bytes
	 * are what get written.
	 */
	public void setup2(byte[] packageContent2) {
		this.packageContent = packageContent2;
		writeData(this.asyncSocket, packageContent);
	}
	
	public boolean isConnect(){
		boolean isConnect = false;
		try {
			// asyncSocket is null until the connect callback runs, and the resulting exception is
			// caught and reported as not connected.
			isConnect = asyncSocket.isOpen();
		} catch (Exception e) {
			isConnect = false;
			e.printStackTrace();
		}
		return isConnect;
	}

	public void unSetup() {
		if (mSocket != null) {
			mSocket.stop();
			mSocket = null;
		}
	}

	private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
		// A failed connect reports -1 and skips both the callback setup and the first write.
		if (ex != null) {
			if (listener != null) {
				listener.onFailResponse(-1);
			}
			return;
		}
		
		socket.setDataCallback(new DataCallback() {
			public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
				// Every chunk is passed on as it arrives, with no framing, so the listener must
				// reassemble split or joined packets.
				final byte[] temp = bb.getAllByteArray();
				if (listener != null) {
					listener.onSuccessedResponse(temp);
				}
			}
		});
		socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
				try {
					if (listener != null) {
						isPrompt = true;
						listener.onFailResponse(-1);
					}
				} catch (Exception e) {
				}
            }
		});
		socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
        		if (listener != null && !isPrompt) {
					listener.onFailResponse(-1);
				}
            }
		});
		// The callbacks are set before writing so a reply cannot arrive before the data callback
		// exists.
		writeData(socket, packageContent);
	}

	public void writeData(AsyncSocket socket, byte[] bodyTmp) {
		Util.writeAll(socket, bodyTmp, new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				// Only write errors reach the listener; a successful write triggers no listener
				// call.
				if (ex != null) {
					if (listener != null) {
						listener.onFailResponse(-1);
					}
				}
			}
		});
	}

	public interface FBClientListener {
		public void onSuccessedResponse(byte[] str);

		public void onFailResponse(int errorcode);
	}
}
