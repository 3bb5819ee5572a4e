/*
 * Lets the user record a short video in RecordVideoActivity, shows its thumbnail, and returns the
 * video path, the thumbnail path and a caption of up to 15 characters to the caller. The recording
 * always sits at the fixed path Constants.RECORDPATH/record.mp4, and initView deletes any file
 * already there so that an earlier recording cannot be published. Tapping the thumbnail opens a
 * popup that either plays the video or deletes it after a confirmation, which puts the add button
 * back. Publishing needs a network connection and an existing recording file.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 添加视频,录制
 *
 */
public class AddRecordActivity extends BaseActivity {

	private EditText tvcontent;
	private ImageView ivAdd, ivVideoBg;
	private FrameLayout fraVideo;
	private Button btnOk;
	private File filerec;
	private TextView tvTitle, tvContentSize;
	// 缩略图地址
	private String indexImg;
	private ClickRecordView clickRecordView;
	//记录光标位置
	private int editStart, editEnd;
	
	public AddRecordActivity() {
		super(R.layout.activity_addrecord);
	}

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}
	
	@Override
	protected void initEvents() {
	}

	private void findViewById() {
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
		ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvContentSize = (TextView) findViewById(R.id.tvContentSize);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	private void initView() {
		tvTitle.setText("拍短片");
		// 发布：返回录制的视频和文字
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否联网
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(AddRecordActivity.this, "未打开网络链接");
					return;
				}
				// The file is checked when the button is tapped, so a deletion made through
				// clickRecord also blocks publishing.
				if (!filerec.exists()) {
					CommonTools.showShortToast(AddRecordActivity.this, "请录制视频后发布");
					return;
				}
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				ArrayList<String> resLists = new ArrayList<String>();
				// The order in the list is fixed: the video path first, then the thumbnail.
				resLists.add(Constants.RECORDPATH + "/" + "record.mp4");
				// 缩略图
				resLists.add(indexImg);
				bundle.putStringArrayList("videoFiles", resLists);
				bundle.putString("content", tvcontent.getText().toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// 最多只能输入15个字符,监听TextView的字符长度以及光标位置
		tvcontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//获取光标
				editStart = tvcontent.getSelectionStart();
				editEnd = tvcontent.getSelectionEnd();
				//限制TextView
				if (s.length() <= 15) {
					tvContentSize.setText(s.length()+"/15(限15字以内)");
				} else {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					tvcontent.setText(s);
					tvcontent.setSelection(tempSelection);
				}
			}
		});

		// Clears any recording left from before, so the publish check only passes once a new video
		// has been recorded.
		filerec = new File(Constants.RECORDPATH + "/" + "record.mp4");
		if (filerec.exists()) {
			filerec.delete();
		}
	}

	/**
	 * 录制视频
	 * 
	 * @param v
	 */
	public void onAddRecord(View v) {
		Intent intent = new Intent(this, RecordVideoActivity.class);
		// Request code 1 is what onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击缩略图的弹出框点击事件
	 * 
	 * @param v
	 */
	public void clickRecord(View v) {
		clickRecordView = new ClickRecordView(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// btn_photo plays the recording and btn_cameia deletes it, as this code wires
				// them.
				case R.id.btn_photo:
					Intent intent=new Intent(AddRecordActivity.this, PlayRecordVideoActivity.class);
					intent.putExtra("url", Constants.RECORDPATH+ "/" +"record.mp4");
					intent.putExtra("type", "0");
					startActivity(intent);
					break;
				case R.id.btn_cameia:
					MessageDialog.confirmDialog(AddRecordActivity.this, 
							"删除", "确定删除此视频吗？", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 删除本地视频
									File filerec = new File(Constants.RECORDPATH+ "/" +"record.mp4");
									if (filerec.exists()) {
										filerec.delete();
									}
									ivAdd.setVisibility(View.VISIBLE);
									fraVideo.setVisibility(View.GONE);
									MessageDialog.dialogDel.dismiss();
								}
							});
					break;
				default:
					break;
				}
			}
		});
		clickRecordView.showAtLocation(findViewById(R.id.layAddRecord),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 获取缩略图片
			indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/" + "record.mp4", this);
			if (!StringUtils.isEmpty(indexImg)) {
				// The "file:/" prefix turns the thumbnail path into a URI the image loader can
				// load.
				imageLoader.displayImage("file:/" + indexImg, ivVideoBg, options);
			} else {
				indexImg = "0";
			}
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
		}
	}
	
	public void onBackBtn(View v) {
		// The caller gets no data, so it should only act on RESULT_OK.
		setResult(RESULT_CANCELED,null);
		finish();
	}
}
