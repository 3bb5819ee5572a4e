/*
 * Shows a JSON array of categories as list rows, each with the "name" and "note" strings of its
 * object. Rows are recycled through a Holder kept in the row's tag, and the array is swapped with
 * setDatas.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityCateActivity;

/**
 * 校园联盟分类列表：名称和说明
 */
public class CommunityCateAdapter extends BaseAdapter {

	private CommunityCateActivity context;
	/**
	 * Starts empty, so getCount returns 0 before any data arrives.
	 */
	private JSONArray datas = new JSONArray();// 数据源

	public CommunityCateAdapter(CommunityCateActivity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its two text views are looked up once; a recycled row brings
		// its Holder back from the tag, which skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_communitycate, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.cate_name);
			holder.tvNote = (TextView) convertView.findViewById(R.id.note);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = datas.getJSONObject(position);
		holder.tvName.setText(item.getString("name"));
		holder.tvNote.setText(item.getString("note"));
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Only swaps the array; the list redraws with it after notifyDataSetChanged is called.
	 */
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	class Holder {
		TextView tvName;
		TextView tvNote;
	}

}
