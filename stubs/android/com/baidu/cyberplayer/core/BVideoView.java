package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu cyberplayer video view (no registry serves the SDK; a video renderer is not
 * rebuilt here). A plain black view that takes the path and fires the listeners the app registers:
 * start() reports prepared, stopPlayback() reports completion of a started stream, a missing path
 * reports an error. The position is the time played since start().
 */
public class BVideoView extends FrameLayout {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private String path;
	private long startedAt = -1;
	private int offset;

	public BVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public static void setAKSK(String ak, String sk) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	/**
	 * This stub drops the info listener and never reports info or buffering, unlike the real
	 * player.
	 */
	public void setOnInfoListener(OnInfoListener l) {
	}

	public void setDecodeMode(int mode) {
	}

	public void showCacheInfo(boolean show) {
	}

	public void setVideoPath(String path) {
		this.path = path;
	}

	public String getVideoPath() {
		return path;
	}

	public void seekTo(int position) {
		offset = position;
	}

	public void start() {
		if (path == null || path.length() == 0) {
			if (errorListener != null) {
				errorListener.onError(1, 0);
			}
			return;
		}
		startedAt = System.currentTimeMillis();
		if (preparedListener != null) {
			preparedListener.onPrepared();
		}
	}

	public boolean isPlaying() {
		return startedAt >= 0;
	}

	public int getCurrentPosition() {
		return startedAt < 0 ? offset : offset + (int) (System.currentTimeMillis() - startedAt);
	}

	public void stopPlayback() {
		boolean wasPlaying = startedAt >= 0;
		startedAt = -1;
		offset = 0;
		if (wasPlaying && completionListener != null) {
			completionListener.onCompletion();
		}
	}
}
