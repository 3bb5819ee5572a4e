/*
 * Records camera video with microphone audio to record.mp4 under Constants.RECORDPATH while
 * previewing on a SurfaceView. startRecording releases any earlier camera and recorder, opens the
 * camera, starts the preview, unlocks it and hands it to a new MediaRecorder; stopRecording stops
 * the recorder and then releases both. isRecording is never changed here, so callers keep it in
 * step.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceView;

import com.valritia.productions.gardenworld.maap.config.Constants;

import java.io.File;

/**
 * 视频录制：用相机录到 Constants.RECORDPATH/record.mp4，录制时在 SurfaceView 上预览
 */
public class MovieRecorder {
	private MediaRecorder mediarecorder;
	private Camera camera;
	/** 是否正在录制，由界面读写 */
	public boolean isRecording;

	public MovieRecorder() {
	}

	/**
	 * 开始录制
	 * 
	 * @param surfaceView 预览
	 * @param width 屏幕宽（录制尺寸由相机默认值决定）
	 * @param height 屏幕高
	 */
	public void startRecording(SurfaceView surfaceView, int width, int height) throws Exception {
		File dir = new File(Constants.RECORDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Freeing any earlier session first is needed because Camera.open fails while this object
		// still holds the camera.
		release();
		camera = Camera.open();
		// Rotates only the on-screen preview by 90 degrees; no output orientation is set on the
		// recorder.
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(surfaceView.getHolder());
		camera.startPreview();
		// The camera must be unlocked before setCamera, so the recorder can take control of it.
		camera.unlock();
		mediarecorder = new MediaRecorder();
		mediarecorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then encoders, then output
		// file, then prepare; other orders throw IllegalStateException.
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediarecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		// Each recording writes to the same file name, replacing the previous one.
		mediarecorder.setOutputFile(Constants.RECORDPATH + "/" + "record.mp4");
		mediarecorder.prepare();
		mediarecorder.start();
	}

	/**
	 * 停止录制，文件保存在 record.mp4；没有在录制时什么也不做
	 */
	public void stopRecording() {
		if (mediarecorder != null) {
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时 stop 会失败
				Log.e("MovieRecorder", "stop: " + e.getMessage());
			}
		}
		// Runs whether or not stop succeeded, so the camera is always freed.
		release();
	}

	/**
	 * 释放录制器和相机
	 */
	public void release() {
		if (mediarecorder != null) {
			// The recorder goes before the camera because it holds the unlocked camera.
			mediarecorder.release();
			mediarecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
