/*
 * Turns each bitmap Picasso loads into a circular one through ImageTool, under the cache key
 * "circle".
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.graphics.Bitmap;

import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.squareup.picasso.Transformation;

/**
 * Picasso 圆形图片
 */
public class CircleTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		// The source is recycled only when a different bitmap came back, since recycling the
		// returned bitmap would leave Picasso with nothing to show.
		Bitmap result = ImageTool.transformCircle(source);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "circle";
	}
}
