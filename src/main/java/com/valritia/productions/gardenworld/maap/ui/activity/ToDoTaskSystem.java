/*
 * Reads and edits one global setting, the row with key "pub_tasklist" in table "pub_globalparam",
 * shown as two radio buttons for "1" and "0". Both the load in setting() and the save in
 * otherSetting() run on new background threads and report back to the handler by message code: 1
 * carries the loaded rows, 2 a successful save and 3 a failed one. The handler checks the matching
 * button and closes the loading dialog. The save needs the loaded row's param_id, so it only goes
 * ahead after a load has succeeded.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskSystemInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批任务设置0不需要1需要
 */
public class ToDoTaskSystem extends BaseActivity implements View.OnClickListener {

    private RadioGroup ragiogroup;
    private RadioButton radiobutton1;
    private RadioButton radiobutton;
    private Button button;
    /**
     * Value the save sends; it changes only through the group listener below.
     */
    private String values = "0";
    private TextView tvTitle;
    private List<ToDoTaskSystemInfo> datas;
    private Handler handler;
    private FlippingLoadingDialog mLoadingDialog;

    public ToDoTaskSystem() {
        super(R.layout.activity_todotasksystem);
    }

    @Override
    protected void initViews() {

        ragiogroup = (RadioGroup) findViewById(R.id.ragiogroup);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        button = (Button) findViewById(R.id.button);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("班级管理审核设置");

        datas = new ArrayList<>();
        button.setOnClickListener(this);
        // The load starts here, before the listener is attached, and its result is applied later
        // through the handler.
        setting();
        ragiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //需要
                if (checkedId == R.id.radiobutton) {
                    values = "1";
                    //不需要
                } else if (checkedId == R.id.radiobutton1) {
                    values = "0";
                }
            }
        });

        // Codes 1, 2 and 3 carry, in turn, the loaded BindList, a save success flag and a save
        // failure flag.
        this.handler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    // The BindList is turned into text and parsed as a JSON array; only the first
                    // row is used. An empty result leaves the radio buttons in their layout defaults.
                    datas = JSONArray.parseArray("" + (BindList) msg.obj, ToDoTaskSystemInfo.class);

                    if (!datas.isEmpty() && "0".equals(datas.get(0).getParam_value())) {
                        radiobutton.setChecked(false);
                        radiobutton1.setChecked(true);

                    } else if (!datas.isEmpty() && "1".equals(datas.get(0).getParam_value())) {
                        // Checking a button here goes through the group listener as well, so
                        // values follows the loaded setting and a save without touching the
                        // buttons keeps it.
                        radiobutton.setChecked(true);
                        radiobutton1.setChecked(false);
                    }

                    mLoadingDialog.dismiss();
                } else if (msg.what == 2) {

                    // Every message the save thread sends carries true, so both branches act
                    // whenever their code arrives.
                    if ((Boolean) msg.obj) {
                        mLoadingDialog.dismiss();
                        ToastUtil.showShortToast(ToDoTaskSystem.this, "修改成功");
                    }
                } else if (msg.what == 3) {

                    boolean states = (Boolean) msg.obj;

                    if (states) {
                        ToastUtil.showShortToast(ToDoTaskSystem.this, "修改失败");
                        mLoadingDialog.dismiss();
                    }
                }
            }

            ;
        };

    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button) {
            // This needs the load in setting() to have succeeded first. Until then datas is empty,
            // there is no row to save, and the tap does nothing.
            if (!datas.isEmpty()) {
                otherSetting(values, datas.get(0).getParam_id());
            }
        }
    }

    /**
     * 加载全局参数
     */
    public void setting() {
        // A new dialog replaces the field on each call; the handler and the thread dismiss
        // whichever one the field holds then.
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();

        new Thread() {
            public void run() {

                Map map = new HashMap<String, String>();
                BindList info;

                SqlConds conds = new SqlConds();
                // Limits the query to the single parameter this screen edits.
                conds.add("param_key", "pub_tasklist");

                try {
                    info = Webservice.RetrieveBindList("pub_globalparam", conds);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = info;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On failure no message is posted, so the handler never runs and datas stays
                    // empty, which keeps the save button inert.
                    mLoadingDialog.dismiss();
                }

            }

            ;
        }.start();
    }

    /**
     * 修改全局参数
     */

    public void otherSetting(final String value, final String id) {
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.\t.\t.");
        mLoadingDialog.show();

        new Thread() {
            public void run() {

                // The item marks an update, not an insert, of the row named by param_id, with only
                // its value changed.
                BindItem item = new BindItem();
                item.put("param_value", value);
                item.put("param_id", id);
                item.setStatus(StatusType.Modify);

                try {
                    Webservice.SaveData("pub_globalparam", "1", item);

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = true;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // A failed save posts code 3 so the handler can show the failure toast.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = true;
                    handler.sendMessage(msg);
                    mLoadingDialog.dismiss();
                }

            }

            ;
        }.start();
    }

}
