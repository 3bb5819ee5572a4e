/*
 * Shows local images in a grid of square cells a third of the screen wide. Each cell loads its
 * model's url through the activity's shared ImageLoader and shows the image2 mark when the model
 * is checked. Items come from a map keyed by position that the activity passes in. The adapter
 * reads that map directly, so changes made to it show once the grid is refreshed.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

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
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maap.ui.activity.ImgGridViewCheckActivity;

import java.util.HashMap;

/**
 * 本地图片多选适配器：选中的图片显示勾选标记 image2
 */
public class ImgGridViewCheckAdapter extends BaseAdapter {
	private ImgGridViewCheckActivity activity;
	/**
	 * Looked up by Integer position, so the keys must run from 0 to size()-1 for getItem and
	 * getView to find an item for every row.
	 */
	private HashMap<Integer, ImgCheckModel> mediaImage;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int width;

	public ImgGridViewCheckAdapter(ImgGridViewCheckActivity activity, HashMap<Integer, ImgCheckModel> mediaImage) {
		this.activity = activity;
		this.mediaImage = mediaImage;
		imageLoader = activity.getImageLoader();
		// 每行三张
		width = activity.getmScreenWidth() / 3;
		// RGB_565 and power-of-two sampling keep each decoded thumbnail small; only the memory
		// cache is turned on here, not the disk cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultimg)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mediaImage.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.img_gridview_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			// The size is set on the first inflate only, since recycled rows keep their layout
			// params.
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImgCheckModel model = mediaImage.get(position);
		imageLoader.displayImage(model.url, holder.image, options);
		// 勾选标记的显隐就是选中状态
		holder.image2.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		ImageView image;
		ImageView image2;
	}
}
