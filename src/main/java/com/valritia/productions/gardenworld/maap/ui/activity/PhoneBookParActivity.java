/*
 * Lists the parents of one class's children. A background read fills the spinner with
 * grade-classes, and each selection reads that class's children into childlist, which holds one
 * list group per child. Tapping a group reads that child's family members in the background and
 * stores them in childfmlist at the same index, so groups load lazily and are cached until the
 * class changes. Tapping a member row calls the number it shows. All results are written on the UI
 * thread in onPostExecute, and childfmlist must hold one slot per childlist row before the adapter
 * reads it.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长通讯录
 */
public class PhoneBookParActivity extends BaseActivity {

	private ImageView imgBack;
	private TextView tvTitle;
	private Spinner gradeclass;
	private ArrayAdapter<GradeClassItem> adapter;
	private ExpandableListView listview;
	/**
	 * The spinner's ArrayAdapter wraps this same list, so clearing it, adding to it and calling
	 * notifyDataSetChanged updates the spinner.
	 */
	List<GradeClassItem> gcList = new ArrayList<GradeClassItem>();
	private ImageLoader imageLoader;
	/**
	 * Reads childlist for its groups and childfmlist for each group's rows, so it sees whatever
	 * those fields hold at redraw time.
	 */
	private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
	// 学生
	BindList childlist = new BindList();
	// 学生家长
	BindList fmlist = new BindList();
	/**
	 * Runs parallel to childlist: slot i holds group i's family members once loaded, and null
	 * until then.
	 */
	List<BindList> childfmlist = new ArrayList<BindList>();
	/**
	 * Group clicked last; a family fetch stores its result at the index this held when it began.
	 */
	int clickedGroup = -1;
	/**
	 * A value of -1 means no group is open.
	 */
	private int expandedGroup = -1; // 记录上一次展开的Group

	public PhoneBookParActivity() {
		super(R.layout.activity_phonebookpar);
	}

	// 返回按钮
	public void onBackBtn(View v) {
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		// Dismissed when the children of a class arrive, or by getAllGradeClass when the
		// grade-class read fails.
		showLoadingDialog();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(PhoneBookParActivity.this));

		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		gradeclass = (Spinner) findViewById(R.id.gradeclass);
		gradeclass.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<GradeClassItem>(PhoneBookParActivity.this,
				R.layout.item_class_spinner, gcList);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		gradeclass.setAdapter(adapter);
		tvTitle.setText("家长通讯录");
		tvTitle.getPaint().setFakeBoldText(true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13);
		// Every class chosen starts a fresh read of its children, which replaces the whole list
		// and its loaded families.
		gradeclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				getHttpResponse(gcList.get(position).getGcId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		getAllGradeClass();

		listview = (ExpandableListView) findViewById(R.id.expandlist_contact);
		listview.setGroupIndicator(null);// 去掉默认带的箭头
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(phonebookAdapter);
		// Collapses every other group, so at most one group is open at a time.
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {// 关闭其他分组
						listview.collapseGroup(i);
					}
				}
			}
		});
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Stored before getChildFamilyMember is called, because that task copies this
				// value into its own position field when it is created.
				clickedGroup = groupPosition;
				// Clicking the open group again collapses it and resets expandedGroup to -1 so no
				// group counts as open.
				if (expandedGroup == groupPosition) { // 如果上一次展开的组和当前打开的组是同一组
					listview.collapseGroup(expandedGroup);
					expandedGroup = -1;// 全部组都收缩
				} else {
					// 判断groupPosition下的子节点是否加载
					if (phonebookAdapter.getChilds(groupPosition) == null) {
						clickedGroup = groupPosition;
						// 加载父节点下面的所有的子节点列表
						BindItem item = (BindItem) phonebookAdapter
								.getGroup(groupPosition);
						if (!item.containsKey("child_id")
								|| item.get("child_id") == null) {
							CommonTools.showShortToast(
									PhoneBookParActivity.this, "该学生没有家庭成员信息");
							// Returning false leaves this click to the list's default handling
							// instead of the code below.
							return false;
						}
						getChildFamilyMember(((BindItem) phonebookAdapter
								.getGroup(groupPosition)).get("child_id")
								.toString());
					}
					if (expandedGroup != -1) {
						// 是否已经展开，若已展开，则折叠该项,收缩用expandedGroup 的值
						listview.collapseGroup(expandedGroup);
					}
					// 展开groupPosition位置所在的Group
					listview.expandGroup(groupPosition);
					// 设置当前点击的位置
					listview.setSelectedGroup(groupPosition);
					// 把当前点击的位置标记出来
					expandedGroup = groupPosition;
					// Redraws the groups so each arrow icon matches its new open or closed state.
					phonebookAdapter.notifyDataSetChanged();
				}
				// Returning true marks the click as handled, so the list does not toggle the group
				// again on its own.
				return true;
			}

		});

		// 拨打家长电话号码
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The number comes from the tapped row's phone TextView, so it is whatever
				// getChildView wrote there.
				TextView tv_phone = (TextView) v.findViewById(R.id.phone);
				// ACTION_CALL places the call directly rather than only opening the dialer;
				// Android allows this only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + tv_phone.getText().toString()));
				startActivity(intent);
				return true;
			}
		});
	}

	private void getAllGradeClass() {
		// Reads the GradeClass table sorted by gc_orderno ascending and turns each row into a
		// GradeClassItem from gc_id and gc_name.
		AsyncTask<Map<String, Object>, Integer, Boolean> mAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean bRet = true;
				SqlSorts sqlSorts = new SqlSorts();
				sqlSorts.addAsc("gc_orderno");
				try {
					getlist = Webservice.RetrieveBindList("GradeClass",
							sqlSorts);
				} catch (Exception e) {
					// Any exception from the read is reported only as a false result, which
					// onPostExecute turns into a toast.
					bRet = false;
				}
				return bRet;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// A null or empty result leaves the spinner's current classes untouched. On
					// success the loading dialog stays up until the first class's children arrive.
					if (getlist != null && getlist.size() > 0) {
						gcList.clear();
						for (int i = 0; i < getlist.size(); i++) {
							BindItem item = getlist.get(i);
							GradeClassItem tempItem = new GradeClassItem(item
									.get("gc_id").toString(), item
									.get("gc_name").toString());
							gcList.add(tempItem);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					CommonTools.showShortToast(PhoneBookParActivity.this,
							"获取数据失败，请重新获取");
					dismissLoadingDialog();
				}
			}
		};

		// No parameters are passed, because this task builds its own sort and ignores params.
		putAsyncTask(mAsyncTask, null);
	}

	// 获取年级班级对应的学生信息
	public void getHttpResponse(String gcId) {
		// The condition gc_id = gcId travels to doInBackground under the "query" key of the map
		// passed as the task's parameter.
		SqlConds conds = new SqlConds();
		conds.add("gc_id", gcId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);

		AsyncTask<Map<String, Object>, Integer, Boolean> aTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList loaded;

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean result = false;
				if (params == null || params.length <= 0)
					return result;
				if (params != null && params.length > 0) {
					SqlConds cond = (SqlConds) params[0].get("query");
					try {
						// read here, handed to the adapter on the UI thread
						loaded = Webservice.RetrieveBindList("Child",
								"child_id,child_name,family_id", cond);
						result = true;
					} catch (Exception e) {
						result = false;
					}
				}
				return result;
			}

			// Runs even on failure; then childlist keeps its previous contents.
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (result)
					childlist = loaded;
				// One null (not loaded) slot per child of the chosen class; the previous class's
				// slots and open group are dropped so the first tap on a child opens it.
				childfmlist.clear();
				expandedGroup = -1;
				// For example, a class of 3 children gives childfmlist [null, null, null], which
				// matches getGroupCount.
				for (int i = 0; i < childlist.size(); i++) {
					childfmlist.add(i, null);
				}
				phonebookAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(aTask, map);
	}

	// 获取 学生对应的家庭成员联系方式
	private void getChildFamilyMember(final String childId) {
		SqlConds conds = new SqlConds();
		// The condition child_id = childId is read back in doInBackground from the map's "query"
		// entry.
		conds.add("child_id", childId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);

		AsyncTask<Map<String, Object>, Integer, Boolean> aTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			// the group clicked for this fetch, and the members as read
			final int position = clickedGroup;
			BindList loaded;

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean result = false;
				if (params == null || params.length <= 0)
					return result;
				if (params != null && params.length > 0) {
					SqlConds cond = (SqlConds) params[0].get("query");
					try {
						// read here, handed to the adapter on the UI thread
						loaded = Webservice
								.RetrieveBindList("FamilyMember",
										"cf_relationship_name,fm_name,cf_telephone",
										cond);
						result = true;
					} catch (Exception e) {
						result = false;
					}
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Stored in the group clicked for this fetch while it still shows that child (another
				// class may be shown by now); on failure the group stays not loaded, so opening it
				// again fetches again.
				if (!result) {
					CommonTools.showShortToast(PhoneBookParActivity.this,
							"获取数据失败，请重新获取");
				} else if (position < childlist.size()
						&& childId.equals(String.valueOf(childlist.get(position).get("child_id")))) {
					fmlist = loaded;
					phonebookAdapter.addChild(fmlist, position);
				}
				phonebookAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(aTask, map);
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Groups are the rows of childlist, and each group's rows are the entries in the matching
	 * childfmlist slot.
	 */
	private class PhoneBookAdapter extends BaseExpandableListAdapter {
		// 获取组的个数
		@Override
		public int getGroupCount() {
			return childlist.size();
		}

		// 获取指定组中的数据
		@Override
		public Object getGroup(int groupPosition) {
			return childlist.get(groupPosition);
		}

		// 获取指定组的ID，这个组ID必须是唯一的
		@Override
		public long getGroupId(int groupPosition) {
			// Group and row ids are simply their positions.
			return groupPosition;
		}

		// 获取指定组中的视图显示
		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = View.inflate(PhoneBookParActivity.this,
					R.layout.activity_list_phonebook, null);
			TextView childname = (TextView) v.findViewById(R.id.gradeclassname);
			// Each group is labelled with the child's name followed by "的家长".
			childname.setText(((BindItem) getGroup(groupPosition)).get("child_name")
					.toString() + "的家长");
			final ImageView imgChildHead = (ImageView) v
					.findViewById(R.id.img_gradeclass);
			ImageView imgIsopen = (ImageView) v.findViewById(R.id.imgIsopen);

			// The avatar is a square a seventh of mScreenWidth wide, with margins of a thirteenth
			// of that width divided by 3. With 1080 this gives 154 px and margins of 27 px, since
			// 1080/13 is 83 and 83/3 is 27.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mScreenWidth / 7, mScreenWidth / 7);
			params.leftMargin = mScreenWidth / 13 / 3;
			params.rightMargin = mScreenWidth / 13 / 3;
			params.topMargin = mScreenWidth / 13 / 3;
			params.bottomMargin = mScreenWidth / 13 / 3;
			imgChildHead.setLayoutParams(params);
			final Bitmap bitDfChild = BitmapFactory.decodeResource(
					getResources(), R.drawable.dfchild);
			// The started, failed and complete callbacks all show the dfchild resource after
			// ImageTool.transformCircle.
			imageLoader.displayImage(
					"",
					imgChildHead, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							imgChildHead.setImageBitmap(ImageTool
									.transformCircle(bitDfChild));
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							imgChildHead.setImageBitmap(ImageTool
									.transformCircle(bitDfChild));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							imgChildHead.setImageBitmap(ImageTool
									.transformCircle(bitDfChild));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			// The arrow icon is a twentieth of mScreenWidth square with a fixed 20 px right
			// margin; it shows title_close when the group is open and title_open when it is
			// closed.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mScreenWidth / 20, mScreenWidth / 20);
			params1.rightMargin = 20;
			imgIsopen.setLayoutParams(params1);
			imgIsopen.setImageResource(R.drawable.title_close);
			if (!isExpanded) {
				imgIsopen.setImageResource(R.drawable.title_open);
			}

			return v;
		}

		// 把联系人信息添加到对应的组中
		public void addChild(BindList fmlist, int groupPosition) {
			BindList templist = new BindList();
			for (int i = 0; i < fmlist.size(); i++) {
				BindItem item = fmlist.get(i);
				BindItem tempItem = new BindItem();
				tempItem.put("cf_relationship_name",
						item.get("cf_relationship_name"));
				tempItem.put("fm_name", item.get("fm_name"));
				tempItem.put("cf_telephone", item.get("cf_telephone"));
				templist.add(tempItem);
			}
			childfmlist.set(groupPosition, templist);
		}

		// 获取指定组中的所有子节点
		public BindList getChilds(int groupPosition) {
			// Expects groupPosition < childfmlist.size() and returns null for a group whose
			// members are not loaded yet.
			return childfmlist.get(groupPosition) != null ? childfmlist
					.get(groupPosition) : null;
		}

		// 获取指定组中的子节点数
		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose slot is still null reports no rows, so it opens empty until its
			// members arrive.
			return getChilds(groupPosition) != null ? getChilds(groupPosition)
					.size() : 0;
		}

		// 获取指定组中的指定子节点数据
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChilds(groupPosition) != null ? getChilds(groupPosition)
					.get(childPosition) : null;
		}

		// 获取指定组中的指定子节点ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 获取指定组中的指定子节点的视图显示
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(PhoneBookParActivity.this,
					R.layout.activity_list_phonebook_child, null);
			TextView tv_relation = (TextView) v.findViewById(R.id.duty);
			TextView tv_name = (TextView) v.findViewById(R.id.teacher_name);
			TextView tv_phone = (TextView) v.findViewById(R.id.phone);
			// This guard leaves the row's three text views as inflated when no item is found at
			// this position.
			if (getChild(groupPosition, childPosition) != null) {
				BindItem item = (BindItem) getChild(groupPosition,
						childPosition);
				tv_relation.setText(item.get("cf_relationship_name")
						.toString());
				tv_name.setText(item.get("fm_name").toString());
				tv_phone.setText(item.get("cf_telephone").toString());
			}

			return v;
		}

		// 指定组中的指定子节点是否可以选择
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows must be selectable for the list to deliver taps to onChildClick.
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
