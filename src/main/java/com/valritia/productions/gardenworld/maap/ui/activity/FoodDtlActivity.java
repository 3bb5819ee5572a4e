/*
 * Shows one day's menu, split into breakfast, lunch and supper plus two snack groups, each in its
 * own grid. The date text in tvTd is the page's only record of the current day. Paging back or
 * forward, the calendar picker and the share link all read or rewrite that text, and updateTitle
 * keeps it in one fixed layout. Each change of day calls getHttpResponce, which clears the five
 * lists and posts the query. The answer comes back through mHandler, which sorts the dishes into
 * the lists by tag and refreshes the adapters, and a request counter lets only the latest answer
 * through.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.FoodAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FoodDtlActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView mail_new;
	private TextView tvTd;
	private UnSlideGridView gvBrackfast, gvLunch, gvSuper,gvBrackfastadd,gvLunchadd;
	private FoodAdapter adapterB, adapterL, adapterS,adapterBadd,adapterLadd;
	private DateWindow datepicker;
	/**
	 * Shared calendar that only updateTitle writes to; onPageUp and onPageDown use their own local
	 * Calendar, so paging never depends on its state.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * The five lists are filled only by mHandler and cleared only by getHttpResponce; the share
	 * button reads them to decide whether there is anything to share.
	 */
	List<HashMap<String, String>> dataBreakfast=new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataBreakfastadd=new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataLunch=new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataLunchadd=new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataSupper=new ArrayList<HashMap<String, String>>();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat titleDateFormat = new SimpleDateFormat("yyyy年MM月dd");
	private LinearLayout laybrackfastadd,laylunchadd,layshare;
	// Counts the menu requests; only the answer to the latest one is taken in.
	private int requests;
	public FoodDtlActivity() {
		super(R.layout.activity_fooddtl);
	}
	@Override
	protected void initViews() {
		laybrackfastadd=(LinearLayout) findViewById(R.id.laybrackfastadd);
		layshare= (LinearLayout) findViewById(R.id.layshare);
		laylunchadd=(LinearLayout) findViewById(R.id.laylunchadd);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mail_new = (ImageView) findViewById(R.id.mail_new);
		gvBrackfast = (UnSlideGridView) findViewById(R.id.gvBrackfast);
		gvBrackfastadd = (UnSlideGridView) findViewById(R.id.gvBrackfastadd);
		gvLunch = (UnSlideGridView) findViewById(R.id.gvLunch);
		gvLunchadd = (UnSlideGridView) findViewById(R.id.gvLunchadd);
		gvSuper = (UnSlideGridView) findViewById(R.id.gvSuper);
		tvTd = (TextView) findViewById(R.id.tvDate);
		tvTitle.setText("营养膳食");
		mail_new.setImageResource(R.drawable.calendar);
		// Each grid gets its own adapter, so the five meal groups never share a data list.
		adapterB = new FoodAdapter(this, imageLoader, foodOptions, 1);
		adapterBadd= new FoodAdapter(this, imageLoader, foodOptions, 1);
		adapterL = new FoodAdapter(this, imageLoader, foodOptions, 2);
		adapterLadd= new FoodAdapter(this, imageLoader, foodOptions, 2);
		adapterS = new FoodAdapter(this, imageLoader, foodOptions, 3);
		gvBrackfast.setAdapter(adapterB);
		gvBrackfastadd.setAdapter(adapterBadd);
		gvLunch.setAdapter(adapterL);
		gvLunchadd.setAdapter(adapterLadd);
		gvSuper.setAdapter(adapterS);
		/**
		 * 营养膳食分享
		 */
		layshare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The title reads "yyyy年MM月dd" plus a tab gap and weekday. Swapping 年 and 月 for
				// "-" and keeping the first 10 characters gives "yyyy-MM-dd" for the share link.
				// This relies on updateTitle always writing the zero-padded titleDateFormat form.
				String day=tvTd.getText().toString().replace("年", "-").replace("月","-").substring(0,10);
				if(!NetworkUtils.isNetworkAvailable(FoodDtlActivity.this)){
					CommonTools.showShortToast(FoodDtlActivity.this, "请检查网络连接");
				}else{
					// Sharing is refused when all five lists are empty. Because getHttpResponce
					// clears them before each query, this also happens while an answer is still on
					// its way or after a query failed.
					if((dataBreakfast==null||dataBreakfast.size()==0)&&
							(dataBreakfastadd==null||dataBreakfastadd.size()==0)&&
							(dataLunch==null||dataLunch.size()==0)&&
							(dataLunchadd==null||dataLunchadd.size()==0)&&
							(dataSupper==null||dataSupper.size()==0)
							){
						CommonTools.showShortToast(FoodDtlActivity.this, "暂未找到今天膳食信息");
					}else{
						ShareSDK.initSDK(FoodDtlActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setNotification(R.drawable.push_24,
								getString(R.string.app_name));
						// The share title takes the whole displayed text, tabs and weekday
						// included, while the link uses only the trimmed day.
						oks.setTitle(tvTd.getText().toString()+"的营养膳食");
						oks.setTitleUrl(BaseApplication.getInstance().getString(
								R.string.share_baseurl)+"static/html/md/simplefood/foodDay.html?ouid="+BaseApplication.getOuId()+"&date="+day);
						// The link and the title link are built the same way, from the share base
						// URL string, the fixed page path, the ouId and the day.
						oks.setUrl(BaseApplication
								.getInstance()
								.getString(R.string.share_baseurl)+ 
								"static/html/md/simplefood/foodDay.html?ouid="+BaseApplication.getOuId()+"&date="+day);
						oks.setText(baseApplication.getUserNickName() + "分享");
						oks.setImageUrl(BaseApplication.getInstance().getString(
								R.string.share_defult_title_img));
						oks.show(FoodDtlActivity.this);
					}
				}
			}
		});
		// Runs last, so every view and adapter above exists before the first query and its answer
		// touch them.
		bindData();
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Steps the shown day back by one and loads that day's menu.
	 */
	public void onPageUp(View v) {
		try {
			String strDate = tvTd.getText().toString();
			// These fixed offsets (0-4, 5-7, 8-10) work only because updateTitle re-formats every
			// title with titleDateFormat. That puts 年 at index 4 and 月 at index 7, with two-digit
			// month and day.
			String year_ = strDate.substring(0, 4);
			String month_ = strDate.substring(5, 7);
			String day_ = strDate.substring(8, 10);
			// Calendar.add rolls over month and year ends, so going back from day 01 of month 03
			// lands on the last day of month 02.
			Calendar c = Calendar.getInstance();
			c.setTime(dateFormat.parse(year_ + "-" + month_ + "-" + day_));
			c.add(Calendar.DATE, -1);
			// The title is updated before the query, so the share link and the next page step
			// already see the new day while its dishes load.
			updateTitle(titleDateFormat.format(c.getTime()));
			getHttpResponce(dateFormat.format(c.getTime()));
		} catch (Exception e) {
			// A title that fails the substring or parse step lands here before the title or the
			// lists are changed.
			CommonTools.showShortToast(this, "错误，请重新进入该页面");
		}
	}

	public void onPageDown(View v) {
		try {
			String strDate = tvTd.getText().toString();
			String year_ = strDate.substring(0, 4);
			String month_ = strDate.substring(5, 7);
			String day_ = strDate.substring(8, 10);
			Calendar c = Calendar.getInstance();
			c.setTime(dateFormat.parse(year_ + "-" + month_ + "-" + day_));
			// Same steps as onPageUp with one day added; day 31 of month 12 rolls into day 01 of
			// month 01 of the next year.
			c.add(Calendar.DATE, 1);
			updateTitle(titleDateFormat.format(c.getTime()));
			getHttpResponce(dateFormat.format(c.getTime()));

		} catch (Exception e) {
			CommonTools.showShortToast(this, "错误，请重新进入该页面");
		}
	}

	private void bindData() {
		// The calendar icon opens the date picker, handled by MyOnClickListener.
		mail_new.setOnClickListener(new MyOnClickListener());
		try {
			// The page opens on today. The text passed in is what titleDateFormat itself produced,
			// so the parse in updateTitle accepts it.
			this.updateTitle(this.titleDateFormat.format(System
					.currentTimeMillis()));
			getHttpResponce(dateFormat.format(new Date()));
		} catch (ParseException e) {

		}
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * All five lists are cleared before the request. Without this, paging to another day would
	 * append that day's dishes to the old ones. The clear also happens when there is no network,
	 * so the share button then sees no data. An answer to an earlier request that comes after
	 * this one is sent is dropped, so it neither mixes with this day's dishes nor replaces them.
	 */
	public void getHttpResponce(String date) throws ParseException {
		// The number is taken before anything else and carried in the success message, so mHandler
		// can compare it with the latest value of requests.
		final int sent = ++requests;
		dataBreakfast.clear();
		dataBreakfastadd.clear();
		dataLunch.clear();
		dataLunchadd.clear();
		dataSupper.clear();
		// With no network the lists stay empty and only a toast is shown.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			params.add("sid", BaseApplication.getSessionId());
			params.add("ouId", BaseApplication.getOuId());
			// The date is parsed and formatted again, so an unpadded input such as month 3, day 5
			// goes out as 03 and 05. Text that does not parse throws ParseException to the caller
			// before anything is sent.
			params.add("date", dateFormat.format(dateFormat.parse(date)));
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							msg.arg1 = 3;
							msg.arg2 = sent;
							// Only the payload object travels. mHandler reads it through toString
							// as a JSON array, and a null payload clears every grid.
							msg.obj = data.getConcreteDataObject();
							mHandler.sendMessage(msg);
						}

						// Failures carry no request number, so the failure toast shows for any
						// request, the latest or an older one.
						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg1 = 0;
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					});
			HttpClientUtil.asyncPost(PssUrlConstants.FOOD_QUERYDAY, params,
					responseHandler);
		}
	}

	/**
	 * Handles the calendar icon only. Any exception while building or showing the picker shows a
	 * toast and closes the page.
	 */
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.mail_new:
					datepicker = new DateWindow(FoodDtlActivity.this,
							new IPickDate() {
								public void onPickDate(int year, int month,
										int day) {
									try {
										// The picker's numbers are joined unpadded with 年, 月 and
										// 日. updateTitle pads them, so the title keeps the fixed
										// layout that paging and sharing depend on.
										updateTitle(year + "年" + month + "月"
												+ day + "日");
										// A dash-separated copy of the same numbers is normalised
										// by dateFormat before the query.
										String selectDate = year + "-" + month
												+ "-" + day;
										getHttpResponce(dateFormat
												.format(dateFormat
														.parse(selectDate)));
									} catch (ParseException e) {
									}
								}

								public void onCancelPickDate() {
								}
							});
					// The picker opens centred over the page's root layout.
					datepicker.showAtLocation(findViewById(R.id.fooddtl),
							Gravity.CENTER, 0, 0);
					break;
				}
			} catch (Exception e) {
				CommonTools.showShortToast(FoodDtlActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(FoodDtlActivity.this);
			}
		}
	}

	/**
	 * The input is parsed with titleDateFormat and written back in the same format. Picker text like
	 * "y年M月d日" is therefore padded, and the trailing 日 is left unparsed. The weekday is appended
	 * after a double tab.
	 */
	public void updateTitle(String strDate) throws ParseException {
		// Parsing is lenient by default, so a day or month beyond its range rolls over instead of
		// failing.
		Date date_ = titleDateFormat.parse(strDate);
		c.setTime(date_);
		String s = titleDateFormat.format(date_);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6.
		// Sunday gives 1, minus 1 is 0, which selects 星期日.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		switch (week) {
		case 0:
			tvTd.setText(s + "\t\t星期日");
			break;
		case 1:
			tvTd.setText(s + "\t\t星期一");
			break;
		case 2:
			tvTd.setText(s + "\t\t星期二");
			break;
		case 3:
			tvTd.setText(s + "\t\t星期三");
			break;
		case 4:
			tvTd.setText(s + "\t\t星期四");
			break;
		case 5:
			tvTd.setText(s + "\t\t星期五");
			break;
		case 6:
			tvTd.setText(s + "\t\t星期六");
		}
	}

	/**
	 * Messages are keyed by arg1: 0 means the request failed (obj holds the message), 2 means no
	 * network, and 3 means data arrived (obj holds the payload or null, arg2 the request's number).
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity, so its messages run on the main thread, and
		// the adapters and layouts are touched only there.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0:
					CommonTools.showShortToast(FoodDtlActivity.this,
							"获取数据失败，请重新查询！");
					break;
				case 1:
					CommonTools.showShortToast(FoodDtlActivity.this,
							"没有今天的营养食谱");
					break;
				case 2:
					CommonTools.showShortToast(FoodDtlActivity.this, "请检查网络连接！");
					break;
					// 刷新数据
				case 3:
					// An answer whose number is not the latest request is dropped, so a slow
					// earlier day cannot land in the lists after a later day was asked for.
					if (msg.arg2 != requests)
						break;
					// A null payload empties all five grids; the snack layouts keep their last
					// visibility.
					if (msg.obj == null) {
						adapterB.setDatas(null);
						adapterBadd.setDatas(null);
						adapterL.setDatas(null);
						adapterLadd.setDatas(null);
						adapterS.setDatas(null);
						adapterB.notifyDataSetChanged();
						adapterBadd.notifyDataSetChanged();
						adapterL.notifyDataSetChanged();
						adapterLadd.notifyDataSetChanged();
						adapterS.notifyDataSetChanged();
					} else {
						JSONArray jsonArray = JSONArray.parseArray(msg.obj
								.toString());
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject cookbook = jsonArray.getJSONObject(i);
							// Entries without a tag key or with a null tag are skipped. Any tag
							// other than zc, zd, wc or wd counts as supper.
							if(cookbook.containsKey("tag")){
								if(cookbook.getString("tag")!=null){
									if(cookbook.getString("tag").equals("zc")){//早餐
										HashMap<String,String> mapData=new HashMap<String,String>();
										// Each dish keeps only its name and image, under the keys
										// cb_name and cb_img that the adapters receive.
										mapData.put("cb_name", cookbook.getString("cbName"));
										mapData.put("cb_img", cookbook.getString("cbImg"));
										dataBreakfast.add(mapData);
									}else if(cookbook.getString("tag").equals("zd")){//早点加餐
										HashMap<String,String> mapData=new HashMap<String,String>();
										mapData.put("cb_name", cookbook.getString("cbName"));
										mapData.put("cb_img", cookbook.getString("cbImg"));
										dataBreakfastadd.add(mapData);
									}else if(cookbook.getString("tag").equals("wc")){//午餐
										HashMap<String,String> mapData=new HashMap<String,String>();
										mapData.put("cb_name", cookbook.getString("cbName"));
										mapData.put("cb_img", cookbook.getString("cbImg"));
										dataLunch.add(mapData);
									}else if(cookbook.getString("tag").equals("wd")){//午点加餐
										HashMap<String,String> mapData=new HashMap<String,String>();
										mapData.put("cb_name", cookbook.getString("cbName"));
										mapData.put("cb_img", cookbook.getString("cbImg"));
										dataLunchadd.add(mapData);
									}else{
										HashMap<String,String> mapData=new HashMap<String,String>();// 晚餐
										mapData.put("cb_name", cookbook.getString("cbName"));
										mapData.put("cb_img", cookbook.getString("cbImg"));
										dataSupper.add(mapData);
									}
								}
							}
						}
						// The main meals always get their lists, even when empty. Each snack row
						// is shown only when it holds a dish; when it is hidden, its adapter is
						// left unchanged.
						adapterB.setDatas(dataBreakfast);
						if(dataBreakfastadd!=null&&dataBreakfastadd.size()>0){
							laybrackfastadd.setVisibility(View.VISIBLE);
							adapterBadd.setDatas(dataBreakfastadd);
							adapterBadd.notifyDataSetChanged();
						}else{
							laybrackfastadd.setVisibility(View.GONE);
						}
						adapterL.setDatas(dataLunch);
						if(dataLunchadd!=null&&dataLunchadd.size()>0){
							laylunchadd.setVisibility(View.VISIBLE);
							adapterLadd.setDatas(dataLunchadd);
							adapterLadd.notifyDataSetChanged();
						}else{
							laylunchadd.setVisibility(View.GONE);
						}
						adapterS.setDatas(dataSupper);
						// The snack adapters were already refreshed above when shown, so only the
						// three main ones are refreshed here.
						adapterB.notifyDataSetChanged();
						adapterL.notifyDataSetChanged();
						adapterS.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};


}
