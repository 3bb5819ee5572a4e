/*
 * Shows the recruitment resumes that have not yet been contacted in a pull-to-refresh list, and
 * lets the user mark one as contacted or delete it. getHttpRequest fetches the records on a
 * background task, filtered by a post id when one has arrived through EventBus, and passes the
 * result to mHandler. mHandler keeps only rows whose state is missing or 0 and refreshes the
 * adapter. The fragment's noContactDatas is the same list object the adapter reads, so the screen
 * changes by clearing or refilling that list and then calling notifyDataSetChanged. Views are
 * bound once, on the first onStart; before that, filter events only record the post id.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.ResumeDetailEntity;
import com.valritia.productions.gardenworld.maap.ui.activity.ResumeDetailActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentResumeNoContact extends BaseFragment implements XListView.IXListViewListener {
        /**
         * Shared by reference with CatergorAdapter, so every change here must be followed by
         * notifyDataSetChanged on the UI thread to keep the adapter's count and the list view in
         * step.
         */
        List<ResumeDetailEntity> noContactDatas = new ArrayList<ResumeDetailEntity>();
        private LayoutInflater layoutInflater;
        CatergorAdapter catergorAdapter;
        private XListView noContactListview;
        private boolean flag;
        private static final int COUNT = 10;
        private String postId;
        /**
         * Guards initViews so the adapter is built and the first request made only on the first
         * onStart; later restarts of the fragment keep the current rows and do not reload.
         */
        private boolean firstStart = true;

        public FragmentResumeNoContact() {
                super(R.layout.fragment_registration_resume_detail);
                // Registering here, at construction, means post id events can arrive before any
                // view exists; onDestroy makes the matching unregister call.
                EventBus.getDefault().register(this);
        }

        @Override
        protected void loadFragment() {
        }

        @Override
        public void onStart() {
                super.onStart();
                if (firstStart) {
                        firstStart = false;
                        initViews();
                }
        }

        private void initViews() {
                noContactListview = (XListView) findViewById(R.id.ContactListview);
                // Emptied before the adapter is built on it, so the first bind starts from zero
                // rows.
                noContactDatas.clear();
                catergorAdapter = new CatergorAdapter(noContactDatas);
                noContactListview.setAdapter(catergorAdapter);
                initView();
        }

        public void initView() {
                noContactListview.setXListViewListener(this);
                // Only pull-to-refresh is enabled; onLoadMore leads to loadMoreInBackground, whose
                // body is empty, so no request is made on that path.
                noContactListview.setPullLoadEnable(false);
                noContactListview.setPullRefreshEnable(true);
                getHttpRequest();
        }

        private void getHttpRequest() {
                // The list is emptied before the request starts, and the adapter told, so the old
                // rows are gone while the loading dialog is shown.
                noContactDatas.clear();
                catergorAdapter.notifyDataSetChanged();
                showLoadingDialog("数据加载中...");
                // The task's Boolean result does not decide the outcome; onPostExecute looks only
                // at getlist. When the request throws, getlist is still null, so a failure is
                // shown the same way as an empty result (arg1 4).
                putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                        // Belongs to this task instance, so each request starts with it null and a
                        // previous result can't leak into a new one.
                        BindList getlist;

                        @Override
                        protected Boolean doInBackground(Map<String, Object>... params) {
                                try {

                                        SqlSorts sqlSorts = new SqlSorts();
                                        sqlSorts.addAsc("date");
                                        // A null post id or the value 全部 means no filter, and
                                        // every record is fetched, sorted ascending by date; any
                                        // other value adds a postId condition, for example postId
                                        // 12 fetches only that post's records.
                                        if (postId == null || "全部".equals(postId)) {
                                                getlist = Webservice.RetrieveBindList("AdRecruitResume",sqlSorts);
                                        } else {
                                                SqlConds sqlConds = new SqlConds();
                                                sqlConds.add("postId", postId);
                                                getlist = Webservice.RetrieveBindList("AdRecruitResume", sqlConds, sqlSorts);
                                        }
                                } catch (Exception ex) {
                                        return false;
                                }
                                return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if (getlist != null && getlist.size() > 0) {
                                        Message msg = new Message();
                                        msg.obj = getlist;
                                        msg.arg1 = 1;
                                        // Results are applied through mHandler, not here: arg1 1
                                        // carries the list in obj, and arg1 4 carries nothing.
                                        mHandler.sendMessage(msg);
                                } else {
                                        Message msg = new Message();
                                        msg.arg1 = 4;
                                        mHandler.sendMessage(msg);
                                }
                                // The loading dialog is dismissed after the message is queued, on
                                // both paths.
                                dismissLoadingDialog();
                        }

                        @Override
                        protected void onPreExecute() {
                                super.onPreExecute();
                        }
                }, null);

        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs the fragment;
         * handleMessage dispatches on arg1 and ignores codes other than 1 and 4.
         */
        private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        switch (msg.arg1) {
                                case 1:
                                        // Replacing rather than appending keeps a refresh from
                                        // duplicating rows. If the server returned rows but all of
                                        // them had a non-zero state, initData yields an empty list
                                        // and no toast is shown, unlike case 4.
                                        noContactDatas.clear();
                                        noContactDatas.addAll(initData(msg.obj));
                                        catergorAdapter.notifyDataSetChanged();
                                        // Ends the pull-refresh indicator once the new rows are in
                                        // place; case 4 does the same.
                                        onLoad();
                                        break;
                                case 4:
                                        // The list was already cleared in getHttpRequest, so this
                                        // notify only settles the empty state before the toast.
                                        catergorAdapter.notifyDataSetChanged();
                                        CommonTools.showShortToast(getActivity(), "未联系中无投递简历信息");
                                        onLoad();
                                        break;
                        }
                }
        };

        /**
         * Parses obj's string form as a JSON array and keeps only records not yet contacted, those
         * whose state is absent or 0. For example, records with states null, 0 and 1 give two
         * entities, in server order. It returns null when obj is null, but mHandler only calls it
         * with a non-null list.
         */
        private List<ResumeDetailEntity> initData(Object obj) {
                List<ResumeDetailEntity> entities=null;
                if (obj!=null) {
                        JSONArray jsonArray = JSONArray.parseArray(obj.toString());
                        entities= new ArrayList<ResumeDetailEntity>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ResumeDetailEntity entity = new ResumeDetailEntity();
                                // The null test must come first: comparing a null Integer with 0
                                // would unbox it and throw, and the short-circuit || skips that
                                // comparison.
                                if (jsonObject.getInteger("state") ==null || jsonObject.getInteger("state")==0){
                                        entity.setId(jsonObject.getString("id"));
                                        entity.setPostId(jsonObject.getString("postId"));
                                        entity.setPostName(jsonObject.getString("postName"));
                                        entity.setName(jsonObject.getString("name"));
                                        // A sex of 1 is shown as male and 0 as female. Any other
                                        // or missing value leaves the entity's sex unset.
                                        if (Integer.valueOf(1).equals(jsonObject.getInteger("sex"))) {
                                                entity.setSex("男");
                                        } else if (Integer.valueOf(0).equals(jsonObject.getInteger("sex"))) {
                                                entity.setSex("女");
                                        }
                                        entity.setAge(jsonObject.getString("age"));
                                        entity.setPhone(jsonObject.getString("phone"));
                                        entities.add(entity);
                                }
                        }
                }
                return entities;
        }

        @Override
        public void onRefresh() {
                // Pull-to-refresh reruns the full request, which also clears the current rows
                // before the result arrives.
                refreshListViewInBackground();
        }

        @UiThread
        void refreshListViewInBackground() {
                getHttpRequest();
        }

        @Override
        public void onLoadMore() {
                loadMoreInBackground();
        }

        @UiThread
        void loadMoreInBackground() {
        }

        /**
         * Called after each result is applied. It stops both the refresh and the load-more
         * indicators and sets the refresh-time label to a fixed text.
         */
        private void onLoad() {
                noContactListview.stopRefresh();
                noContactListview.stopLoadMore();
                noContactListview.setRefreshTime("刚刚");
        }

        /**
         * Reads the fragment's noContactDatas directly (passed in by initViews), runs its save and
         * delete tasks through the fragment's putAsyncTask, and reloads through
         * refreshListViewInBackground.
         */
        public class CatergorAdapter extends BaseAdapter {
                List<ResumeDetailEntity> appdatas;
                /**
                 * Holds only the entity of the most recent bind; the click handlers use the final
                 * copy item instead, because this field changes on every getView call.
                 */
                ResumeDetailEntity entity;

                public CatergorAdapter(List<ResumeDetailEntity> datas) {
                        this.appdatas = datas;
                }

                @Override
                public int getCount() {
                        return appdatas.size();
                }

                @Override
                public Object getItem(int position) {
                        return 0;
                }

                @Override
                public long getItemId(int position) {
                        return 0;
                }

                @Override
                public void notifyDataSetChanged() {
                        super.notifyDataSetChanged();
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        // A new holder is made on each call, but it is replaced by the tagged one
                        // when convertView is recycled, so only a newly inflated row keeps it.
                        ViewHolder holder = new ViewHolder();
                        entity = appdatas.get(position);
                        final ResumeDetailEntity item = entity;
                        // Reassigns the fragment's layoutInflater field from the current activity
                        // on every bind.
                        layoutInflater = LayoutInflater.from(getActivity());
                        if (convertView == null) {
                                convertView = layoutInflater.inflate(R.layout.list_item_resume_detail, null);
                                holder.postNameText = (TextView) convertView.findViewById(R.id.postNameText);
                                holder.sexText = (TextView) convertView.findViewById(R.id.sexText);
                                holder.phoneText = (TextView) convertView.findViewById(R.id.phoneText);
                                holder.resumeNameText = (TextView) convertView.findViewById(R.id.resumeNameText);
                                holder.ageText = (TextView) convertView.findViewById(R.id.ageText);
                                holder.btnHaveContact = (Button) convertView.findViewById(R.id.btnHaveContact);
                                holder.btnDelRegistration = (Button) convertView.findViewById(R.id.btnDelRegistration);
                                convertView.setTag(holder);
                        } else {
                                holder = (ViewHolder) convertView.getTag();
                        }
                        holder.postNameText.setText(entity.getPostName());
                        holder.sexText.setText(entity.getSex());
                        holder.phoneText.setText(entity.getPhone());
                        holder.ageText.setText(entity.getAge());
                        holder.resumeNameText.setText(entity.getName());
                        // The listeners are set again on every bind. A recycled row therefore
                        // always acts on the resume it currently shows.
                        holder.btnHaveContact.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                        // The change runs only after the user confirms in the
                                        // dialog. The shared MessageDialog.dialogDel is dismissed
                                        // afterwards, once the save task has been started.
                                        MessageDialog.confirmDialog(getActivity(), "更改确认", "确定将该条简历信息改为已联系吗？", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        changeHaveContact(item);
                                                        if (MessageDialog.dialogDel.isShowing()) {
                                                                MessageDialog.dialogDel.dismiss();
                                                        }
                                                }
                                        });
                                }
                        });
                        holder.btnDelRegistration.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                        // Same order as the contacted button, confirm then act
                                        // then dismiss, here for deletion.
                                        MessageDialog.confirmDialog(getActivity(), "删除确认", "确认删除该条简历信息吗？", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        deleteRecruitStudents(item);
                                                        if (MessageDialog.dialogDel.isShowing()) {
                                                                MessageDialog.dialogDel.dismiss();
                                                        }
                                                }
                                        });
                                }
                        });
                        return convertView;
                }

                //已联系功能
                private void changeHaveContact(final ResumeDetailEntity item) {
                        // Marks the resume as contacted by saving a Modify with state 1 for its
                        // id. After success the reload drops the row, because initData keeps only
                        // records whose state is absent or 0.
                        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Map<String, Object>... params) {
                                        try {
                                                // With no params the save is skipped and false is
                                                // returned, which leads to the failure toast in
                                                // onPostExecute.
                                                if (params == null || params.length == 0) {
                                                        return false;
                                                } else {
                                                        BindItem bindItem = new BindItem();
                                                        bindItem.put("id", item.getId());
                                                        bindItem.put("state",1);
                                                        bindItem.setStatus(StatusType.Modify);
                                                        Webservice.SaveData("AdRecruitResume", "1",bindItem);
                                                }
                                        } catch (Exception ex) {
                                                return false;
                                        }
                                        return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        if (result) {
                                                CommonTools.showShortToast(getActivity(), "更改成功");
                                                // Reloads the whole list from the server rather than
                                                // removing the row locally, so the screen matches
                                                // the stored state.
                                                refreshListViewInBackground();
                                                // Posts the Integer 1 on the default EventBus after
                                                // the reload starts, reaching any subscriber of
                                                // Integer events; this fragment subscribes only to
                                                // PostId.
                                                EventBus.getDefault().post(1);
                                        } else {
                                                // Covers both a thrown save and a missing params
                                                // array, which both return false.
                                                CommonTools.showLongToast(getActivity(), "更改失败");
                                        }
                                }

                                @Override
                                protected void onPreExecute() {
                                        super.onPreExecute();
                                }

                        }, null);
                }

                //删除功能
                private void deleteRecruitStudents(final ResumeDetailEntity item) {
                        // Deletes by id, with a Delete status and the table name in its underscore
                        // form, through the two-argument SaveData, unlike the three-argument call
                        // used for the contacted change.
                        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Map<String, Object>... params) {
                                        try {
                                                if (params == null || params.length == 0) {
                                                        return false;
                                                } else {
                                                        BindItem bindItem = new BindItem();
                                                        bindItem.put("id", item.getId());
                                                        bindItem.setStatus(StatusType.Delete);
                                                        Webservice.SaveData("ad_recruit_resume", bindItem);
                                                }
                                        } catch (Exception ex) {
                                                return false;
                                        }
                                        return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        // Unlike the contacted change, a successful deletion posts
                                        // no EventBus event; it only reloads.
                                        if (result) {
                                                CommonTools.showShortToast(getActivity(), "删除成功");
                                                refreshListViewInBackground();
                                        } else {
                                                CommonTools.showLongToast(getActivity(), "删除失败");
                                        }
                                }

                                @Override
                                protected void onPreExecute() {
                                        super.onPreExecute();
                                }

                        }, null);
                }

        }

        /**
         * Row view references, stored as the row's tag in getView so that recycled rows skip the
         * findViewById lookups.
         */
        public static class ViewHolder {
                TextView postNameText, sexText, phoneText, ageText,resumeNameText;
                Button btnHaveContact, btnDelRegistration;
        }

        @Override
        public void onDestroy() {
                // Undoes the registration made in the constructor, before the base class teardown.
                EventBus.getDefault().unregister(this);
                super.onDestroy();
        }

        @Subscriber
        private void updateUser(ResumeDetailActivity.PostId postId) {
                // Stores the selected post id as the filter that getHttpRequest reads on every
                // later request, including pull-to-refresh.
                this.postId = postId.getId();
                // Before the first onStart binds the views there is nothing to reload; that first
                // load fetches with this filter.
                if (catergorAdapter != null) {
                        getHttpRequest();
                }
        }
}
