/*
 * Lists the registration records whose state is 1 in a pull-to-refresh list, each row with a
 * delete button. The first onStart binds the XListView to an adapter over haveContactDatas and
 * starts a load. getHttpRequest fetches every ad_recruit row in the background, and mHandler on
 * the main thread filters them through initData into that list. Deleting a row saves a Delete for
 * its id and then reloads. From construction until onDestroy the fragment is registered on the
 * default EventBus, so a String posted there, as the not-contacted list does after marking a row,
 * reloads this list too.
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
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.RegistrationDetailEntity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentRegistrationHaveContact extends BaseFragment implements
        XListView.IXListViewListener {
    private XListView haveContactListview;
    /**
     * Read by mHandler to choose between replacing and appending rows; nothing here raises it
     * above 0, so each successful load replaces the rows.
     */
    private int currentPage = 0;
    private static final int COUNT = 10;
    private LayoutInflater layoutInflater;
    CatergorAdapter catergorAdapter;
    /**
     * Handed to catergorAdapter by reference; mHandler clears and refills it in place and then
     * notifies the adapter, so assigning a new list here would leave the screen showing the old
     * one.
     */
    List<RegistrationDetailEntity> haveContactDatas = new ArrayList<>();



    public FragmentRegistrationHaveContact() {
        super(R.layout.fragment_registration_resume_detail);
        // Registering in the constructor lets a bus post arrive before onStart has bound the
        // views; updateUser checks catergorAdapter for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadFragment() {
    }

    private boolean firstStart = true;

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            initViews();

        }
    }

    private void initViews() {
        haveContactListview = (XListView) findViewById(R.id.ContactListview);
        haveContactDatas.clear();
        // The adapter keeps haveContactDatas itself, which is how later changes made in mHandler
        // reach the screen.
        catergorAdapter = new CatergorAdapter(haveContactDatas);
        haveContactListview.setAdapter(catergorAdapter);
        initView();
    }

    public void initView() {
        haveContactListview.setXListViewListener(this);
        haveContactListview.setPullLoadEnable(false);
        haveContactListview.setPullRefreshEnable(true);
        currentPage = 0;
        getHttpRequest();
    }

    /**
     * Shows the loading dialog, fetches in the background, then hands the outcome to mHandler;
     * onPostExecute dismisses the dialog on every outcome, and all list changes happen in
     * mHandler.
     */
    private void getHttpRequest() {
        showLoadingDialog("数据加载中...");
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    SqlSorts sqlSorts = new SqlSorts();
                    sqlSorts.addAsc("date");
                    getlist = Webservice.RetrieveBindList("ad_recruit", sqlSorts);
                } catch (Exception e) {
                    // getlist is a field of this new task, so after an exception it stays null and
                    // onPostExecute reports the empty case.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The branch depends on getlist, not on result: a failed fetch and an empty one
                // both send arg1 4; a non-empty list goes out as obj with arg1 1.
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

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }, null);
    }

    /**
     * Parses the string form of the fetched list as a JSON array and keeps only rows whose state
     * is 1, in order. Example: rows with states 1, 0, null and 2 give one entity, from the first
     * row. Returns null for null input; mHandler passes only a non-empty list.
     */
    private List<RegistrationDetailEntity> initData(Object f_gonggao) {
        List<RegistrationDetailEntity> data = null;
        if (f_gonggao != null) {
            JSONArray array2 = JSONArray.parseArray(f_gonggao.toString());
            data = new ArrayList<RegistrationDetailEntity>();
            for (int i = 0; i < array2.size(); i++) {
                JSONObject object = array2.getJSONObject(i);
                RegistrationDetailEntity appdata = new RegistrationDetailEntity();
                // The null check runs first, so the comparison with 1 never unboxes a null
                // Integer.
                if (object.getInteger("state")!=null&&object.getInteger("state")==1){
                    appdata.setId(object.getString("id"));
                    appdata.setName(object.getString("name"));
                    // A row with no sex field leaves sex unset.
                    if(Integer.valueOf(1).equals(object.getInteger("sex"))){
                        appdata.setSex("男");
                    }else if(Integer.valueOf(0).equals(object.getInteger("sex"))){
                        appdata.setSex("女");
                    }
                    appdata.setTel(object.getString("phone"));
                    appdata.setBirthday(object.getString("birthday"));
                    // The entity's date is filled from the birthday field, not from the date
                    // column the fetch sorts by.
                    appdata.setDate(object.getString("birthday"));
                    data.add(appdata);
                }

            }
        }
        return data;
    }

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    @UiThread
    void refreshListViewInBackground() {
        // Resetting to 0 before fetching makes mHandler clear the old rows instead of appending.
        currentPage = 0;
        getHttpRequest();
    }

    @Override
    public void onLoadMore() {
    }

    @UiThread
    void loadMoreInBackground() {
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates the fragment, and
     * handleMessage runs there; arg1 selects the case.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 1:
                    if (currentPage == 0) {
                        haveContactDatas.clear();
                    }
                    // initData drops every row whose state is not 1, so a non-empty fetch can
                    // still leave the list empty, and then no toast is shown.
                    haveContactDatas.addAll(initData(msg.obj));
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 4:
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    // Nothing came back, so no row shown before (say one just deleted) stays.
                    haveContactDatas.clear();
                    catergorAdapter.notifyDataSetChanged();
                    CommonTools.showShortToast(getActivity(), "已联系中无招生报名信息");
                    onLoad();
                    break;
            }
        }
    };

    /**
     * Stops both the refresh and the load-more indicator, whichever started the load, and sets the
     * refresh-time label.
     */
    private void onLoad() {
        haveContactListview.stopRefresh();
        haveContactListview.stopLoadMore();
        haveContactListview.setRefreshTime("刚刚");
    }

    /**
     * Adapter over haveContactDatas; row views are inflated once and reused through the ViewHolder
     * kept in each view's tag.
     */
    public class CatergorAdapter extends BaseAdapter {
        List<RegistrationDetailEntity> appdatas;
        RegistrationDetailEntity entity;

        // 新建一个构造方法
        public CatergorAdapter(List<RegistrationDetailEntity> datas) {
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            ViewHolder holder = new ViewHolder();
            entity = appdatas.get(position);
            // item is a final local for the listeners below, since the entity field is overwritten
            // by the next bind.
            final RegistrationDetailEntity item = entity;

            layoutInflater = LayoutInflater.from(getActivity());

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_registration_detail, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.sexText = (TextView) convertView.findViewById(R.id.sexText);
                holder.telText =  (TextView)convertView.findViewById(R.id.telText);
                holder.birthdayText =  (TextView)convertView.findViewById(R.id.birthdayText);
                holder.btnHaveContact = (Button) convertView.findViewById(R.id.btnHaveContact);
                holder.btnDelRegistration = (Button)convertView.findViewById(R.id.btnDelRegistration);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(entity.getName());
            holder.sexText.setText(entity.getSex());
            holder.telText.setText(entity.getTel());
            holder.birthdayText.setText(entity.getBirthday());
            // Rows here are already contacted, so the row layout's mark-as-contacted button is
            // hidden on every bind, including on reused views.
            holder.btnHaveContact.setVisibility(View.GONE);
            holder.btnDelRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only opens a confirmation; deleting starts from the dialog's own
                    // button.
                    MessageDialog.confirmDialog(getActivity(), "删除确认", "确认删除该条报名信息吗？",
                            new View.OnClickListener() {
                                public void onClick(View v) {

                                    // The row's record is captured when the row is bound, so a
                                    // reload before the user confirms does not change it.
                                    deleteRecruitStudents(item);


                                    // dialogDel is a static field of MessageDialog; it is closed,
                                    // if still showing, right after the delete task is queued.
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
         * Sends a Delete for the record's id to ad_recruit in the background. On success it shows
         * a short toast and reloads from page 0; any exception gives false and a long failure
         * toast, and the list stays as it was.
         */
        private void deleteRecruitStudents(final RegistrationDetailEntity item) {
            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                @Override
                protected Boolean doInBackground(Map<String, Object>... params) {
                    try {

                        if (params == null || params.length == 0) {
                            return false;
                        }

                        BindItem bindItem = new BindItem();
                        bindItem.put("id", item.getId());
                        bindItem.setStatus(StatusType.Delete);

                        Webservice.SaveData("ad_recruit", bindItem);
                    } catch (Exception e) {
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

                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }, null);
        }
    }


    /**
     * Holds one row's views so findViewById runs only when a row is first inflated; it is stored
     * as the row view's tag.
     */
    public static class ViewHolder {
        TextView nameText,sexText,telText,birthdayText;
        Button btnHaveContact, btnDelRegistration;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any String posted on the default bus triggers a full reload, whatever its value, once
     * onStart has bound the views (the first load comes after that).
     */
    @Subscriber
    private void updateUser(String isUpdate) {
        if (catergorAdapter != null) {
            getHttpRequest();
        }

    }
}
