/*
 * Lets the user phone or text the family of one child. The child id and name arrive in the
 * launching Intent. A background task looks up the child's family_telephone through the web
 * service, stores it in familyPhone, and posts to mHandler so the UI thread writes it into both
 * phone labels. callParent and messageParent read the same field and refuse with a toast while it
 * is empty, which includes the time before the lookup finishes and after a failed lookup.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系家长main
 * 
 */
public class CallOrMessageParentActivity extends BaseActivity {

	private EditText edMessage;
	private TextView tvPhone, tvPhone02, tvTitle;
	private ImageView imghead, imgBack;

	private String childId = null;
	private String childName = null;
	/**
	 * Filled by the background lookup; stays null when there is no child id or the request throws.
	 */
	private String familyPhone = null;

	public CallOrMessageParentActivity() {
		super(R.layout.activity_attendance_callormessage);
	}

	@Override
	protected void initViews() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13,
				mScreenWidth / 13);
		imgBack.setLayoutParams(params);
		tvTitle.setText("联系家长");
		tvTitle.getPaint().setFakeBoldText(true);
		tvPhone = (TextView) findViewById(R.id.tvphone);
		tvPhone02 = (TextView) findViewById(R.id.tvphone02);
		edMessage = (EditText) findViewById(R.id.edMessage);
		imghead = (ImageView) findViewById(R.id.imghead);
		Intent intent = getIntent();
		childId = intent.getStringExtra("child_id");
		childName = intent.getStringExtra("child_name");
		// Without a child id no lookup runs, so familyPhone stays null and both actions report
		// that no contact is on file.
		if (StringUtils.isEmpty(childId)) {
			CommonTools.showLongToast(this, "错误,系统内该儿童信息不正确");
		} else {
			Map<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("child_id", childId);
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					try {
						if (params != null && params.length != 0) {
							SqlConds conds = new SqlConds();
							conds.add("child_id", params[0].get("child_id"));
							BindItem bindItem = Webservice.RetrieveBindItem(
									"Child", "family_telephone", conds);
							// A null bindItem throws here and the catch returns false; that
							// failure only closes the loading dialog.
							familyPhone = (String) bindItem
									.get("family_telephone");
							// The labels are written on the UI thread through mHandler, and only
							// after familyPhone has been set.
							Message msg = new Message();
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else
							return false;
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

				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();
				}
			}, paraMap);
		}
	}

	@Override
	protected void initEvents() {

	}

	public void callParent(View v) {
		if (StringUtils.isEmpty(familyPhone)) {
			CommonTools.showLongToast(CallOrMessageParentActivity.this,
					"抱歉,未留家庭联系方式!");
		} else {
			// ACTION_CALL places the call directly rather than opening the dialer, which Android
			// only allows with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ familyPhone));
			startActivity(intent);
		}
	}

	public void messageParent(View v) {
		if (StringUtils.isEmpty(familyPhone)) {
			CommonTools.showLongToast(CallOrMessageParentActivity.this,
					"抱歉,未留家庭联系方式!");
		} else {

			if (!StringUtils.isEmpty(edMessage.getText().toString())) {
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits text longer than one SMS into parts, which are sent one by
				// one to the same number.
				List<String> texts = smsManager.divideMessage(edMessage
						.getText().toString());
				for (int i = 0; i < texts.size(); i++) {
					String text = texts.get(i);
					// No sent or delivery intents are passed, so the success toast below only
					// means the parts were handed to SmsManager.
					smsManager.sendTextMessage(familyPhone, null, text, null,
							null);
				}
				CommonTools.showLongToast(CallOrMessageParentActivity.this,
						"发送成功");
				edMessage.setText("");
			} else {
				CommonTools.showLongToast(CallOrMessageParentActivity.this,
						"不能发送空消息");
			}
		}

	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 初始化消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both labels show the number followed by the child's name and '家长'; with no number
			// they keep their current text.
			if ((msg.arg1 == 1) && (!StringUtils.isEmpty(familyPhone))) {
				tvPhone.setText(familyPhone + "(" + childName + "家长)");
				tvPhone02.setText(familyPhone + "(" + childName + "家长)");
			}
		}
	};
}
