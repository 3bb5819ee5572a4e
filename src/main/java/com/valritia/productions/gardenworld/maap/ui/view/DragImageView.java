/*
 * An image view moved with one finger and scaled with two, by changing its translation and scale
 * rather than an image matrix. ACTION_DOWN records where the drag starts, and a second pointer
 * switches to scaling from the current scale. Each move then either rescales or translates the
 * view. Every touch is consumed.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片
 */
public class DragImageView extends ImageView {
	private Activity mActivity;
	/**
	 * Zero until set, in which case dragging on that axis is unbounded.
	 */
	private int screen_W, screen_H;// 可见屏幕的宽高

	private float startX, startY;// 单指按下的位置
	private float startDis;// 双指按下时的距离
	private float startScale = 1f;
	private boolean isScale = false;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isScale = false;
			// Subtracting the current translation lets a new drag continue from where the image
			// sits. Example: translation 50 and a touch at raw x 300 give startX 250, so moving to
			// 320 sets translation 70.
			startX = event.getRawX() - getTranslationX();
			startY = event.getRawY() - getTranslationY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second pointer starts scaling; a third pointer changes nothing.
			if (event.getPointerCount() == 2) {
				isScale = true;
				startDis = distance(event);
				startScale = getScaleX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale && event.getPointerCount() == 2) {
				float dis = distance(event);
				// Below 10 px the ratio would swing on tiny finger moves, so such starts are
				// ignored.
				if (startDis > 10f) {
					// 缩放在 1 到 4 倍之间
					float scale = Math.max(1f, Math.min(4f, startScale * dis / startDis));
					setScaleX(scale);
					setScaleY(scale);
				}
			} else if (!isScale) {
				// 拖动不超出可见屏幕
				float maxX = screen_W > 0 ? screen_W / 2f : Float.MAX_VALUE;
				float maxY = screen_H > 0 ? screen_H / 2f : Float.MAX_VALUE;
				setTranslationX(Math.max(-maxX, Math.min(maxX, event.getRawX() - startX)));
				setTranslationY(Math.max(-maxY, Math.min(maxY, event.getRawY() - startY)));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
