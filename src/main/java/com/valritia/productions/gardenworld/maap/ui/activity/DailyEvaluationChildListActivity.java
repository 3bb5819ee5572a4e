/*
 * Shows today's children of the current class two per row and opens a per-child daily record
 * screen when one is tapped. initViews sets up the title bar, attaches the adapter and starts a
 * background request (service "1101") for the class's children with today's date at midnight.
 * onPostExecute swaps the answer into childlist and refreshes the list, whose adapter pairs
 * entries 2n and 2n+1 into row n. A tapped cell's status label is kept in tappedStatusView so
 * onActivityResult can mark it once the record screen returns RESULT_OK. UpChildImgThread can look
 * up or download each child's picture into the local database and store a bitmap under "img".
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.DownLoadImageEntity;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.sqlite.DBManager;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 园务管家  小孩一天评价课堂主界面
 */
public class DailyEvaluationChildListActivity extends BaseActivity {
	
	private ImageView imgBack;
	private TextView tvTitle;
	/**
	 * Image record from the latest ImageByUrl lookup; it is shared state, overwritten on each
	 * call.
	 */
	private DownLoadImageEntity entity;
	/**
	 * Created at the start of UpChildImgThread.run and closed at its end; ImageByUrl needs it set
	 * beforehand.
	 */
	private DBManager dbManager;

	private ListView childListView;	// 主界面ListView控件
	private ListRefreshAdapter adapter = new ListRefreshAdapter();
	/**
	 * Replaced as a whole by the request result; the adapter reads it directly for both counts and
	 * rows.
	 */
	private BindList childlist = new BindList();
	
	/**
	 * Set by a cell's click listener just before the record screen opens, so the next RESULT_OK
	 * updates that cell.
	 */
	private TextView tappedStatusView;

	public DailyEvaluationChildListActivity() {
		super(R.layout.activity_dailyevaluation_childlist);
	}

	@Override
	protected void initViews() {
		
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝一天");
		tvTitle.getPaint().setFakeBoldText(true);	
		// Square back button one thirteenth of the screen width, e.g. 1080 px wide gives 83 px.
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(backParams);
		
		baseApplication = (BaseApplication)this.getApplication();
		
		childListView = (ListView) findViewById(R.id.list_childlist);
		childListView.setAdapter(adapter);
		getHttpResponse();				//获取班级小孩列表
	}
	
	/**
	 * Passes the tapped child's id and the current class id; the result comes back to
	 * onActivityResult under request code 1.
	 */
	private void OpenChildDailyRecord(String childid){
		
		Bundle bundle = new Bundle();
		bundle.putString("childid", childid);
		bundle.putString("gcid", baseApplication.getGradeClass().getGcId());

		Intent intent = new Intent(this, ChildDailyRecordActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
    	// Only resultCode is checked, so any RESULT_OK relabels whichever status view was tapped
    	// last.
    	switch(resultCode) {  
        case RESULT_OK:  
        	tappedStatusView.setText("已评价");
            break;  
        }  
        
    }
	
	public void getHttpResponse() {

		// 获取当前日期
		Calendar cal = Calendar.getInstance(); 
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gcid", baseApplication.getGradeClass().getGcId());
		// Calendar months are zero-based, hence the +1; month index 2 with day 5 gives "-03-05
		// 00:00:00" after zero padding.
		params.put("date", cal.get(Calendar.YEAR) + "-" + String.format("%02d",cal.get(Calendar.MONTH)+1) + "-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)) + " 00:00:00");
		
		AsyncTask<Map<String, Object>, Integer, Boolean> getChildTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			private BindList children;

			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {

				// Without a parameter map the task reports failure and the list keeps its old
				// contents.
				if (null != params && params.length > 0) {
					// 获取班级小孩
					Map<String, Object> param = params[0];
					WebserviceResponse response;
					try {
						// Runs off the UI thread; the answer is swapped into childlist in
						// onPostExecute, and any failure returns false and leaves childlist as it was.
						response = Webservice.request("1101", param);
						children = response.getConcreteDataObject(BindList.class);					
					} catch (Exception e) {
						return false;
					}
					return true;
				} else {
					return false;
				}

			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				// On failure childlist is left as it was; the empty-data toast and the refresh
				// happen either way.
				if (result)
					childlist = children;
				if (childlist.size() <= 0){
					CommonTools.showShortToast(DailyEvaluationChildListActivity.this, "未查询到数据");
				}
					adapter.notifyDataSetChanged();
			}
		};
		
		// The same params map arrives as params[0] in doInBackground.
		this.putAsyncTask(getChildTask, params);

	}

	@Override
	protected void initEvents() {
	}
	
	public void onBackBtn(View v) {
		finish();
	}
	
	/**
	 * 通过url得到一个图片加入到数据库中
	 * */
	public void ImageByUrl(String url, int i){
		
		// A returned entity without an id means the image is not stored yet, so it is downloaded
		// from DOWNLOAD_IMG plus the path, re-encoded as PNG at quality 100 and saved. If the
		// download fails, the entity's resource stays unset and the default child picture is used.
		entity = dbManager.queryDownLoadimg(url);
		if (entity.getId() == null) {
			try {
				Drawable drawable = Drawable.createFromStream(new URL(PssUrlConstants.DOWNLOAD_IMG+url).openStream(), "img");
				
				entity.setPath(url);
				BitmapDrawable bDrawable = (BitmapDrawable) drawable;
		 		ByteArrayOutputStream out = new ByteArrayOutputStream();
		 		bDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);  
		 		entity.setResource(out.toByteArray());
				dbManager.addDownLoadImage(entity);
			} catch (MalformedURLException e) {
				e.getMessage();
			} catch (IOException e) {
				e.getMessage();
			}
		}	

		// Stored bytes are decoded with sampling for a 400 by 400 target; otherwise dfchild is
		// used.
		byte[] imageBytes = entity.getResource();
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.dfchild);
		if(imageBytes != null){
			bmp = ImageTool.decodeSampledBitmapFromResource(imageBytes,400,400);
		}

		// The bitmap is kept in the child's entry under "img", at the same index the caller passed
		// in.
		childlist.get(i).put("img", bmp);
		
	}
	
	public class ListRefreshAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		private int resource = R.layout.activity_list_dailyevaluation_childlist_item;

		@Override
		public int getCount() {

			// One row per two children, rounded up: 5 children give 2 + 1 = 3 rows.
			return childlist.size()/2 + childlist.size()%2;
		}

		@Override
		public Object getItem(int position) {
			// A row holds two children, so there is no single item to return.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// This fresh holder is only used for a newly inflated row; a recycled row's holder
			// comes from its tag.
			ViewHolder holder = new ViewHolder();
			
			layoutInflater=LayoutInflater.from(DailyEvaluationChildListActivity.this);

			if (convertView == null) {
									
				convertView = layoutInflater.inflate(resource, null);
				
				//---------------------左边小孩控件--------------------------------------
				holder.left_layout = (RelativeLayout) convertView.findViewById(R.id.left_child);
				
				// The child id is read from the cell's text when it is clicked, so a recycled row
				// opens the child it shows now.
				holder.left_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tappedStatusView = (TextView) v.findViewById(R.id.left_child_isevalu);
						OpenChildDailyRecord(((TextView) v.findViewById(R.id.left_child_id)).getText().toString());
					}
				});
				
				holder.left_child_id = (TextView) convertView.findViewById(R.id.left_child_id);
				
				holder.left_child_img = (ImageView) convertView.findViewById(R.id.left_child_img);
				
				holder.left_child_name = (TextView) convertView.findViewById(R.id.left_child_name);
				
				holder.left_child_isevalu = (TextView) convertView.findViewById(R.id.left_child_isevalu);


				//---------------------右边小孩控件--------------------------------------
				holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_child);
			
				holder.right_layout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								tappedStatusView = (TextView) v.findViewById(R.id.right_child_isevalu);
								OpenChildDailyRecord(((TextView) v.findViewById(R.id.right_child_id)).getText().toString());
							}
				});
				
				holder.right_child_id = (TextView) convertView.findViewById(R.id.right_child_id);
				
				holder.right_child_img = (ImageView) convertView.findViewById(R.id.right_child_img);
				
				holder.right_child_name = (TextView) convertView.findViewById(R.id.right_child_name);
				
				holder.right_child_isevalu = (TextView) convertView.findViewById(R.id.right_child_isevalu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row n shows child 2n on the left and 2n+1 on the right, e.g. row 2 shows indexes 4
			// and 5.
			if (childlist.size() > position * 2) {
				BindItem item = childlist.get(position * 2);
				if(item!=null)
				{
					holder.left_child_id.setText(item.get("child_id").toString());
					
					holder.left_child_name.setText(item.get("child_name").toString());
				
					// The status label is filled from the item's "child_firstname" value.
					holder.left_child_isevalu.setText(item.get("child_firstname").toString());
				
					// With an odd number of children the last row has no right-hand child, so its
					// image, name and status are hidden instead of filled; a recycled row shows them again.
					if (childlist.size() > position * 2+1) {
						item = childlist.get(position * 2+1);
						holder.right_child_img.setVisibility(View.VISIBLE);
						holder.right_child_name.setVisibility(View.VISIBLE);
						holder.right_child_isevalu.setVisibility(View.VISIBLE);
						holder.right_child_id.setText(item.get("child_id").toString());
						holder.right_child_name.setText(item.get("child_name").toString());
						holder.right_child_isevalu.setText(item.get("child_firstname").toString());
					}else{
						
						holder.right_child_img.setVisibility(View.GONE);
						holder.right_child_name.setVisibility(View.GONE);
						holder.right_child_isevalu.setVisibility(View.GONE);
					}
				}
			} 

			return convertView;
		}

	}
	
	/**
	 * Caches both cells' views on the row so recycling skips findViewById.
	 */
	public static class ViewHolder {
		RelativeLayout left_layout;
		TextView left_child_id;
		ImageView left_child_img;
		TextView left_child_name;
		TextView left_child_isevalu;


		//---------------------右边小孩控件--------------------------------------
		RelativeLayout right_layout;
		TextView right_child_id;
		ImageView right_child_img;
		TextView right_child_name;
		TextView right_child_isevalu;
	}
	
	/**
	 * Runs off the UI thread because ImageByUrl does network and database work.
	 */
	class UpChildImgThread extends Thread {
		
		
		@Override
		public void run() {
			dbManager = new DBManager(DailyEvaluationChildListActivity.this);
			// Only entries with a non-empty "child_img" path are looked up; the index lets
			// ImageByUrl write back into the same entry.
			for(int i=0;i<childlist.size();i++){
				if(!StringUtils.isEmpty((String) childlist.get(i).get("child_img"))){
					ImageByUrl((String) childlist.get(i).get("child_img"), i);
				}
			}
			dbManager.closeDB();
		}
	}

}
