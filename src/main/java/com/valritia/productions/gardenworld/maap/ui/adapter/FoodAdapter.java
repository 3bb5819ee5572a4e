/*
 * Binds a list of string maps to list rows. Each row shows the "cb_name" text and an image fetched
 * by the universal image loader from PssUrlConstants.DOWNLOAD_IMG plus the "cb_img" value. Data
 * arrives through setDatas after construction, and the count stays zero until then. Inflated rows
 * are reused through a ViewHolder kept in the view tag. The default bitmap is decoded once in the
 * constructor and shown while loading and on cancel or failure. The loaded bitmap is shown on
 * success, and both are passed through ImageTool.transformCircle.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class FoodAdapter extends BaseAdapter {

	/**
	 * Stays null until setDatas is called; getCount treats null as an empty list, so no rows are
	 * built and getView never reads it.
	 */
	List<HashMap<String, String>> datas = null;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Decoded once here and reused by every row's start, cancel and failure callbacks instead of
	 * decoding the resource per row.
	 */
	private Bitmap bpDefaultHead;
	private int type;

	public FoodAdapter(Context context, ImageLoader imageLoader,
			DisplayImageOptions options, int type) {
		super();
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		bpDefaultHead = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.food_default);
		this.type = type;
	}

	/**
	 * Holds the child views looked up once per inflated row, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		ImageView ivFood;
		TextView tvFood;
		LinearLayout test;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder itemHolder;

		// A null convertView means no recycled row is available, so a new one is inflated.
		// Otherwise the holder comes back from the tag, which works only because setTag runs on
		// the inflate path.
		if (convertView == null) {
			itemHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_food, null);
			itemHolder.tvFood = (TextView) convertView
					.findViewById(R.id.tvFood);
			itemHolder.ivFood = (ImageView) convertView
					.findViewById(R.id.ivFood);
			itemHolder.test = (LinearLayout) convertView
					.findViewById(R.id.test);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		// The callbacks capture the final itemHolder and write to ivFood directly, whichever row
		// that view now belongs to.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
				+ datas.get(position).get("cb_img"), itemHolder.ivFood, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						itemHolder.ivFood
								.setImageBitmap(ImageTool
										.transformCircle(bpDefaultHead));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						itemHolder.ivFood.setImageBitmap(ImageTool
								.transformCircle(loadedImage));
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						itemHolder.ivFood
								.setImageBitmap(ImageTool
										.transformCircle(bpDefaultHead));
					}

					// Showing the placeholder at start replaces any image a recycled row still
					// holds from its previous item.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						itemHolder.ivFood
								.setImageBitmap(ImageTool
										.transformCircle(bpDefaultHead));
					}
				});

		// The text is set at once, while the image lands later through the listener.
		itemHolder.tvFood.setText(datas.get(position).get("cb_name"));
		return convertView;
	}

	public List<HashMap<String, String>> getDatas() {
		return datas;
	}

	/**
	 * Only swaps the reference. An attached list refreshes after notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void setDatas(List<HashMap<String, String>> datas) {
		this.datas = datas;
	}

}
