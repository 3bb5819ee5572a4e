/*
 * Records uncaught exceptions to a private app file and later posts that file to the ADDLOGDEBUG
 * endpoint. init must run first: it stores the context and extra parameters in static fields and
 * installs a process-wide handler that appends each crash, then passes it on to the handler that
 * was there before. upload reads the whole file, adds the stored parameters plus the text under
 * the key "log", and posts them asynchronously. It deletes the file only when the post succeeds,
 * so crashes pile up across runs until one upload goes through.
 */
package com.valritia.productions.gardenworld.maap.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.log.upload.HttpParameters;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

/**
 * 日志收集：未捕获的异常写入本地日志文件，upload 时把日志连同参数提交到 ADDLOGDEBUG，成功后删除
 */
public class LogCollector {
	private static final String TAG = "LogCollector";
	private static final String LOG_FILE = "maap_crash.log";
	private static boolean debugMode = false;
	private static Context mContext;
	private static HttpParameters mParams;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context, HttpParameters params) {
		mContext = context;
		mParams = params;
		// Captured before it is replaced, so the new handler can chain to whatever handler was
		// installed earlier.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					// Append mode keeps earlier crashes. Each entry is a line with epoch
					// milliseconds and the thread name, followed by the stack trace.
					PrintWriter pw = new PrintWriter(new FileWriter(getLogFile(), true));
					pw.println(System.currentTimeMillis() + " " + thread.getName());
					ex.printStackTrace(pw);
					pw.close();
				} catch (Exception e) {
					Log.e(TAG, "write log failed", e);
				}
				// Passing the exception on keeps the earlier handler's behaviour; without it the
				// crash would only be written here.
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static File getLogFile() {
		return new File(mContext.getFilesDir(), LOG_FILE);
	}

	/** 上传日志；isWifiOnly 为 true 时只在 WIFI 下上传 */
	public static void upload(boolean isWifiOnly) {
		if (mContext == null) {
			return;
		}
		final File file = getLogFile();
		if (!file.exists() || file.length() == 0) {
			return;
		}
		if (isWifiOnly) {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				return;
			}
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			// read may return fewer bytes than asked, so the loop goes on until the buffer is full
			// or the stream ends; n counts the bytes actually read.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			RequestParams params = new RequestParams();
			for (Map.Entry<String, String> e : mParams.getParams().entrySet()) {
				params.add(e.getKey(), e.getValue());
			}
			params.add("log", new String(data, 0, n, "UTF-8"));
			new AsyncHttpClient().post(PssUrlConstants.ADDLOGDEBUG, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					// Deleting only here means a failed post leaves the file in place for the next
					// upload call.
					file.delete();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					if (debugMode) {
						Log.d(TAG, "upload failed: " + error);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
		}
	}
}
