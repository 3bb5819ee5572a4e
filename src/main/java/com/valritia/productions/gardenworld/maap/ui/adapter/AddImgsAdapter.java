/*
 * Feeds an AdapterView with picked attachments, one path string per entry, shown as square
 * thumbnails a quarter of the screen wide. getView handles each entry in one of three ways: the
 * string "0" shows the add-button picture, a path ending in ".mp3" shows a microphone icon plus a
 * length read from between its '@' marks, and any other path is decoded as an image. setData,
 * addItem and removeItem change the single backing list and then call notifyDataSetChanged so the
 * view redraws at once. getData hands out that same list.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 添加圈子适配器
 */
public class AddImgsAdapter extends BaseAdapter {
	/**
	 * Used for the inflater, for the resources of both fixed pictures and for the screen width.
	 */
	private BaseActivity activity;
	private ArrayList<String> data;
	/**
	 * Screen width in pixels, read once; every thumbnail is width / 4 square, so a width of 1080
	 * gives 270 by 270.
	 */
	private int width;

	public AddImgsAdapter(BaseActivity activity) {
		this.activity = activity;
		this.data = new ArrayList<String>();
		width = activity.getmScreenWidth();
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
		Holder holder;
		// Rows are recycled: a fresh row is inflated and its views are cached in a Holder tag
		// once, and later binds reuse them, so each branch below sets visibility itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.add_imgsitem, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.imageView02 = (ImageView) convertView
					.findViewById(R.id.addImg02);
			holder.tvResTimes = (TextView)convertView.findViewById(R.id.tvResTimes);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An empty entry skips all binding, so a recycled row keeps whatever it showed before.
		if (!StringUtils.isEmpty(data.get(position))) {
			// The regex "[.]" splits on literal dots; "a@90000@.mp3" gives a last piece of "mp3",
			// while a string with no dot yields a single piece, the string itself.
			String[] pathString_ = data.get(position).split("[.]");
			if(pathString_ != null && pathString_.length>0 && pathString_[pathString_.length-1].equals("mp3")){
				if (data.get(position).equals("0")) 
				{ // 添加按钮
					holder.imageView02.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.GONE);
					Bitmap bpAdd = BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.addimg_new);
					holder.imageView02.setImageBitmap(Bitmap
							.createScaledBitmap(bpAdd, width / 4, width / 4,
									false));
					holder.tvResTimes.setVisibility(View.GONE);
				} else {
					//显示音频按钮和时间
					holder.tvResTimes.setVisibility(View.VISIBLE);
					// The length is the text between the first and last '@', read as milliseconds,
					// so the entry must carry both marks; "a@90000@.mp3" gives 90000, which is
					// under one hour and shows as 01:30.
					String audioLengString = data.get(position).substring(data.get(position).indexOf("@")+1, data.get(position).lastIndexOf("@"));
					Long audioLengLong = Long.parseLong(audioLengString);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(audioLengLong);
					// Under one hour shows mm:ss, one hour up to one day shows HH:mm:ss, a day or
					// more shows ">24h". The format runs in UTC so that the length is shown as it is,
					// whatever the device's time zone.
					SimpleDateFormat lengthFormat = new SimpleDateFormat("HH:mm:ss");
					lengthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					if(audioLengLong >= 3600000 && audioLengLong < 86400000){
							holder.tvResTimes.setText(lengthFormat.format(c.getTime()));
					}else if(audioLengLong < 3600000){
							lengthFormat.applyPattern("mm:ss");
							holder.tvResTimes.setText(lengthFormat.format(c.getTime()));
					}else{
							holder.tvResTimes.setText(">24h");
					}
					
					holder.imageView02.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setBackgroundResource(R.color.white);
					Bitmap btMicrophone = BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.microphone_white);
					holder.imageView.setImageBitmap(Bitmap
							.createScaledBitmap(btMicrophone, width / 4, width / 4,
									false));
				}
			}else{
				// Non-audio entries never show a length.
				holder.tvResTimes.setVisibility(View.GONE);
				if (data.get(position).equals("0")) { // 添加按钮
					holder.imageView02.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.GONE);
					Bitmap bpAdd = BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.addimg_new);
					holder.imageView02.setImageBitmap(Bitmap
							.createScaledBitmap(bpAdd, width / 4, width / 4,
									false));
				} else {
					holder.imageView02.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.VISIBLE);
					// Any other entry is treated as an image file path and handed to ImageTool,
					// with the quarter-width size for both pairs of size arguments.
					holder.imageView
							.setImageBitmap(ImageTool.decodeSampledBitmapFromResource(
									data.get(position), width / 4, width / 4, width / 4,
									width / 4));
				}
			}
		}		
		return convertView;
	}

	/**
	 * Returns the live backing list; changes made through it are only drawn after
	 * notifyDataSetChanged.
	 */
	public ArrayList<String> getData() {
		return data;
	}

	/**
	 * Copies newData element by element into the existing list, so later changes to newData don't
	 * reach the adapter; newData must not be null, and the old entries are cleared before it is
	 * read.
	 */
	public void setData(ArrayList<String> newData) {
		if (data != null) {
			data.clear();
			for (String itemString : newData) {
				data.add(itemString);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * New entries go to the front at index 0, not after the existing ones.
	 */
	public void addItem(String item) {
		data.add(0, item);
		this.notifyDataSetChanged();
	}

	/**
	 * Removal shifts later entries down by one; an index outside the list throws.
	 */
	public void removeItem(int indexItem) {
		data.remove(indexItem);
		this.notifyDataSetChanged();
	}

	/**
	 * Views found once per inflated row and reached again through the row's tag.
	 */
	class Holder {
		ImageView imageView;
		ImageView imageView02;
		TextView tvResTimes;
	}
}
