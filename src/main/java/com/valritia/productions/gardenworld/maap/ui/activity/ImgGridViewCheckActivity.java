/*
 * Lets the user tick up to nine of the device's media images in a grid and returns their paths to
 * the caller. The caller may pass paths it already chose under "selectedList". init copies these
 * into filelist and marks the matching media models checked before the adapter is built. Each tap
 * toggles one cell, keeping filelist and mediaImage in step, and sendfiles hands filelist back
 * under "files".
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.adapter.ImgGridViewCheckAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgGridViewCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private GridView gridView;
	private TextView tvTitle;

	/**
	 * Paths chosen so far, in selection order; its size is what the nine-image limit checks.
	 */
	private ArrayList<String> filelist;
	/**
	 * Media images keyed by integer; onItemClick looks them up by grid position, so the keys are
	 * expected to match positions.
	 */
	private HashMap<Integer, ImgCheckModel> mediaImage;

	private ImgGridViewCheckAdapter adapter;

	public ImgGridViewCheckActivity() {
		super(R.layout.activity_system_photogrally);
	}

	@Override
	protected void initViews() {
		init();
	}

	@Override
	protected void initEvents() {
	}

	private void init() {
		tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText("本地图片");
		gridView = (GridView) findViewById(R.id.gridview);
		filelist = new ArrayList<String>();
		mediaImage = ImageUtils.getMediaImage(this);
		ArrayList<String> mlist = new ArrayList<String>();
		if (getIntent().getStringArrayListExtra("selectedList") != null) {
			mlist = getIntent().getStringArrayListExtra("selectedList");
			for (String path : mlist) {
				filelist.add(path);
				for (ImgCheckModel model : mediaImage.values()) {
					// An empty preselected path stops the scan for that path, but the path has
					// already been added to filelist.
					if (!StringUtils.isEmpty(path)) {
						// Paths are compared ignoring case.
						if (path.equalsIgnoreCase(model.absolutePath)) {
							model.isChecked = true;
						}
					} else {
						break;
					}
				}
			}
		}
		adapter = new ImgGridViewCheckAdapter(this, mediaImage);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ImageView img = (ImageView) view.findViewById(R.id.image2);
			// The visibility of the cell's image2 overlay is read as the checked state: GONE means
			// unchecked, so the tap selects; otherwise it deselects.
			if (img.getVisibility() == View.GONE) {
				// With nine paths already held, the tap is refused with a toast, so a tenth path
				// never gets in.
				if (filelist.size() == 9) {
					CommonTools.showShortToast(this, "最多只能选择9张图片");
				} else {
					filelist.add(mediaImage.get(position).absolutePath);
					// The model is replaced with a new checked copy rather than changed in place.
					mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, true));
				}

			} else {
				// Removes the first matching path string from filelist.
				filelist.remove(mediaImage.get(position).absolutePath);
				mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url, mediaImage.get(position).absolutePath, false));
			}
			// Redraws the grid so the overlays follow the new models.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonTools.showShortToast(this, "图片加载错误!");
		}

	}

	public void sendfiles(View view) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// The result is set on the intent that started this activity, so the caller gets back its
		// own extras plus "files".
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();

	}

	public void onBackBtn(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key cancels with no result data, the same as onBackBtn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
