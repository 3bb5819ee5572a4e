/*
 * setListImages builds one ImageView per path and sets up dots for the first five images. It then
 * installs a fresh pager adapter and restarts a timer on the view's Handler. The timer runnable
 * advances the pager, wrapping from the last page to the first, and reposts itself every INTERVAL.
 * Page changes move the selected state to the matching dot, and detaching from the window removes
 * the timer.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：广告图片（服务器相对路径）逐张自动翻页，底部圆点（最多5个）标出当前页
 */
public class SlideShowView extends FrameLayout {

	/** 自动翻页间隔 */
	private static final int INTERVAL = 4000;

	/**
	 * Only five dots exist, so the sixth image and any after it have none.
	 */
	private static final int[] DOTS = { R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4, R.id.v_dot5 };

	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dots = new ArrayList<View>();
	/**
	 * A Handler built this way runs its posts on the thread that created the view.
	 */
	private Handler handler = new Handler();

	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// Example: with three images, page 2 goes to (2 + 1) % 3 = 0. With one image or none,
			// the page stays, but the timer keeps reposting.
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// true attaches the layout under this FrameLayout, so the pager and dots are found with
		// findViewById below.
		LayoutInflater.from(context).inflate(R.layout.viewpager_auto_title, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					// Dots beyond the list are not updated, so a page past the fifth leaves every
					// dot unselected.
					dots.get(i).setSelected(i == position);
				}
			}
		});
	}

	/**
	 * 设置轮播图片
	 * @param imgNames 图片相对路径（DOWNLOAD_IMG下）
	 */
	public void setListImages(List<String> imgNames) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a singleton, so a default setup is made only if nothing configured it
		// earlier.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		// Earlier images and dots are dropped, so each call starts from scratch.
		imageViews.clear();
		dots.clear();
		for (int i = 0; i < imgNames.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + imgNames.get(i), imageView);
			imageViews.add(imageView);
		}
		for (int i = 0; i < DOTS.length; i++) {
			View dot = findViewById(DOTS[i]);
			// A single image shows no dots.
			dot.setVisibility(i < imageViews.size() && imageViews.size() > 1 ? View.VISIBLE : View.GONE);
			dot.setSelected(i == 0);
			// Only dots that have an image are kept for the page listener.
			if (i < imageViews.size()) {
				dots.add(dot);
			}
		}
		viewPager.setAdapter(new SlideAdapter());
		// Removing first keeps repeated calls from running several timers at once.
		handler.removeCallbacks(next);
		handler.postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer; it starts again only with the next setListImages.
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is the ImageView built in setListImages, which also serves as the page's
			// key object.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
