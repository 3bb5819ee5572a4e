/*
 * Shows a grid of story categories for the tag passed in the intent, and opens either a category's
 * story list or a label search for the same tag. initViews caches the views, sets the title from
 * the tag and wires clicks, then calls requestPss, which posts a JSON query for StoryCate rows
 * filtered by that tag. The response callbacks forward success as arg1 1 and failure as arg1 0 to
 * mHandler. mHandler either parses the JSON array into maps for StorycateAdapter or shows the
 * error text.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlQuery;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.StorycateAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryCateActivity extends BaseActivity{
	private LinearLayout layNewmail;
	private ImageView mail_new;
	
	private GridView gvStorycate;
	private StorycateAdapter adapter;
	/**
	 * One map per category with the keys cate_id, name and img; the same list instance is cleared
	 * and refilled on each successful load.
	 */
	private List<HashMap<String, String>> dataList;
	
	private TextView tvTitle;
	/**
	 * Tag extra from the launching intent; it picks the title, filters the query and is forwarded
	 * to both child screens.
	 */
	private String tagString;
	
	public StoryCateActivity() {
		super(R.layout.activity_storycate);
	}

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {

	}
	
	/**
	 * A no-argument overload of the inherited findViewById that only caches views; it must run
	 * before initView, which uses them.
	 */
	public void findViewById(){
		layNewmail=(LinearLayout) findViewById(R.id.layNewmail);
		mail_new=(ImageView) findViewById(R.id.mail_new);
		gvStorycate=(GridView) findViewById(R.id.gvStorycate);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
	}
	
	public void initView(){
		tagString = getIntent().getStringExtra("tag");
		// A null tag extra makes this equals throw; unknown tags leave the title empty.
		if (tagString.equals("jdgs")) {
			tvTitle.setText("经典故事");
		}else if (tagString.equals("jdeg")) {
			tvTitle.setText("经典儿歌");
		}else if (tagString.equals("zscb")) {
			tvTitle.setText("知识储备");
		}else {
			tvTitle.setText("");
		}
		mail_new.setImageResource(R.drawable.search);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		
		adapter = new StorycateAdapter(this);
		dataList = new ArrayList<HashMap<String, String>>();
		gvStorycate.setAdapter(adapter);
		gvStorycate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StoryCateActivity.this, StoryListActivity.class);
				// Reads from the adapter's list, the one set in mHandler, so clicked positions
				// match the grid.
				intent.putExtra("name", adapter.getDataList().get(position).get("name"));
				intent.putExtra("cate_id", adapter.getDataList().get(position).get("cate_id"));
				intent.putExtra("activity", "StoryCateActivity");
				intent.putExtra("tag", tagString);
				startActivity(intent);
			}
		});
		requestPss();
	}

	public void onBackBtn(View v) {
		// Closes through AppManager rather than finish().
		AppManager.getInstance().killActivity(this);
	}
	
	public void requestPss(){
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryCate");
		SqlConds sqlConds = new SqlConds();
		// Requests only categories whose tag equals tagString. The query is serialized to JSON and
		// sent as the searchcontent form field.
		sqlConds.add("tag", tagString);
		sqlquery.addCond(sqlConds);
		
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				StoryCateActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}

				}, true);
		// Asynchronous POST; the LoadDatahandler callbacks above only hand the result to mHandler.
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDCATE, params, responseHandler);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				CommonTools.showShortToast(StoryCateActivity.this, (String)msg.obj);
				break;
				
			case 1:
				Object object = msg.obj;
				// A null payload leaves the current grid unchanged. The array's id field becomes
				// cate_id, which the item click forwards to StoryListActivity.
				if(object!=null){
					dataList.clear();
					JSONArray tempJA = JSONArray.parseArray(msg.obj.toString());
					for(int i=0;i<tempJA.size();i++){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cate_id", tempJA.getJSONObject(i).getString("id"));
						map.put("name", tempJA.getJSONObject(i).getString("name"));
						map.put("img", tempJA.getJSONObject(i).getString("img"));
						dataList.add(map);
					}
					// The adapter is handed the same dataList object on every load.
					adapter.setDataList(dataList);
				}
				break;

			default:
				break;
			}
		}
	};
	
	public void onSearch(){
		Intent intent = new Intent(StoryCateActivity.this, StoryLabelActivity.class);
		intent.putExtra("tag", tagString);
		startActivity(intent);
	}
}
