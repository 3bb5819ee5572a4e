/*
 * Shows the user's points screen: nickname, avatar, today's and total points, and a list of point
 * tasks, each of which opens an activity named by the task. When a session id exists, initViews
 * posts a query. Its success callback hands the response map to mHandler, which rebuilds lisMap
 * and attaches listAdapter, and the adapter reads lisMap directly. Tapping a task starts its
 * activity with request code 1, and that result triggers a refresh through the same query and
 * handler. The loading dialog is shown only for the first query and is closed by the handler or on
 * failure.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntergralManagerActivity extends BaseActivity {

	private static final String TAG = "IntergralManagerActivity";
	private ImageView backView;
	private ImageView storeView;
	private ImageView userHeadView;
	private ImageView dayView;
	private ImageView allView;
	private TextView nameText;
	private TextView dayScoreText;
	private TextView totalScoreText;
	private ListView listView;

	private ListAdapter listAdapter;
	private DisplayImageOptions headOptions;// 头像加载配置

	/**
	 * Formats the current time into the date parameter of the query.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rows for the task list, shared with ListAdapter; each row is a string map with taskid,
	 * curintergral, state, curText, taskname, type, totalintergral, img and action.
	 */
	private List<Map<String, String>> lisMap = new ArrayList<Map<String, String>>();

	public IntergralManagerActivity() {
		super(R.layout.activity_intergral_task);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only messages with arg1 set to 1 carry a response map; getIntergrals sends no other
			// kind.
			if (msg.arg1 == 1) {
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				if (dataMap.size() > 0) {
					// Cleared before rebuilding so that a refresh replaces the rows instead of
					// appending to them.
					lisMap.clear();
					int dayIntergral = 0;
					// 获取等级
					String leavel = CommonTools.getStringByMap(dataMap, "leavel");
					baseApplication.setUserLeavel(leavel);

					// totalIntergral must be present and hold a numeric string for this parse.
					int total = Integer.parseInt(dataMap.get("totalIntergral").toString());
					totalScoreText.setText(total + "分");
					Map<String, Map<String, String>> taskMap = new HashMap<String, Map<String, String>>();
					List<Map<String, Object>> taskstates = (List<Map<String, Object>>) dataMap.get("taskState");
					// First pass: index each task's state by task id and add its current points to
					// today's total, so states with 5 and 3 give 8.
					for (Map<String, Object> taskstate : taskstates) {
						Map<String, String> tempMap = new HashMap<String, String>();

						// 获取任务id
						String taskId = CommonTools.getStringByMap(taskstate, "taskid");
						String curintergral = CommonTools.getStringByMap(taskstate, "curintergral");
						tempMap.put("taskid", taskId);
						tempMap.put("curintergral", curintergral);
						tempMap.put("state", CommonTools.getStringByMap(taskstate, "state"));
						taskMap.put(taskId, tempMap);
						dayIntergral += Integer.parseInt(curintergral);
					}
					dayScoreText.setText(dayIntergral + "分");
					List<Map<String, Object>> tasks = (List<Map<String, Object>>) dataMap.get("task");
					// Second pass: build a row for each task whose crowd is "yz", merging in the
					// state indexed above; tasks with any other crowd are left out.
					for (Map<String, Object> task : tasks) {
						String cate = CommonTools.getStringByMap(task, "crowd");
						if (cate.equals("yz")) {
							String action = CommonTools.getStringByMap(task, "action");
							String taskId = CommonTools.getStringByMap(task, "id");
							String totalintergral = CommonTools.getStringByMap(task, "totalintergral");
							String img = CommonTools.getStringByMap(task, "img");
							String type = CommonTools.getStringByMap(task, "type");
							Map<String, String> tempMap;
							if (taskMap.containsKey(taskId)) {
								tempMap = taskMap.get(taskId);
								String curintergral = CommonTools.getStringByMap(tempMap, "curintergral");
								String state = CommonTools.getStringByMap(tempMap, "state");

								// A type "0" task in state "1" shows the obtained label whatever
								// its points. Otherwise current and total are compared as strings:
								// if equal, the daily-done label is shown, else progress such as
								// "5/10积分" for 5 of 10.
								if (type.equals("0") && state.equals("1")) {
									tempMap.put("curText", "已获取积分");
								} else {
									if (curintergral.equals(totalintergral)) {
										tempMap.put("curText", "今日已获取");
									} else {
										tempMap.put("curText", curintergral + "/" + totalintergral + "积分");
									}
								}
							} else {
								// Tasks with no state entry get zero progress, for example
								// "0/10积分" when the total is 10.
								tempMap = new HashMap<String, String>();
								tempMap.put("taskid", taskId);
								tempMap.put("curintergral", "0");
								tempMap.put("state", "0");
								tempMap.put("curText", "0/" + totalintergral + "积分");
							}
							tempMap.put("taskname", CommonTools.getStringByMap(task, "name"));
							tempMap.put("type", type);
							tempMap.put("totalintergral", totalintergral);
							tempMap.put("img", img);
							tempMap.put("action", action);
							// When a state exists, the same map object from taskMap becomes the
							// row.
							lisMap.add(tempMap);

						}
					}
					// Setting the adapter again makes the list read the rebuilt lisMap.
					listView.setAdapter(listAdapter);
				}
				// Runs even when the map is empty, so the dialog shown by initGetIntergrals
				// closes.
				dismissLoadingDialog();
			}
		}

	};

	@Override
	protected void initViews() {
		backView = (ImageView) findViewById(R.id.imgBack);
		storeView = (ImageView) findViewById(R.id.storelogo);
		userHeadView = (ImageView) findViewById(R.id.user_photo);
		dayView = (ImageView) findViewById(R.id.pic_rl);
		allView = (ImageView) findViewById(R.id.pic_jfd);
		nameText = (TextView) findViewById(R.id.jf_name);
		dayScoreText = (TextView) findViewById(R.id.jf_dayscore);
		totalScoreText = (TextView) findViewById(R.id.jf_totalscore);
		nameText.setText(baseApplication.getUserNickName());
		listView = (ListView) findViewById(R.id.list_task);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(mScreenWidth / 15, mScreenWidth / 15);
		LinearLayout.LayoutParams imgParams01 = new LinearLayout.LayoutParams(mScreenWidth / 18, mScreenWidth / 18);
		LinearLayout.LayoutParams imgParams02 = new LinearLayout.LayoutParams(mScreenWidth / 16, mScreenWidth / 16);
		// Icon sizes scale with screen width: the store icon gets a sixteenth and the two score
		// icons an eighteenth, which is 45 and 40 px on a 720 px wide screen.
		storeView.setLayoutParams(imgParams02);
		dayView.setLayoutParams(imgParams01);
		allView.setLayoutParams(imgParams01);
		// Decoded once and reused as the circular placeholder on start, failure and cancel.
		final Bitmap bpDefaultHead = BitmapFactory.decodeResource(getResources(), R.drawable.head);
		// 头像加载配置
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// 显示用户头像
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg(), userHeadView, headOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				userHeadView.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				userHeadView.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				try {
					// The loaded avatar is also cropped to a circle; if that throws, the
					// placeholder stays.
					userHeadView.setImageBitmap(ImageTool.transformCircle(arg2));
				} catch (Exception e) {
					e.getMessage();
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				userHeadView.setImageBitmap(ImageTool.transformCircle(bpDefaultHead));
			}
		});
		// Created before the query is sent, so the handler finds it when it attaches the list.
		listAdapter = new ListAdapter(this);
		// Without a session id no query is sent and the list stays empty.
		if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
			initGetIntergrals();
		}
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 每个任务的 action 是要打开的 Activity 类名
				String actionsStr = listAdapter.getItem(position).toString();
				if (!StringUtils.isEmpty(actionsStr)) {
					try {
						// Passing false loads the class without running its static initializers,
						// and the subclass check below keeps names that are not activities from
						// being started.
						Class<?> target = Class.forName(actionsStr, false, IntergralManagerActivity.this.getClassLoader());
						if (Activity.class.isAssignableFrom(target)) {
							Intent intent = new Intent(IntergralManagerActivity.this, target);
							// Tags the intent's data with the URI "INTERGRAL".
							intent.setData(Uri.parse("INTERGRAL"));
							// Request code 1 is the one onActivityResult answers with a refresh.
							startActivityForResult(intent, 1);
						} else {
							Log.d("IntergralManagerActivity", "not an activity: " + actionsStr);
						}
					} catch (ClassNotFoundException e) {

						Log.d("IntergralManagerActivity", e.getMessage());
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes on any result code, including a cancel, without showing the loading dialog.
		if (requestCode == 1) {
			refreshDatas();
		}
	}

	public void onBackBtn(View v) {
		// Closes this screen through AppManager.
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 商城入口，商城尚未上线
	 * 
	 * @param v
	 */
	public void onInStore(View v) {
		CommonTools.showShortToast(this, "商城未上线");
	}

	private void initGetIntergrals() {
		// Only the first load shows the dialog; refreshDatas calls getIntergrals alone.
		showLoadingDialog();
		getIntergrals();
	}

	private void refreshDatas() {
		getIntergrals();
	}

	private void getIntergrals() {
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {

				// The callback only forwards the map; all parsing and view updates happen in
				// mHandler.
				Map<String, Object> dataMap = (Map<String, Object>) data.getConcreteDataObject();
				Message message = new Message();
				message.arg1 = 1;
				message.obj = dataMap;
				mHandler.sendMessage(message);

			}

			@Override
			public void onFailure(String error, String message) {
				// A failure closes the dialog but leaves lisMap and the list as they were.
				dismissLoadingDialog();
				Log.d(TAG, error + ":" + message);
			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// The date is today's, in yyyy-MM-dd form, taken from the device clock in the default time
		// zone.
		params.add("date", dateFormat.format(System.currentTimeMillis()));
		params.add("accountid", baseApplication.getAccountId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params, responseHandler);
	}

	/**
	 * Rows come straight from the activity's lisMap, so the count and contents change whenever the
	 * handler rebuilds it. getItem returns a row's action class name, not the row.
	 */
	public class ListAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Layout inflated for each new row.
		 */
		private int resource = R.layout.list_intergral_item;
		private LinearLayout.LayoutParams params01;
		private LayoutInflater layoutInflater;
		/**
		 * Task icons show the jf_wsxx drawable while loading, for an empty URL and on failure.
		 */
		private DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.jf_wsxx).showImageForEmptyUri(R.drawable.jf_wsxx)
				.showImageOnFail(R.drawable.jf_wsxx).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public ListAdapter(Context context) {

			this.context = context;
		}

		@Override
		public int getCount() {
			return lisMap.size();
		}

		@Override
		public Object getItem(int position) {
			return lisMap.get(position).get("action");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(context);
			ViewHolder holder = new ViewHolder();

			// A recycled row keeps its holder in the tag, so the view lookups happen only once per
			// inflated row.
			if (convertView == null) {

				convertView = layoutInflater.inflate(resource, null);
				holder.imgImageView = (ImageView) convertView.findViewById(R.id.img);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.taskname);
				holder.maxTextView = (TextView) convertView.findViewById(R.id.max_intergral);
				holder.curTextView = (TextView) convertView.findViewById(R.id.cur_intergral);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			params01 = new LinearLayout.LayoutParams(mScreenWidth / 12, mScreenWidth / 12);

			final ImageView imageView = holder.imgImageView;

			// The icon URL is the download prefix plus the row's img value; only a completed load
			// sets the bitmap, and the options supply the placeholder otherwise.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + lisMap.get(position).get("img"), imageView, imgOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					try {
						imageView.setImageBitmap(arg2);

					} catch (Exception e) {
						e.getMessage();
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});

			holder.nameTextView.setText(lisMap.get(position).get("taskname"));
			// Shows the task total as "+10积分" when totalintergral is 10.
			holder.maxTextView.setText("+" + lisMap.get(position).get("totalintergral") + "积分");
			holder.curTextView.setText(lisMap.get(position).get("curText"));
			return convertView;
		}

	}

	/**
	 * Holds the four row views found once when a row is inflated.
	 */
	public static class ViewHolder {

		ImageView imgImageView;
		TextView nameTextView;
		TextView maxTextView;
		TextView curTextView;

	}

}
