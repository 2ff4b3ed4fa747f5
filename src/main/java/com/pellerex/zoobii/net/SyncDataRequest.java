/*
 * Sends one request packet over a fresh socket on a worker thread and rebuilds the chunked reply
 * into one byte array. A header chunk for this command sets the expected length. Once the gathered
 * bytes reach that length, the socket is torn down and the array goes to a main-looper Handler,
 * which calls the listener. Failures follow the same route with an error code, so every listener
 * callback runs on the main thread.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

public class SyncDataRequest implements FBSocketClient.FBClientListener {
	

	private int cmd;

	/**
	 * Expected reply length, taken from the last header chunk that matched this command.
	 */
	private int packageLength = 0;

	private FBAllListener allListener;

	private byte[] requestedPackage;

	/**
	 * Reply bytes gathered so far; cleared at the start of each request.
	 */
	private byte[] saveByteArray;
	private final int KTimeOut = 30000;

	private FBSocketClient theSocket;

	public SyncDataRequest(int cmd, FBAllListener allListener) {
		this.cmd = cmd;
		this.allListener = allListener;
	}

	public void requestWithPackage(final byte[] fbpackage) {
		saveByteArray = null;

		if (fbpackage != null) {
			requestedPackage = fbpackage;
			new Thread(networkTask).start();
		}
	}

	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// Runs on the worker thread, so an earlier connection is shut down here before being
			// replaced.
			if (theSocket != null) {
				theSocket.unSetup();
			}

			theSocket = new FBSocketClient("server.example", 7100);
			theSocket.setListener(SyncDataRequest.this);
			theSocket.setup(requestedPackage);
		}
	};

	@Override
	public void onSuccessedResponse(byte[] byteArray) {

		
		if (byteArray != null) {

			// the first chunk of a reply starts with 3 and the command, followed by the total length
			if (byteArray.length >= 6) {
				int tempCmd1 = byteArray[0] & 0xff;
				int tempCmd2 = byteArray[1] & 0xff;
				
				if (tempCmd1 == 3 && tempCmd2 == cmd) {
					packageLength = SecondRequestPackage.getByteArrayLength(byteArray);
				}
			}

			// Later chunks are appended to what is held. The first chunk is passed through
			// getSubByteArray, and a first chunk shorter than 6 bytes is dropped.
			if (saveByteArray != null) {
				saveByteArray = SecondRequestPackage.getMergeByteArray(saveByteArray, byteArray);
			} else if (byteArray.length >= 6) {
				saveByteArray = SecondRequestPackage.getSubByteArray(byteArray);
			}

			if (saveByteArray != null) {
				// Completion needs an exact length match. The socket is cancelled before posting,
				// so this object is detached from it first.
				if (saveByteArray.length == packageLength) {
					if (allListener != null) {
						cancelRequest();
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
	}

	Handler handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 11: {
				byte[] strContent = msg.getData().getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(cmd, strContent);
				}
			}
				break;
			case -1: {
				int errorCode = msg.getData().getInt("error_code");
				if (allListener != null) {
					allListener.onFailResponse(FBConstants.getErrorText(errorCode));
				}
			}
				break;
			case -5: {
				if (allListener != null) {
					allListener.onFailResponse("获取数据超时");
				}
			}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onFailResponse(int errorCode) {
		if (allListener != null) {
			cancelRequest();
			Message msg = new Message();
			msg.what = -1;
			Bundle data = new Bundle();
			data.putInt("error_code", errorCode);
			msg.setData(data);
			handlerSocket.sendMessage(msg);
		}
	}


	public void cancelRequest() {


		if (this.theSocket != null) {
			this.theSocket.setListener(null);
			this.theSocket.unSetup();
			this.theSocket = null;
		}
	}
}
