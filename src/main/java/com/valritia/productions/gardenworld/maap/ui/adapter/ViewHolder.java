/*
 * Wraps one row view for CommonAdapter: get reuses the holder stored in a recycled row's tag, or
 * inflates the layout and stores a new holder there. getView finds each child view by id once and
 * caches it, and the chainable setters fill text and load server images through Picasso.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.squareup.picasso.Picasso;

/**
 * CommonAdapter 的行：缓存行内的控件，记住当前位置。
 */
public class ViewHolder {

	/**
	 * Child views by id, filled lazily by getView.
	 */
	private SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;
	private Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mContext = context;
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Storing the holder in the tag is what lets get find it again when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * 复用的行取回它的 ViewHolder，否则新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row is being reused for another item, so its position is brought up to date.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException
		// where the result is assigned.
		return (V) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	/**
	 * 网络图片：path 是服务器上的相对路径
	 */
	public ViewHolder setImageByUrl(int viewId, String path) {
		ImageView iv = getView(viewId);
		// The white color shows until the image arrives.
		Picasso.with(mContext).load(PssUrlConstants.DOWNLOAD_IMG + path).placeholder(R.color.white).into(iv);
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
