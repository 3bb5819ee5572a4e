/*
 * A drag starts on ACTION_DOWN only when the touch lands inside a row's drag handle. The list then
 * intercepts the gesture, floats a bitmap of the row in its own window that follows the finger,
 * and swaps the row with each row the finger crosses. On release the window is removed, and every
 * row takes the coursetime label its position held before the drag. dragItem is non-null exactly
 * while a drag is in progress.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;

import java.util.Map;

/**
 * 可拖动排序的ListView（LessonActivity的上午/下午课程）：按住行上的拖动图标（drag_list_item_image）
 * 上下拖动，行随之换位，放开后留在新位置。数据由DragListAdapter持有。
 */
public class DragListView extends ListView {
	private static final String COURSE_TIME = "coursetime";// 时间段

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ItemInfo dragItem;// 正在拖动的行：数据和跟着手指的截图
	private int dragPosition;// 拖动行当前的位置
	private int dragOffsetY;// 按下点到行顶部的距离
	/**
	 * Added to a local y to get the screen y that the floating window needs.
	 */
	private int rawOffsetY;// 屏幕坐标与本控件坐标之差

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting here routes the rest of the gesture to onTouchEvent; a touch away from a
		// handle falls through to normal list handling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& startDrag((int) ev.getX(), (int) ev.getY(), (int) ev.getRawY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No drag is in progress, so scrolling and clicks work as usual.
		if (dragItem == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// Keeps the floating row where the finger holds it. Example: a touch at y 130 on a row
			// whose top is 100 gives dragOffsetY 30, and rawY 430 gives rawOffsetY 300; moving to
			// y 180 puts the window at 450.
			windowParams.y = y + rawOffsetY - dragOffsetY;
			windowManager.updateViewLayout(dragItem.dragImgView, windowParams);
			onDrag(y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/**
	 * 按在某行的拖动图标上才开始拖动
	 */
	private boolean startDrag(int x, int y, int rawY) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		// Children are indexed from the first visible row, so the adapter position is shifted to a
		// child index.
		View item = getChildAt(position - getFirstVisiblePosition());
		View handle = item.findViewById(R.id.drag_list_item_image);
		Rect rect = new Rect();
		handle.getHitRect(rect);
		// The hit rect is in the row's coordinates, so the touch is made relative to the row
		// first.
		if (!rect.contains(x - item.getLeft(), y - item.getTop())) {
			return false;
		}
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		dragPosition = position;
		dragOffsetY = y - item.getTop();
		rawOffsetY = rawY - y;

		// 跟着手指移动的截图
		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		dragItem = new ItemInfo();
		dragItem.obj = adapter.getItem(position);
		dragItem.dragImgView = new ImageView(getContext());
		dragItem.dragImgView.setImageBitmap(bitmap);
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.y = rawY - dragOffsetY;
		windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through to the list, which keeps driving the drag;
		// LAYOUT_IN_SCREEN makes y a screen coordinate.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.alpha = 0.8f;
		windowManager.addView(dragItem.dragImgView, windowParams);

		// 记下原来的顺序，放下时各位置的时间段标签照旧
		adapter.copyList();
		adapter.setHeight(item.getHeight());
		adapter.setInvisiblePosition(position);
		adapter.setCurrentDragPosition(position);
		adapter.showDropItem(false);
		adapter.isHidden = true;
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * 拖到另一行上时与之换位；靠近上下边缘时滚动
	 */
	private void onDrag(int y) {
		// The row under the middle of the list, at the finger's height, is the drop target.
		int position = pointToPosition(getWidth() / 2, y);
		if (position != INVALID_POSITION && position != dragPosition) {
			DragListAdapter adapter = (DragListAdapter) getAdapter();
			// 1 when the dragged row moves down, 0 when it moves up.
			adapter.setLastFlag(position > dragPosition ? 1 : 0);
			adapter.exchange(dragPosition, position);
			dragPosition = position;
			adapter.setInvisiblePosition(position);
			adapter.setCurrentDragPosition(position);
			adapter.notifyDataSetChanged();
		}
		// Example: a 900 px tall list has 150 px edges, and each move inside one scrolls by 150 px
		// over 100 ms.
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge, 100);
		}
	}

	@SuppressWarnings("unchecked")
	private void stopDrag() {
		// The floating window is removed first, and dragItem becomes null so later touches reach
		// the list again.
		windowManager.removeView(dragItem.dragImgView);
		dragItem = null;
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		// 时间段属于位置：第N行仍显示原来第N行的标签
		String[] labels = new String[adapter.getCount()];
		// All labels are read in a first pass and written in a second, so no write happens before
		// every original label is known. Example: rows A at 8:00 and B at 9:00, swapped to B, A,
		// give B the 8:00 label and A the 9:00 one.
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((Map<String, String>) adapter.getCopyItem(i)).get(COURSE_TIME);
		}
		for (int i = 0; i < labels.length; i++) {
			adapter.getItem(i).put(COURSE_TIME, labels[i]);
		}
		adapter.showDropItem(true);
		adapter.setInvisiblePosition(-1);
		adapter.setLastFlag(-1);
		adapter.isHidden = false;
		adapter.notifyDataSetChanged();
	}
}
