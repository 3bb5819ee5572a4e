package com.valritia.productions.gardenworld.maap.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看图片：左右翻看 lsUrl（网络或 file:/ 地址）或 lsPath（本地路径）中的图片，从 index 那张开始
 */
public class ShowImageViewOne extends BaseActivity {
	private ViewPager viewPager;
	private TextView tvPage;
	/** 图片地址 */
	private ArrayList<String> lsUrl;

	public ShowImageViewOne() {
		super(R.layout.activity_showimage_one);
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tvPage = (TextView) findViewById(R.id.tvPage);
		// lsUrl takes priority; lsPath is read only when lsUrl is absent.
		lsUrl = getIntent().getStringArrayListExtra("lsUrl");
		if (lsUrl == null) {
			// 本地路径转为图片加载器的地址
			lsUrl = new ArrayList<String>();
			ArrayList<String> lsPath = getIntent().getStringArrayListExtra("lsPath");
			if (lsPath != null) {
				for (String path : lsPath) {
					lsUrl.add("file://" + path);
				}
			}
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return lsUrl.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so the key and the
				// view are the same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = (ImageView) LayoutInflater.from(ShowImageViewOne.this)
						.inflate(R.layout.item_pager_image, container, false);
				// Loading is asynchronous; the view is added to the container right away and
				// filled in later.
				imageLoader.displayImage(lsUrl.get(position), imageView, options);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page view when the pager drops it, so only nearby pages stay
				// attached.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// An out-of-range start is reset to the first image, e.g. index 7 with 5 images opens
		// image 1.
		if (index < 0 || index >= lsUrl.size()) {
			index = 0;
		}
		viewPager.setCurrentItem(index);
		showPage(index);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.closeshowimgone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 显示页码，如 2/5 */
	private void showPage(int position) {
		// Shows the 1-based page, e.g. position 1 of 5 images gives "2/5".
		tvPage.setText((position + 1) + "/" + lsUrl.size());
	}
}
