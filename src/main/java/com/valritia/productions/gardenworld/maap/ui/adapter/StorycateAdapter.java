/*
 * Shows story categories in a grid, each cell a category image and name taken from a map with
 * "img" and "name" keys. Image paths are relative; they are prefixed with DOWNLOAD_IMG before the
 * activity's ImageLoader fetches them with the options built here. The data list starts empty and
 * is replaced, not copied, by setDataList, which also refreshes the grid.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事分类网格：分类图片和名称
 */
public class StorycateAdapter extends BaseAdapter {

	private StoryCateActivity context;
	/**
	 * Each map is one category: "img" holds the server-relative image path and "name" holds the
	 * label.
	 */
	private List<HashMap<String, String>> dataList;// 数据源

	private ImageLoader imageLoader;    //universal_image加载
	private DisplayImageOptions options;//image配置

	public StorycateAdapter(StoryCateActivity context) {
		this.context = context;
		this.dataList = new ArrayList<HashMap<String, String>>();
		this.imageLoader = context.getImageLoader();

		// The default image shows while loading and when the uri is empty, and the error image
		// shows on failure. Downloads are cached on disk but not in memory, and decoding uses
		// integer sampling with RGB_565 to keep bitmaps small.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultimg)
		.showImageForEmptyUri(R.drawable.defaultimg)
		.showImageOnFail(R.drawable.ic_error)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled cell brings back its Holder from the tag, so findViewById runs once per cell
		// view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_storycate, null);
			holder = new Holder();
			holder.imgCate = (ImageView) convertView.findViewById(R.id.cate_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.cate_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Example: an "img" value of cate/1.png loads DOWNLOAD_IMG followed by cate/1.png.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"), holder.imgCate, options);
		holder.tvName.setText(dataList.get(position).get("name"));
		return convertView;
	}

	/**
	 * Returns the live list, so edits to it show after notifyDataSetChanged.
	 */
	public List<HashMap<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * 保留调用者的列表对象（StoryCateActivity 清空后重新填充同一个列表）
	 */
	public void setDataList(List<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	class Holder {
		ImageView imgCate;
		TextView tvName;
	}

}
