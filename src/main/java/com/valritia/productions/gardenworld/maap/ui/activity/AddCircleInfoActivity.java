/*
 * Lets the user compose a short post of up to 100 characters of text, up to nine images and one
 * recorded audio clip, and hands it back to the calling activity as a result. Images come from a
 * gallery picker or the camera through startActivityForResult, and onActivityResult merges them
 * into the image grid, whose last cell is a "0" marker acting as the add button. Audio is recorded
 * and played back inside a RecorderView popup driven by the click listener built in startAudio.
 * That listener shares two boolean locks and currentAudioResMap with the back, touch and
 * text-field handlers and with the blinking-animation thread. sendSay strips the marker and the
 * audio time prefix and returns imgFiles, audioFiles and content with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.config.Constants;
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
import java.util.UUID;

public class AddCircleInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
	
	public static final String PATH = "/maas";
	/**
	 * Target file of the pending camera capture, set before launching request 1 and read back when
	 * its result arrives; being static, it is shared by every instance of this activity.
	 */
	public static String image_path;
	private Button btnOk;
	private TextView tvContentSize;
	private TextView tvTitle;
	private EditText tvcontent;

	private UnSlideGridView imgGridView;
	private UnSlideGridView audioGridView;
	private AddImgsAdapter addImgsAdapter;
	private AddImgsAdapter addaudioAdapter;
	/**
	 * Image paths for the first grid; once images are present it also holds the "0" marker that
	 * the grid shows as its add cell, so a full list has 10 entries (nine images plus the marker).
	 */
	private ArrayList<String> listfile;
	private ArrayList<String> listfile02;

	/**
	 * Grid index of the image sent to ImageSingleEditActivity, used to remove that same entry when
	 * request 3 comes back with isCanle set.
	 */
	private int currentOnclickPosition;// 当前图片点击项

	/**
	 * Selection bounds captured in afterTextChanged to locate the character to trim when the text
	 * runs past 100.
	 */
	private int editEnd;
	private int editStart;

	// 照片选择
	private AddCircleImageView choiseDialog;
	
	// 音频选择
	private RecorderView recorderDialog;

	// 播放状态
	private boolean audioPlayerLock = true;
	// 录音状态
	private boolean recorderingLock = true;
	// 音频播放器
	private MediaPlayer mediaPlayer = null;
	// 音频路径映射
	private HashMap<String, String> currentAudioResMap = new HashMap<String, String>();

	public AddCircleInfoActivity() {
		super(R.layout.activity_addcircleinfo);
	}

	@Override
	protected void initViews() {

		// 获取控件
		btnOk = (Button) findViewById(R.id.btnOk);
		tvContentSize = (TextView) findViewById(R.id.tvContentSize);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("写说说");
		
		tvcontent = (EditText) findViewById(R.id.tvcontent);

		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		audioGridView = (UnSlideGridView) findViewById(R.id.gridView2);
		listfile = new ArrayList<String>();
		listfile02 = new ArrayList<String>();

		// 初始化adapter
		addImgsAdapter = new AddImgsAdapter(AddCircleInfoActivity.this);
		// 设置数据
		addImgsAdapter.setData(listfile);
		// 设置适配器
		imgGridView.setAdapter(addImgsAdapter);
		// 设置监听
		imgGridView.setOnItemClickListener(this);

		// The second grid reuses AddImgsAdapter for the audio entries; both grids share this
		// activity as click listener and are told apart by view id in onItemClick.
		addaudioAdapter = new AddImgsAdapter(AddCircleInfoActivity.this);
		// 设置数据
		addaudioAdapter.setData(listfile02);
		// 设置适配器
		audioGridView.setAdapter(addaudioAdapter);
		// 设置监听
		audioGridView.setOnItemClickListener(this);

		// With the recorder popup open, a tap on the text field hides the keyboard while recording
		// (with a prompt to save) or while a finished clip awaits confirmation (layOk visible); in
		// any other popup state it stops playback and closes the popup.
		tvcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorderDialog != null && recorderDialog.isShowing()) {
					if(!recorderingLock){
						if (getCurrentFocus() != null) {
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							
						}
						CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音，点击保存");
					}else{
						if(RecorderView.layOk.isShown()){
							if (getCurrentFocus() != null) {
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								
							}
						}else{
							stopRecording();//如果正在播放，则停止
							recorderDialog.dismiss();
						}
					}
				}
			}
		});

		tvcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = tvcontent.getSelectionStart();
				editEnd = tvcontent.getSelectionEnd();
				// The counter shows the current length, e.g. 37 characters gives
				// "37/100(限100字以内)".
				if (s.length() <= 100) {
					tvContentSize.setText(s.length() + "/100(限100字以内)");
				} else {
					// Over the limit, the character just before the cursor (the one just typed) is
					// removed and the text is set back with the cursor at its old index; e.g.
					// typing at index 40 of a 100-character text leaves the selection at 41, so
					// range 40..41 is deleted.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					tvcontent.setText(s);
					tvcontent.setSelection(tempSelection);
				}
			}
		});

		// 发布
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSay();
			}
		});
	}
	
	@Override
	protected void initEvents() {}

	// 添加图片
	public void addPhoto() {

		// Ten entries means nine images plus the "0" add marker, so no more images fit.
		if (listfile.size() == 10) {
			CommonTools.showShortToast(this, "最多只能添加9张图片");

		} else {

			choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_photo:
						Intent intent = new Intent(
								AddCircleInfoActivity.this,
								ImgGridViewCheckActivity.class);
						Bundle bundle = new Bundle();
						// The marker is dropped before passing the current selection to the picker
						// so it only sees real paths; the picker's "files" result later replaces
						// the list.
						if (listfile.size() != 0) {
							listfile.remove("0");
							bundle.putStringArrayList("selectedList", listfile);
						}
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
						break;
					case R.id.btn_cameia:
						Intent intent_cameia = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// A random UUID name gives each capture its own file, any file already at
						// that path is deleted, and EXTRA_OUTPUT makes the camera save the full
						// image there rather than return a thumbnail.
						String temName = UUID.randomUUID().toString() + ".jpg";
						image_path = Constants.CAMERAIMG
								+ File.separator + temName;
						File file = new File(image_path);
						if (file.exists()) {
							file.delete();
						}
						Uri u = Uri.fromFile(file);
						intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent_cameia, 1);
						break;
					default:
						break;
					}
				}
			});

			choiseDialog.showAtLocation(
					findViewById(R.id.lay_addcircleinfo),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		}
	}

	// 添加视频
	public void addVedio(View v) {		
		CommonTools.showShortToast(this, "视屏暂未开放，请拭目以待");
	}

	/**
	 * Without a network it only warns; with no text, fewer than two image entries (at most the "0"
	 * marker) and no audio it refuses an empty post; otherwise it fills the launching intent with
	 * the post and finishes with RESULT_OK.
	 */
	public void sendSay() {
		// 验证网络线路
		if (!NetworkUtils.isNetworkAvailable(BaseApplication
				.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(),
					"未打开网络链接");
			dismissLoadingDialog();
		} else if (StringUtils.isEmpty(tvcontent.getText().toString())
				&& (addImgsAdapter.getData() == null || addImgsAdapter
						.getData().size() < 2)
				&& (addaudioAdapter.getData() == null || addaudioAdapter
						.getData().size() == 0)) {
			CommonTools.showShortToast(this, "不可以发布空内容");
		} else {
			// The intent that started this activity is reused as the result carrier; putExtras
			// adds to its extras rather than replacing them.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();

			ArrayList<String> resImgList_ = new ArrayList<String>();
			ArrayList<String> resAudioList_ = new ArrayList<String>();

			if (listfile != null && listfile.size() > 0) {
				// Removing the "0" marker from the adapter's list keeps it out of imgFiles.
				addImgsAdapter.getData().remove("0");
				for (String imgPath_ : addImgsAdapter.getData()) {
					resImgList_.add(imgPath_);
				}
			}

			if (addaudioAdapter.getData() != null
					&& addaudioAdapter.getData().size() > 0) {
				// Each entry is "@time@path"; taking what follows the last "@" yields the path,
				// e.g. "@12@/x/a.amr" becomes "/x/a.amr".
				for (String audioPath_ : addaudioAdapter.getData()) {
					resAudioList_.add(audioPath_.substring(
							audioPath_.lastIndexOf("@") + 1,
							audioPath_.length()));
				}
			}

			// imgFiles and audioFiles are only set when non-empty, so the caller sees a missing
			// key when there are none; content is always set, possibly empty.
			if (resImgList_ != null && resImgList_.size() > 0) {
				bundle.putStringArrayList("imgFiles", resImgList_);
			}

			if (resAudioList_ != null && resAudioList_.size() > 0) {
				bundle.putStringArrayList("audioFiles", resAudioList_);
			}

			bundle.putString("content", tvcontent.getText().toString());
			intent.putExtras(bundle);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onBackBtn(View v) {
		// stopRecording only stops playback; a recording in progress is ended here.
		stopRecording();//如果正在播放，则停止
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			if (requestCode == 1
					&& resultCode == RESULT_OK) {
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					// Two passes: the first, with inJustDecodeBounds, reads only the image bounds
					// without allocating pixels; the second decodes at inSampleSize 4, a quarter
					// of the width and height, e.g. 4000x3000 becomes 1000x750, and that smaller
					// bitmap is inserted into the media store.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null,
							options);

					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					Bitmap map = BitmapFactory.decodeStream(
							getContentResolver().openInputStream(uri), null,
							options);

					MediaStore.Images.Media.insertImage(getContentResolver(),
							map, null, null);
					// The scan broadcast registers the captured file itself with the media store,
					// separately from the downsampled copy inserted above.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					listfile.add(0, image_path);// same order as the adapter, which prepends
					// The "0" add marker is only added when the grid is empty, so it appears once.
					if (addImgsAdapter.getData().size() == 0) {
						addImgsAdapter.addItem("0");
					}
					addImgsAdapter.addItem(image_path);

				} catch (FileNotFoundException e) {
					// A missing capture file is only logged; the image grid is left unchanged.
					Log.e("AddCircleInfoActivity", e.getMessage());
				}

			}

			if (requestCode == 2) {
				// The picker returns the full selection, which replaces the list outright; the "0"
				// marker is appended so the add cell stays last.
				listfile = data.getExtras().getStringArrayList("files");
				listfile.add("0");
				addImgsAdapter.setData(listfile);

			}
			if (requestCode == 3
					&& resultCode == RESULT_OK) {
				// ImageSingleEditActivity reports a deletion through isCanle; the entry at the
				// remembered position is then dropped from both the adapter and listfile.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					addImgsAdapter.removeItem(currentOnclickPosition);
					listfile.remove(currentOnclickPosition);
				}
			}
		}
	}

	/**
	 * With the recorder popup open, back never leaves the screen: it warns during recording or
	 * else stops playback and closes the popup, and since super is not called in that case the
	 * default back handling does not run; without the popup it cancels and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(recorderDialog!=null&&recorderDialog.isShowing()){
					if(!recorderingLock){
						CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音中...,再次点击录音按钮进行结束");
					}else{
						stopRecording();//如果正在播放，则停止
						recorderDialog.dismiss();
					}
				}else{
					setResult(RESULT_CANCELED, null);
					finish();
					flag = true;
				}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 图片和音频选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (parent.getId()) {
		case R.id.gridView1:
			// The last cell is the "0" add marker, so tapping it adds a photo; any other cell
			// opens that image for editing under request 3, its path prefixed with "file:/" to
			// form imgMainUrl.
			if (position == addImgsAdapter.getCount() - 1) {
				addPhoto();
			} else {
				intent = new Intent(this, ImageSingleEditActivity.class);
				intent.putExtra("imgMainUrl", "file:/" + addImgsAdapter.getData().get(position));
				startActivityForResult(intent, 3);
				// Saved after launching; it is only read once the result for request 3 comes back.
				currentOnclickPosition = position;
			}
			break;
		case R.id.gridView2:
			// Any tap on the audio grid reopens the recorder popup on the current clip.
			startAudio();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 照片选择
	 */
	public void pictureChiose(View v){
		// Unlike tapping the grid's add cell, this entry point first hides the soft keyboard, then
		// shows the same chooser.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		addPhoto();
	}

	/**
	 * 音频录制
	 */
	public void audioChiose(View v){
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		startAudio();
	}
	
	/**
	 * Builds and shows the recorder popup unless it is already showing. audioPlayerLock and
	 * recorderingLock are true when idle and false while playing or recording, and the popup
	 * buttons check them so that playing and deleting wait for recording to end. isExitAudio tells
	 * RecorderView whether a clip already exists in currentAudioResMap.
	 */
	public void startAudio(){
		boolean isExitAudio;
		if (recorderDialog == null || !recorderDialog.isShowing()) {
			if (currentAudioResMap.size() == 0 || StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = false;
			}else{
				isExitAudio = true;
			}
			
			recorderDialog = new RecorderView(this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnCancel:
								stopRecording();
								if (!recorderingLock) {
									recorderingLock = true;
									currentAudioResMap = AudioManager.stopMediaRecorder();
								}
								// Cancel deletes any clip recorded in this session, including one
								// still recording, and discards its metadata.
								if(currentAudioResMap.size()!=0&&!StringUtils.isEmpty(currentAudioResMap.get("path"))){
									File deleteFile = new File(currentAudioResMap.get("path"));
									if(deleteFile.exists()){
										deleteFile.delete();
									}
								}
								currentAudioResMap.clear();
								recorderDialog.dismiss();
								break;
							case R.id.btnConfirm:
								// 点击确定按钮
								stopRecording();
								// Confirm needs both path and time; it replaces the audio list
								// with one "@time@path" entry, so a new clip overwrites the
								// previous one.
								if (currentAudioResMap != null
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))
										&& !StringUtils.isEmpty(currentAudioResMap
												.get("time"))) {
									
									addaudioAdapter.getData().clear();

									addaudioAdapter.getData().add(
											"@"
													+ currentAudioResMap
															.get("time")
													+ "@"
													+ currentAudioResMap
															.get("path"));

									addaudioAdapter.notifyDataSetChanged();
								} else {
									CommonTools
											.showShortToast(
													AddCircleInfoActivity.this,
													"录音未能成功保存，请重新录制!");
								}

								recorderDialog.dismiss();

								break;
							case R.id.imgSave:
								// 点击保存
								if (currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap
												.get("path"))) {
									CommonTools
											.showShortToast(
													AddCircleInfoActivity.this,
													"已经存在录音，删除后可以重新录制！");
								} else {
									if (recorderingLock) {
										// The lock flips to false before the blink thread starts,
										// since that thread loops only while recording is marked
										// active and would otherwise exit at once.
										recorderingLock = false;
										RecorderView.tvPrompt.setText("正在录音，点击保存");
										try {
											AudioManager.startMediaRecorder();// 开始录音
											animationWidget(RecorderView.imgSave, "1");

										} catch (IOException e) {
											// On failure the state returns to idle with the prompt
											// reset, which also ends the blink loop.
											recorderingLock = true;
											CommonTools
													.showShortToast(
															AddCircleInfoActivity.this,
															"录音失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											currentAudioResMap.clear();
										}
									} else {
										recorderingLock = true;
										currentAudioResMap = AudioManager
												.stopMediaRecorder();// 停止录音，自动保存
										if (currentAudioResMap.size() != 0
												&& !StringUtils.isEmpty(currentAudioResMap.get("path"))
												) {
											// A saved clip switches the popup into confirm mode:
											// layOk becomes visible and the play, delete and save
											// icons change.
											RecorderView.tvPrompt.setText("要发布这段录音吗？");
											RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
											RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
											RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
											RecorderView.layOk.setVisibility(View.VISIBLE);
										} else {
											CommonTools
													.showShortToast(
															AddCircleInfoActivity.this,
															"保存失败，请重新录音！");
											RecorderView.tvPrompt.setText("点击录音");
											currentAudioResMap.clear();
										}
									}
								}
								break;
							case R.id.imgPlayering:
								// 点击播放
								if (recorderingLock
										&&currentAudioResMap.size() != 0
										&& !StringUtils.isEmpty(currentAudioResMap.get("path"))
										) {
									if(audioPlayerLock){
										audioPlayerLock = false;
										 mediaPlayer = new MediaPlayer();
										try {
											mediaPlayer.setDataSource(currentAudioResMap.get("path"));
											mediaPlayer.prepare();
											mediaPlayer.start();
											
											// On natural completion the player is released and the
											// lock reset, which also ends the blink loop for flag
											// "2".
											mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
													mediaPlayer.stop();
													mediaPlayer.reset();
													mediaPlayer.release();
													mediaPlayer = null;
													audioPlayerLock = true;
												}
											});
											animationWidget(RecorderView.imgPlayering,"2");
										} catch (IllegalArgumentException
												| SecurityException
												| IllegalStateException | IOException e) {
											// A clip that cannot be played is dropped from
											// currentAudioResMap, and the play and delete icons
											// switch to their bipUn bitmaps.
											CommonTools.showShortToast(
												AddCircleInfoActivity.this, "资源出错，请重新录制");
											RecorderView.imgPlayering
													.setImageBitmap(RecorderView.bipUnPlayer);
											RecorderView.imgDel
													.setImageBitmap(RecorderView.bipUnDel);
											currentAudioResMap.clear();
											audioPlayerLock = true;
										}
									}else{
										CommonTools.showShortToast(
												AddCircleInfoActivity.this, "正在播放录音...");
									}
									
								}
								break;
							case R.id.imgDel:
								// 点击删除
								if (recorderingLock&&audioPlayerLock &&
										currentAudioResMap.size()!=0&&
										!StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									File deleteFile = new File(currentAudioResMap.get("path"));
									if(deleteFile.exists()){
										deleteFile.delete();
										CommonTools.showShortToast(AddCircleInfoActivity.this, "删除成功");
									}else{
										CommonTools.showShortToast(AddCircleInfoActivity.this, "删除失败，录音未能正确保存");
									}
									if(RecorderView.layOk.isShown()){
										RecorderView.layOk.setVisibility(View.GONE);
									}
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
									addaudioAdapter.getData().clear();
									addaudioAdapter.notifyDataSetChanged();
									
									RecorderView.imgPlayering
											.setImageBitmap(RecorderView.bipUnPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
								}
								break;
							default:
								break;
							}
						}
					},isExitAudio);
			
			
			recorderDialog.showAtLocation(findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	
	/**
	 * 录音 和播放录音的按钮闪烁动画
	 */
	public void animationWidget(final ImageView imgView,final String flag){
		// The Handler binds to the calling thread, the UI thread for these click handlers, so the
		// animations run there while the loop below runs on a worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 starts at 1, so odd counts fade the icon in (0.1 to 1.0) and even counts
				// fade it out, each over one second to match the loop's sleep.
				if (msg.arg1 % 2 == 0) {
					Animation a = new AlphaAnimation(1.0f, 0.1f);//1开始透明度   0.1透明度结束
					a.setDuration(1000);
					imgView.startAnimation(a);
				} else {
					Animation af = new AlphaAnimation(0.1f, 1.0f);
					af.setDuration(1000);//设置动画执行的过程
					imgView.startAnimation(af);
				}
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				int i = 1;
				// Flag "1" blinks while recording is active, any other flag while playback is
				// active; the loop ends once the matching lock returns to true.
				while (flag.equals("1")?!recorderingLock:!audioPlayerLock) {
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
	 * Releases the MediaPlayer and sets audioPlayerLock back to true, which also ends a playback
	 * blink loop; a null player means nothing is playing and the call does nothing.
	 */
	public void stopRecording(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}
	
	/**
	 * A tap on the screen closes the recorder popup only when nothing is playing or recording and
	 * no clip awaits confirmation.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击页面隐藏录音弹窗
		if(audioPlayerLock&&recorderingLock&&recorderDialog!=null&&
				recorderDialog.isShowing()&&!RecorderView.layOk.isShown()){
			recorderDialog.dismiss();
		}
		return super.onTouchEvent(event);
	}
}
