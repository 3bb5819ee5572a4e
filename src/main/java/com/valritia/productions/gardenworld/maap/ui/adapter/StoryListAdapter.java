/*
 * Binds story entries, each a map of strings to values, into list rows, recycling rows through a
 * view holder kept in the row tag. The adapter owns its own list: setDataList copies the given
 * entries into it and refreshes the view, while getDataList hands out that same live list. Cover
 * images load asynchronously through the ImageLoader borrowed from StoryListActivity, using one
 * set of display options built in the constructor.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryListActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryListAdapter extends BaseAdapter {

	/**
	 * One formatter for all rows; SimpleDateFormat.format accepts a Date or a Number (millis), so
	 * "createtime" must hold one of those or formatting throws IllegalArgumentException.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private StoryListActivity context;
	private List<HashMap<String, Object>> dataList;// 数据源

	
	private ImageLoader imageLoader;    //universal_image加载
	private DisplayImageOptions options;//image配置
	
	/**
	 * Placeholder while loading or for an empty URI, an error icon on failure, disk caching,
	 * integer-factor subsampling and RGB_565 (2 bytes per pixel instead of 4) to keep cover
	 * bitmaps small.
	 */
	public StoryListAdapter(StoryListActivity context) {
		this.context = context;
		this.dataList = new ArrayList<HashMap<String, Object>>();
		this.imageLoader = context.getImageLoader();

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
	public long getItemId(int id) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder ;
		
		// A null convertView means no row to recycle, so a new one is inflated and its views
		// cached in a Holder; otherwise the cached Holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_storylist, null);
			holder = new Holder();
			
			holder.imgStory = (ImageView) convertView.findViewById(R.id.imgStory);
			holder.tvStoryname = (TextView) convertView.findViewById(R.id.tvStoryname);
			holder.tvUpdatetime = (TextView) convertView.findViewById(R.id.tvUpdatetime);
			holder.tvSets = (TextView) convertView.findViewById(R.id.tvSets);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvWatchAge = (TextView) convertView.findViewById(R.id.tvWatchAge);
			holder.tvWatchtimes = (TextView) convertView.findViewById(R.id.tvWatchtimes);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			
			convertView.setTag(holder);
			
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The URL is the download prefix plus the "img" value; a null value is appended as the
		// text "null".
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+dataList.get(position).get("img"), holder.imgStory,options);
		
		holder.tvStoryname.setText((String)dataList.get(position).get("name"));
		// The text is cleared explicitly because a recycled row would otherwise keep the previous
		// story's date.
		if(null == dataList.get(position).get("createtime")){
			holder.tvUpdatetime.setText("");
		}else{
			holder.tvUpdatetime.setText("更新于:" + dateFormat.format(dataList.get(position).get("createtime")));
		}
		
		// For example number 12 gives "全12集".
		holder.tvSets.setText("全" + dataList.get(position).get("number") + "集");
		// VISIBLE is set again in the else branch because a recycled row may have been hidden for
		// an earlier story without an author.
		if(StringUtils.isEmpty((String)dataList.get(position).get("author"))){
			holder.tvAuthor.setVisibility(View.GONE);
		}else{
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText("作者:"+dataList.get(position).get("author"));
		}
		// "sp" selects the video icon and any other value the audio icon; a missing "type" throws
		// NullPointerException.
		if(dataList.get(position).get("type").equals("sp")){
			holder.imgType.setImageResource(R.drawable.story_video);
		}else{
			holder.imgType.setImageResource(R.drawable.story_music);
		}
		// For example ages "3-6" gives "适合3-6岁观看" and playtimes 120 gives "120次播放".
		holder.tvWatchAge.setText("适合" + dataList.get(position).get("ages") + "岁观看");
		holder.tvWatchtimes.setText(dataList.get(position).get("playtimes") + "次播放");
				
		return convertView;
	}

	/**
	 * Returns the live backing list; changes made to it show only after notifyDataSetChanged.
	 */
	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the contents rather than the list object, copying map references one by one;
	 * passing the list returned by getDataList clears it before the copy and leaves it empty, and
	 * a null argument throws in the loop.
	 */
	public void setDataList(List<HashMap<String, Object>> dataList) {		
		if(null != this.dataList && this.dataList.size() > 0){
			this.dataList.clear();
		}
		for(HashMap<String, Object> map:dataList){
			this.dataList.add(map);
		}
		notifyDataSetChanged();
	}

	class Holder{
		ImageView imgStory;
		TextView  tvStoryname;
		TextView  tvUpdatetime;
		TextView  tvSets;
		TextView  tvAuthor;
		TextView  tvWatchAge;
		TextView  tvWatchtimes;
		ImageView imgType;
	}

}
