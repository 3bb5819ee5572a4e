/*
 * Lists the resumes in the contacted state (state 1) in a pull-to-refresh list. They are loaded
 * from the AdRecruitResume web-service table, sorted by date and filtered by the current postId
 * unless that is null or 全部. A load goes through getHttpRequest: a background task fetches a
 * BindList, onPostExecute posts a message to mHandler, and the handler either rebuilds
 * haveContactDatas through initData or reports the empty result, then closes the refresh header.
 * The adapter renders that same list instance, and each row's delete button confirms, marks the
 * record deleted on the server and reloads. EventBus events change the filter or force a reload
 * once the views exist.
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

/**
 * Registers with EventBus in the constructor and unregisters in onDestroy, so PostId and int
 * events reach it for its whole life, including before onStart has bound any views.
 */
public class FragmentResumeHaveContact extends BaseFragment implements XListView.IXListViewListener {
    CatergorAdapter catergorAdapter;
    private XListView haveContactListview;
    private LayoutInflater layoutInflater;
    /**
     * Owned by the fragment and handed by reference to the adapter. Every reload clears and
     * refills this same instance instead of replacing it, so the adapter never needs to be
     * rebound.
     */
    List<ResumeDetailEntity> haveContactDatas = new ArrayList<ResumeDetailEntity>();
    private static final int COUNT = 10;
    /**
     * Filter for the fetch, where null or 全部 means no postId condition. It is set only by the
     * PostId event.
     */
    private String postId;

    public FragmentResumeHaveContact() {
        super(R.layout.fragment_registration_resume_detail);
        // 注册解析发送过来的数据类
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // firstStart makes initViews run on the first onStart only. Later starts keep the existing
        // adapter and data instead of re-fetching.
        if (firstStart) {
            firstStart = false;
            initViews();
        }
    }

    private boolean firstStart = true;

    /**
     * 初始化控件
     */
    private void initViews() {
        haveContactListview = (XListView) findViewById(R.id.ContactListview);

        haveContactDatas.clear();
        catergorAdapter = new CatergorAdapter(haveContactDatas);
        haveContactListview.setAdapter(catergorAdapter);
        // The adapter must be set before initView, because initView starts getHttpRequest, which
        // calls notifyDataSetChanged on catergorAdapter.
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Routes pull-to-refresh to onRefresh, which reloads through getHttpRequest, the same path
        // as the first load.
        haveContactListview.setXListViewListener(this);
        // 禁止上拉加载更多
        haveContactListview.setPullLoadEnable(false);
        haveContactListview.setPullRefreshEnable(true);

        getHttpRequest();
    }

    /**
     * Receives the outcome of each fetch from onPostExecute. An arg1 of 1 carries the non-empty
     * BindList in obj. An arg1 of 4 means the list was null or empty, which includes a fetch that
     * threw before getlist was assigned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Cleared here as well, so a reply to an overlapping reload replaces the rows.
                    haveContactDatas.clear();
                    haveContactDatas.addAll(initData(msg.obj));
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                // haveContactDatas was already emptied in getHttpRequest, so this notify shows the
                // empty list alongside the toast.
                case 4:
                    //只需要刷新适配器就OK了
                    catergorAdapter.notifyDataSetChanged();
                    // 如果没有数据应该提醒没有数据
                    CommonTools.showShortToast(getActivity(), "已联系中无投递简历信息");
                    onLoad();
                    break;
            }
        }
    };

    /**
     * 获取服务器数据
     */
    @SuppressWarnings("unchecked")
    private void getHttpRequest() {
        // The list is cleared before every request. The adapter holds this same instance and is
        // told at once, so the list view shows it empty until the reply arrives.
        haveContactDatas.clear();
        catergorAdapter.notifyDataSetChanged();
        // Dismissed in onPostExecute only after the result message has been sent to mHandler.
        showLoadingDialog("数据加载中...");
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            // Written in doInBackground and read in onPostExecute. Each request creates a new
            // task, so this stays null when the fetch fails, and onPostExecute treats that like an
            // empty result.
            BindList getlist;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    SqlSorts sqlSorts = new SqlSorts();
                    sqlSorts.addAsc("date");
                    // For example, a postId of null or 全部 fetches every resume, while any other
                    // value adds a postId condition to the same date-sorted query.
                    if (postId != null && !"全部".equals(postId)) {
                        SqlConds sqlConds = new SqlConds();
                        sqlConds.add("postId", postId);
                        getlist = Webservice.RetrieveBindList("AdRecruitResume", sqlConds, sqlSorts);
                    } else {
                        getlist = Webservice.RetrieveBindList("AdRecruitResume", sqlSorts);
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Picks the handler branch: a list of size above zero goes to case 1 for parsing,
                // and anything else goes to case 4.
                if (getlist != null && getlist.size() > 0) {
                    Message msg = new Message();
                    msg.obj = getlist;
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 4;
                    mHandler.sendMessage(msg);
                }
                dismissLoadingDialog();
            }
        }, null);

    }

    /**
     * Parses the text form of the BindList as a JSON array and keeps only objects whose state is
     * 1. For example, states [1, 0, null] yield one entity. It returns null only for a null obj,
     * and case 1 always passes a non-null list.
     */
    private List<ResumeDetailEntity> initData(Object obj) {
        if (obj != null) {
            JSONArray jsonArray = JSONArray.parseArray(obj.toString());
            List<ResumeDetailEntity> resumeDetailEntities = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ResumeDetailEntity entity = new ResumeDetailEntity();
                //已联系状态
                if (jsonObject.getInteger("state") != null && jsonObject.getInteger("state") == 1) {
                    entity.setId(jsonObject.getString("id"));
                    entity.setPostId(jsonObject.getString("postId"));
                    entity.setPostName(jsonObject.getString("postName"));
                    entity.setName(jsonObject.getString("name"));
                    // A sex of 1 maps to 男 and 0 maps to 女. Any other or missing value leaves sex
                    // unset on the entity, and the row shows whatever getSex returns by default.
                    if (Integer.valueOf(1).equals(jsonObject.getInteger("sex"))) {
                        entity.setSex("男");
                    } else if (Integer.valueOf(0).equals(jsonObject.getInteger("sex"))) {
                        entity.setSex("女");
                    }
                    // Age and phone are read with getString, so numeric JSON values reach the row
                    // as their text form.
                    entity.setAge(jsonObject.getString("age"));
                    entity.setPhone(jsonObject.getString("phone"));
                    resumeDetailEntities.add(entity);
                }
            }
            return resumeDetailEntities;
        }
        return null;
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    /**
     * Also called from the delete task's onPostExecute, so pull-to-refresh and a successful delete
     * share the same full reload with the current filter.
     */
    @UiThread
    void refreshListViewInBackground() {
        getHttpRequest();
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
    }

    @UiThread
    void loadMoreInBackground() {
    }

    /**
     * 停止刷新操作
     */
    private void onLoad() {
        // Stops both the refresh and load-more indicators and stamps the refresh time. Both
        // handler branches call this, so the pull header closes after every completed fetch.
        haveContactListview.stopRefresh();
        haveContactListview.stopLoadMore();
        haveContactListview.setRefreshTime("刚刚");
    }

    /**
     * getCount reads the fragment's list directly, so each clear or addAll shows up as soon as
     * notifyDataSetChanged runs.
     */
    public class CatergorAdapter extends BaseAdapter {
        List<ResumeDetailEntity> appdatas;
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
            // A fresh holder is built on each call but kept only when a new row is inflated.
            // Recycled rows use the holder stored in their tag instead.
            ViewHolder holder = new ViewHolder();
            entity = appdatas.get(position);
            final ResumeDetailEntity item = entity;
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
            holder.resumeNameText.setText(entity.getName());
            holder.ageText.setText(entity.getAge());
            //这个按钮代表当前的状态，所以需要隐藏掉这个按钮
            holder.btnHaveContact.setVisibility(View.GONE);
            // The listener is replaced on every bind, so a recycled row's button acts on the
            // record it shows now rather than the one it showed before.
            holder.btnDelRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MessageDialog.confirmDialog(getActivity(), "删除确认",
                            "确认删除该条简历信息吗？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row's record is captured when the row is bound, so the
                                    // delete targets the resume this row showed.
                                    deleteRecruitStudents(item);
                                    // The delete runs as its own background task, so the dialog
                                    // closes at once without waiting for the server result.
                                    if (MessageDialog.dialogDel.isShowing()) {
                                        MessageDialog.dialogDel.dismiss();
                                    }
                                }
                            });
                }
            });
            return convertView;
        }

        /**
         * 删除该条简历信息
         */
        private void deleteRecruitStudents(final ResumeDetailEntity item) {
            // Puts the row's id and a Delete status on a BindItem and passes it to SaveData for
            // ad_recruit_resume in the background. On true it shows a toast and reloads the whole
            // list. On false it only shows a toast, and the rows stay as they are.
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
                    } catch (Exception e) {
                        // Any exception from SaveData becomes false, which leads to the 删除失败 toast
                        // and no reload.
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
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
     * 自定义控件集合
     */
    public static class ViewHolder {
        TextView postNameText;
        TextView sexText;
        TextView phoneText;
        TextView resumeNameText;
        Button btnHaveContact;
        Button btnDelRegistration;
        TextView ageText;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration done in the constructor, so events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscriber
    private void updateUser(ResumeDetailActivity.PostId id) {
        // The new filter replaces the old one for every later load, including pull-to-refresh and
        // reloads after a delete.
        postId = id.getId();
        // Before the first onStart binds the views there is nothing to reload; that first load
        // fetches with this filter.
        if (catergorAdapter != null) {
            getHttpRequest();
        }
    }

    /**
     * Any int event triggers a reload with the current postId filter once the views are bound. The
     * int value itself is not used.
     */
    @Subscriber
    private void updateUser(int i) {
        if (catergorAdapter != null) {
            getHttpRequest();
        }
    }
}
