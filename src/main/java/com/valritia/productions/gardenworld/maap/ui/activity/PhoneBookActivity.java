/*
 * Shows a teacher directory as an expandable list of classes, each opening to its teachers, and
 * dials a teacher when a row is tapped. initViews fetches the class list in the background and
 * sizes teacherlists with one null slot per class. A group's teachers are fetched only when the
 * group is first opened, then cached in its slot, where null means not yet loaded. The click
 * listener keeps a single group open and tracks it in expandedGroup. PhoneBookAdapter reads groups
 * from gradeclassList and children from teacherlists by the same position.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneBookActivity extends BaseActivity {

    private TextView tvTitle;

    private ExpandableListView expandListView;

    private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();

    /**
     * Class rows from the server, one per group; getGradeclass replaces the whole list.
     */
    BindList gradeclassList = new BindList();

    /**
     * The last teacher list fetched. The adapter keeps its own remapped copy per group, so this
     * only mirrors the most recent fetch.
     */
    BindList teacherList = new BindList();

    /**
     * Parallel to gradeclassList by index: null marks a class whose teachers have not been
     * fetched, and addChild fills the slot with a remapped list.
     */
    List<BindList> teacherlists = new ArrayList<BindList>();

    /**
     * clickedGroup is the group that the next teacher fetch will be stored into; expandedGroup is
     * the group currently open, or -1 when none is.
     */
    int clickedGroup = -1;
    private int expandedGroup = -1;

    public PhoneBookActivity() {
        super(R.layout.activity_phonebook);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("老师通讯录");
        tvTitle.getPaint().setFakeBoldText(true);

        expandListView = (ExpandableListView) findViewById(R.id.expandlist_contact);
        expandListView.setGroupIndicator(null);//去掉自带的默认图标

        expandListView.setCacheColorHint(Color.TRANSPARENT);  //去掉列表滚动时的缓存背景色

        // Starts the class fetch before the adapter is attached; the groups appear when
        // onPostExecute calls notifyDataSetChanged.
        getGradeclass();

        expandListView.setAdapter(phonebookAdapter);

    }

    /**
     * 获取班级列表
     */
    private void getGradeclass() {

        gradeclassList.clear();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                SqlSorts sqlSorts = new SqlSorts();
                sqlSorts.addAsc("gc_orderno");
                try {
                    // The result replaces the whole list. If the call throws, gradeclassList stays
                    // as it was cleared above.
                    gradeclassList = Webservice.RetrieveBindList("GradeClass", sqlSorts);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);
                // Inserts one null slot per class so that addChild can later set a list by group
                // position. After a failed fetch the list is empty and nothing is added; the
                // Boolean result is not otherwise checked.
                for (int i = 0; i < gradeclassList.size(); i++) {

                    teacherlists.add(i, null);

                }

                phonebookAdapter.notifyDataSetChanged();
            }
        }, null);

    }


    private void getTeachersBygcid(final String gcId) {

        // Cleared here, then reassigned from loaded only when the fetch succeeds.
        teacherList.clear();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // the group clicked for this fetch, and its teachers as read
            final int position = clickedGroup;
            BindList loaded;

            @Override
            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                SqlConds conds = new SqlConds();
                conds.add("gc_id", gcId);

                try {
                    // read here, handed to the adapter on the UI thread in onPostExecute
                    loaded = Webservice.RetrieveBindList("ClassEmp", "emp_id,emp_name,emp_phone,duty_name", conds);
                    return true;
                } catch (Exception e) {
                    return false;
                }

            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);
                // Stores into the group clicked for this fetch; on failure the group stays not
                // loaded, so opening it again fetches again.
                if (result) {
                    teacherList = loaded;
                    // position was captured when this task object was built during the click, so a
                    // later click that changes clickedGroup cannot redirect where this result is
                    // stored.
                    phonebookAdapter.addChild(teacherList, position);
                } else {
                    CommonTools.showShortToast(PhoneBookActivity.this, "获取数据失败，请重新获取");
                }
                phonebookAdapter.notifyDataSetChanged();

            }
        }, null);
    }


    @Override
    protected void initEvents() {

        // Collapses every other group whenever one expands, which also covers expansions not made
        // by the click handler below.
        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandListView.collapseGroup(i);
                    }
                }
            }
        });
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true from this listener stops the list's own toggle, so expansion and
                // collapse are done here by hand.
                clickedGroup = groupPosition;

                // Clicking the open group closes it and resets expandedGroup.
                if (expandedGroup == groupPosition) {
                    expandListView.collapseGroup(expandedGroup);
                    expandedGroup = -1;
                } else {

                    {
                        // A null slot starts a fetch. The group is still expanded at once and
                        // shows zero children until the fetch's onPostExecute stores the list and
                        // refreshes.
                        if (phonebookAdapter.getChilds(groupPosition) == null) {
                            clickedGroup = groupPosition;
                            BindItem item = (BindItem) phonebookAdapter.getGroup(groupPosition);
                            // A class without gc_id shows a toast and returns false, leaving the
                            // click to the list's default handling.
                            if (item.containsKey("gc_id") && item.get("gc_id") != null) {
                                getTeachersBygcid(item.get("gc_id").toString());
                            } else {
                                CommonTools.showShortToast(PhoneBookActivity.this, "该班没有教师信息");
                                return false;
                            }

                        }
                        if (expandedGroup != -1) {
                            expandListView.collapseGroup(expandedGroup);
                        }
                        expandListView.expandGroup(groupPosition);
                        expandListView.setSelectedGroup(groupPosition);
                        expandedGroup = groupPosition;

                        phonebookAdapter.notifyDataSetChanged();
                    }

                }
                return true;
            }
        });


        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The number is read back from the row's phone TextView, so an empty phone gives a
                // bare "tel:" URI. ACTION_CALL starts the call directly rather than opening the
                // dialer.
                TextView tv_phone = (TextView) v.findViewById(R.id.phone);
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_phone.getText().toString()));
                startActivity(intent);
                return true;
            }
        });
    }


    private class PhoneBookAdapter extends BaseExpandableListAdapter {

        //获取组的个数
        @Override
        public int getGroupCount() {
            return gradeclassList.size();
        }

        //获取指定组中的数据
        @Override
        public Object getGroup(int groupPosition) {
            return gradeclassList.get(groupPosition);
        }

        //获取指定组的ID，这个组ID必须是唯一的
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //获取组界面的显示
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View v = View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook, null);


            TextView classname = (TextView) v.findViewById(R.id.gradeclassname);
            classname.setText(((BindItem) getGroup(groupPosition)).get("gc_name")
                    .toString());
            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(PhoneBookActivity.this.mScreenWidth / 7,
                    PhoneBookActivity.this.mScreenWidth / 7);

            ImageView imgIsopen = (ImageView) v.findViewById(R.id.imgIsopen);

            // The arrow is a square one twentieth of the screen width (54 px on a 1080 px screen)
            // with a 20 px right margin. It shows title_close while the group is expanded and
            // title_open otherwise.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneBookActivity.this.mScreenWidth / 20,
                    PhoneBookActivity.this.mScreenWidth / 20);
            params.rightMargin = 20;
            imgIsopen.setLayoutParams(params);
            imgIsopen.setImageResource(R.drawable.title_close);
            if (!isExpanded) {
                imgIsopen.setImageResource(R.drawable.title_open);
            }

            return v;
        }

        /**
         * Copies each server row into a new item under the adapter's own keys (emp_id to teacid,
         * emp_name to teacname, duty_name to dutyname, emp_phone to phone), which getChildView
         * reads. An empty input stores an empty, non-null list, so the group counts as loaded and
         * is not fetched again. The set call needs the slot that getGradeclass created.
         */
        public void addChild(BindList teaclist, int groupPosition) {

            BindList templist = new BindList();

            for (int i = 0; i < teaclist.size(); i++) {
                BindItem item = teaclist.get(i);
                BindItem tempItem = new BindItem();
                tempItem.put("teacid", item.get("emp_id"));
                tempItem.put("teacname", item.get("emp_name"));
                tempItem.put("dutyname", item.get("duty_name"));
                tempItem.put("phone", item.get("emp_phone"));
                templist.add(tempItem);
            }

            teacherlists.set(groupPosition, templist);

        }

        /**
         * Returns null for a class not yet fetched; getChildrenCount and getChild treat that as
         * zero children.
         */
        public BindList getChilds(int groupPosition) {

            return teacherlists.get(groupPosition) != null ? teacherlists.get(groupPosition) : null;
        }

        //获取指定组中的子元素个数
        @Override
        public int getChildrenCount(int groupPosition) {
            return getChilds(groupPosition) != null ? getChilds(groupPosition).size() : 0;
        }

        //获取指定组中的指定子元素数据
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChilds(groupPosition) != null ? getChilds(groupPosition).get(childPosition) : null;
        }

        //获取指定组中的指定子元素ID
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        //获取子元素界面的显示
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View v = View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook_child, null);
            TextView tv_name = (TextView) v.findViewById(R.id.teacher_name);
            TextView tv_duty = (TextView) v.findViewById(R.id.duty);
            TextView tv_phone = (TextView) v.findViewById(R.id.phone);

            // Null-checked because getChild returns null for a group that has not been loaded.
            if (getChild(groupPosition, childPosition) != null) {
                BindItem item = (BindItem) getChild(groupPosition, childPosition);
                tv_name.setText(CommonTools.getStringByMap(item, "teacname"));
                tv_duty.setText(CommonTools.getStringByMap(item, "dutyname"));
                tv_phone.setText(CommonTools.getStringByMap(item, "phone"));
            }
            return v;
        }

        //设置子元素是否可用
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //是否设置稳定的ID，就是ID恒定不变的意思
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    public void onBackBtn(View v) {
        PhoneBookActivity.this.finish();
    }
}
