/*
 * Shows job posts from ad_recruit_post in a pull-to-refresh list, with new and total resume counts
 * from ad_recruit_resume, and lets the user pick one post to edit, delete or share. Each fetch
 * runs as an async task whose onPostExecute hands its list to mHandler under an arg1 code. The
 * handler rebuilds the list or the counters and stops the refresh indicator. The chosen post is
 * held in selectedItemPosition, mirrored in the adapter for highlighting, and is cleared on every
 * reload of the posts. Editing, adding and deleting all end in refreshListViewInBackground, which
 * also runs on resume and on pull-down.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.entity.RecruitWorkersEntity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * 招聘简章页面
 * */
@SuppressLint("SetJavaScriptEnabled")
public class RecruitWorkersActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private RecruitWorkersAdapter recruitWorkersAdapter;
	/**
	 * The adapter holds this same list object, and the handler refills it in place with clear and
	 * addAll; assigning a new list to this field would leave the adapter showing the old one.
	 */
	private ArrayList<RecruitWorkersEntity> recruitWorkersData;
	private XListView recruitWorkersList;
	private ImageView imageEditRecruit,imageShareRecruit,imageDelRecruit;
	private TextView textTotalResume,textNewResume,tvTitle;
	private LinearLayout linearResumeDetail,layNewmail;
	/**
	 * newNum and totalNum are the resume counters shown in the header. selectedItemPosition is an
	 * index into recruitWorkersData, and -1 means no post is selected.
	 */
	private int newNum = 0,totalNum = 0,selectedItemPosition = -1;
	
	private SharedPreferencesUtil util;
	private String url;
	
	public RecruitWorkersActivity() {
		super(R.layout.activity_recruit_workers);
	}
	
	@Override
	protected void initViews() {
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("招聘简章");
		
		imageShareRecruit = (ImageView)findViewById(R.id.imageShareRecruit);
		imageShareRecruit.setOnClickListener(new ClickListener());
		imageEditRecruit = (ImageView)findViewById(R.id.imageEditRecruit);
		imageEditRecruit.setOnClickListener(new ClickListener());
		
		linearResumeDetail = (LinearLayout) findViewById(R.id.linearResumeDetail);
		linearResumeDetail.setOnClickListener(new ClickListener());
		textTotalResume = (TextView)findViewById(R.id.textTotalResume);
		textNewResume = (TextView)findViewById(R.id.textNewResume);
		layNewmail = (LinearLayout)findViewById(R.id.layNewmail);
		layNewmail.setOnClickListener(new ClickListener());
		imageDelRecruit = (ImageView)findViewById(R.id.imageDelRecruit);
		imageDelRecruit.setOnClickListener(new ClickListener());
		// This fetch starts before recruitWorkersList is bound below, and its handler codes call
		// onLoad on that list, so the list must be assigned before any result is handled.
		getReceiveResume();
		
		recruitWorkersList = (XListView) findViewById(R.id.recruitWorkersList);
		recruitWorkersData = new ArrayList<RecruitWorkersEntity>();
		// Handler code 1 uses recruitWorkersAdapter, so the adapter assigned on the next line must
		// exist before this task's result is handled.
		getRecruitWorkers();
		recruitWorkersAdapter = new RecruitWorkersAdapter(recruitWorkersData);
		recruitWorkersList.setAdapter(recruitWorkersAdapter);
		recruitWorkersList.setOnItemClickListener(new ListViewItemClickListener());
		recruitWorkersList.setXListViewListener(this);
		recruitWorkersList.setPullLoadEnable(false);// 上啦加载不可用
		recruitWorkersList.setPullRefreshEnable(true);// 下拉刷新可用
		
		// util is read only when sharing, to get the share title.
		util = new SharedPreferencesUtil(RecruitWorkersActivity.this);
	}
	
	/***
	 * 获取已收的简历
	 */
	private void getReceiveResume() {

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Fetches every resume row with no conditions; the new and total counts are
					// computed on the client from the returned rows.
					getlist = Webservice.RetrieveBindList("ad_recruit_resume");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A failed fetch only shows a toast and sends no message, so this path neither
				// updates the counters nor stops the refresh indicator.
				if (!result) {
					CommonTools.showShortToast(RecruitWorkersActivity.this, "请先检查登陆信息及网络环境，无效再联系管理员");
				} else {
					// 显示数据到列表
					if (getlist != null && getlist.size() > 0) {
						Message msg = new Message();
						msg.obj = getlist;
						// Code 2 makes the handler recount the rows; a null or empty list sends
						// code 3, which displays the counters without recounting.
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
				}
			}
		}, null);
	}
	
	/***
	 * 获取所有招聘信息
	 */
	private void getRecruitWorkers(){
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// All posts come back in one call, which matches the disabled pull-up loading.
					getlist = Webservice.RetrieveBindList("ad_recruit_post");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// result is not checked here. A failed fetch sends code 4, which only stops the
				// refresh indicator and leaves the current rows in place; an empty list is shown.
				if (getlist != null) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}
			}
		}, null);
	}
	
	/**
	 * The arg1 codes are: 1 for post rows, 2 for resume rows, 3 for no resumes, and 4 for a failed
	 * post fetch. Every code except the default stops the pull-to-refresh indicator.
	 */
	private Handler mHandler = new Handler(){
		// Messages come from onPostExecute on the main thread, so the list and the text views are
		// updated directly here.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				recruitWorkersData.clear();
				recruitWorkersData.addAll(initRecruitWorkersData(msg.obj));
				// The reloaded rows may differ (a post deleted or added), so the old selection is dropped.
				selectedItemPosition = -1;
				recruitWorkersAdapter.setSelectedItemPosition(-1);
				recruitWorkersAdapter.notifyDataSetChanged();
				onLoad();
				break;

			case 2:
				
				// initReceiveResumeData sets both counters, which the next two lines display.
				initReceiveResumeData(msg.obj);
			
				textNewResume.setText("新简历："+String.valueOf(newNum));
				textTotalResume.setText("总简历："+String.valueOf(totalNum));
				
				onLoad();
				break;
			case 3:
				
				textNewResume.setText("新简历："+String.valueOf(newNum));
				textTotalResume.setText("总简历："+String.valueOf(totalNum));
				
				onLoad();
				break;
			
			case 4:
				
				onLoad();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 设置招聘列表加载功能
	 * 
	 * @param obj
	 */
	private List<RecruitWorkersEntity> initRecruitWorkersData(Object obj) {
		// Returns null when obj is null. Handler code 1 always passes a list.
		ArrayList<RecruitWorkersEntity> recruitWorkersData = null;

		if (obj != null) {
			// Parses the BindList through its string form, which must be a JSON array; each
			// element should carry id, name and note, and a missing key gives a null field rather
			// than an error.
			JSONArray jsonArray = JSONArray.parseArray(obj.toString());
			recruitWorkersData = new ArrayList<RecruitWorkersEntity>();

			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RecruitWorkersEntity item = new RecruitWorkersEntity();
				
				item.setId(jsonObject.getString("id"));
				item.setPostName(jsonObject.getString("name"));
				item.setPostDescription(jsonObject.getString("note"));
				recruitWorkersData.add(item);
			}
		}
		return recruitWorkersData;
	}
	
	/**
	 * 判断已收简历状态，state字段为空或为0时表示未查看
	 * 
	 * @param obj
	 */
	private void initReceiveResumeData(Object obj) {
		// newNum is reset because it is accumulated below, while totalNum is simply overwritten
		// with the row count.
		newNum = 0;
		JSONArray jsonArray = JSONArray.parseArray(obj.toString());
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// A missing state and a state of 0 both count as new. Example: rows with states null,
			// 1 and 0 give newNum 2 and totalNum 3.
			if(jsonObject.getInteger("state") == null || jsonObject.getInteger("state") == 0){ // 查看状态 为0时表示未查看
				newNum = newNum + 1;
			}
		}
		totalNum = jsonArray.size();
	}

	@Override
	protected void initEvents() {
		
	}
	
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each view gets its own listener instance, and all of them dispatch on the clicked
			// view's id; an id with no case is ignored.
			switch (v.getId()) {
			case R.id.imageEditRecruit:
				// Edit, delete and share all require a selected post, and -1 means none is
				// selected.
				if(selectedItemPosition > -1){
					Intent intent = new Intent(RecruitWorkersActivity.this,RecruitWorkersEditActivity.class);
					intent.putExtra("id", recruitWorkersData.get(selectedItemPosition).getId());
					intent.putExtra("postName", recruitWorkersData.get(selectedItemPosition).getPostName());
					intent.putExtra("postDescription", recruitWorkersData.get(selectedItemPosition).getPostDescription());
					// Editing and adding both use request code 100, so onActivityResult reloads
					// after either one returns RESULT_OK.
					startActivityForResult(intent, 100);
				}else{
					CommonTools.showShortToast(RecruitWorkersActivity.this, "请先选择招聘信息");
				}
				break;
				case  R.id.linearResumeDetail:
					// Opened without a result; the counters are refreshed by onResume when the
					// user comes back.
					Intent detailIntent = new Intent(RecruitWorkersActivity.this,ResumeDetailActivity.class);
					startActivity(detailIntent);
				break;
				case R.id.imageDelRecruit:
					if(selectedItemPosition > -1){
						MessageDialog.confirmDialog(RecruitWorkersActivity.this, "删除确认", "确认删除该条招聘信息吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 删除该条招聘信息
								deleteRecruitWorkers();
								// The dialog is held in a static field of MessageDialog and is
								// closed here after the delete task has been queued.
								if (MessageDialog.dialogDel.isShowing()) {
									MessageDialog.dialogDel.dismiss();
								}
							}
						});
					}else{
						CommonTools.showShortToast(RecruitWorkersActivity.this, "请先选择招聘信息");
					}
				break;
				case R.id.imageShareRecruit:
					if(selectedItemPosition > -1){
						// The share link points at a static page on Constants.PSSHOST and carries
						// the Base64-encoded unique id as ouid and the selected post's id as
						// postid.
						url = Constants.PSSHOST + "/static/html/md/recruit/Post.htm?"+ "ouid="+Base64Util.encode(BaseApplication.getUniqueId())
								+ "&postid=" + recruitWorkersData.get(selectedItemPosition).getId();

				        // 初始化ShareSDK
				        ShareSDK.initSDK(RecruitWorkersActivity.this);
				        OnekeyShare oks = new OnekeyShare();
				        
				        // 设置分享时通知栏显示的图标
				        oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
				        // 标题
				        oks.setTitle(util.getValue("nursery_name", "8花生"));
				        // 分享文本
				        oks.setText("招聘简章");
				        // 图片网络路径
				        oks.setImageUrl(url);
				        // The same link serves as the image, page, title and site URL of the
				        // share.
				        oks.setUrl(url);
				        oks.setTitleUrl(url);
				        oks.setSiteUrl(url);
				        // 启动分享GUI
				        oks.show(RecruitWorkersActivity.this);
					}else{
						CommonTools.showShortToast(RecruitWorkersActivity.this, "请先选择招聘信息");
					}
				break;
				
				case R.id.layNewmail:
					// Starts the edit screen with no extras, which is the add case; unlike edit,
					// no id, name or description is passed.
					Intent addRecruitIntent = new Intent(RecruitWorkersActivity.this,RecruitWorkersEditActivity.class);
					startActivityForResult(addRecruitIntent, 100);
				break;
			}
		}
	}
	
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted down by one to match the data index. Clicking list
			// position 1 selects data item 0, which is the value the adapter compares against.
			// The footer row after the last post selects nothing.
			if (position > recruitWorkersData.size()) {
				return;
			}
			// List position 0 gives -1, which clears the selection, so edit, delete and share show
			// the prompt again.
			selectedItemPosition = position - 1;
			recruitWorkersAdapter.setSelectedItemPosition(selectedItemPosition);
			recruitWorkersAdapter.notifyDataSetChanged();
		}
	}
	
	private class RecruitWorkersAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<RecruitWorkersEntity> data;
		/**
		 * Index into data of the row that getView paints yellow; -1 matches no row, so nothing is
		 * highlighted.
		 */
		private int selectItemPosition = -1;

		public RecruitWorkersAdapter(ArrayList<RecruitWorkersEntity> data) {
			this.data = data;
		}

		public void setSelectedItemPosition(int selectItemPosition) {
			this.selectItemPosition = selectItemPosition;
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
			inflater = LayoutInflater.from(RecruitWorkersActivity.this);
			RecruitWorkersEntity item = data.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_recruit_workers, null);

				viewHolder.postNameText = (TextView) convertView.findViewById(R.id.postNameText);
				viewHolder.postDescriptionText = (TextView) convertView.findViewById(R.id.postDescriptionText);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.postNameText.setText(item.getPostName());
			viewHolder.postDescriptionText.setText(item.getPostDescription());
			// Rows are recycled, so unselected rows must be reset to transparent, or an old
			// highlight would reappear on another post.
			if (position == selectItemPosition) {
				convertView.setBackgroundColor(Color.YELLOW);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView postNameText,postDescriptionText;
	}
	
	/**
	 * 删除招聘信息
	 */
	private void deleteRecruitWorkers() {
		// The post is taken when the user confirms; the selection may change before the task runs.
		final String id = recruitWorkersData.get(selectedItemPosition).getId();
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					// Like the other save tasks, this reports failure if putAsyncTask passes no
					// parameter map.
					if (params == null || params.length == 0) {
						return false;
					}
					BindItem bindItem = new BindItem();
					bindItem.put("id", id);
					// Only the id is sent, with Delete status, to the ad_recruit_post table.
					bindItem.setStatus(StatusType.Delete);
					Webservice.SaveData("ad_recruit_post", bindItem);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					CommonTools.showShortToast(RecruitWorkersActivity.this, "删除成功");
					// The reload sends code 1, which also clears the selection that pointed at the
					// deleted post.
					refreshListViewInBackground();
				}else{
					CommonTools.showLongToast(RecruitWorkersActivity.this, "删除失败");
				}
			}
		}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 100 and 200 with RESULT_OK both trigger a reload; a cancelled edit leaves the
		// list as it is.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			refreshListViewInBackground();
		}else if (requestCode == 200 && resultCode == RESULT_OK) {
			refreshListViewInBackground();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, which also covers coming back
		// from ResumeDetailActivity.
		refreshListViewInBackground();
	}
	
	public void onBackBtn(View v) {
		finish();
	}
	
	@Override
	public void onRefresh() {
		// A pull-down reloads both the posts and the resume counters.
		refreshListViewInBackground();
	}
	
	/**
	 * 数据刷新
	 */
	@UiThread
	void refreshListViewInBackground() {
		// The two fetches run on their own and may finish in either order. Every handler code
		// calls onLoad, so the refresh indicator stops when the first result is handled.
		getReceiveResume();
		getRecruitWorkers();
	}
	
	/**
	 * 不支持加载更多
	 */
	@Override
	public void onLoadMore() {

	}
	/**
	 * 停止刷新和加载更多
	 */
	private void onLoad() {
		recruitWorkersList.stopRefresh();
		recruitWorkersList.stopLoadMore();
		recruitWorkersList.setRefreshTime("刚刚");
	}
}
