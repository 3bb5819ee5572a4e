/*
 * Shows a checkable list of named entries, each a HashMap carrying "name" and "cbFlag", plus an
 * avatar "url" in teacher mode. Sizes are given in dp and converted with the screen density. Rows
 * in "teacher" mode load avatars through the ImageLoader, while any other mode shows one fixed
 * drawable. The check box is only redrawn from "cbFlag"; a row click goes to the OnItemClickClass
 * callback together with the row's check box, and the adapter itself never changes the check state
 * or cbFlag. initData and clear change the list without notifying, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.activity.SelectNotificePersonActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ListChildsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> datas;
	OnItemClickClass onItemClickClass;
	private int width;
	private int height;
	/**
	 * Screen density, used to turn dp into pixels as (int) (dp * scale + 0.5f); at a density of
	 * 3.0, 25 dp gives 75 pixels.
	 */
	private float scale = 0;
	protected ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	/**
	 * Chooses the row picture; only the exact value "teacher" loads avatars, and it must not be
	 * null.
	 */
	private String flag;
	public ListChildsAdapter(Context context,
			OnItemClickClass onItemClickClass,
			SelectNotificePersonActivity activity, String flag) {
		this.context = context;
		this.datas = new ArrayList<HashMap<String, Object>>();
		this.onItemClickClass = onItemClickClass;
		width = activity.getmScreenWidth();
		height = activity.getmScreenHeight();
		scale = context.getResources().getDisplayMetrics().density;
		// 初始化图片加载工具
		imageLoader = activity.getImageLoader();
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dfchild)
				.showImageForEmptyUri(R.drawable.dfchild)
				.showImageOnFail(R.drawable.dfchild)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_notification_selectchild, null);
			holder = new Holder();
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.tvchildName = (TextView) convertView
					.findViewById(R.id.tvChildName);
			// These sizes depend only on density, so they are set once when the row is inflated
			// and kept on reuse: a 25 dp check box with 18 dp margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (25 * scale + 0.5f), (int) (25 * scale + 0.5f));
			
			  params.leftMargin = (int)(18*scale+0.5f);
              params.rightMargin = (int)(18*scale+0.5f);
              params.topMargin = (int)(18*scale+0.5f);
              params.bottomMargin = (int)(18*scale+0.5f);
              
			holder.checkBox1.setLayoutParams(params);
			// The picture is 46 dp square, matching the size the loaded avatar is scaled to below.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(int) (46 * scale + 0.5f), (int) (46 * scale + 0.5f));
              params1.leftMargin = (int)(15 * scale+ 0.5f);
              params1.rightMargin = (int)(15*scale+0.5f);
              params1.topMargin = (int)(7*scale+0.5f);
              params1.bottomMargin = (int)(7*scale+0.5f);
			 holder.imageView1.setLayoutParams(params1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if(flag.equals("teacher")){
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
					+ datas.get(position).get("url"), holder.imageView1,
					headOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The avatar is scaled to 46 dp square and passed through
							// ImageTool.transformCircle before it replaces the placeholder.
							holder.imageView1.setImageBitmap(ImageTool
									.transformCircle(Bitmap.createScaledBitmap(loadedImage, (int) (scale * 46 + 0.5f), (int) (scale * 46 + 0.5f), true)));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}else{
			// Non-teacher rows show the same drawable and load nothing.
			holder.imageView1.setImageResource(R.drawable.main_course_right);
		}
		
		

		// The check state is redrawn from cbFlag on every bind; it must hold the String "true" to
		// show as checked, and a map without cbFlag throws here.
		if (datas.get(position).get("cbFlag").equals("true")) {
			holder.checkBox1.setChecked(true);
		} else {
			holder.checkBox1.setChecked(false);
		}
		holder.tvchildName.setText((String) datas.get(position).get("name"));
		// A new listener on each bind keeps the clicked position in step with the entry that the
		// recycled row now shows.
		convertView.setOnClickListener(new OnPhotoClick(position,
				holder.checkBox1));
		return convertView;
	}

	class Holder {
		ImageView imageView1;
		CheckBox checkBox1;
		TextView tvchildName;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		datas.clear();
	}

	/**
	 * 初始化数据
	 */
	public void initData(ArrayList<HashMap<String, Object>> newData) {
		// Replaces the entries by reference without notifying; call notifyDataSetChanged
		// afterwards.
		clear();
		for (HashMap<String, Object> obj : newData) {
			this.datas.add(obj);
		}
	}

	/**
	 * 获取数据
	 */
	public ArrayList<HashMap<String, Object>> getDatas() {
		// Changes made to a map's cbFlag through this list show up on the next bind, since the
		// check box is redrawn from that value.
		return datas;
	}

	class OnPhotoClick implements View.OnClickListener {
		int position;
		CheckBox checkBox;

		public OnPhotoClick(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			// The adapter doesn't toggle the check box itself; the callback receives it along with
			// the position and decides what to do.
			if (datas != null && onItemClickClass != null) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		}
	}

	/**
	 * Implemented by the list's owner to react to a row click; Position indexes the list returned
	 * by getDatas.
	 */
	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

}
