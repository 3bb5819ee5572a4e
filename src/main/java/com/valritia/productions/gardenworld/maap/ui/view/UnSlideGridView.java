/*
 * Measures with an AT_MOST bound large enough for every row, so the grid takes its full content
 * height and leaves scrolling to its parent.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容测量高度，可放在列表项和ScrollView中
 */
public class UnSlideGridView extends GridView {

	public UnSlideGridView(Context context) {
		super(context);
	}

	public UnSlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted by 2 because a MeasureSpec keeps its mode in the top two bits of the int.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
