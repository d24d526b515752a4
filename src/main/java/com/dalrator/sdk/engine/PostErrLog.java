/*
 * Uploads a stored crash log: sendErrTask lists the crash-log directory on external storage, reads
 * the first file found and posts its text to the error-info endpoint through an ErrLogTask. A
 * URL-encoding helper and an image-extension test sit alongside.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.ui.module.task.ErrLogTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PostErrLog {

	public static void sendErrTask(Context ctx){
		String targetFile = null;
		List<String> pathForsd = getPathFromSD();
		// Nothing is sent when the directory is missing, unreadable or empty. Otherwise only the
		// first entry is used, and File.listFiles gives no guaranteed order.
		if(pathForsd!=null&&pathForsd.size()>0){
			targetFile = pathForsd.get(0);
		}
		
		if(targetFile != null){
			String readFromFile = FileTools.readFromFile(ctx, targetFile);
			ErrLogTask errLogTask = new ErrLogTask(ctx);
			errLogTask.setRequestUrl(DalratorConfSetting.CR_Error_Info, readFromFile);
			// The listener does nothing, so the outcome of the upload is never reported back to
			// the caller.
			errLogTask.setResponseListener(new RequestResponseListener() {
				
				@Override
				public void whenGetResponseFromServer(RequestResponse requestResponse) {
				}
			});
			errLogTask.execute();
		}
		
	}
	/**
	 * The crash-log directory on external storage. The path is built once, when the class loads.
	 */
	static String crashLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/dalrator/"
			+ "dalratorCrash";
	public static String toURLEncoded(String text) {
		// Null and empty input both yield an empty string, as does any exception from the encoding
		// below.
		if (text == null || text.equals(""))
			return "";

		try {
			String str = new String(text.getBytes(),"UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception e) {
		}

		return "";
	}
	
	private static List<String> getPathFromSD() {
		// 文件列表
		List<String> list = new ArrayList<String>();
		// 得到该路径文件夹下所有的文件
		File fileAll = new File(crashLogDir);
		File[] files = fileAll.listFiles();
		if (files != null) {
			// 将所有文件存入list中
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				list.add(file.getPath());
			}
		} else {
			return null;
		}

		return list;
	}

	private boolean checkIsImageFile(String fName) {
		boolean isImageFile = false;
		// 获取扩展名
		String FileEnd = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		if (FileEnd.equals("jpg") || FileEnd.equals("gif") || FileEnd.equals("png") || FileEnd.equals("jpeg")
				|| FileEnd.equals("bmp")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}
	
	
}
