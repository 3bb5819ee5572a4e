/*
 * Abstract base for a titled screen of swipeable tabs. A subclass fills the tab list in supplyTabs
 * and returns the id of the tab to open first. onCreate then creates one Fragment per tab through
 * its no-argument constructor and adds one indicator item per tab in the same order. The pager
 * adapter only hands back these prebuilt fragments. Indicator clicks move the pager, and pager
 * page changes re-highlight the indicator, so the two stay in step through the shared tab index.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的左右滑动标签页：子类在supplyTabs中添加标签（id、标题、Fragment类），返回初始标签id。
 * 每个Fragment只创建一次，全部页面一开始就加载。
 */
public abstract class MsgSlideActivity extends FragmentActivity {

	/**
	 * Protected so subclasses can show or hide this view; it is looked up in onCreate and is null
	 * before setContentView runs.
	 */
	protected ImageView mail_new;

	private ViewPager mPager;
	private LinearLayout mIndicator;
	/**
	 * Filled by the subclass during supplyTabs; index i here matches fragment i and indicator
	 * child i.
	 */
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的Fragment：标签页的Fragment在下面各创建一次
		super.onCreate(null);
		setContentView(R.layout.titled_fragment_tab_activity);
		mail_new = (ImageView) findViewById(R.id.mail_new);
		mIndicator = (LinearLayout) findViewById(R.id.pagerindicator);
		mPager = (ViewPager) findViewById(R.id.viewPager);

		// If no tab has selectedId, selected stays 0 and the first tab opens; if several tabs
		// share the id, the last match wins because the loop keeps overwriting.
		int selectedId = supplyTabs(mTabs);
		int selected = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			try {
				// The cast sits inside the try, so a class that is not a Fragment or has no
				// accessible no-argument constructor ends in a RuntimeException that aborts
				// onCreate.
				mFragments.add((Fragment) tab.clss.newInstance());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (tab.id == selectedId) {
				selected = i;
			}
			View item = inflater.inflate(R.layout.title_flow_indicator, mIndicator, false);
			((TextView) item.findViewById(R.id.tab_title)).setText(tab.name);
			// A final copy of i for the click listener, which runs after the loop has moved on.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			mIndicator.addView(item);
		}

		// A limit equal to the tab count keeps every page alive once created; the max keeps it at
		// least 1 when there are no tabs.
		mPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		mPager.setCurrentItem(selected);
		// Called directly so the first tab is highlighted even if the pager sends no page-change
		// callback for its starting page.
		selectTab(selected);
	}

	/**
	 * Relies on the indicator's children being exactly the items added in onCreate, in tab order.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			mIndicator.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * 添加标签页，返回初始选中的标签id
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 标签：id、标题、页面Fragment类
	 */
	public static class TabInfo {
		private int id;
		private String name;
		/**
		 * Must name a Fragment subclass with a public no-argument constructor, because onCreate
		 * builds it by reflection.
		 */
		private Class<?> clss;

		public TabInfo(int id, String name, Class<?> clss) {
			this.id = id;
			this.name = name;
			this.clss = clss;
		}
	}
}
