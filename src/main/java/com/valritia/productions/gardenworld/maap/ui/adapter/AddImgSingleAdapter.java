/*
 * Grid adapter for a single-image picker: each item in data is an image-loader address shown in a
 * square cell a third of the screen wide. The ImageLoader comes from the hosting ImgSingleActivity
 * and is shared with it. The display options here show a placeholder while loading and an error
 * image on failure. They also cache in memory, honor EXIF rotation, subsample by powers of two and
 * decode to RGB_565.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgSingleActivity;

import java.util.ArrayList;

/**
 * 单选本地图片适配器，数据为图片加载地址（file:///sdcard/a.jpg）
 */
public class AddImgSingleAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Used as is rather than copied, so changes the caller makes to this list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int width;

	public AddImgSingleAdapter(Context context, ArrayList<String> data, ImgSingleActivity activity) {
		this.context = context;
		this.data = data;
		imageLoader = activity.getImageLoader();
		// 每行三张
		width = activity.getmScreenWidth() / 3;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_gridview_item, null);
			image = (ImageView) convertView.findViewById(R.id.image);
			// Size is set only on freshly inflated views; recycled views keep the square size set
			// here.
			image.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		} else {
			image = (ImageView) convertView.findViewById(R.id.image);
		}
		// Called for recycled views too, so the loader moves the ImageView to the new position's
		// image.
		imageLoader.displayImage(data.get(position), image, options);
		return convertView;
	}
}
