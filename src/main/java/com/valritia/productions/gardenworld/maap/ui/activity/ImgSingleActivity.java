/*
 * Shows the device's media images in a grid and returns the path of the single tapped image to the
 * caller. initViews loads the images and converts them to a list of strings for the adapter. A tap
 * ends the activity at once with RESULT_OK and the path under "path", while back cancels with no
 * data.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.adapter.AddImgSingleAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgSingleActivity extends BaseActivity {

	private GridView imgGridView;
	private HashMap<Integer, ImgCheckModel> mediaImage;
	private AddImgSingleAdapter adapter;
	/**
	 * One string per image, as built by ImageUtils.toListStringImagePath; the click handler reads
	 * a path out of each entry.
	 */
	private ArrayList<String> locallist;
	private String selected;
	private ImageView imgBack;
	private TextView tvTitle;

	public ImgSingleActivity() {
		super(R.layout.activity_system_photogrally_single);
	}

	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		LinearLayout.LayoutParams imgParams01 = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setText("系统图片");
		tvTitle.getPaint().setFakeBoldText(true);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		mediaImage = ImageUtils.getMediaImage(this);
		locallist = ImageUtils.toListStringImagePath(mediaImage);
		adapter = new AddImgSingleAdapter(this, locallist, this);
		imgGridView.setAdapter(adapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Takes the second colon-separated field of the entry. An entry with no colon
					// throws, and the catch turns that into a log line and a failure toast without
					// finishing.
					selected = locallist.get(position).split(":")[1];
					// The result rides on the starting intent, so the caller's own extras come
					// back with the path.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("path", selected);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					Log.e("ImgSingleActivity", e.getMessage());
					CommonTools.showShortToast(ImgSingleActivity.this, "图片加载失败");
				}

			}
		});

	}
	
	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key cancels with no result data, like onBackBtn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
