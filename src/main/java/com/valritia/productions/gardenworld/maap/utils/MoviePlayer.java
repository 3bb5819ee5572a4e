/*
 * Keeps at most one MediaPlayer. play tears down any earlier player, builds a new one on the
 * SurfaceView's holder and starts it; stop and release free the player and clear the field, so
 * further stop calls do nothing.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;

/**
 * 在 SurfaceView 上播放本地视频
 */
public class MoviePlayer {
	private MediaPlayer mediaPlayer;
	/** 播放完成的回调，可以为空 */
	private MediaPlayer.OnCompletionListener completionListener;

	public MoviePlayer(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/**
	 * 播放视频
	 * 
	 * @param path 视频文件路径
	 * @param surfaceView 显示的 SurfaceView
	 */
	public void play(String path, SurfaceView surfaceView) {
		// Releasing the old player first keeps consecutive play calls from leaving two players
		// alive.
		stop();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(completionListener);
			// prepare blocks the calling thread until the file is ready; any failure here leads to
			// the catch, which releases the half-built player.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("MoviePlayer", "play: " + e.getMessage());
			stop();
		}
	}

	/**
	 * 停止播放；没有在播放时什么也不做
	 */
	public void stop() {
		if (mediaPlayer != null) {
			// stop is called only while playing; release alone frees a player in any state.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void release() {
		stop();
	}
}
