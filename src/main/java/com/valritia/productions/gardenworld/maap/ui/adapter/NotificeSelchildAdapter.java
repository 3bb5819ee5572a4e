/*
 * A list adapter that shows a child's name, a default head image and a checkbox in each row,
 * inflating every row once and keeping it in holderlist at its own position instead of recycling
 * convertView. Because each position keeps its own row view, a checkbox state set through the
 * callback stays with that child while scrolling. The index field records the highest position
 * built so far, and getView consults it to decide between reusing and inflating. Row clicks go to
 * the OnItemClickClass passed in, along with the row's position and checkbox.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通知选人界面，联系人列表覆盖adapter
 */
public class NotificeSelchildAdapter extends BaseAdapter {
	public interface OnItemClickClass {
		/**
		 * Receives the clicked row view, its position and that row's checkbox; checking or
		 * unchecking the box is up to the implementer.
		 */
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	Context context;
	ArrayList<HashMap<String, Object>> lsDatas;
	OnItemClickClass onItemClickClass;

	List<View> holderlist;

	public NotificeSelchildAdapter(Context context, OnItemClickClass onItemClickClass,
			ArrayList<HashMap<String, Object>> lsDatas) {
		this.context = context;
		this.onItemClickClass = onItemClickClass;
		this.lsDatas = lsDatas;
		holderlist = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return lsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return lsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Highest position whose row has been inflated, or -1 before any; lowering it through setIndex
	 * makes rows above the new value be inflated again on their next getView, replacing the cached
	 * ones.
	 */
	private int index = -1;

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View view = null;
		// Rows built so far are reused from holderlist
		if ((position == index || position < index) && holderlist.get(position) != null) {
			holder = (Holder) holderlist.get(position).getTag();
			view = holderlist.get(position);

		} else {
			// A row is stored at its own position; positions skipped on the way hold null until
			// they are built.
			index = Math.max(index, position);
			convertView = LayoutInflater.from(context).inflate(R.layout.list_notification_selectchild, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.tvChildName = (TextView) convertView.findViewById(R.id.tvChildName);
			convertView.setTag(holder);
			while (holderlist.size() <= position)
				holderlist.add(null);
			holderlist.set(position, convertView);
			view = convertView;
		}

		// Every row shows the same default image, decoded from resources and scaled to 200x200 on
		// every getView call.
		Bitmap bip = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_attendance_defalut_head);
		holder.imageView.setImageBitmap(Bitmap.createScaledBitmap(bip, 200, 200, false));
		// The "child_name" value is cast to String, so any other type throws ClassCastException.
		holder.tvChildName.setText((String) lsDatas.get(position).get("child_name"));

		// A new listener is attached on each bind so the click reports the position this row is
		// showing now.
		view.setOnClickListener(new OnPhotoClick(position, holder.checkBox));

		return view;
	}

	class Holder {
		ImageView imageView;
		CheckBox checkBox;
		TextView tvChildName;

	}

	class OnPhotoClick implements View.OnClickListener {
		int position;
		CheckBox checkBox;

		public OnPhotoClick(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		public void onClick(View v) {

			// Clicks are dropped when no data list or callback was supplied.
			if (lsDatas != null && onItemClickClass != null)
				onItemClickClass.OnItemClick(v, position, checkBox);
		}

	}
}
