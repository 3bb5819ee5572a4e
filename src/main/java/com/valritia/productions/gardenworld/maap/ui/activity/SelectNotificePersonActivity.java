/*
 * Lets the user pick notification recipients and passes their ids to SendNotificationActivity. The
 * recipients are employees when the flag extra is "teacher" and grade classes otherwise.
 * initActivity reads the flag, and initViews then starts one of two background loads. Each load
 * posts a Message to mHandler, where arg1 1 means employees, 2 means classes and 0 means a failed
 * employee load; the handler turns the result into rows in datas and shows them through
 * ListChildsAdapter. Row clicks and the bulk select methods toggle each row's "cbFlag" and keep
 * lsChilds in step, and onSaveBtn sends lsChilds together with the flag.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.adapter.ListChildsAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择通知人
 */
public class SelectNotificePersonActivity extends BaseActivity {

	private Button btnOk;
	private ListView listChilds;
	/**
	 * Ids of the checked rows, in click order. This list, not the adapter rows, is what onSaveBtn
	 * sends; it holds empId values in teacher mode and id values otherwise.
	 */
	private ArrayList<String> lsChilds;
	private ListChildsAdapter adapter;
	/**
	 * Row maps with the keys id, empId, name, url and cbFlag; cbFlag is the string "true" or
	 * "false", not a Boolean.
	 */
	private ArrayList<HashMap<String, Object>> datas;

	/**
	 * Records whether the last bulk action checked every row; single row clicks do not change it.
	 */
	private boolean isAllSelected = false;
	private String flag;

	private TextView tvTitle;

	public SelectNotificePersonActivity() {
		super(R.layout.activity_selectenotificeperson);
	}

	protected void initActivity() {
		super.initActivity();
		// This extra sets the mode for the whole class: any value other than "teacher" means class
		// mode, and a missing extra makes the later equals calls throw.
		flag = this.getIntent().getStringExtra("flag");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("发送通知");
		tvTitle.getPaint().setFakeBoldText(true);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				onSaveBtn();
			}
		});
		
		datas = new ArrayList<HashMap<String, Object>>();
		lsChilds=new ArrayList<String>();
		listChilds = (ListView) findViewById(R.id.lsChilds);
	}

	protected void initViews() {
		// Teacher mode loads employees; every other flag loads grade classes.
		if (flag.equals("teacher")) {
			getHttpResponse();
		} else {
			getGradeclass();
		}

	}

	protected void initEvents() {

	}


	public void onBackBtn(View v) {
		finish();
	}

	public void getHttpResponse() {
		// Without a network the loading dialog is dismissed, a toast is shown and no request is
		// queued.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == true) {
			showLoadingDialog();
			@SuppressWarnings("unchecked")
			AsyncTask<Map<String, Object>, Integer, Boolean> myAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					BindList bindList;
					try {
						SqlConds sqlConds = new SqlConds();
						// Server-side filter: excludes states 2 and 3, rows whose dept_id is the
						// literal string "null", and the current user's own id.
						sqlConds.add("state", "!=", "2");
						sqlConds.add("state", "!=", "3");
						sqlConds.add("dept_id", "!=", "null");
						sqlConds.add("id", "!=", baseApplication.getUserId());
						bindList = Webservice.RetrieveBindList("Employee",sqlConds);
					} catch (Exception e) {
						return false;
					}

					// The result goes to mHandler so the list is built on the main thread rather
					// than inside doInBackground.
					Message msg = new Message();
					msg.obj = bindList;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {

					// Only failures are sent from here, as arg1 0; a successful result was already
					// posted from doInBackground.
					if (result == false) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}

				}
			};

			putAsyncTask(myAsyncTask, null);
		} else {
			dismissLoadingDialog();
			CommonTools
			.showShortToast(SelectNotificePersonActivity.this, "未打开网络链接");

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {		

			// 加载老师数据
			if (msg.arg1 == 1) {
				dismissLoadingDialog();
				if (msg.obj == null) {

					CommonTools.showShortToast(SelectNotificePersonActivity.this,
							"没有找到老师");

				} else {
					@SuppressWarnings("unchecked")
					BindList bindList = (BindList) msg.obj;
					for (int i = 0; i < bindList.size(); i++) {
						// Skips the employee whose emp_id equals the logged-in account id, in
						// addition to the server-side id filter. Both id and empId get emp_id, so
						// either key works in teacher mode.
						if( !baseApplication.getAccountId().equals(bindList.get(i).get("emp_id")) ){
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("id", bindList.get(i).get("emp_id"));
							item.put("empId", bindList.get(i).get("emp_id"));
							item.put("name", bindList.get(i).get("emp_name"));
							item.put("url", bindList.get(i).get("emp_img"));
							item.put("cbFlag", "false");
							datas.add(item);
						}
					}

					adapter=new ListChildsAdapter(SelectNotificePersonActivity.this, 
							onItemClickClass, SelectNotificePersonActivity.this, flag);
					adapter.initData(datas);
					listChilds.setAdapter(adapter);

				}
			}
			
			//加载班级数据
			if(msg.arg1 == 2){
				// The loading dialog for this path is closed by getGradeclass's onPostExecute, not
				// here.
				BindList gradeclassList = (BindList) msg.obj;
				for (int i = 0; i < gradeclassList.size(); i++) {
					BindItem bindItem = gradeclassList.get(i);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("id", CommonTools.getStringByMap(bindItem,"gc_id"));
					item.put("empId", CommonTools.getStringByMap(bindItem,""));
					item.put("name", CommonTools.getStringByMap(bindItem,"gc_name"));
					item.put("url", "");
					item.put("cbFlag", "false");
					datas.add(item);
				}
				adapter = new ListChildsAdapter(SelectNotificePersonActivity.this,
						onItemClickClass, SelectNotificePersonActivity.this,flag);
				adapter.initData(datas);
				listChilds.setAdapter(adapter);
			}

			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(SelectNotificePersonActivity.this,
						"获取老师失败，请重新获取");

			}

		}

	};
	/**
	 * The checkbox state before the click decides whether the row's id is removed from or added to
	 * lsChilds. The row's cbFlag is updated so the adapter redraws the row consistently, and
	 * remove(Object) drops the first matching id.
	 */
	ListChildsAdapter.OnItemClickClass onItemClickClass = new ListChildsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, final int position, CheckBox checkBox) {
			String childId;
			if(flag.equals("teacher")){
				childId= (String) datas.get(position).get("empId");
			}else{
				childId= (String) datas.get(position).get("id");
			}
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				lsChilds.remove(childId);

				adapter.getDatas().get(position).put("cbFlag", "false");
			} else {
				checkBox.setChecked(true);
				lsChilds.add(childId);
				adapter.getDatas().get(position).put("cbFlag", "true");

			}
		}
	};
	
	//获得班级
	private void getGradeclass() {
		// 用线程加载网络数据
		@SuppressWarnings("unchecked")
		AsyncTask<Map<String, Object>, Integer, Boolean> fileAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				SqlSorts sqlSorts = new SqlSorts();
				// Classes are requested in ascending gc_orderno, which sets the list order.
				sqlSorts.addAsc("gc_orderno");
				try {
					BindList gradeclassList = Webservice.RetrieveBindList(
							"GradeClass", sqlSorts);

					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = gradeclassList;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
			}
		};
		putAsyncTask(fileAsyncTask, null);
	}
	
	/**
	 * 全部选中时取消全选
	 * @param v
	 */
	public void onSelectAll(View v){
		// Acts only when the last bulk action selected everything; it then unchecks all rows.
		if(isAllSelected){
			allSelectDatas("false");
			isAllSelected=false;
		}
	}
	
	/**
	 * 未全部选中时全选
	 * @param v
	 */
	public void onCancel(View v){
		// Acts only when the rows are not marked as all selected; it then checks all rows.
		if(!isAllSelected){
			allSelectDatas("true");
			isAllSelected=true;
		}
	}
	
	/**
	 * 全选或全不选操作
	 * @param flag 全选true，全不选false
	 */
	public void allSelectDatas(String flag){	
		// With no adapter or no rows, shows a toast and leaves lsChilds untouched.
		if(adapter==null ||adapter.getDatas()==null
				|| adapter.getDatas().size()==0){
			CommonTools.showShortToast(this, "没有可全选的数据");
			return;
		}
		
		ArrayList<HashMap<String, Object>> rows = adapter.getDatas();
		// lsChilds is rebuilt from scratch, so repeated bulk actions never duplicate ids. For
		// example, with three rows "true" leaves three ids and "false" leaves none.
		lsChilds.clear();
		for(int j=0;j<rows.size();j++){
			rows.get(j).put("cbFlag", flag);
			if ( !flag.equals("false") ) {
				// this.flag is the activity mode, which the parameter also named flag shadows.
				if(this.flag.equals("teacher")){
					lsChilds.add((String) rows.get(j).get("empId"));
				}else{
					lsChilds.add((String) rows.get(j).get("id"));
				}
			}
		}
		adapter.notifyDataSetChanged();
		
	}
	
	public void onSaveBtn(){
		// With nothing selected, shows a mode-specific toast and stays on this screen.
		if(lsChilds==null || lsChilds.size()==0){
			if(flag.equals("teacher")){
				CommonTools.showShortToast(SelectNotificePersonActivity.this, "请选择老师");
			}else{
				CommonTools.showShortToast(SelectNotificePersonActivity.this, "请选择班级");
			}
			return;
		}
		Intent intent = new Intent(SelectNotificePersonActivity.this,
				SendNotificationActivity.class);

		// The next screen receives the ids under child_ids and the mode under flag; this activity
		// stays open.
		intent.putStringArrayListExtra("child_ids", lsChilds);
		intent.putExtra("flag", flag);
	    
	    startActivity (intent);
	}
}
