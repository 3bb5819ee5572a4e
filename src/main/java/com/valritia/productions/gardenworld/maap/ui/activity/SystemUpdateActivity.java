/*
 * Shows an available update's version, date and notes, which arrive as intent extras, then
 * downloads the package on request and hands it to the system installer. Confirm starts a
 * background thread that streams the file from down_url into FileUtil.updateFile. The thread
 * reports back through the main-thread handler with arg1 codes: 1 sets the progress maximum, 2 the
 * bytes read so far, 3 the percent label, 4 means success and 5 failure. The state field is
 * written on the main thread and keeps Cancel and Confirm inert while a download runs (0). The
 * checkbox toggles the is_warn_update preference.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.FileUtil;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SystemUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	//更新界面控件称
	private TextView tvVersion;;
	private TextView tvDate;
	private TextView tvContent;
	private TextView tvProgress;
	private ProgressBar pbUpdate;
	private CheckBox cbNowarn;
	private Button btnCancel;
	private Button btnConfirm;
	
	/** 更新参数 */
	public static final String URL = "down_url";
	/**
	 * Connect and read timeout of 10 seconds, given in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;
	private String app_name;
	private String down_url;
	private String content;
	private String updateTime;
	private String version;
	private int state = -2;// -1:下载失败;0:正在下载;1:下载成功;-2:初始化

	public SystemUpdateActivity() {
		super(R.layout.activity_update);
	}

	@Override
	protected void initViews() {
		findByView();
		state = -2;
		content = getIntent().getStringExtra("content");
		app_name = getIntent().getStringExtra("app_name");
		down_url = getIntent().getStringExtra("down_url");
		version = getIntent().getStringExtra("version");
		updateTime = getIntent().getStringExtra("updateTime");
		
		tvVersion.setText(version);
		tvDate.setText(updateTime);
		tvContent.setText(content);
		// The file helper receives app_name before any download. createThread writes to
		// FileUtil.updateFile and installApp opens it.
		FileUtil.createFile(app_name);
	}

	@Override
	protected void initEvents() {
		cbNowarn.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	/**
	 * 查找基础控件
	 */
	public void findByView() {
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		pbUpdate = (ProgressBar) findViewById(R.id.pbUpdate);
		cbNowarn = (CheckBox) findViewById(R.id.cbNowarn);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// State 0 means a download is running, so Cancel does nothing; in any other state it
			// closes the screen.
			if (state != 0) {
				finish();
			}
			break;
		case R.id.btnConfirm:
			if (state != 0) {// 正在下载时不再另起下载
				createThread();
			}
			break;
		// Checked stores "0" under is_warn_update and unchecked stores "1". The manual update
		// check in SystemSetActivity writes "1" again.
		case R.id.cbNowarn:
			if (cbNowarn.isChecked()) {
				SharedPreferencesUtil spu = new SharedPreferencesUtil(getApplicationContext());
				spu.setValue("is_warn_update", "0");
			} else {
				SharedPreferencesUtil spu = new SharedPreferencesUtil(getApplicationContext());
				spu.setValue("is_warn_update", "1");
			}
			break;
		}
	}

	/**
	 * 创建线程下载
	 */
	public void createThread() {
		// Set before the thread starts, so a second Confirm tap is ignored right away.
		state = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (downloadUpdateFile(down_url, FileUtil.updateFile
							.toString()) > 0) {
						Message msg = new Message();
						msg.arg1 = 4;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, including the 404 thrown by downloadUpdateFile, is reported
					// as failure code 5.
					Message msg = new Message();
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread along with the activity, so messages from the download thread run
	 * here on the UI thread and can update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				pbUpdate.setMax((Integer) msg.obj);// 设置进度条最大值（总大小）
				break;
			case 2:
				pbUpdate.setProgress((Integer) msg.obj);// 设置进度条当前值(已下载大小)
				break;
			case 3:
				if (msg.obj != null) {
					tvProgress.setText((String) msg.obj);
				}
				break;
			case 4:// 下载成功后，处理设置
				state = 1;
				installApp();
				break;
			case 5:// 下载失败
				state = -1;
				tvProgress.setTextColor(getResources().getColor(R.color.red));
				tvProgress.setText("更新失败");
				break;
			}
		}
	};

	/**
	 * 下载文件
	 * 
	 * @param down_url
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int down_step = 5;
		int totalSize;
		int downloadCount = 0;
		int updateCount = 0;

		URL url = new URL(down_url);

		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();

		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		totalSize = httpURLConnection.getContentLength();
		// Only a 404 is rejected here; other HTTP errors surface when getInputStream throws.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}

		InputStream inputStream = httpURLConnection.getInputStream();

		// Passing false overwrites any earlier partial download at the same path.
		OutputStream outputStream = new FileOutputStream(file, false);

		try {
			byte buffer[] = new byte[1024];

			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = totalSize;
			handler.sendMessage(msg);

			while (true) {
				int readsize = inputStream.read(buffer);
				if (readsize == -1) {
					break;
				}

				outputStream.write(buffer, 0, readsize);

				downloadCount += readsize;// 累计下载大小

				Message msg1 = new Message();
				msg1.arg1 = 2;
				msg1.obj = downloadCount;
				// Sends the byte count after every buffer read, which is at most 1024 bytes.
				handler.sendMessage(msg1);

				// The label moves in 5% steps, at most one step per chunk. With totalSize 10000,
				// the first chunk shows 5%. At 2048 bytes, 2048*100/10000 = 20 and 20-5 >= 5, so
				// it shows 10%. At 3072 bytes, 30-5 >= 10 gives 15%.
				if (updateCount == 0
						|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					Message msg2 = new Message();
					msg2.arg1 = 3;
					msg2.obj = updateCount + "%";
					handler.sendMessage(msg2);
				}
			}
		} finally {
			// 释放资源（下载中断时也释放）
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();
		}

		// The byte count decides success: createThread sends code 4 only when it is above 0.
		return downloadCount;
	}

	/**
	 * 安装应用
	 */
	public void installApp() {
		 Uri uri = Uri.fromFile(FileUtil.updateFile);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ACTION_VIEW with the APK MIME type opens the system package installer on the downloaded
		// file. This screen finishes right after.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press returns false without calling super, so the base class never handles
		// it. Repeated presses and other keys pass through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
