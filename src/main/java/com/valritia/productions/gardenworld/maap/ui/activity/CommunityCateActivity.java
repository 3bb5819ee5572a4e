/*
 * Shows a list of community categories and opens CommunityActivity for the one tapped.
 * getHttpResponse posts the session id and tag "xylm" asynchronously to GET_COMMUNITY_CATE. On
 * success the response content goes to mHandler as arg1 1, where it is parsed as a JSON array and
 * handed to the adapter. Tapping a row reads that row's "id" from the adapter's array and passes
 * it as "cateid", starting CommunityActivity for a result with request code 1.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommunityCateAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class CommunityCateActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lsCate;
	private CommunityCateAdapter adapter;

	public CommunityCateActivity() {
		super(R.layout.activity_communitycate);
	}

	/**
	 * This no-argument overload only caches the two views; initViews must call it before using
	 * tvTitle or lsCate.
	 */
	protected void findViewById() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		lsCate = (ListView) this.findViewById(R.id.lsCate);
	}

	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("校园联盟");

		adapter = new CommunityCateAdapter(this);
		lsCate.setAdapter(adapter);

		lsCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CommunityCateActivity.this,
						CommunityActivity.class);
				// position indexes the adapter's JSON array directly, so the row order must match
				// the order of the parsed response.
				intent.putExtra("cateid", adapter.getDatas()
						.getJSONObject(position).getString("id"));
				startActivityForResult(intent, 1);
			}

		});

		// 加载数据
		getHttpResponse();
	}

	@Override
	protected void initEvents() {
	}

	protected void initView() {
	}

	public void getHttpResponse() {

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", "xylm");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String code, String desc) {
						// A failure only shows a toast; the list stays empty, and nothing retries.
						CommonTools.showShortToast(CommunityCateActivity.this,
								"请求失败，请重试！");
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.GET_COMMUNITY_CATE, params,
				responseHandler);
	}

	/**
	 * The handler is a field initialized during construction, so it exists before initViews starts
	 * the request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Only a null content gives the "no data" toast; an empty array reaches the
				// adapter and shows an empty list.
				if (msg.obj == null) {
					CommonTools.showShortToast(CommunityCateActivity.this,
							"未找到数据");
				} else {
					// The content's text form is parsed as an untyped JSON array, which the click
					// listener later reads by position.
					adapter.setDatas(JSONArray.parseArray(msg.obj.toString()));
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	public void onBackBtn(View v) {
		this.finish();
	}
}
