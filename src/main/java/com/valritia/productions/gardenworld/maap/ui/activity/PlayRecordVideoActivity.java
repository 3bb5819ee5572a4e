/*
 * Plays a single video named by the "url" extra on a SurfaceView. initViews picks how to open the
 * source from the url prefix and starts asynchronous preparation. onPrepared starts playback and
 * sets the prepared flag, which the play/pause button checks. The surface callbacks attach the
 * player to the display and detach it. onDestroy releases the player.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

/**
 * 播放视频：extra url 是本地路径、"file:/"+本地路径或网络地址；
 * name（说说内容）显示为标题；type 为调用者给的类型（"0"：录制的视频）。
 */
public class PlayRecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private SurfaceView svPlayer;
	private Button btnPlayer;
	private TextView tvPlaying;
	private MediaPlayer mediaPlayer;
	private String url;
	private String type;
	/**
	 * Turns true only in onPrepared and back to false in onError; onPlayer ignores taps while it
	 * is false.
	 */
	private boolean prepared = false;

	public PlayRecordVideoActivity() {
		super(R.layout.activity_playrecordvideo);
	}

	@Override
	protected void initViews() {
		svPlayer = (SurfaceView) findViewById(R.id.svPlayer);
		btnPlayer = (Button) findViewById(R.id.btnPlayer);
		tvPlaying = (TextView) findViewById(R.id.tvPlaying);
		url = getIntent().getStringExtra("url");
		// Used only in the error log line.
		type = getIntent().getStringExtra("type");
		String name = getIntent().getStringExtra("name");
		if (!StringUtils.isEmpty(name)) {
			((TextView) findViewById(R.id.tvTitle)).setText(name);
		}
		// Returns before a player is created, so mediaPlayer stays null; the surface callbacks and
		// onPlayer check for that.
		if (StringUtils.isEmpty(url)) {
			CommonTools.showShortToast(this, "资源已经不存在！");
			finish();
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			// Also matches https addresses.
			if (url.startsWith("http")) {
				mediaPlayer.setDataSource(this, Uri.parse(url));
			} else if (url.startsWith("file:/")) {
				// "file:/"+绝对路径
				mediaPlayer.setDataSource(url.substring("file:/".length()));
			} else {
				mediaPlayer.setDataSource(url);
			}
			// Returns at once; playback begins later in onPrepared, and load errors after this
			// point go to onError, not to the catch below.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("PlayRecordVideoActivity", "type " + type + ": " + e.getMessage());
			CommonTools.showShortToast(this, "视频播放失败!");
			finish();
		}
	}

	@Override
	protected void initEvents() {
		if (svPlayer != null) {
			svPlayer.getHolder().addCallback(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		// Completion leaves prepared true, so the button can call start again and replay the
		// video.
		tvPlaying.setText("正在播放");
		btnPlayer.setText("暂停");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		tvPlaying.setText("播放完毕");
		btnPlayer.setText("播放");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		tvPlaying.setText("视频播放失败!");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * 播放 / 暂停
	 */
	public void onPlayer(View v) {
		if (mediaPlayer == null || !prepared) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			tvPlaying.setText("已暂停");
			btnPlayer.setText("播放");
		} else {
			mediaPlayer.start();
			tvPlaying.setText("正在播放");
			btnPlayer.setText("暂停");
		}
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The surface can be created before or after preparation finishes; either way the
			// display is attached here.
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// Detaches the display when the surface is destroyed; the player itself is released
			// only in onDestroy.
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Set to null so later callbacks and onPlayer skip the released player.
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
