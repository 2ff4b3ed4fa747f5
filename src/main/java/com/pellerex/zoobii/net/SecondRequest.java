/*
 * Sends one command package to port 9001 through FBSecondSocketClient with a 40-second timeout and
 * reassembles the reply for FBAllListener, matching it by the cmd given to setAllListener. A reply
 * is a 6-byte header (0x03, cmd, 4-byte big-endian body length) followed by the body. Incoming
 * chunks build up in saveByteArray until its length equals the announced body length, and then
 * message 11 carries the body. handlerSocket runs on the main looper and stops the socket on every
 * message, so success, failure and timeout each end the connection. setAllListener should be
 * called before requestWithPackage2, because cmd is used to recognise the reply header.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SecondRequest implements FBSecondSocketClient.FBClientListener{
	private FBRequestListener listener;
	private FBSecondSocketClient theSocket;
	private final int KTimeOut = 40*1000;// ms
	private Timer timerForTimeOut;
	private FBAllListener allListener;
	private byte[] saveByteArray;
	private int packageLength = 0;
	byte[] packageData;
	private int cmd;
	public FBRequestListener getListener() {
		return listener;
	}

	public void setListener(FBRequestListener listener) {
		this.listener = listener;
	}

	public void setAllListener(int cmd, FBAllListener allListener) {
		this.cmd = cmd;
	    this.allListener = allListener;
	}

	Handler handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			if (theSocket != null) {
				theSocket.unSetup();
			}
			byte[] strContent = null;
			int what = msg.what;
			switch (what) {
			case -1:
			{
				int errorcode = msg.getData().getInt("error_code");
				if (allListener != null) {
					// Each failure while the default service IP is in use toggles is_app_get_ip,
					// so consecutive failures alternate its value.
					if (Utils.isDefaultServiceIp()) {
						boolean isAppGetIp = CommonUtils.getPreference("is_app_get_ip", Boolean.class);
						CommonUtils.setPreferences("is_app_get_ip", !isAppGetIp);
						FBConstants.isAppIPAddress();
					}
					allListener.onFailResponse(FBConstants.getErrorText(errorcode));
				}
			}
				break;
			case 11:
			{
				Bundle data = msg.getData();
				strContent = data.getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(cmd, strContent);
				}
			}
				break;
			case -5:// 超时
				if (allListener != null) {
					if (Utils.isDefaultServiceIp()) {
						boolean isAppGetIp = CommonUtils.getPreference("is_app_get_ip", Boolean.class);
						CommonUtils.setPreferences("is_app_get_ip", !isAppGetIp);
						FBConstants.isAppIPAddress();
					}
					allListener.onFailResponse(MyApp.getInstance().getString(R.string.new_err_request_timeout));
				}
				break;
			default:
				break;
			}
		}
	};
	public void requestWithPackage2(byte[] packageData) {
		this.packageData = packageData;
		// Cleared so the new reply is not appended to the previous one; packageLength keeps its
		// old value until a matching header arrives.
		saveByteArray = null;
		start();
	}

	private void start() {
		// A cancelled Timer cannot schedule again, so a new Timer is made on each start.
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
			timerForTimeOut = null;
		}
		timerForTimeOut = new Timer();
		timerForTimeOut.schedule(new TimerTask() { public void run() { task.run(); } }, KTimeOut);// 设置定时器最后多长时间后执行任务
		new Thread(networkTask).start();
	}
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			theSocket = new FBSecondSocketClient(FBConstants.sHostAddress,
					9001);
			theSocket.setListener(getThisAsListener());
			theSocket.setup(packageData);
		}
	};

	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = handlerSocket.obtainMessage();
			msg.what = -5;
			handlerSocket.sendMessage(msg);
		}
	};


	public FBSecondSocketClient.FBClientListener getThisAsListener() {
		FBSecondSocketClient.FBClientListener listener = this;
		return listener;
	}

	@Override
	public void onSuccessedResponse(byte[] byteArray) {
		if (byteArray != null) {
			//判断接收的包的头 以及计算的场长度
			if (byteArray.length >= 6 && (byteArray[0] & 0xff) == 0x03  && (byteArray[1] & 0xff) == cmd) {
				packageLength = SecondRequestPackage.getByteArrayLength(byteArray);
			}
			//对数据包进行拼装
			if (saveByteArray != null) {
				// Once the buffer exists, each later chunk is appended whole, without its header
				// being checked or stripped.
				saveByteArray = SecondRequestPackage.getMergeByteArray(saveByteArray, byteArray);
			}else if (byteArray.length >= 6) {
				// The first chunk of at least 6 bytes starts the buffer with its 6-byte header
				// removed; a shorter first chunk is ignored.
				saveByteArray = SecondRequestPackage.getSubByteArray(byteArray);
			}
			// Completion needs an exact match: for body length 1000, chunks of 506 and 500 bytes
			// give 500 + 500 = 1000 and post message 11.
			if (saveByteArray != null && saveByteArray.length == packageLength) {
				timerForTimeOut.cancel();
				Message msg = handlerSocket.obtainMessage();
				msg.what = 11;
				Bundle data = new Bundle();
				data.putByteArray("data", saveByteArray);
				msg.setData(data);
				handlerSocket.sendMessage(msg);
			}
		}
	}

	@Override
	public void onFailResponse(int errorcode) {
		// The catch keeps an exception from this method (for example when no timer exists yet)
		// from reaching the socket callback that called it.
		synchronized (this) {
			try {
				timerForTimeOut.cancel();
				Message msg = handlerSocket.obtainMessage();
				msg.what = -1;
				Bundle data = new Bundle();
				data.putInt("error_code", errorcode);
				msg.setData(data);
				handlerSocket.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
}
