/*
 * Lets a user write a notification (title and content, plus optional images and one voice
 * recording) and send it to the recipient ids passed in the "child_ids" intent extra. onSaveBtn
 * checks the input, then sends through SendNotificationMultiPost when there are attachments, or
 * through SendNotificeThread with a single Webservice request when there are none. The result
 * returns to mHandler as a message with arg1 3. Images are kept in listfile and in the image
 * dialog's own list, which must stay aligned by index. The recording is kept in currentAudioResMap
 * under "path" and "time", and two boolean locks coordinate recording, playback and the blinking
 * threads.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.components.SendNotificationMultiPost;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.StyleGetImageDialog;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SendNotificationActivity extends BaseActivity {

	private UnSlideGridView imgGridView;
	private ImageView ivAddAudio;
	private EditText etTitle;
	private EditText etContent;
	private TextView tvTitle;
	private Button btnOk;

	/**
	 * Recipient ids. initViews replaces this list with the "child_ids" extra, so it may become
	 * null; onSaveBtn refuses to send while it is null or empty.
	 */
	private ArrayList<String> lsChilds;
	/**
	 * Local paths of the selected images, in grid order. Each add or remove is mirrored on
	 * styleGetImageDialog.getListfile() so that an index means the same image in both lists.
	 */
	private ArrayList<String> listfile;
	// 添加图片
	private StyleGetImageDialog styleGetImageDialog;
	// 添加图片
	private AddImgsAdapter addImgsAdapter;
	private SendNotificationMultiPost post;
	private ProgressDialog progressDialog = null;
	/**
	 * From the "flag" extra. "teacher" selects the teacher prompt and request "161" with key
	 * "empid"; any other value selects the class prompt and request "160" with key "gcid".
	 */
	private String flag;
	// 录音器
	private RecorderView recorderDialog;
	// 录音时长显示TextView
	private TextView tvRecTime;
	// 播放器与录音锁
	private boolean audioPlayerLock = true;
	/**
	 * Both locks mean "idle" when true: recorderingLock is false while the recorder runs, and
	 * audioPlayerLock is false while a MediaPlayer plays. The blinking threads in animationWidget
	 * stop as soon as their lock becomes true again.
	 */
	private boolean recorderingLock = true;
	// 播放器
	private MediaPlayer mediaPlayer = null;
	// 当前录音资源Map
	private HashMap<String, String> currentAudioResMap;
	/**
	 * Grid index of the image last opened for editing; read when request code 3 returns, to remove
	 * that same index from both image lists.
	 */
	private int currentOnclickPosition;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 3 is the only message kind handled; SendNotificeThread posts it with obj "1" on
			// success or "0" when no response came back.
			if (msg.arg1 == 3) {
				progressDialog.dismiss();
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				// On success the form is reset: text, both image lists, the audio icon, the
				// recording map and the duration label. On failure all input is kept so it can be
				// sent again.
				if (msg.obj.equals("1")) {
					CommonTools.showShortToast(SendNotificationActivity.this, "发送成功");
					// 清空上一次发送的数据
					etTitle.setText("");
					etContent.setText("");
					styleGetImageDialog.getListfile().clear();
					ivAddAudio.setImageResource(R.drawable.addaudio_new);
					currentAudioResMap.clear();
					tvRecTime.setText("");
					listfile.clear();
					addImgsAdapter.notifyDataSetChanged();
				} else
					CommonTools.showShortToast(SendNotificationActivity.this, "发送失败");
			}
		}
	};

	public SendNotificationActivity() {
		super(R.layout.activity_sendnotification);
		// The image dialog is built in the constructor, before initActivity runs, so its list
		// exists before any result can arrive.
		styleGetImageDialog = new StyleGetImageDialog(this, R.id.lay_sendnotification);
		styleGetImageDialog.setSingleSelect(true);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		listfile = new ArrayList<String>();
		flag = getIntent().getStringExtra("flag");
		currentAudioResMap = new HashMap<String, String>();
		tvRecTime = (TextView) findViewById(R.id.tvRecTime);
		ivAddAudio = (ImageView) findViewById(R.id.ivAddAudio);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("编辑通知");
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);

		lsChilds = new ArrayList<String>();
		addImgsAdapter = new AddImgsAdapter();
		imgGridView.setAdapter(addImgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case R.id.gridView1:
					Intent intent = new Intent(SendNotificationActivity.this, ImageSingleEditActivity.class);
					intent.putExtra("imgMainUrl", "file:/" + listfile.get(position));
					startActivityForResult(intent, 3);
					// The position is stored here and read in onActivityResult when request code 3
					// returns.
					currentOnclickPosition = position;
					break;
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSaveBtn();
			}
		});
	}

	@Override
	protected void initViews() {
		// Overwrites the empty list created in initActivity with the caller's extra.
		lsChilds = getIntent().getStringArrayListExtra("child_ids");
	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		stopRecording();
		finish();
	}

	/**
	 * Checks run in order: network, then recipients, then non-empty title and content; only the
	 * first failure is reported by toast. The progress dialog opens before either send path, and
	 * mHandler dismisses it.
	 */
	public void onSaveBtn() {
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
		} else if (lsChilds == null || lsChilds.size() == 0) {
			if (flag.equals("teacher")) {
				CommonTools.showShortToast(this, "请选择老师");
			} else {
				CommonTools.showShortToast(this, "请选择班级");
			}
		} else if (StringUtils.isEmpty(etTitle.getText().toString()) || StringUtils.isEmpty(etContent.getText().toString())) {
			CommonTools.showShortToast(this, "标题与内容均不可以为空");
		} else {
			progressDialog = ProgressDialog.show(this, "请稍等...", "正在发送通知，请耐心等待下哦...", true, true);
			// Attachments exist when there is at least one image or the recording map is
			// non-empty; only then is the multipart post used.
			if (listfile.size() != 0 || currentAudioResMap.size() != 0) {
				ArrayList<String> lsUrl = new ArrayList<String>();
				Map<String, Object> dataMap = new HashMap<String, Object>();
				for (String imgPath : listfile) {
					lsUrl.add(imgPath);
				}
				// The audio path goes after all image paths, so with three images and a recording
				// lsUrl has four entries with the audio last.
				if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path")))
					lsUrl.add(currentAudioResMap.get("path"));
				dataMap.put("childid", lsChilds);
				dataMap.put("msgsubject", etTitle.getText().toString().trim());
				dataMap.put("msgcontent", etContent.getText().toString().trim());
				post = new SendNotificationMultiPost(lsUrl, dataMap, mHandler, flag, baseApplication.getUserId());
				// A new cached thread pool is created for every send.
				post.executeOnExecutor(Executors.newCachedThreadPool());
			}else{
				SendNotificeThread sth = new SendNotificeThread(lsChilds, etTitle.getText().toString().trim(),
						etContent.getText().toString().trim());
				sth.start();
			}

		}
	}

	public void addImage(View v) {
		styleGetImageDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result is ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request 8 returns a "files" list that replaces both image lists. An empty or missing
		// list leaves both lists cleared and returns before the adapter is notified.
		if (requestCode == 8) {
			List<String> listfile = data.getExtras().getStringArrayList("files");
			styleGetImageDialog.getListfile().clear();
			this.listfile.clear();
			if (listfile == null || listfile.size() == 0) {
				return;
			}
			for (String url : listfile) {
				styleGetImageDialog.getListfile().add(url);
				this.listfile.add(url);
			}
			addImgsAdapter.notifyDataSetChanged();
		}
		// Request 9 follows a camera capture whose file path the dialog holds. The bitmap is
		// decoded at reduced size and added to the media store, but the list gets the original
		// file path.
		if (requestCode == 9 && resultCode == RESULT_OK) {
			try {
				File file = new File(styleGetImageDialog.getImage_path());
				Uri uri = Uri.fromFile(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this first pass only fills the option's size fields
				// and returns no bitmap.
				Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
				// A sample size of 4 decodes every fourth pixel per side, so a 4000x3000 photo is
				// decoded as 1000x750.
				options.inSampleSize = 4;
				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
				MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				listfile.add(styleGetImageDialog.getImage_path());
				styleGetImageDialog.getListfile().add(styleGetImageDialog.getImage_path());
				addImgsAdapter.notifyDataSetChanged();
			} catch (FileNotFoundException e) {
				// Only FileNotFoundException is caught here; the image is then not added to either
				// list.
				Log.e("AddCircleInfoActivity", e.getMessage());
			}
		}

		if (requestCode == 3 && resultCode == RESULT_OK) {
			// The edit screen returns "isCanle" true to delete the image; both lists drop
			// currentOnclickPosition so they stay aligned.
			boolean isCanle = data.getExtras().getBoolean("isCanle", false);
			if (isCanle) {
				listfile.remove(currentOnclickPosition);
				styleGetImageDialog.getListfile().remove(currentOnclickPosition);
				addImgsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param v
	 */
	public void audioChiose(View v) {
		// Opens the recording popup through startAudio, the same as imgPlayer.
		startAudio();
	}

	/**
	 * Does nothing while the popup is showing. Otherwise it builds a new RecorderView with one
	 * click listener for all its buttons and passes whether a recording path already exists.
	 */
	public void startAudio() {
		if (recorderDialog != null && recorderDialog.isShowing()) {

		} else {
			boolean isExitAudio;
			if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path")))
				isExitAudio = true;
			else
				isExitAudio = false;
			recorderDialog = new RecorderView(this, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btnCancel:
						// 取消录音
						stopRecording();
						// Cancel stops playback, deletes the recorded file from disk and clears
						// the map, so the draft recording is discarded.
						if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File file = new File(currentAudioResMap.get("path"));
							if (file.exists())
								file.delete();
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
						break;
					case R.id.btnConfirm:
						// 确定
						stopRecording();
						// Confirm needs both "path" and "time"; if either is empty, only a toast
						// is shown and the popup still closes.
						if (currentAudioResMap == null || StringUtils.isEmpty(currentAudioResMap.get("path")) || StringUtils.isEmpty(currentAudioResMap.get("time"))) {
							CommonTools.showShortToast(SendNotificationActivity.this, "录音未能成功保存，请重新录制!");
						} else {
							ivAddAudio.setImageResource(R.drawable.microphone_white);
							// "time" is a length in milliseconds, given to Calendar as an instant.
							// Below 3,600,000 it is shown as mm:ss; from 3,600,000 up to but not
							// including 86,400,000 as HH:mm:ss; longer recordings show ">24h".
							Long audioLengLong = Long.parseLong(currentAudioResMap.get("time"));
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(audioLengLong);
							if (audioLengLong >= 1000 * 60 * 60 && audioLengLong < 1000 * 60 * 60 * 24) {
								tvRecTime.setText(new SimpleDateFormat("HH:mm:ss").format(c.getTime()));
							} else if (audioLengLong < 1000 * 60 * 60) {
								tvRecTime.setText(new SimpleDateFormat("mm:ss").format(c.getTime()));
							} else
								tvRecTime.setText(">24h");

						}
						recorderDialog.dismiss();
						break;
					case R.id.imgPlayering:
						// Playback needs the recorder idle and a saved path. audioPlayerLock then
						// keeps a second press from creating another player while one plays.
						if (recorderingLock && currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							// 开始播放录音
							if (audioPlayerLock == true) {
								audioPlayerLock = false;
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(currentAudioResMap.get("path"));
									mediaPlayer.prepare();
									mediaPlayer.start();
									// 播放结束后释放播放器，以便再次播放
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer arg0) {
											mediaPlayer.stop();
											mediaPlayer.reset();
											mediaPlayer.release();
											mediaPlayer = null;
											audioPlayerLock = true;
										}
									});

									// Mode "2" blinks the play icon for as long as audioPlayerLock
									// stays false.
									animationWidget(RecorderView.imgPlayering, "2");
								} catch (IllegalArgumentException e) {
									// Every failure of setDataSource, prepare or start is handled
									// the same way: play and delete are greyed out, the recording
									// map is cleared and the player lock is reset.
									CommonTools.showShortToast(SendNotificationActivity.this, "资源出错，请重新录制");
									// 资源出错屏蔽其它事件
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								} catch (SecurityException e) {
									CommonTools.showShortToast(SendNotificationActivity.this, "资源出错，请重新录制");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								} catch (IllegalStateException e) {
									CommonTools.showShortToast(SendNotificationActivity.this, "资源出错，请重新录制");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								} catch (IOException e) {
									CommonTools.showShortToast(SendNotificationActivity.this, "资源出错，请重新录制");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									currentAudioResMap.clear();
									audioPlayerLock = true;
								}
							} else {
								CommonTools.showShortToast(SendNotificationActivity.this, "正在播放录音...");
							}
						}
						break;
					case R.id.imgSave:
						// imgSave toggles. With recorderingLock true, a press starts recording;
						// the next press stops it and takes the result map. An existing recording
						// blocks a new one until it is deleted.
						if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							// 已经存在录音，删除后才能重新录制
							CommonTools.showShortToast(SendNotificationActivity.this, "已经存在录音，删除后可以重新录制！");
						} else {
							if (recorderingLock == true) {
								// 开始录音
								recorderingLock = false;
								RecorderView.tvPrompt.setText("正在录音，点击保存");
								try {
									AudioManager.startMediaRecorder();
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									recorderingLock = true;
									CommonTools.showShortToast(SendNotificationActivity.this, "录音失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							} else {
								// 保存录音
								recorderingLock = true;
								// The whole map is replaced by the one AudioManager returns, so
								// stale "path" or "time" values cannot remain.
								currentAudioResMap = AudioManager.stopMediaRecorder();
								if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									// 成功保存
									RecorderView.tvPrompt.setText("要发布这段录音吗？");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
									RecorderView.layOk.setVisibility(View.VISIBLE);
								} else {
									CommonTools.showShortToast(SendNotificationActivity.this, "保存失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}

							}
						}
						break;
					case R.id.imgDel:
						// 删除录音
						if (recorderingLock && audioPlayerLock && currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File file = new File(currentAudioResMap.get("path"));
							if (file.exists()) {
								file.delete();
								CommonTools.showShortToast(SendNotificationActivity.this, "删除成功");
							} else {
								// 不存在
								CommonTools.showShortToast(SendNotificationActivity.this, "删除失败，录音未能正确保存");
							}
							if (RecorderView.layOk.isShown()) // 屏蔽确定与取消按钮
							{
								RecorderView.layOk.setVisibility(View.GONE);
							}
							RecorderView.tvPrompt.setText("点击录音");
							currentAudioResMap.clear();
							ivAddAudio.setImageResource(R.drawable.addaudio_new);
							RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
							RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
							RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
						}

						break;
					}
				}

			}, isExitAudio);
			recorderDialog.showAtLocation(findViewById(R.id.lay_sendnotification), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 闪烁控件
	 * 
	 * @param imgView
	 * @param mode
	 *            1录音时效果 2播放时效果
	 */
	public void animationWidget(final ImageView imgView, final String mode) {
		// The Handler is created on the calling thread, so the fades run there while the worker
		// thread below only posts counters. An odd arg1 fades in from 0.1 to 1.0 and an even one
		// fades out, so messages 1, 2, 3 give in, out, in.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 % 2 == 0) {
					Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
					alphaAnimation.setDuration(1000);
					imgView.startAnimation(alphaAnimation);
				} else {
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(1000);
					imgView.startAnimation(alphaAnimation);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The counter starts at 1, so the first tick fades in.
				int i = 1;
				// The loop exits only through the lock check. Mode "1" follows recorderingLock and
				// any other value follows audioPlayerLock.
				while (true) {
					if (mode.equals("1")) {
						if (recorderingLock)
							return;
					} else {
						if (audioPlayerLock)
							return;
					}
					Message msg = new Message();
					msg.arg1 = i++;
					handler.sendMessage(msg);
					try {
						// One tick per second matches the 1000 ms duration of each fade.
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			}
		}.start();
	}

	/**
	 * Opens the recording popup through startAudio, the same as audioChiose.
	 */
	public void imgPlayer(View v) {
		startAudio();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the activity closes the popup only when nothing is recording or playing and
		// the confirm row is hidden, so an unconfirmed recording is not lost to a stray touch.
		if (audioPlayerLock && recorderingLock) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!RecorderView.layOk.isShown())
					recorderDialog.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按下键盘返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts (repeat count 0). While the popup shows, recording
		// blocks closing and otherwise playback stops and the popup closes, returning false;
		// without the popup the activity finishes and true is returned.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (recorderDialog != null && recorderDialog.isShowing()) {
				if (!recorderingLock) {
					CommonTools.showShortToast(this, "正在录音中...,再次点击录音按钮进行结束");
				} else {
					stopRecording();
					recorderDialog.dismiss();
				}
			} else {
				finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 结束播放
	 */
	public void stopRecording() {
		// 销毁播放器
		if (mediaPlayer != null) {
			// Releases the playback MediaPlayer, if there is one, and marks playback idle; the
			// recorder is not touched here.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}

	/**
	 * Backs the image grid with listfile, using each item's position as its id.
	 */
	class AddImgsAdapter extends BaseAdapter {
		public AddImgsAdapter() {
		}

		@Override
		public int getCount() {
			return listfile.size();
		}

		@Override
		public Object getItem(int position) {
			return listfile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			Holder holder;
			if (view == null) {
				view = LayoutInflater.from(SendNotificationActivity.this).inflate(R.layout.add_imgsitem, null);
				holder = new Holder();
				holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
				holder.imageView02 = (ImageView) view.findViewById(R.id.addImg02);
				// Each thumbnail is a square a quarter of mScreenWidth wide; a 1080-pixel-wide
				// screen gives 270x270.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth / 4, mScreenWidth / 4);
				holder.imageView.setLayoutParams(layoutParams);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// An empty path skips binding, so the recycled view keeps whatever it last showed.
			if (!StringUtils.isEmpty(listfile.get(position))) {
				holder.imageView02.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file:/" + listfile.get(position), holder.imageView);
			}
			return view;
		}

		class Holder {
			ImageView imageView;
			ImageView imageView02;
		}
	}

	/**
	 * Sends a notification with no attachments through one Webservice request on its own thread,
	 * then reports the result to mHandler.
	 */
	public class SendNotificeThread extends Thread {
		private List<String> childIds;
		private String title;
		private String content;

		public SendNotificeThread(List<String> childIds, String title, String content) {
			this.childIds = childIds;
			this.title = title;
			this.content = content;
		}

		@Override
		public void run() {
			int exception = 1;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("msgsubject", title);
			params.put("msgcontent", content);
			params.put("sendAddr", baseApplication.getUserId());
			WebserviceResponse info = null;
			// Teacher recipients go under "empid" with request "161"; anything else goes under
			// "gcid" with request "160". "sendAddr" carries the user id either way.
			if (flag.equals("teacher")) {
				params.put("empid", childIds);
				try {
					info = Webservice.request("161", params);
				} catch (NullPointerException ex) {
					progressDialog.dismiss();
					exception = 0;
				} catch (Exception e) {
					progressDialog.dismiss();
					exception = -1;
				}
			} else {
				params.put("gcid", childIds);
				try {
					info = Webservice.request("160", params);
				} catch (NullPointerException ex) {
					progressDialog.dismiss();
					exception = 0;
				} catch (Exception e) {
					progressDialog.dismiss();
					exception = -1;
				}
			}
			Message msg = new Message();
			// No response (request threw, NullPointerException included) becomes "0". The handler
			// shows success for "1" and failure for anything else.
			if (info != null)
				msg.obj = Base64Util.decode(info.getDataContent());
			else
				msg.obj = "0";
			// arg1 3 is the code mHandler checks before it dismisses the progress dialog and shows
			// the result.
			msg.arg1 = 3;
			mHandler.sendMessage(msg);
		}
	}
}
