/*
 * Runs a real-time recording download: it connects through FBSocketClient to port 9001 with a
 * 20-second timeout, reassembles framed packets from the byte stream, appends their payload to a
 * file named from the device IMEI and the packet time, and reports to FBAllListener through
 * handlerSocket. requestWithPackage2() clears state and starts both the timer and a network
 * thread, and any response or failure cancels the timer. Chunks headed 0x03 0x60 or 0x03 0x63 are
 * forwarded without their first 6 bytes as messages 12 and 13. All other data goes through
 * handlePackage and recordPkg, which acknowledge each finished group with sendPkg and post message
 * 11 with the file path after six groups.
 */
package com.pellerex.zoobii.net;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FileUtil;
import com.pellerex.zoobii.utils.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class RealTimeRecordRequest implements FBSocketClient.FBClientListener{
	private FBRequestListener listener;
	private FBSocketClient theSocket;
	private final int KTimeOut = 20*1000;// ms
	private Timer timerForTimeOut;
	private FBAllListener allListener;
	private boolean isAppGetIp;
	/**
	 * Package sent on connect; networkTask reads it on its own thread.
	 */
	byte[] packageData;
	/**
	 * Number of completed packet groups in the current recording; message 11 is posted when it
	 * reaches 6.
	 */
	public int pkg6 = 0;
	public String fileName = "";
	public String filePath = "";
	public String imei = "";
	/**
	 * Session id from bytes 8..15 of the last recorded packet, sent back in each acknowledgement.
	 */
	long session;
	public RealTimeRecordRequest (FBAllListener allListener, String imei) {
	    this.allListener = allListener;
	    this.imei = imei;
	}
	/**
	 * A TimerTask can be scheduled only once, so start() schedules a fresh task that runs this one.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = new Message();
			msg.what = -5;
			handlerSocket.sendMessage(msg);
		}
	};
	public FBRequestListener getListener() {
		return listener;
	}

	public void setListener(FBRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object, so
	 * socket and timer callbacks reach FBAllListener on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerSocket = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] strContent = null;
			int what = msg.what;
			switch (what) {
			case -1:
			{
				int errorcode = msg.getData().getInt("error_code");
				// If at least one group was completed, the path and name of the partly written
				// file are saved in preferences before initData clears them.
				if (pkg6 > 0 && !TextUtils.isEmpty(filePath)) {
					CommonUtils.setPreferences("record_filepath", filePath);
					CommonUtils.setPreferences("download_record"+imei.trim(), fileName);
				}
				initData();
				if (allListener != null) {
					// Each failure while the default service IP is in use toggles is_app_get_ip,
					// so consecutive failures alternate its value.
					if (Utils.isDefaultServiceIp()) {
						isAppGetIp = CommonUtils.getPreference("is_app_get_ip", Boolean.class);
						CommonUtils.setPreferences("is_app_get_ip", !isAppGetIp);
						FBConstants.isAppIPAddress();
					}
					allListener.onFailResponse(FBConstants.getErrorText(errorcode));
				}
			}
				break;
			case 11:
			{
				// Message 11 ends a recording, so the group counter and file name are cleared
				// before the path is passed on with code 98.
				initData();
				Bundle data = msg.getData();
				strContent = data.getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(98, strContent);
				}
			}
				break;
			case 12:
			{
				// Messages 12 and 13 leave the recording state untouched, so a download in
				// progress continues after them.
				Bundle data = msg.getData();
				strContent = data.getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(96, strContent);
				}
			}
				break;
			case 13:
			{
				Bundle data = msg.getData();
				strContent = data.getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(99, strContent);
				}
			}
				break;
			case -5:// 超时
				initData();
				if (allListener != null) {
					if (Utils.isDefaultServiceIp()) {
						isAppGetIp = CommonUtils.getPreference("is_app_get_ip", Boolean.class);
						CommonUtils.setPreferences("is_app_get_ip", !isAppGetIp);
						FBConstants.isAppIPAddress();
					}
					allListener.onFailResponse(MyApp.getInstance().getString(R.string.new_request_timeout));
				}
				break;
			default:
				break;
			}
		}
	};
	public void requestWithPackage2(byte[] packageData) {
		this.packageData = packageData;
		initData();
		// Dropped so bytes left over from an earlier request are not put in front of this
		// request's stream.
		remains = null;
		start();
	}

	private void start() {
		// A cancelled Timer cannot schedule again, so any old timer is cancelled and a new one is
		// built on each start.
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
			timerForTimeOut = null;
		}
		timerForTimeOut = new Timer();
		timerForTimeOut.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, KTimeOut);// 设置定时器最后多长时间后执行任务
		// theSocket is assigned on this new thread, so a sendPkg call made before it runs finds
		// null and sends nothing.
		new Thread(networkTask).start();
	}
	public void initData() {
		pkg6 = 0;
		fileName = "";
		filePath = "";
	}
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			theSocket = new FBSocketClient(FBConstants.sHostAddress, 9001);
			theSocket.setListener(getThisAsListener());
			theSocket.setup(packageData);
		}
	};

	public void sendPkg(final byte[] pkg) {
		// Each acknowledgement is written from its own thread; while theSocket is null the package
		// is not sent.
		if(theSocket != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					theSocket.setup2(pkg);
				}
			}).start();
		}
	}
	
	public FBSocketClient.FBClientListener getThisAsListener() {
		FBSocketClient.FBClientListener listener = this;
		return listener;
	}
	
	@Override
	public void onSuccessedResponse(byte[] byteArray) {
		// Only the wait for the first data is timed; once any chunk arrives the timer is gone.
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
			timerForTimeOut = null;
		}
		if (byteArray != null) {
			// These two headers are checked before any reassembly, and the whole chunk is treated
			// as one message without a length check.
			if (byteArray.length > 1 && (byteArray[0] & 0xff) == 0x03
					&& (byteArray[1] & 0xff) == 0x60) {
				Message msg = new Message();
				msg.what = 12;

				Bundle data = new Bundle();
				data.putByteArray("data", SecondRequestPackage.getSubByteArray(byteArray));
				msg.setData(data);
				handlerSocket.sendMessage(msg);
			} else if (byteArray.length > 1 && (byteArray[0] & 0xff) == 0x03
					&& (byteArray[1] & 0xff) == 0x63) {
				Message msg = new Message();
				msg.what = 13;

				Bundle data = new Bundle();
				data.putByteArray("data", SecondRequestPackage.getSubByteArray(byteArray));
				msg.setData(data);
				handlerSocket.sendMessage(msg);
			}else {
				// Bytes left from the previous chunk are placed in front so that a frame split
				// across reads is rebuilt.
				if (remains != null && remains.length > 0) {
					byte[] packageContent = mergePackage(remains, byteArray);
					remains = handlePackage(packageContent);
				} else {
					remains = handlePackage(byteArray);
				}
			}
		}
	}
	
	@Override
	public void onFailResponse(int errorcode) {
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
			timerForTimeOut = null;
		}
		Message msg = new Message();
		msg.what = -1;

		Bundle data = new Bundle();
		data.putInt("error_code", errorcode);
		msg.setData(data);
		handlerSocket.sendMessage(msg);
	}

	/**
	 * 对获得的数据包进行处理，分开，或保存起来等待下一次收取数据 （处理分包、记录剩下的数据）
	 * 
	 * @param unHandledPkg
	 *            未处理的包
	 * @return 剩余未处理的数据
	 */
	private final byte[] handlePackage(byte[] unHandledPkg) {
		int pkgLen = unHandledPkg.length;
		int pkgRemain;
		// 包头不完整，等待下一次收取数据
		if (pkgLen < 22) {
			return unHandledPkg;
		}
		// A frame is a 22-byte header plus a body whose length is the big-endian int at bytes
		// 2..5; a negative or overflowing length discards the buffer by returning null.
		int bodyLen = SecondRequestPackage.getByteArrayLength(unHandledPkg);
		if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 22) {
			return null;
		}
		int completePkgLen = bodyLen + 22;
		// 如果当前所获得的数据包内容本身长度不足以构成一个消息包
		if (completePkgLen > pkgLen) {
			return unHandledPkg;
		}
		
		// 完整的包 即是包的长度和数据长度相等
		if (completePkgLen == pkgLen) {
			// A buffer holding exactly one frame is recorded only when headed 0x03 0x62, while
			// frames cut from a longer buffer below are recorded without this check.
			if ((unHandledPkg[0] & 0xff) == 0x03
					&& (unHandledPkg[1] & 0xff) == 0x62) {
				recordPkg(unHandledPkg);
			}
			return null;
		}

		// 不完整的剩余包
		pkgRemain = pkgLen - completePkgLen;
		byte[] temp = new byte[completePkgLen];
		System.arraycopy(unHandledPkg, 0, temp, 0, completePkgLen);
		recordPkg(temp);

		byte[] remain = getSubBytes(unHandledPkg, completePkgLen, pkgRemain);
		// The recursion records each further frame; a tail shorter than one frame is returned and
		// becomes the new remains.
		return handlePackage(remain);
	}

	private byte[] getSubBytes(byte[] dataLength, int pkgLen, int pkgRemain) {
		byte[] release = new byte[pkgRemain];
		System.arraycopy(dataLength, pkgLen, release, 0, pkgRemain);
		return release;
	}

	private byte[] mergePackage(byte[] release, byte[] temp) {
		byte[] temporary = new byte[release.length + temp.length];
		System.arraycopy(release, 0, temporary, 0, release.length);
		System.arraycopy(temp, 0, temporary, release.length, temp.length);
		return temporary;
	}
	byte[] remains = null;
	byte[] recordData = null;
	public void  recordPkg (byte[] dataArray) {
        // Byte 6 is the number of packets in the current group and byte 7 this packet's index; the
        // group is complete when the two are equal.
        int pkgAmount = SecondRequestPackage.byteToint(dataArray[6]);
		int pkgCurrent = SecondRequestPackage.byteToint(dataArray[7]);
		session = SecondRequestPackage.getByteArraySession(dataArray);
		String time = SecondRequestPackage.getByteArrayTime(dataArray);
		// The name is set from the first packet's time and kept until initData clears it, so every
		// packet of one recording is appended to the same file.
		if (TextUtils.isEmpty(fileName)) {
			fileName = getIndexName(time);
		}
		FileUtil fUtil;
        try {
			fUtil = new FileUtil();
			File file = fUtil.isJudgeSD(fileName);
			filePath = file.getPath();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(raf.length());
			// The first packet of every group after the first has 28 leading bytes removed instead
			// of 22.
			if (pkg6 > 0 && pkgCurrent == 1) {
				raf.write(SecondRequestPackage.getSubByteRecordArray2(dataArray));
			}else {
				raf.write(SecondRequestPackage.getSubByteRecordArray(dataArray));
			}
			raf.close();
			if (pkgAmount == pkgCurrent) {
				// Each completed group is acknowledged with the session id, and the sixth is
				// acknowledged a second time before completion is reported.
				sendPkg(AllRequestData.setRecordResult(session));
				pkg6++;
				if (pkg6 == 6) {
					sendPkg(AllRequestData.setRecordResult(session));
					pkg6 = 0;
					Message msg = new Message();
					msg.what = 11;
					Bundle data = new Bundle();
					byte[] path = file.getPath().getBytes();
					data.putByteArray("data", path);
					msg.setData(data);
					// Keyed by the current device's IMEI, while the failure path uses the imei
					// passed to the constructor.
					CommonUtils.setPreferences("download_record"+MyApp.getInstance().getCurrentDevice().getImei().trim(), fileName);
					handlerSocket.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getIndexName(String time) {
		String imei = MyApp.getInstance()
				.getCurrentDevice().getImei();
		// time holds six bytes as spaced hex pairs; for example "01 02 03 04 05 06 " becomes
		// "20010203040506".
		String date = "20" + time.replaceAll(" ","");
		String indexName = imei + "_" + date + ".amr";
		return indexName;
	}
	public void cancelRequest() {
		// The timer is cancelled but the field is left set; the socket listener is detached before
		// unSetup so closing cannot call back into this request.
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
