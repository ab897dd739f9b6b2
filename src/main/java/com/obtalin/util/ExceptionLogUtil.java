/*
 * Sends feedback and logs to the server's exception._uploadException command. Each method gathers
 * the user id, app version, device maker, model and CPU ABI, plus a timestamp, into a URLParam and
 * encodes it as a query. The first two also send the OS release and SDK level. uploadFeedback and
 * uploadException queue an HttpJsonTask on TaskManager, so the result arrives at the given handler
 * later. uploadLogToServer instead calls HttpConnectionUploader directly and returns its result
 * string to the caller.
 */
package com.obtalin.util;

import android.os.Build;

import com.http.HttpConnectionUploader;
import com.obtalin.AppData;
import com.obtalin.activity.FeedBackActivity;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ExceptionLogUtil {
	// 反馈上传
	public static HttpJsonTask uploadFeedback(String content, FeedBackActivity editFeedBackActivity){
    	String cmd = "exception._uploadException";
		long curTime = System.currentTimeMillis();
		// A new formatter on each call, using the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String Time = sdf.format(new Date(curTime));
		URLParam param = new URLParam();
		param.putString("cmd", cmd);
		// AppData.instance.tokenInfo must already be set when this runs.
		param.putInt("uid", AppData.instance.tokenInfo.uid);
		param.putString("versionName", "1.8.0.0696_261020");
		param.putString("versionCode", "1800696");
		param.putString("os", Build.VERSION.RELEASE+"_"+Build.VERSION.SDK_INT);
		param.putString("vendor", Build.MANUFACTURER);
		param.putString("model", Build.MODEL);
		param.putString("cpu", Build.CPU_ABI);
		param.putString("logTime", Time);
		param.putString("logContent", content); //日志内容
		param.putString("logType", "feedback"); //日志类型,如feedback为问题反馈
		String query = param.buildEncodedQuery(true);
		HttpJsonTask task = new HttpJsonTask(4009, query, 0);
		task.setHandler(editFeedBackActivity);
		TaskManager.getInstance().addTask(task);
		return task;
	}
	
	/**
	 * Sent as logContent by uploadLogToServer, or as an empty string while it is null.
	 */
	public static String pendingLogContent;

	// 上传日志
	public static void uploadException(String logType, String content, HttpJsonTask.HttpResponseHandler task){
		String cmd = "exception._uploadException";
		long curTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String Time = sdf.format(new Date(curTime));
		URLParam param = new URLParam();
		param.putString("cmd", cmd);
		param.putInt("uid", AppData.instance.tokenInfo.uid);
		param.putString("versionName", "1.8.0.0696_261020");
		param.putString("versionCode", "1800696");
		param.putString("os", Build.VERSION.RELEASE+"_"+Build.VERSION.SDK_INT);
		param.putString("vendor", Build.MANUFACTURER);
		param.putString("model", Build.MODEL);
		param.putString("cpu", Build.CPU_ABI);
		param.putString("logTime", Time);
		param.putString("logContent", content); //日志内容
		param.putString("logType", logType); //日志类型,如feedback为问题反馈
		String query = param.buildEncodedQuery(true);
		HttpJsonTask jsonTask = new HttpJsonTask(4008, query, 0);
		jsonTask.setHandler(task);
		TaskManager.getInstance().addTask(jsonTask);
	}

	/**
	 * Only writes to the local log with the stack trace. Nothing is uploaded.
	 */
	public static void reportException(Throwable e) {
		LogUtils.logErrorWithStack("ExceptionLogUtil", e, "logException");
	}

	/**
	 * Unlike the queued methods, version fields come from versionInfo and a numeric code, no os
	 * field is sent, and logType is "dumpFile". content is stored in paramData as a key mapped to
	 * "file", then handed to the uploader together with the API URL and the encoded query.
	 */
	public static String uploadLogToServer(String content, String fileType){
		LogUtils.logDebug("ExceptionLogUtil", "uploadLogToServer:"+(pendingLogContent!=null ? pendingLogContent : ""));
		String cmd = "exception._uploadException";
		long curTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String Time = sdf.format(new Date(curTime));
		URLParam param = new URLParam();
		param.putString("cmd", cmd);
		param.putInt("uid", AppData.instance.tokenInfo.uid);
		param.putString("versionName", AppData.instance.versionInfo.getVersionName());
		param.putInt("versionCode", 1800696);
		param.putString("vendor", Build.MANUFACTURER);
		param.putString("model", Build.MODEL);
		param.putString("cpu", Build.CPU_ABI);
		param.putString("logTime", Time);
		param.putString("logContent", pendingLogContent != null ? pendingLogContent : "");
		param.putString("logType", "dumpFile");
		param.putString("fileType", fileType);
		String query = param.buildEncodedQuery(true);

		HttpConnectionUploader uploader = new HttpConnectionUploader();
		HashMap<String,String> paramData = new HashMap<>();
		paramData.put(content, "file");
		uploader.init(com.obtalin.url.URLConst.api(), paramData, query, null);
		String result = uploader.upload();
		LogUtils.logPrint("ExceptionLogUtil", "uploadLogFileToServer:"+ result);
		return result;
	}
}
