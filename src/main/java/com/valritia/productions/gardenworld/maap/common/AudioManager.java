package com.valritia.productions.gardenworld.maap.common;

import android.media.MediaRecorder;

import com.valritia.productions.gardenworld.maap.config.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * 录音：录成 .mp3 文件（上传时按扩展名识别为语音），记下路径与时长
 */
public class AudioManager {
	private static MediaRecorder mediaRecorder;
	private static String path;
	private static long startTime;

	/**
	 * 开始录音
	 */
	public static void startMediaRecorder() throws IOException {
		stopRecorder();
		File dir = new File(Constants.AUDIOPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, UUID.randomUUID().toString() + ".mp3");
		file.createNewFile();
		path = file.getAbsolutePath();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (RuntimeException e) {
			stopRecorder();
			throw new IOException(e);
		}
		startTime = System.currentTimeMillis();
	}

	/**
	 * 结束录音
	 * 
	 * @return path 录音文件，time 时长（毫秒）；失败时为空
	 */
	public static HashMap<String, String> stopMediaRecorder() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (mediaRecorder == null) {
			return map;
		}
		long time = System.currentTimeMillis() - startTime;
		if (stopRecorder()) {
			map.put("path", path);
			map.put("time", String.valueOf(time));
		}
		return map;
	}

	private static boolean stopRecorder() {
		if (mediaRecorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短或未开始
			ok = false;
		}
		mediaRecorder.release();
		mediaRecorder = null;
		return ok;
	}
}
