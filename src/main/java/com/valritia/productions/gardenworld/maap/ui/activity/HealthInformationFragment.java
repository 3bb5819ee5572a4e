/*
 * Shows a grid of information categories for the kind named by the "tag" intent extra, loads that
 * list from the server and opens a category or a search screen on tap. initViews binds the views,
 * attaches the adapter and only then calls loadCategories, so the grid exists before any response
 * arrives. On success the three parallel lists are cleared and refilled in place and the adapter
 * is notified. The adapter reads those same list objects, and its getItem map is what the grid
 * click listener copies into the extras for HealthInfomationActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInformationFragment extends BaseActivity {
	private TextView tvTitle;
	private String tag;
	private LinearLayout layNewmail;
	private ImageView mail_new;
	private LinearLayout informaLinearLayout;
	private GridView gridviewCate;
	private ListHealthAdapter listAdapter;
	/**
	 * These three lists are parallel, so index i in each describes the same category, and they are
	 * shared by reference with ListHealthAdapter, so they must be changed in place and never
	 * reassigned.
	 */
	private List<String> imgs = new ArrayList<String>();
	private List<String> cateNames = new ArrayList<String>();
	private List<String> cateIds = new ArrayList<String>();
	/**
	 * Path segment placed between DOWNLOAD_IMG and the image name when a category image URL is
	 * built in getView.
	 */
	private final String URL = "client/maa/information/";

	public HealthInformationFragment() {
		super(R.layout.activity_healthinformationfragment);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tag = getIntent().getStringExtra("tag");
		// Only these two tags set a title; any other tag keeps the title text from the layout.
		if (tag.equals("yezs")) {
			tvTitle.setText("育儿知识");
		} else if (tag.equals("bbsw")) {
			tvTitle.setText("宝宝识物");
		}
		mail_new = (ImageView) findViewById(R.id.mail_new);
		mail_new.setImageResource(R.drawable.search);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HealthInformationFragment.this,
						KnowledgesearchActivity.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
		informaLinearLayout = (LinearLayout) findViewById(R.id.informaLinearLayout);
		// Padding scales with screen width using integer division: at 1080 px the left padding is
		// 1080/43 = 25 and the right is 1080/100 = 10.
		informaLinearLayout.setPadding(mScreenWidth / 43, 0,
				mScreenWidth / 100, 0);
		gridviewCate = (GridView) findViewById(R.id.informa_cate);
		gridviewCate.setVerticalSpacing(mScreenWidth / 45);
		listAdapter = new ListHealthAdapter(this, imgs, cateIds, cateNames);
		gridviewCate.setAdapter(listAdapter);
		gridviewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the map built by ListHealthAdapter.getItem, which is
				// why the cast is unchecked.
				Map<String, Object> map = (Map<String, Object>) gridviewCate
						.getItemAtPosition(position);
				Intent intent = new Intent(HealthInformationFragment.this,
						HealthInfomationActivity.class);
				intent.putExtra("cateID",
						CommonTools.getStringByMap(map, "cateID"));
				intent.putExtra("cateName",
						CommonTools.getStringByMap(map, "cateName"));
				intent.putExtra("cateNote",
						CommonTools.getStringByMap(map, "cateNote"));
				intent.putExtra("img", CommonTools.getStringByMap(map, "img"));
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});

		// Runs after setAdapter so the notifyDataSetChanged on success redraws a grid that is
		// already attached.
		loadCategories();
	}

	public void loadCategories() {
		LoadDatahandler datahandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				if (data != null && data.getConcreteDataObject() != null) {
					Map<String, Object> ob = (Map<String, Object>) data
							.getConcreteDataObject();
					List<Map<String, String>> contents = (List<Map<String, String>>) ob
							.get("informContent");
					// Clearing first makes a repeated response replace the categories instead of
					// appending duplicates.
					imgs.clear();
					cateNames.clear();
					cateIds.clear();
					for (int i = 0; i < contents.size(); i++) {
						Map<String, String> tempMap = contents.get(i);
						imgs.add(CommonTools.getStringByMap(tempMap, "img"));
						cateNames.add(CommonTools.getStringByMap(tempMap,
								"name"));
						cateIds.add(CommonTools.getStringByMap(tempMap, "id"));
					}
					listAdapter.notifyDataSetChanged();

				}
			}

			// Failures are ignored, so the grid keeps what it showed before, which is nothing on
			// the first load.
			@Override
			public void onFailure(String error, String message) {

			}
		};
		RequestParams params = new RequestParams();
		// The session id and the same tag that picked the title go into the request, so the server
		// returns the categories for that kind.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCATE2,
				params, responseHandler);
	}

	@Override
	protected void initEvents() {

	}

	public void onSearch(View v) {
		CommonTools.showShortToast(this, "功能尚未发布");
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Inner class so it can use the activity's mScreenWidth, imageLoader, options and URL when it
	 * builds cells.
	 */
	public class ListHealthAdapter extends BaseAdapter {

		private Context context;
		private int resource = R.layout.list_item_infomationcate;
		private List<String> imgs;
		private List<String> cateIds;
		private List<String> cateNames;
		private LayoutInflater layoutInflater;

		public ListHealthAdapter(Context context, List<String> imgs,
				List<String> cateIds, List<String> cateNames) {
			super();
			this.imgs = imgs;
			this.cateIds = cateIds;
			this.cateNames = cateNames;
			this.context = context;
		}

		@Override
		public int getCount() {
			// imgs sets the count because all three lists are filled together in loadCategories
			// and so have the same length.
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds a fresh map on each call, with the keys the grid click listener reads.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cateID", cateIds.get(position));
			map.put("cateName", cateNames.get(position));
			map.put("img", imgs.get(position));
			return map;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);

				holder.img = (ImageView) convertView.findViewById(R.id.img_cate);
				android.view.ViewGroup.LayoutParams params = holder.img
						.getLayoutParams();
				// Width is about 41% of the screen and height keeps a 140:130 ratio; multiplying
				// before dividing limits integer rounding: at 1080 px, 1080*287/700 = 442 and
				// 442*140/130 = 476. This sizing happens only when a cell is inflated, and
				// recycled cells keep it.
				params.width = mScreenWidth * 287 / 700;
				params.height = params.width*140/130;
				
				holder.cateName = (TextView) convertView
						.findViewById(R.id.cate_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The URL is DOWNLOAD_IMG, then URL, then the category's img value, then ".png".
			imageLoader.displayImage(
					PssUrlConstants.DOWNLOAD_IMG + URL + imgs.get(position)
							+ ".png", holder.img, options);
			holder.cateName.setText(cateNames.get(position));
			return convertView;
		}

	}

	/**
	 * Kept in the cell view's tag so a recycled cell skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView cateName;
	}

}
