/*
 * Lets a user compose a notice with a title, a body, up to nine images and one voice recording, or
 * forward an existing notice whose fields come from the static FragmentOneInfo, and posts it to a
 * web service. A grid adapter holds the attachments as strings: "0" is the add tile, image tiles
 * are paths or URLs, and audio tiles have the form "@time@path". Picking, camera capture and image
 * editing come back through onActivityResult. Recording runs in a RecorderView popup driven by two
 * boolean locks. Sending runs off the main thread and reports back through mHandler, which resets
 * the form on success.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.components.SendNotificationMultiPosts;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FragmentOneInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class InFromSchoolActivity extends BaseActivity implements OnClickListener {

	/**
	 * Shown by onSaveBtn before each send and dismissed by mHandler when a reply or an error
	 * arrives.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * True while nothing is playing. It is set false when playback starts and back to true on
	 * completion, on error or in stopRecording, and animationWidget's loop keys off it.
	 */
	private boolean audioPlayerLock = true;
	/**
	 * True when no recording is running. The save button flips it to start and to stop recording,
	 * and play and delete are refused while it is false.
	 */
	private boolean recorderingLock = true; // 默认解锁
	/**
	 * Path of the camera output file, chosen before the camera is launched and read back when
	 * request 9 returns, so it must keep its value between the two.
	 */
	private String image_path;
	private UnSlideGridView imgGridView;
	private AddImgsAdapter adapter;
	private SendNotificationMultiPosts post;
	private Button btnOk;
	private EditText etTitle;
	private EditText etContent;
	/**
	 * Holds the current recording as "path" and "time" entries from
	 * AudioManager.stopMediaRecorder, and is empty when there is none. Its values are also used to
	 * build and to find the audio tile.
	 */
	private HashMap<String, String> currentAudioResMap;
	private MediaPlayer mediaPlayer = null;
	private RecorderView recorderDialog;

	private int currentOnclickPosition; // 编辑图片的当前位置
	private AddCircleImageView choiseDialog;
	private TextView tvTitle;
	private LinearLayout layCopysend;
	private ImageView ivCsTeacher;
	private TextView tvCsTeacher;
	private TextView tvCsLeader;
	private ImageView ivCsLeader;

	/**
	 * Copy-to-teacher and copy-to-leader choices, toggled in onClick and sent as "1" or "0"; both
	 * start checked.
	 */
	private boolean isCopyT = true;
	private boolean isCopyL = true;

	/**
	 * Intent extra read in initActivity; the value "child" shows the copy-send row.
	 */
	private String flag;

	public InFromSchoolActivity() {
		super(R.layout.activity_infromschool);
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		flag = getIntent().getStringExtra("flag");
		currentAudioResMap = new HashMap<>();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layCopysend = (LinearLayout) findViewById(R.id.layCopysend);
		ivCsTeacher = (ImageView) findViewById(R.id.ivCsTeacher);
		tvCsTeacher = (TextView) findViewById(R.id.tvCsTeacher);
		ivCsLeader = (ImageView) findViewById(R.id.ivCsLeader);
		tvCsLeader = (TextView) findViewById(R.id.tvCsLeader);

		ivCsTeacher.setOnClickListener(this);
		tvCsTeacher.setOnClickListener(this);
		ivCsLeader.setOnClickListener(this);
		tvCsLeader.setOnClickListener(this);
		isCopyL = true;
		isCopyT = true;
		tvTitle.setText("编辑通知");
		// The launching intent is expected to carry a "flag" extra; "child" shows the copy-send
		// row and any other value hides it.
		if (flag.equals("child")) {
			layCopysend.setVisibility(View.VISIBLE);
		} else {
			layCopysend.setVisibility(View.GONE);
		}
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		adapter = new AddImgsAdapter(this);
		// The "0" entry is the add tile and stays first in the list, which the size checks in
		// onSaveBtn and addPhoto count on.
		adapter.addItem("0");
		imgGridView.setAdapter(adapter);
		imgGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// In forward mode nothing can be added or played, and image tiles are already full
				// URLs, so they are passed as they are. In a new notice, image tiles are local
				// paths and get a "file:/" prefix for the editor.
				if (FragmentOneInfo.flag) {
					if (adapter.getData().get(position).equals("0")) {
						CommonTools.showShortToast(InFromSchoolActivity.this, "转发消息不支持添加图片");
					} else if (adapter.getData().get(position).endsWith(".mp3")) {
						CommonTools.showShortToast(InFromSchoolActivity.this, "转发消息不支持播放录音");
					} else {
						Intent intent = new Intent(InFromSchoolActivity.this, ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", adapter.getData().get(position));
						startActivityForResult(intent, 3);
						// Remembered so that a delete result from request 3 removes the right
						// tile.
						currentOnclickPosition = position;
					}
				} else {

					if (adapter.getData().get(position).equals("0")) {
						addPhoto();
					} else if (adapter.getData().get(position).endsWith(".mp3")) {
						startAudio();
					} else {
						Intent intent = new Intent(InFromSchoolActivity.this, ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					}
				}
			}
		});
		// Forward mode hides the copy-send row even for "child" and fills the form from
		// FragmentOneInfo. Each res name is shown as DOWNLOAD_IMG plus the name, and a non-empty
		// audioRes becomes one "@10000@" tile.
		if (FragmentOneInfo.flag) {
			layCopysend.setVisibility(View.GONE);
			etTitle.setText(FragmentOneInfo.title);
			etContent.setText(FragmentOneInfo.content);
			if (FragmentOneInfo.res != null && FragmentOneInfo.res.size() > 0) {
				for (String url : FragmentOneInfo.res) {
					adapter.addItem(PssUrlConstants.DOWNLOAD_IMG + url);
				}
			}
			if (FragmentOneInfo.audioRes != null && !"".equals(FragmentOneInfo.audioRes)) {
				adapter.addItem("@" + "10000" + "@" + FragmentOneInfo.audioRes);

			}
			adapter.notifyDataSetChanged();
		}
		btnOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onSaveBtn();
			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Checks the network first, then that both title and body are non-empty, and only then shows
	 * the progress dialog and sends.
	 */
	public void onSaveBtn() {
		if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			if (!StringUtils.isEmpty(etTitle.getText().toString())
					&& !StringUtils.isEmpty(etContent.getText().toString())) {
				if (FragmentOneInfo.flag) {
					// Indeterminate and cancelable; mHandler dismisses it when the send reports
					// back.
					progressDialog = ProgressDialog.show(InFromSchoolActivity.this, "请稍等...", "正在转发通知，请耐心等待下哦...", true,
							true);
					// A size of 0 or 1 means only the add tile is present, so a plain text notice
					// goes out through SendNotificeThread with an empty file list.
					if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
						SendNotificeThread sth = new SendNotificeThread(etTitle.getText().toString().trim(),
								etContent.getText().toString().trim());
						sth.start();
					} else {// 包含有其他图片或录音如果有
						List<String> list = new ArrayList<String>();
						// In forward mode the files sent are the original server names from
						// FragmentOneInfo, not the adapter entries, so deleting or editing tiles
						// here changes what is shown but only res removals carry through. audioRes
						// is appended only when there is one.
						list.addAll(FragmentOneInfo.res);
						if (!StringUtils.isEmpty(FragmentOneInfo.audioRes))
							list.add(FragmentOneInfo.audioRes);
						sendNotificationHttp(etTitle.getText().toString().trim(), etContent.getText().toString().trim(),
								list);
					}
				} else {
					progressDialog = ProgressDialog.show(InFromSchoolActivity.this, "请稍等...", "正在发送通知，请耐心等待下哦...", true,
							true);
					if (adapter.getData().size() == 0 || adapter.getData().size() == 1) {
						SendNotificeThread sth = new SendNotificeThread(etTitle.getText().toString().trim(),
								etContent.getText().toString().trim());
						sth.start();
					} else {// 包含有其他图片或录音
						// Each audio tile is reduced to its path by cutting after the last "@";
						// for example "@12@/x/a.mp3" becomes "/x/a.mp3". Image paths are sent
						// unchanged and the "0" tile is skipped. The length check keeps substring
						// from failing on entries shorter than four characters.
						ArrayList<String> lsUrl = new ArrayList<String>();
						Map<String, Object> dataMap = new HashMap<String, Object>();
						for (String url : adapter.getData())
							// 处理获取到得多媒体接口问题
							if (!url.equals("0") && url.length() >= 4) {
								if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
									lsUrl.add(url.substring(url.lastIndexOf("@") + 1, url.length()));
								} else {
									lsUrl.add(url);
								}
							}
						// This path sends OuId as sendaddr, while sendNotificationHttp and
						// SendNotificeThread send the user id.
						dataMap.put("sendaddr", BaseApplication.getOuId());
						dataMap.put("title", etTitle.getText().toString().trim());
						dataMap.put("msgcontent", etContent.getText().toString().trim());
						dataMap.put("isteacher", isCopyT ? "1" : "0");
						dataMap.put("isleader", isCopyL ? "1" : "0");
						post = new SendNotificationMultiPosts(InFromSchoolActivity.this, baseApplication
								.getUserNickName(), lsUrl, dataMap, mHandler, baseApplication.getUserId());
						// Runs on a new cached thread pool instead of AsyncTask's default serial
						// executor. The task is given mHandler along with the user nickname and
						// id.
						post.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			} else {
				CommonTools.showShortToast(this, "标题与内容均不可以为空");
			}
		} else
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
	}

	/**
	 * Hides the soft keyboard when a view has focus, then shows the choice popup at the bottom of
	 * the send layout.
	 */
	public void addPhoto() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseDialog = new AddCircleImageView(InFromSchoolActivity.this, new OnClickListener() { // 为弹出窗口实现监听类
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.btn_photo) {

							// The limit counts tiles: the add tile plus nine images is 10, and an
							// audio tile raises it to 11, so a tenth image is refused either way.
							// For example, with a recording and nine images the size is 11 and the
							// toast shows.
							boolean containMp3 = false;
							for (String url : adapter.getData()) {
								// 处理获取到得多媒体接口问题
								if (!url.equals("0") && url.length() >= 4) {
									if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}

								}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(InFromSchoolActivity.this, "最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(InFromSchoolActivity.this, "最多只能添加9张图片");
									return;
								}
							}
							Intent intent = new Intent(InFromSchoolActivity.this, ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();

							// Passes the current images, without the add tile and audio, as
							// "selectedList". The list that comes back under "files" for request 8
							// replaces every image tile.
							ArrayList<String> hasFile = new ArrayList<String>();
							for (String url : adapter.getData()) {
								if (!url.equals("0") && !url.contains(".mp3"))
									hasFile.add(url);
							}
							bundle.putStringArrayList("selectedList", hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 8);
						} else if (id == R.id.btn_cameia) {
							boolean containMp3 = false;
							for (String url : adapter.getData()) {
								// 处理获取到得多媒体接口问题
								if (!url.equals("0") && url.length() >= 4) {
									if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}

								}
							}
							if (containMp3) {
								if (adapter.getData().size() >= 11) {
									CommonTools.showShortToast(InFromSchoolActivity.this, "最多只能添加9张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= 10) {
									CommonTools.showShortToast(InFromSchoolActivity.this, "最多只能添加9张图片");
									return;
								}
							}
							Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// A random UUID name gives each capture a new file under CAMERAIMG.
							// Any file already at that path is deleted before the camera writes to
							// it through EXTRA_OUTPUT.
							String temName = UUID.randomUUID().toString() + ".jpg";
							image_path = Constants.CAMERAIMG + temName;
							File file = new File(image_path);
							if (file.exists()) {
								file.delete();
							}
							Uri u = Uri.fromFile(file);
							intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent_cameia, 9);
						} else if (id == R.id.btn_sound) { // 录音
							startAudio();
						} else if (id == R.id.btn_cancel) {

						}
					}
				}, true);
		choiseDialog.showAtLocation(findViewById(R.id.lay_sendnotification), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes: 8 is the gallery picker, 9 the camera and 3 the single-image editor; any
		// result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 8) {
				// The grid is rebuilt in order: the add tile, then the audio tile if a recording
				// exists, then the returned files, so the audio stays ahead of the images.
				adapter.getData().clear();
				adapter.getData().add("0");
				if (currentAudioResMap.size() != 0) {
					if (!StringUtils.isEmpty(currentAudioResMap.get("path")))
						adapter.addItem("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
				}
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for (String url : listfile) {
					adapter.addItem(url);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 9 && resultCode == RESULT_OK) {
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the size. The second decodes at inSampleSize 4,
					// a quarter of the width and height, so 4000x3000 becomes 1000x750. That
					// smaller bitmap goes into MediaStore, while the tile keeps the full-size file
					// path.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
					MediaStore.Images.Media.insertImage(getContentResolver(), bmp, null, null);
					// The scan broadcast asks the media scanner to index the new file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					adapter.addItem(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					// A missing output file is only logged, and no tile is added.
					Log.e("AddCircleInfoActivity", e.getMessage());
				}
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// The editor reports a deletion through the "isCanle" extra; without it the tile
				// is left unchanged.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					String tile = adapter.getData().get(currentOnclickPosition);
					adapter.removeItem(currentOnclickPosition);
					// In forward mode the tile shows DOWNLOAD_IMG + its entry of FragmentOneInfo.res,
					// so that entry is removed from res too; a new notice has no res.
					if (FragmentOneInfo.flag)
						FragmentOneInfo.res.remove(tile.substring(PssUrlConstants.DOWNLOAD_IMG.length()));
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void startAudio() {
		// Opens at most one recorder popup; a call while it is showing does nothing. isExitAudio
		// tells the popup whether a recording already exists.
		if ((recorderDialog == null) || (!recorderDialog.isShowing())) {
			// 录音按钮
			boolean isExitAudio;
			if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = true;
			} else {
				isExitAudio = false;
			}
			recorderDialog = new RecorderView(InFromSchoolActivity.this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.imgPlayering) {
						// Playback needs no recording in progress and a saved path.
						// audioPlayerLock then stops a second tap from starting another player
						// while one is playing.
						if (recorderingLock && currentAudioResMap.size() != 0
								&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							if (audioPlayerLock) { // 解锁
								audioPlayerLock = false;
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(currentAudioResMap.get("path"));
									mediaPlayer.prepare();
									mediaPlayer.start();
									// The completion listener releases the player and reopens the
									// lock, which also ends the icon animation loop.
									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											mediaPlayer.stop();
											mediaPlayer.reset();
											mediaPlayer.release();
											mediaPlayer = null;
											audioPlayerLock = true;
										}
									});
									animationWidget(RecorderView.imgPlayering, "2");
								} catch (IllegalArgumentException | SecurityException | IllegalStateException
										| IOException e) {
									CommonTools.showShortToast(InFromSchoolActivity.this, "资源出错，请重新录制");
									// On failure the recording is dropped: the icons go to their
									// disabled images and the map is cleared, so the user has to
									// record again.
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								}
							} else {
								CommonTools.showShortToast(InFromSchoolActivity.this, "正在播放录音...");
							}
						}
					} else if (id == R.id.imgSave) {
						// 保存功能
						if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							CommonTools.showShortToast(InFromSchoolActivity.this, "已经存在录音，删除后可以重新录制！");
						} else {
							// The same button starts and stops recording, and recorderingLock
							// tells which: true starts, false stops and collects the result.
							if (recorderingLock) { // 开始录音
								recorderingLock = false;
								RecorderView.tvPrompt.setText("正在录音，点击保存");
								try {
									AudioManager.startMediaRecorder();
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									recorderingLock = true;
									// 开启录音失败，提示用户
									CommonTools.showShortToast(InFromSchoolActivity.this, "录音失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							} else { // 停止录音
								recorderingLock = true;
								// The map is replaced by the recorder's result. A non-empty "path"
								// enables play and delete and shows the confirm row; otherwise the
								// map is cleared.
								currentAudioResMap = AudioManager.stopMediaRecorder();
								if (currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									RecorderView.tvPrompt.setText("要发布这段录音吗？");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
									RecorderView.layOk.setVisibility(View.VISIBLE);
								} else {
									CommonTools.showShortToast(InFromSchoolActivity.this, "保存失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							}
						}
					} else if (id == R.id.imgDel) {
						// Delete is allowed only when neither recording nor playing. The tile is
						// found by rebuilding the same "@time@path" string used to add it, so the
						// two formats must stay identical.
						if (recorderingLock && audioPlayerLock && currentAudioResMap.size() != 0
								&& !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File file = new File(currentAudioResMap.get("path"));
							if (file.exists()) {
								file.delete();
								CommonTools.showShortToast(InFromSchoolActivity.this, "删除成功");
							} else {
								CommonTools.showShortToast(InFromSchoolActivity.this, "删除失败，录音未能正确保存");
							}
							if (RecorderView.layOk.isShown()) {
								RecorderView.layOk.setVisibility(View.GONE);
							}
							RecorderView.tvPrompt.setText("点击录音");
							adapter.getData().remove(
									"@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
							currentAudioResMap.clear();
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
						}
					} else if (id == R.id.btnConfirm) {
						// 保存 则执行保存功能
						stopRecording();
						// stopRecording stops playback, not the recorder. Confirm then adds the
						// audio tile only when both path and time are present, and closes the
						// popup either way.
						if (currentAudioResMap != null && !StringUtils.isEmpty(currentAudioResMap.get("path"))
								&& !StringUtils.isEmpty(currentAudioResMap.get("time"))) {
							adapter.addItem("@" + currentAudioResMap.get("time") + "@"
									+ currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
						} else {
							CommonTools.showShortToast(InFromSchoolActivity.this, "录音未能成功保存，请重新录制!");
						}
						recorderDialog.dismiss();
					} else if (id == R.id.btnCancel) {
						// Cancel stops playback, deletes the recording file and clears the map,
						// but leaves the grid untouched.
						stopRecording();
						// 放弃功能
						if (!(currentAudioResMap.size() == 0) && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File file = new File(currentAudioResMap.get("path"));
							if (file.exists()) {
								file.delete();
							}
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
					}

				}
			}, isExitAudio);
			recorderDialog.showAtLocation(findViewById(R.id.lay_sendnotification), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Blinks imgView while a lock is held: flag "1" follows recorderingLock, and any other value
	 * follows audioPlayerLock. The Handler is built on the calling thread, so the animations start
	 * there, while a background thread posts a numbered message each second.
	 */
	public void animationWidget(final ImageView imgView, final String flag) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Odd counts fade in and even counts fade out. The first message has arg1 1, so
				// the blink starts by fading from 0.1 to 1 over a second.
				if (msg.arg1 % 2 == 0) {
					Animation animation = new AlphaAnimation(1, 0.1f);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				} else {
					Animation animation = new AlphaAnimation(0.1f, 1);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				int i = 1;
				// The lock is checked once per second, so one more message may be posted after it
				// is released.
				while (flag.equals("1") ? (!recorderingLock) : (!audioPlayerLock)) {
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * 发布语音
	 */
	public void imgPlayer(View v) {
		startAudio();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes the recorder popup only when nothing is
		// recording or playing and the confirm row is hidden.
		if (audioPlayerLock && recorderingLock) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!RecorderView.layOk.isShown()) {
					this.recorderDialog.dismiss();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void stopRecording() {
		// Stops and releases the MediaPlayer, not the recorder, and reopens audioPlayerLock; it
		// does nothing when no player exists.
		if (mediaPlayer != null) {
			mediaPlayer.stop();// 停掉
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		// Back while recording only shows a hint. Back with the popup idle stops playback and
		// closes it. Otherwise the activity finishes and the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if ((recorderDialog != null) && (recorderDialog.isShowing())) {
				if (!recorderingLock) {
					CommonTools.showShortToast(InFromSchoolActivity.this, "正在录音中...,再次点击录音按钮进行结束");
				} else {
					stopRecording();
					this.recorderDialog.dismiss();
				}
			} else {
				this.finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping either the icon or the label toggles the choice and its checkbox image; the
		// values are read when a send starts.
		if (id == R.id.ivCsLeader || id == R.id.tvCsLeader) {
			if (isCopyL) {
				isCopyL = false;
				ivCsLeader.setImageResource(R.drawable.checkbox_nor);
			} else {
				isCopyL = true;
				ivCsLeader.setImageResource(R.drawable.checkbox_checked);
			}
		} else if (id == R.id.ivCsTeacher || id == R.id.tvCsTeacher) {
			if (isCopyT) {
				isCopyT = false;
				ivCsTeacher.setImageResource(R.drawable.checkbox_nor);
			} else {
				isCopyT = true;
				ivCsTeacher.setImageResource(R.drawable.checkbox_checked);
			}
		}
	}

	/**
	 * Forward send: posts the given file names with the copy choices, using the user name as
	 * sender and the user id as sendaddr.
	 */
	public void sendNotificationHttp(final String title, final String content, final List<String> Url) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("isparent", "1");
				params.put("isteacher", isCopyT ? "1" : "0");
				params.put("isleader", isCopyL ? "1" : "0");
				params.put("file", Url);
				params.put("sender", baseApplication.getUserName());
				params.put("title", title);
				params.put("msgcontent", content);
				params.put("sendaddr", baseApplication.getUserId());

				try {
					// The reply is decoded from Base64 and sent to mHandler with arg1 3; any
					// failure sends arg1 10 instead, with the error's message.
					String strInfo = Base64Util.decode(Webservice.request("175", params).getDataContent());
					Message msg = new Message();
					msg.obj = strInfo;
					msg.arg1 = 3;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.arg1 = 10;
					mHandler.sendMessage(msg);
					Log.e("", "");
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// arg1 3 carries the decoded reply and arg1 10 an error message; both dismiss the
			// progress dialog.
			if (msg.arg1 == 3) {
				progressDialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				// A reply of "1" means success: the form is cleared and the grid is reset to just
				// the add tile. Any other reply is shown as a toast.
				if ("1".equals(msg.obj)) {
					CommonTools.showShortToast(InFromSchoolActivity.this, "发送成功");
					etTitle.setText("");
					etContent.setText("");
					currentAudioResMap.clear();
					adapter.getData().clear();
					adapter.addItem("0");
					adapter.notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(InFromSchoolActivity.this, msg.obj + "");
				}
			} else if (msg.arg1 == 10) {
				progressDialog.dismiss();
				CommonTools.showShortToast(InFromSchoolActivity.this, (String) msg.obj);
				System.out.println((String) msg.obj);
			}
		}
	};

	/**
	 * Sends a text-only notice: the same request as sendNotificationHttp, but with an empty file
	 * list and the nickname as sender. The reply reaches mHandler with arg1 3, or arg1 10 on an
	 * error.
	 */
	public class SendNotificeThread extends Thread {
		private String title;
		private String content;

		public SendNotificeThread(String title, String content) {
			this.title = title;
			this.content = content;
		}

		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("isparent", "1");
			params.put("isteacher", isCopyT ? "1" : "0");
			params.put("isleader", isCopyL ? "1" : "0");
			params.put("title", title);
			params.put("msgcontent", content);
			params.put("file", new ArrayList<String>());
			params.put("sender", baseApplication.getUserNickName());
			params.put("sendaddr", baseApplication.getUserId());
			try {
				// Uses the same service code and Base64 decoding as sendNotificationHttp.
				String str = Base64Util.decode(Webservice.request("175", params).getDataContent());
				Message msg = new Message();
				msg.obj = str;
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.arg1 = 10;
				mHandler.sendMessage(msg);
			}
		}
	}
}
