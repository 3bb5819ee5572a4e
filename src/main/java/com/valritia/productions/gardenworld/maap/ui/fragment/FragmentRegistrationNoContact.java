/*
 * Lists the registration records whose state is 0 or missing in a pull-to-refresh list, where each
 * row can be marked contacted or deleted. Loading follows the same path as the contacted list: the
 * first onStart binds the adapter to noContactDatas, getHttpRequest fetches every ad_recruit row
 * off the main thread, and mHandler filters them through initData into the list. Marking a row
 * sends a Modify with state 1, then reloads this list and posts the String "1" on the default
 * EventBus, which reloads the contacted list that subscribes there.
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

public class FragmentRegistrationNoContact extends BaseFragment implements
        XListView.IXListViewListener {
    private XListView noContactListview;
    /**
     * Stays 0: refresh resets it and nothing raises it, so every successful load replaces the
     * rows.
     */
    private int currentPage = 0;
    private boolean flag;
    private static final int COUNT = 10;
    private LayoutInflater layoutInflater;
    CatergorAdapter catergorAdapter;
    /**
     * Shared by reference with catergorAdapter; mHandler clears and refills it in place.
     */
    List<RegistrationDetailEntity> noContactDatas = new ArrayList<>();



    public FragmentRegistrationNoContact() {
        super(R.layout.fragment_registration_resume_detail);
    }

    @Override
    protected void loadFragment() {
    }

    /**
     * Keeps the binding and first load to one run, though onStart repeats on each restart.
     */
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
        noContactListview = (XListView) findViewById(R.id.ContactListview);
        noContactDatas.clear();
        // The adapter keeps this same list object, so handler updates show after
        // notifyDataSetChanged.
        catergorAdapter = new CatergorAdapter(noContactDatas);
        noContactListview.setAdapter(catergorAdapter);
        initView();
    }

    public void initView() {
        noContactListview.setXListViewListener(this);
        noContactListview.setPullLoadEnable(false);
        noContactListview.setPullRefreshEnable(true);
        currentPage = 0;
        getHttpRequest();
    }

    /**
     * Shows the loading dialog, fetches every ad_recruit row in ascending date order in the
     * background, then hands the outcome to mHandler; the dialog is dismissed on every outcome.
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
                    // getlist, a field of this fresh task, stays null after an exception, so the
                    // failure is shown as the empty case.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only getlist decides: null or empty sends arg1 4, otherwise the list goes as obj
                // with arg1 1; result is not read.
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
     * Keeps, in order, only rows whose state is null or 0. Example: rows with states 1, 0, null
     * and 2 give two entities, from the second and third; a state of 2 lands in neither this list
     * nor the contacted one. Returns null only for null input.
     */
    private List<RegistrationDetailEntity> initData(Object f_gonggao) {
        List<RegistrationDetailEntity> data = null;
        if (f_gonggao != null) {
            JSONArray array2 = JSONArray.parseArray(f_gonggao.toString());
            data = new ArrayList<RegistrationDetailEntity>();
            for (int i = 0; i < array2.size(); i++) {
                JSONObject object = array2.getJSONObject(i);
                RegistrationDetailEntity appdata = new RegistrationDetailEntity();

                // The null test short-circuits, so the comparison with 0 only unboxes a non-null
                // value.
                if (object.getInteger("state")==null||object.getInteger("state")==0){
                    appdata.setId(object.getString("id"));
                    appdata.setName(object.getString("name"));
                    // A missing sex value leaves sex unset.
                    if(Integer.valueOf(1).equals(object.getInteger("sex"))){
                        appdata.setSex("男");
                    }else if(Integer.valueOf(0).equals(object.getInteger("sex"))){
                        appdata.setSex("女");
                    }
                    appdata.setTel(object.getString("phone"));
                    appdata.setBirthday(object.getString("birthday"));
                    // date is copied from the birthday field, not from the date column used for
                    // sorting.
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
        // Resetting to 0 makes mHandler clear the old rows before adding the new ones.
        currentPage = 0;
        getHttpRequest();
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        // Fetches again without changing currentPage, so mHandler still clears and replaces the
        // list rather than appending a page.
        getHttpRequest();
    }

    /**
     * Bound to the Looper of the thread that creates the fragment; arg1 1 carries a fetched list
     * in obj, and arg1 4 means nothing came back.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 1:
                    if (currentPage == 0) {
                        noContactDatas.clear();
                    }
                    // initData filters out contacted rows, so a non-empty fetch can still end with
                    // an empty list and no toast.
                    noContactDatas.addAll(initData(msg.obj));
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 4:
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    // Nothing came back, so no row shown before (say one just deleted) stays.
                    noContactDatas.clear();
                    catergorAdapter.notifyDataSetChanged();
                    CommonTools.showShortToast(getActivity(), "未联系中无招生报名信息");
                    onLoad();
                    break;
            }
        }
    };

    /**
     * Ends whichever indicator is running and stamps the refresh-time label.
     */
    private void onLoad() {
        noContactListview.stopRefresh();
        noContactListview.stopLoadMore();
        noContactListview.setRefreshTime("刚刚");
    }

    /**
     * Adapter over noContactDatas; each row shows the record and offers mark-as-contacted and
     * delete, each behind a confirmation dialog.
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


            // A new holder is created on each call but replaced by the tagged one when convertView
            // is reused.
            ViewHolder holder = new ViewHolder();
            entity = appdatas.get(position);
            // item is a final local the listeners capture; the entity field changes on the next
            // bind.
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

                // The tag keeps the looked-up views with the row, so a reused row skips
                // findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(entity.getName());
            holder.sexText.setText(entity.getSex());
            holder.telText.setText(entity.getTel());
            holder.birthdayText.setText(entity.getBirthday());
            // The listener is set again on every bind, so a recycled row acts on the record it
            // is showing now.
            holder.btnHaveContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only opens a confirmation; changeHaveContact runs from the
                    // dialog's button, after which the shared static dialog is closed if still
                    // showing.
                    MessageDialog.confirmDialog(getActivity(), "更改确认", "确定将该条报名信息改为已联系吗？",
                            new View.OnClickListener() {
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
                public void onClick(View v) {
                    MessageDialog.confirmDialog(getActivity(), "删除确认", "确认删除该条报名信息吗？",
                            new View.OnClickListener() {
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

        /**
         * Sets state to 1 so the record moves from this list to the contacted list.
         */
        private void changeHaveContact(final RegistrationDetailEntity item) {
            // Runs the save off the main thread; on success, the toast, the reload of this list
            // and the bus post happen in that order on the main thread.
            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                @Override
                protected Boolean doInBackground(Map<String, Object>... params) {
                    try {

                        if (params == null || params.length == 0) {
                            return false;
                        }

                        // Only id and state go into the item, with Modify status.
                        BindItem bindItem = new BindItem();
                        bindItem.put("id", item.getId());
                        bindItem.put("state",1);
                        bindItem.setStatus(StatusType.Modify);

                        // This form of SaveData takes the name AdRecruit plus an extra "1"; the
                        // delete below calls the two-argument form with ad_recruit.
                        Webservice.SaveData("AdRecruit","1",bindItem);
                    } catch (Exception e) {
                        // Any exception during the save gives false and the long failure toast,
                        // with no reload and no post.
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    if (result) {
                        CommonTools.showShortToast(getActivity(), "更改成功");
                        refreshListViewInBackground();
                        // Any String on the default bus reaches the contacted list's subscriber,
                        // which fetches again and now shows the row; this fragment never
                        // registers, so it does not receive its own post.
                        EventBus.getDefault().post("1");
                    } else {
                        CommonTools.showLongToast(getActivity(), "更改失败");
                    }
                }

                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }, null);
        }

        /**
         * Deletes by id only, the id of the record the row showed when it was bound.
         */
        private void deleteRecruitStudents(final RegistrationDetailEntity item) {
            // Sends a Delete carrying only the record's id to ad_recruit in the background;
            // success gives a short toast and a reload from page 0, and an exception gives false
            // and a long failure toast.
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
                        // No bus post follows a delete, so the contacted list is not told; a row
                        // with state null or 0 appears only in this list.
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
     * Holds one row's six views; the contacted list uses the same row layout but hides
     * btnHaveContact.
     */
    public static class ViewHolder {
        TextView nameText,sexText,telText,birthdayText;
        Button btnHaveContact, btnDelRegistration;
    }
}
