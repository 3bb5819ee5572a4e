/*
 * Lists a class's video channels fetched from the server and opens the player for channels marked
 * open. With a session id, initViews builds an empty list and adapter, then posts the request. The
 * response goes through myHandler to initData, which flattens each group's channels into datas and
 * copies the group's open times and state onto every channel; the adapter is then refreshed.
 * Without a session the login prompt is shown, and returning from login with request code 1 reruns
 * initViews. Tapping an open channel sends the open channels, plus the tapped channel's index, to
 * VideoViewPlayingActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseActivity {

	private ListView lvVideo;
	/**
	 * Flat list of channel maps shown by the adapter. Each map carries name, url, the formatted
	 * openTimes text and the state copied from its group, where "1" means open.
	 */
	private List<Map<String, Object>> datas;
	private MainAdapter adapter;
	private TextView tvTitle;

	public VideoActivity() {
		super(R.layout.activity_video);
	}
	
	@Override
	protected void initViews() {
		// Found before the login check: initEvents sets its click listener either way.
		lvVideo = (ListView) findViewById(R.id.lvVideo);
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			MessageDialog.JudgeIsLogin(VideoActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VideoActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);		
					if (MessageDialog.dialogDel.isShowing()) {
						MessageDialog.dialogDel.dismiss();
					}
				}
			});
		} else {
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText("班级在线");

			// A new list and adapter are built each time, so rerunning initViews after login
			// starts from an empty list instead of appending to the old one.
			datas = new ArrayList<Map<String, Object>>();
			adapter = new MainAdapter();
			lvVideo.setAdapter(adapter);
			getHttpResponse(BaseApplication.getOuId());
		}
	}

	@Override
	protected void initEvents() {
		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, Object> mapDatas = datas.get(position);
				// Only state "1" plays; any other value shows the not-yet-open toast.
				if (mapDatas.get("state").equals("1")) {
					playVideo((String) mapDatas.get("url"));
				}else{
					CommonTools.showShortToast(VideoActivity.this, "未到视频开放时间");
				}

			}
		});
	}

	/*
	 * 初始化数据源
	 */
	public void initData(List<Object> datas_) {
		// Each element is a group map whose "channel" entry holds its list of channel maps. Those
		// maps are changed in place and appended to datas, which is never cleared here.
		for (Object obj : datas_) {
			Map<String, Object> mapDatas = (Map<String, Object>) obj;
			List<Map<String, Object>> lsChannels = (List<Map<String, Object>>) mapDatas
					.get("channel");
			for (Map<String, Object> channel : lsChannels) {
				String strOpenTimes = (String) mapDatas.get("openTimes");
				String strShow = "开放时间：";
				// Drops the first character, splits the rest on commas and puts one time per line.
				// For example, ",08:00-09:00,14:00-15:00" gives the label, then 08:00-09:00, a
				// newline and 14:00-15:00. An empty value gives the closed text instead.
				if (!StringUtils.isEmpty(strOpenTimes)) {
					String[] listTimes = strOpenTimes.substring(1,
							strOpenTimes.length()).split(",");

					for (int i = 0; i < listTimes.length; i++) {
						if (i == 0) {
							strShow += listTimes[i];
						} else {
							strShow = strShow + "\n" + listTimes[i];
						}
					}
				} else {
					strShow = "视频关闭";
				}
				channel.put("openTimes", strShow);
				channel.put("state", mapDatas.get("state"));
				datas.add(channel);
			}

		}
	}

	class MainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Each row is inflated once and its views are cached in a Holder tag, then the row is
			// reused for later positions.
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoActivity.this).inflate(
						R.layout.list_item_schoolvideo, null);
				holder = new Holder();
				holder.tvChannelName = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);
				holder.ivMain = (ImageView) convertView
						.findViewById(R.id.ivMain);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Map<String, Object> map = datas.get(position);
			// Open channels get the bjzx_bg2 background; all others get bjzx_bg1.
			if (map.get("state").equals("1")) {
				holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg2);
			} else {
				holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
			}
			holder.tvChannelName.setText((String) map.get("name"));
			holder.tvDate.setText((String) map.get("openTimes"));
			return convertView;
		}

		class Holder {
			TextView tvChannelName;
			TextView tvDate;
			ImageView ivMain;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Code 1 carries the response's data list. This runs on the main thread, so the
			// adapter can be notified here.
			if (msg.arg1 == 1) {
				List<Object> datas = (List<Object>) msg.obj;
				initData(datas);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login screen launched from the prompt. Rebuilding through
		// initViews refetches the channels with the new session.
		if (requestCode == 1) {
			initViews();
		}

		// A cancelled result for request code 0 closes this screen through AppManager.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			AppManager.getInstance().killActivity(this);
		}
	}

	/**
	 * 请求视频频道数据
	 */
	public void getHttpResponse(String ouid) {
		// Without a network, only a toast is shown and the list stays empty.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			RequestParams params = new RequestParams();
			params.add("s_id", BaseApplication.getSessionId());
			params.add("ouid", ouid);

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					VideoActivity.this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {

							// Hands the data to myHandler, where initData and the adapter refresh
							// run.
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = data.getConcreteDataObject();
							myHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							// A failure shows the error and the message joined by a colon.
							CommonTools
									.showShortToast(VideoActivity.this, error
											+ ":" + message);
						}
					});
			HttpClientUtil.asyncPost(PssUrlConstants.VIDEO_ALLCHANNEL, params,
					responseHandler);
		} else {
			CommonTools.showShortToast(this, "未打开网络链接");
		}
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * filterData sets this as a side effect, and playVideo reads it immediately after.
	 */
	private int selectIndex = 0;
	private List<Map<String, Object>> filterData(
			List<Map<String, Object>> datas_, String url) {
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int index = 0;
		boolean flag = false;
		// Keeps the open channels in order and sets selectIndex to the url's position among them.
		// For states 1,0,1 with urls a,b,c and url c, the list is a,c and selectIndex is 1. If
		// urls repeat, the first matching open channel wins.
		for (int i = 0; i < datas_.size(); i++) {
			Map<String, Object> mapDatas = datas_.get(i);
			if (mapDatas.get("state").equals("1")) {
				retList.add(mapDatas);
				if (flag == false) {
					if (mapDatas.get("url").equals(url)) {
						selectIndex = index;
						flag = true;
					} 
					index ++;
				}
			}
		}
		return retList;
	}

	private void playVideo(String url) {
		// A null or empty url shows a no-resource toast instead of opening the player.
		if (url != null && !url.equals("")) {
			List<Map<String, Object>> getList = filterData(datas, url);
			Intent intent = new Intent(VideoActivity.this,VideoViewPlayingActivity.class);
			// The player receives only open channels, so the index points into this filtered list,
			// not into datas.
			intent.putParcelableArrayListExtra("data",(ArrayList) getList);
			intent.putExtra("index", selectIndex);
			startActivity(intent);
		} else {
			CommonTools.showShortToast(VideoActivity.this, "没有获取到视频资源");
		}
	}
}
