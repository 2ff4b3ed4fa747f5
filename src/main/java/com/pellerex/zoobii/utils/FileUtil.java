/*
 * Builds file and directory paths under external storage and copies streams into files there. Most
 * instance methods append relative names to a root captured at construction, while isJudgeSD and
 * createFileName resolve against the storage directory themselves.
 */
package com.pellerex.zoobii.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private String SDCARDPATH;

	public FileUtil() {
		// The trailing slash lets callers append relative names without a separator.
		SDCARDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public String getSDCARDPATH() {
		return SDCARDPATH;
	}

	public File creatSDFile(String fileName) {
		File file = new File(SDCARDPATH + fileName);
		return file;
	}

	// 在SD卡的自定义目录上创建文件夹

	public void createSDDir(String dirName) {
		File dir = new File(SDCARDPATH + dirName);
		// mkdir creates only one level, so a nested name needs its parent to exist already.
		dir.mkdir();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDCARDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */

	public File writeToSDCard(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path is concatenated directly, so it must end with a separator for the file to land
			// inside that directory.
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int len1 = 0;
			while ((len1 = input.read(buffer)) != -1) {
				output.write(buffer, 0, len1);
				output.flush();
			}
			// Not reached if a read or write throws, leaving the stream open.
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the partly written file is removed and null is returned, so a non-null
			// result means the copy finished.
			if (file != null)
				file.delete();
			file = null;
		}
		return file;
	}

	/**
	 * 在SD卡的sulianxingkong目录下创建文件
	 * 
	 * @param fileName
	 * @return
	 */
	public File isJudgeSD(String fileName) {
		File fpath = null;
		// sd卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fpath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/sulianxingkong/");
			if (!fpath.exists())
				fpath.mkdirs();
		} else {
			fpath = Environment.getExternalStorageDirectory();
		}
		File f = new File(fpath, fileName);
		try {
			// A failed creation is only printed; the File is returned either way, and an existing
			// file is left as is.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * 在SD卡上创建目录 dir (例如 "/example_vendor/download"), 返回它的绝对路径
	 */
	public static String createFileName(String dir) {
		File fpath = new File(Environment.getExternalStorageDirectory(), dir);
		if (!fpath.exists())
			fpath.mkdirs();
		return fpath.getAbsolutePath();
	}
}
