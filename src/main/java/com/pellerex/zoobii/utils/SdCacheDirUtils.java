/*
 * Creates and returns a named folder inside the sulianxingkong directory of external storage.
 */
package com.pellerex.zoobii.utils;

import android.os.Environment;

import java.io.File;

public class SdCacheDirUtils {
     
    /**
     * 获取SD卡缓存目录
     * 
     * @param filename
     *            :文件夹类型 如果为空则为根目录
     * @return 目录路径（以/结尾），SD卡未挂载时返回空字符串
     */
    public static String getSdCacheDir(String filename) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        	File  autonaviDir;
        	File  bRet;
        	File  sdDir = Environment.getExternalStorageDirectory();
        	autonaviDir = new File(sdDir, "sulianxingkong");
        	if(!autonaviDir.exists()){
        	    autonaviDir.mkdir();
        	}
        	bRet = new File(autonaviDir, filename);
        	if(!bRet.exists()){
        	    bRet.mkdir();
        	}
        	// The path is returned even if mkdir failed. mkdir makes only one level, so a nested
        	// filename needs its parent folders to exist already.
        	return bRet.toString() + "/";
        }
        return "";
    }
}
