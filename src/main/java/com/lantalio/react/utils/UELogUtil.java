/*
 * Writes diagnostic records to the UELog store. Each record starts with the same '*'-separated
 * header: the UELog.getSecond timestamp, device model, SDK level, vid, uid, a fixed version string
 * and the caller's tag. A payload follows the header. One method reports whether an asset opens,
 * together with the asset root listing. Another collects the native library directory contents
 * around a failure and passes them to the generic exception writer. A new UELog is created for
 * each record.
 */
package com.lantalio.react.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.facebook.react.devsupport.log.Timber;
import com.lantalio.react.init.QGlobalEnv;
import com.lantalio.tools.log.UELog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于RN本身日志收集
 */
public class UELogUtil {
    /**
     * 将失败原因写入到UElOG
     */
    public static void sendFileStatusToUELog(String TAG, String AssetsPath) {
        AssetManager assets = QGlobalEnv.getInstance().getContext().getAssets();
        UELog log = new UELog(QGlobalEnv.getInstance().getContext());
        StringBuilder sb = new StringBuilder();
        sb.append(UELog.getSecond()).append("*").append(Build.MODEL);
        sb.append("*").append(Build.VERSION.SDK_INT);
        sb.append("*").append(QGlobalEnv.getInstance().getVid());
        sb.append("*").append(QGlobalEnv.getInstance().getUid());
        sb.append("*").append("v1.7.1");
        sb.append("*").append(TAG);
        InputStream is = null;
        try {
            String[] list = assets.list("");
            // An empty listing still passes, and its lone '*' is trimmed away, so nothing is
            // appended. For assets a and b the buffer is '*a&b&', which is trimmed to '*a&b'.
            if (list != null && list.length >= 0) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("*");
                for (int i = 0; i < list.length; i++) {
                    buffer.append(list[i]).append("&");
                }
                sb.append(buffer.toString().substring(0, buffer.length() - 1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is = assets.open(AssetsPath);
            int len = is.available();
            sb.append("*").append(len);
            sb.append("*").append("true");
        } catch (IOException e) {
            e.printStackTrace();
            sb.append("*").append("false");
            sb.append("*").append(e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        log.appendLog(sb);
    }

    /**
     * 将soPath下的文件信息发送到UElog
     */
    public static void sendSoExceptionToUelog(String TAG, Throwable throwable) {
        // Any failure while collecting drops the report and logs only the original throwable.
        try {
            Context context = QGlobalEnv.getInstance().getContext();
            String soPath = context.getApplicationInfo().nativeLibraryDir;
            File soFile = new File(soPath);
            File[] files = soFile.listFiles();
            StringBuilder stringBuilder = new StringBuilder();
            // Each file is written as name:size in bytes, joined by '&', after the directory path
            // and the file count. An absent or empty directory gets a single not-found note
            // instead.
            if (files != null && files.length > 0) {
                stringBuilder.append("sopath:" + soPath);
                stringBuilder.append("&files.length:" + files.length);
                for (File f : files
                        ) {
                    stringBuilder.append("&" + f.getName() + ":" + f.length());
                }
            } else {
                stringBuilder.append("soPath目录不存在:" + soPath);
            }
            // The same listing is repeated for the parent of the native library directory.
            File parentFile = soFile.getParentFile();
            files = parentFile.listFiles();
            if (files != null && files.length > 0) {
                stringBuilder.append("sopath parent:" + parentFile.getAbsolutePath());
                stringBuilder.append("&files.length:" + files.length);
                for (File f : files
                        ) {
                    stringBuilder.append("&" + f.getName() + ":" + f.length());
                }
            } else {
                stringBuilder.append("soPath parent目录不存在:" + parentFile.getAbsolutePath());
            }
            Timber.e(throwable, "msg: %s", stringBuilder.toString());
            // The original exception text is appended last, after the file listings, in the
            // payload.
            sendExceptionToUELog(TAG, stringBuilder.toString() + "&exception:" + throwable.toString());
        } catch (Throwable e) {
            Timber.e(throwable);
        }
    }

    /**
     * 将异常写入到UElOG
     */
    public static void sendExceptionToUELog(String TAG, String exceptionMessage) {
        // Builds the same header as sendFileStatusToUELog, field for field, with the message as
        // the final field.
        UELog log = new UELog(QGlobalEnv.getInstance().getContext());
        StringBuilder sb = new StringBuilder();
        sb.append(UELog.getSecond()).append("*").append(Build.MODEL);
        sb.append("*").append(Build.VERSION.SDK_INT);
        sb.append("*").append(QGlobalEnv.getInstance().getVid());
        sb.append("*").append(QGlobalEnv.getInstance().getUid());
        sb.append("*").append("v1.7.1");
        sb.append("*").append(TAG);
        sb.append("*").append(exceptionMessage);
        log.appendLog(sb);
    }
}
