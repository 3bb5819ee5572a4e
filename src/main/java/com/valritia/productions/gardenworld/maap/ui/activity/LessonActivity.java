/*
 * Lets a user edit one day's lesson plan for the grade class held by the application. Rows of the
 * CourseWeekPlan table are loaded for the chosen day, split into a morning tab and an afternoon
 * tab, and shown in drag lists. Courses picked in SelectLessonActivity are appended to the visible
 * tab with a locally generated plan id recorded in newMap. The context menu edits a row's teacher
 * and note through ModifyWindow or deletes the row, and the save button sends every row of both
 * lists back with its position as the lesson order. updateTitle keeps a three-day date strip in
 * step with the shared calendar, and each move of that strip reloads the centre day through
 * getLessons.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.ReturnTableList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlQuery;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.DragListAdapter;
import com.valritia.productions.gardenworld.maap.ui.view.DragListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class LessonActivity extends BaseActivity {
    private ImageView imgBack;
    private TextView tvTitle;

    /**
     * One drag list per half day. The morning list sits in the first tab and the afternoon list in
     * the second, and onContextItemSelected picks between them by the current tab index.
     */
    private DragListView amListView;
    private DragListView pmListView;
    /**
     * Row maps keyed plan_id, course_id, course_name, emp_id, emp_name, course_note, coursetime
     * and img. getLessons refills them and onActivityResult appends to them, each followed by
     * notifyDataSetChanged on the matching adapter.
     */
    private List<Map<String, String>> amList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> pmList = new ArrayList<Map<String, String>>();
    private DragListAdapter amAdapter;
    private DragListAdapter pmAdapter;
    private TabHost tabHost;
    /**
     * Centre day of the date strip, set by updateTitle. The save handler takes the day, the week
     * key and the weekday from it.
     */
    private Date currentDate;
    /**
     * Cache of the Course table as four parallel lists under the keys ids, names, notes and imgs,
     * where one index describes one course. It is filled by the first successful add click.
     */
    private Map<String, List<String>> courseMap = new HashMap<String, List<String>>();
    private Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
    /**
     * Plan ids generated in onActivityResult that have not yet been saved. Save marks these rows
     * New and all others Modify, and delete skips the server call for them.
     */
    private Map<String, Boolean> newMap = new HashMap<String, Boolean>();
    public TextView viewSave;
    private LinearLayout layRight, layLeft;
    private RelativeLayout rlayCenter;
    private DateWindow datepicker;
    /**
     * Title strings in titleDateFormat for the centre day (Td), the day before it (Yd) and the day
     * after it (Tod), all kept by updateTitle.
     */
    private String currentTd, currentYd, currentTod, currentDatestr;

    private TextView tvTd, tvTod, tvYd;
    private TextView viewAddLesson;

    private ModifyWindow modifyWindow;
    /**
     * Arguments for the edit popup (note, selectedEmpId, teacherDict), refilled before each
     * opening.
     */
    private Map<String, Object> popupMap = new HashMap<String, Object>();
    /**
     * Known teachers, emp id to name, merged from plan rows and the ClassEmp table. empList holds
     * the same teachers as Dict entries in the order first seen, and it is the list the edit popup
     * shows, so the popup's placeholder entry is stored in it too.
     */
    private Map<String, String> empMap = new HashMap<String, String>();
    private List<Dict> empList = new ArrayList<Dict>();
    /**
     * Set once the course list has been fetched; after that the add handler opens the selector
     * straight from courseMap.
     */
    private boolean lessonsFlag = false;
    /**
     * Day form sent to and matched by the server. titleDateFormat is the form shown in the date
     * strip, and the code converts between the two with parse and format whenever the strip
     * changes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat titleDateFormat = new SimpleDateFormat("yyyy年MM月dd");
    /**
     * Scratch calendar shared by updateTitle, the save handler and the date picker. Each user sets
     * its time first, so its value is only meaningful right after such a call.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Id and display text pair for the teacher spinner. toString returns the text, which is what
     * ArrayAdapter shows for each entry.
     */
    public class Dict implements Serializable {
        private String id;
        private String text;

        public Dict() {
        }

        public Dict(String iId, String iText) {
            this.id = iId;
            this.text = iText;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Labels for the half-day codes. The keys match both the pm value of a plan row and the tab
     * index: 0 for morning, 1 for afternoon.
     */
    private Map<String, String> mapPM = new HashMap<String, String>() {
        {
            put("0", "上午");
            put("1", "下午");
        }
    };
    /**
     * Labels for lesson positions 1 to 6. An orderno outside that range finds no entry, and the
     * string concatenation that builds coursetime then shows the text null.
     */
    private Map<String, String> mapOrder = new HashMap<String, String>() {
        {
            put("1", "第一节");
            put("2", "第二节");
            put("3", "第三节");
            put("4", "第四节");
            put("5", "第五节");
            put("6", "第六节");
        }
    };

    BaseApplication baseApplication;
    private String userId, userName;

    /**
     * Hands the layout id to BaseActivity.
     */
    public LessonActivity() {
        super(R.layout.activity_lesson);
    }

    /**
     * Finds the views, builds the two tabs with custom indicators, attaches the adapters and wires
     * the add, save, date strip and context menu handlers. No data is loaded here.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("排课");
        tvTitle.getPaint().setFakeBoldText(true);
        // Square back icon, one thirteenth of the screen width on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
        imgBack.setLayoutParams(params);

        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);

        layRight = (LinearLayout) findViewById(R.id.layRight);
        layLeft = (LinearLayout) findViewById(R.id.layLeft);
        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

        viewAddLesson = (TextView) findViewById(R.id.add_text);
        viewSave = (TextView) findViewById(R.id.save_text);
        // Save stays hidden until an add or an edit changes the lists.
        viewSave.setVisibility(View.INVISIBLE);

        // Tab index 0 (tag 1) shows the morning list and index 1 (tag 2) the afternoon list.
        // onContextItemSelected and onActivityResult use this index to choose the list.
        tabHost = this.getTabHost();
        tabHost.setup();

        View v = this.getLayoutInflater().inflate(R.layout.tab_item, null);
        // 设置标签的具体内容
        TextView t = (TextView) v.findViewById(R.id.setting_tab_title);
        t.setText("上午");
        // Active colours, the same pair OnTabChangedListener gives the current tab. The second
        // indicator below starts with the inactive pair.
        t.setTextColor(-8166578);
        View vw = v.findViewById(R.id.vwLine);
        vw.setBackgroundColor(-28928);
        TabHost.TabSpec spec = tabHost.newTabSpec("1");

        spec.setIndicator(v);
        spec.setContent(R.id.tab_am);
        tabHost.addTab(spec);

        View view = this.getLayoutInflater().inflate(R.layout.tab_item, null);

        TextView ttmp = (TextView) view.findViewById(R.id.setting_tab_title);
        ttmp.setText("下午");
        ttmp.setTextColor(-3756899);
        View view_pm = view.findViewById(R.id.vwLine);
        view_pm.setBackgroundColor(-1513240);

        TabHost.TabSpec spec01 = tabHost.newTabSpec("2");

        spec01.setIndicator(view);
        spec01.setContent(R.id.tab_pm);
        tabHost.addTab(spec01);

        // 给tabHost增加监听事件
        tabHost.setOnTabChangedListener(new OnTabChangedListener(this, tabHost));

        amListView = (DragListView) findViewById(R.id.am_list);
        pmListView = (DragListView) findViewById(R.id.pm_list);

        amAdapter = new DragListAdapter(this, amList);
        amListView.setAdapter(amAdapter);
        pmAdapter = new DragListAdapter(this, pmList);
        pmListView.setAdapter(pmAdapter);

        // One listener serves both save and add, told apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                switch (id) {
                    case R.id.save_text:

                        // Class id is read on the UI thread before the task starts.
                        String gcId = baseApplication.getGradeClass().getGcId();

                        // Sets the shared calendar to the centre day, so the week key and the
                        // weekday below describe the day being saved.
                        calendar.setTime(currentDate);
                        // Week key is the year followed by the two-digit Calendar.WEEK_OF_YEAR.
                        // For week 7 it is the four year digits followed by 07.
                        final String week = calendar.get(calendar.YEAR) + String.format("%02d", calendar.get(calendar.WEEK_OF_YEAR));
                        currentDatestr = dateFormat.format(currentDate);
                        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                            @Override
                            protected void onPreExecute() {

                            }

                            @Override
                            protected Boolean doInBackground(
                                    Map<String, Object>... params) {
                                try {
                                    BindList bindList = new BindList();
                                    // Each morning row is sent with pm 0 and its adapter position
                                    // plus one as orderno. The first row becomes lesson 1, so the
                                    // saved order follows the list's current order. week_dayname
                                    // maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday 7,
                                    // to 0 through 6.
                                    int i = 0;
                                    for (i = 0; i < amAdapter.getCount(); i++) {
                                        BindItem newItem = new BindItem();
                                        Map<String, String> tempMap = amAdapter.getItem(i);
                                        String oid = tempMap.get("plan_id");
                                        newItem.put("id", oid);
                                        newItem.put("course_id", tempMap.get("course_id"));
                                        newItem.put("course_note", tempMap.get("course_note"));
                                        newItem.put("week", week);
                                        newItem.put("day", currentDatestr);
                                        newItem.put("pm", "0");
                                        newItem.put("gc_id", gcId);
                                        newItem.put("emp_id", tempMap.get("emp_id"));
                                        newItem.put("orderno", i + 1);
                                        newItem.put("week_dayname", calendar.get(calendar.DAY_OF_WEEK) - 1);
                                        // Rows made in onActivityResult are inserts. Every other
                                        // row, changed or not, goes as an update of its stored id.
                                        if (newMap.containsKey(oid)) {
                                            newItem.setStatus(StatusType.New);
                                        } else {
                                            newItem.setStatus(StatusType.Modify);
                                        }
                                        bindList.add(newItem);
                                    }

                                    // Same build for the afternoon list with pm 1. orderno starts
                                    // again at 1 for this half.
                                    for (i = 0; i < pmAdapter.getCount(); i++) {
                                        BindItem newItem = new BindItem();
                                        Map<String, String> tempMap = pmAdapter.getItem(i);
                                        String oid = tempMap.get("plan_id");
                                        newItem.put("id", oid);
                                        newItem.put("course_id", tempMap.get("course_id"));
                                        newItem.put("course_note", tempMap.get("course_note"));
                                        newItem.put("week", week);
                                        newItem.put("day", currentDatestr);
                                        newItem.put("pm", "1");
                                        newItem.put("gc_id", gcId);
                                        newItem.put("emp_id", tempMap.get("emp_id"));
                                        newItem.put("orderno", i + 1);
                                        newItem.put("week_dayname", calendar.get(calendar.DAY_OF_WEEK) - 1);
                                        if (newMap.containsKey(oid)) {
                                            newItem.setStatus(StatusType.New);
                                        } else {
                                            newItem.setStatus(StatusType.Modify);
                                        }
                                        bindList.add(newItem);
                                    }

                                    // With both lists empty nothing is sent, and the task still
                                    // reports success.
                                    if (bindList.size() > 0) {
                                        Webservice.SaveData("CourseWeekPlan", bindList);
                                    }
                                } catch (Exception e) {
                                    return false;
                                }

                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);

                                // newMap is cleared only after a save, so rows not yet stored are
                                // sent as New again next time.
                                if (!result) {
                                    CommonTools.showShortToast(LessonActivity.this, "保存失败");
                                    return;
                                }
                                newMap.clear();
                                CommonTools.showShortToast(
                                        LessonActivity.this, "保存成功");

                            }

                        }, null);
                        break;

                    case R.id.add_text:
                        // The course list is fetched only while it has not been loaded. If the
                        // fetch fails, courseMap stays empty and the next click tries again.
                        if (!lessonsFlag && courseMap.isEmpty()) {
                            putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                                BindList getlist;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                }

                                @Override
                                protected Boolean doInBackground(Map<String, Object>... params) {
                                    try {
                                        SqlQuery sqlquery = new SqlQuery();
                                        sqlquery.setTable("Course");
                                        // Reads the whole Course table with no conditions.
                                        getlist = Webservice.RetrieveQueryData(sqlquery).PAGE_CONTENT;
                                    } catch (Exception e) {
                                        CommonTools.showShortToast(LessonActivity.this, "没有查询到课程信息");
                                        return false;
                                    }
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    if (!result) {
                                        return;
                                    }
                                    List<String> ids = new ArrayList<String>();
                                    List<String> names = new ArrayList<String>();
                                    List<String> notes = new ArrayList<String>();
                                    List<String> imgs = new ArrayList<String>();

                                    // Each course row is split into the four parallel lists at the
                                    // same index.
                                    for (int i = 0; i < getlist.size(); i++) {
                                        ids.add(getlist.get(i).get("course_id").toString());
                                        names.add(getlist.get(i).get("course_name").toString());
                                        notes.add(getlist.get(i).get("course_note").toString());
                                        imgs.add(getlist.get(i).get("img").toString());
                                    }
                                    courseMap.put("ids", ids);
                                    courseMap.put("names", names);
                                    courseMap.put("notes", notes);
                                    courseMap.put("imgs", imgs);
                                    lessonsFlag = true;
                                    // Opens the selector with request code 1 once the fetch is
                                    // done; onActivityResult handles its reply.
                                    Intent intent = new Intent(LessonActivity.this, SelectLessonActivity.class);
                                    intent.putStringArrayListExtra("ids", (ArrayList<String>) courseMap.get("ids"));
                                    intent.putStringArrayListExtra("names", (ArrayList<String>) courseMap.get("names"));
                                    intent.putStringArrayListExtra("notes", (ArrayList<String>) courseMap.get("notes"));
                                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) courseMap.get("imgs"));
                                    startActivityForResult(intent, 1);
                                }
                            }, null);
                        }
                        // Runs only on later clicks. On the first click the fetch task has just
                        // been queued and lessonsFlag is still false here, so the selector opens
                        // once, from onPostExecute.
                        if (lessonsFlag) {
                            Intent intent = new Intent(LessonActivity.this, SelectLessonActivity.class);
                            intent.putStringArrayListExtra("ids", (ArrayList<String>) courseMap.get("ids"));
                            intent.putStringArrayListExtra("names", (ArrayList<String>) courseMap.get("names"));
                            intent.putStringArrayListExtra("notes", (ArrayList<String>) courseMap.get("notes"));
                            intent.putStringArrayListExtra("imgs", (ArrayList<String>) courseMap.get("imgs"));
                            startActivityForResult(intent, 1);
                        }

                        break;
                }
            }
        };

        viewAddLesson.setOnClickListener(listener);
        viewSave.setOnClickListener(listener);
        layLeft.setOnClickListener(new MyOnClickListener());
        rlayCenter.setOnClickListener(new MyOnClickListener());
        layRight.setOnClickListener(new MyOnClickListener());

        // A long press on either list opens the modify/delete menu built below.
        registerForContextMenu(amListView);
        registerForContextMenu(pmListView);

    }

    /**
     * Item id 2 edits a row and id 3 deletes it. onContextItemSelected sends every id other than 2
     * to the delete branch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View source,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 2, 1, "修改");
        menu.add(Menu.NONE, 3, 2, "删除");
        menu.setHeaderTitle("上下文操作");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Works on the list of the visible tab, using the pressed row's position from the menu
        // info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int tabID = tabHost.getCurrentTab();

        final DragListView lv;
        if (tabID == 0) {
            lv = amListView;
        } else {
            lv = pmListView;
        }

        switch (item.getItemId()) {
            case 2: {
                final DragListAdapter adapter = (DragListAdapter) lv.getAdapter();
                final String notee = (String) adapter.getItem(info.position).get("course_note");
                final String selectedEmpId = (String) adapter.getItem(info.position).get("emp_id");
                // Hands the row's note and the shared teacher list to the popup.
                popupMap.put("note", notee);
                popupMap.put("selectedEmpId", selectedEmpId);
                popupMap.put("teacherDict", empList);
                modifyWindow = new ModifyWindow(LessonActivity.this, popupMap, new IModify() {

                    @Override
                    public void onConfirm(String eid, String noo) {
                        Map<String, String> modifyMap = new HashMap<String, String>();
                        // -1 is the spinner's placeholder entry. If it stays selected, only the
                        // note is passed to setItem and the row's teacher keys are left out. A
                        // chosen teacher brings its name from empMap.
                        if (!eid.equals("-1")) {
                            modifyMap.put("emp_id", eid);
                            modifyMap.put("emp_name", empMap.get(eid));
                        }
                        modifyMap.put("course_note", noo);
                        adapter.setItem(info.position, modifyMap);
                    }

                    @Override
                    public void onCancle() {

                    }
                });

                // Shown centred over the layout's root view.
                modifyWindow.showAtLocation(findViewById(R.id.lesson), Gravity.CENTER, 0, 0);
                break;
            }
            default: {
                // Delete asks for confirmation first, and the row is read again from the adapter
                // when the confirm button is clicked.
                MessageDialog.confirmDialog(this, "提示", "确定删除此课程?",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DragListAdapter adapter = (DragListAdapter) lv.getAdapter();
                                final String oid_ = (String) adapter.getItem(info.position).get("plan_id");
                                // Only rows already stored on the server need a Delete request. A
                                // row still in newMap has not been saved, so removing it from the
                                // list is enough.
                                if (!newMap.containsKey(oid_)) {
                                    putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

                                        @Override
                                        protected void onPreExecute() {

                                        }

                                        @Override
                                        protected Boolean doInBackground(Map<String, Object>... arg0) {

                                            try {
                                                BindItem delItem = new BindItem();
                                                delItem.put("id", oid_);
                                                delItem.setStatus(StatusType.Delete);
                                                ReturnTableList rntTbList = Webservice.SaveData("CourseWeekPlan", delItem);
                                                CommonTools.showShortToast(LessonActivity.this, rntTbList.size() + "");
                                            } catch (Exception e) {
                                                return false;
                                            }

                                            return true;
                                        }

                                        @Override
                                        protected void onPostExecute(
                                                Boolean result) {
                                            super.onPostExecute(result);
                                            CommonTools.showShortToast(
                                                    LessonActivity.this, result ? "已删除" : "删除失败");
                                        }

                                    }, null);
                                }
                                // The row leaves the list at once, before the server request
                                // finishes and whatever its result.
                                adapter.removeItem(info.position);

                                // Closes the confirmation dialog held by MessageDialog.
                                if (MessageDialog.dialogDel.isShowing()) {
                                    MessageDialog.dialogDel.dismiss();
                                }
                            }
                        });
                break;

            }

        }
        return true;
    }

    @Override
    protected void initViews() {
        // The application object must be set before getLessons and getTeachers run, because both
        // read the grade class from it.
        baseApplication = (BaseApplication)getApplication();
        userId = baseApplication.getUserId();
        userName = baseApplication.getUserName();
        // 更新title中日期
        currentDate = new Date();
        currentDatestr = dateFormat.format(currentDate);
        try {
            // Centres the strip on today. Format.format accepts a Long as milliseconds since the
            // epoch, so the current time goes straight into title form.
            updateTitle(titleDateFormat.format(Long.valueOf(System.currentTimeMillis())), 2);
            getLessons(currentDatestr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        getTeachers();
    }

    /**
     * Replaces both lists with the stored plan of one day for the current class. date must be in
     * dateFormat form, because it is matched against the day column.
     */
    private void getLessons(String date) {
        showLoadingDialog("正在努力加载...");
        // Lists are emptied and redrawn before the request, so the previous day's rows are gone
        // while the new day loads.
        amList.clear();
        pmList.clear();
        amAdapter.notifyDataSetChanged();
        pmAdapter.notifyDataSetChanged();
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("day", date);
        paraMap.put("gc_id", baseApplication.getGradeClass().getGcId());
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    if (params == null || params.length == 0) {
                        return false;
                    }
                    // Day and class come from paraMap, passed as the task argument; with no
                    // argument the task ends with false.
                    String day = params[0].get("day").toString();
                    String gc_id = params[0].get("gc_id").toString();

                    SqlQuery sqlquery = new SqlQuery();
                    sqlquery.setTable("CourseWeekPlan");
                    SqlConds sqlConds = new SqlConds();
                    sqlConds.add("day", day);
                    sqlConds.add("gc_id", gc_id);
                    sqlquery.addCond(sqlConds);
                    // Sorted by half day, then by lesson order, so each list is filled in lesson
                    // order.
                    SqlSorts sqlsort = new SqlSorts();
                    sqlsort.addAsc("pm");
                    sqlsort.addAsc("orderno");
                    sqlquery.addOrder(sqlsort);
                    getlist = Webservice.RetrieveQueryData(sqlquery).PAGE_CONTENT;

                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                // A failed request leaves getlist null and lands in the same branch as an empty
                // day, with the no-lessons toast. The boolean result itself is not checked.
                if (getlist != null && getlist.size() >= 1) {
                    // A fresh load counts as unchanged, so save stays hidden until the next add or
                    // edit.
                    viewSave.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < getlist.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        // The half-day key is read as "pm", as saved and sorted; a value of "0" puts the row in the
                        // morning list and anything else in the afternoon list.
                        String isPm = getlist.get(i).get("pm").toString();
                        // Every column read here with toString must be present in the row.
                        String planId = getlist.get(i).get("id").toString();
                        String order = getlist.get(i).get("orderno").toString();
                        String empId = getlist.get(i).get("emp_id").toString();
                        String empName= getlist.get(i).get("emp_name").toString();
                        resultMap.put(planId, true);
                        // Teachers seen in the plan are added once per emp id. The maps are not
                        // cleared between days, so teachers accumulate across loads.
                        if(!empMap.containsKey(empId)){
                            empMap.put(empId,empName);
                            empList.add(new Dict(empId,empName));
                        }
                        map.put("plan_id", planId);
                        map.put("course_id", getlist.get(i).get("course_id").toString());
                        map.put("course_name", getlist.get(i).get("course_name").toString());
                        map.put("emp_id", empId);
                        map.put("emp_name", empName);
                        map.put("course_note", getlist.get(i).get("course_note").toString());
                        // Built from the half-day code and orderno. A row with pm 1 and orderno 3
                        // gets the afternoon label, a space and the third-lesson label.
                        map.put("coursetime", mapPM.get(isPm) + " " + mapOrder.get(order));
                        map.put("img", getlist.get(i).get("img").toString());
                        if (isPm.equals("0")) {
                            amList.add(map);
                        } else {
                            pmList.add(map);
                        }
                    }
                    amAdapter.notifyDataSetChanged();
                    pmAdapter.notifyDataSetChanged();
                } else {
                    viewSave.setVisibility(View.INVISIBLE);
                    CommonTools
                            .showShortToast(LessonActivity.this, "还没有安排课程");
                }
            }
        }, paraMap);

    }

    /**
     * Adds the class's teachers from ClassEmp to empMap and empList, skipping ids already known
     * from plan rows, so the edit popup can offer them.
     */
    private void getTeachers() {

        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    SqlQuery sqlquery = new SqlQuery();
                    sqlquery.setTable("ClassEmp");
                    SqlConds sqlConds = new SqlConds();
                    sqlConds.add("gc_id", baseApplication.getGradeClass().getGcId());
                    sqlquery.addCond(sqlConds);
                    getlist = Webservice.RetrieveQueryData(sqlquery).PAGE_CONTENT;
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (getlist != null && getlist.size() >= 1) {
                    for (int i = 0; i < getlist.size(); i++) {
                        String empId_ = getlist.get(i).get("emp_id").toString();
                        String empName_ = getlist.get(i).get("emp_name").toString();
                        if(!empMap.containsKey(empId_)){
                            empMap.put(empId_,empName_);
                            empList.add(new Dict(empId_, empName_));
                        }
                    }

                } else {
                    CommonTools.showShortToast(LessonActivity.this, "没有查询到数据");
                }

            }
        }, null);

    }

    /**
     * Appends the courses chosen in SelectLessonActivity to the list of the visible tab. Only
     * RESULT_OK replies are read, and the request code is not checked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // lessonInfo holds one entry per chosen course, each with id, name, note and img.
            // Entries are appended in HashMap iteration order.
            HashMap<String, Map<String, String>> mapLessons = (HashMap<String, Map<String, String>>) data.getExtras().getSerializable("lessonInfo");

            // The new rows are unsaved, so save becomes visible.
            viewSave.setVisibility(View.VISIBLE);

            int tabID = tabHost.getCurrentTab();
            Iterator<Map.Entry<String, Map<String, String>>> iter;
            if (tabID == 0) {
                for (iter = mapLessons.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, Map<String, String>> entry = iter.next();
                    Map<String, String> val = entry.getValue();
                    Map<String, String> map = new HashMap<String, String>();
                    // A random UUID serves as the plan id. Registering it in newMap makes save
                    // insert the row, and the current user is set as its teacher.
                    String oid = UUID.randomUUID().toString();
                    newMap.put(oid, true);
                    map.put("plan_id", oid);
                    map.put("course_id", val.get("id"));
                    map.put("emp_id", userId);
                    map.put("course_name", val.get("name"));
                    map.put("emp_name", userName);
                    map.put("course_note", val.get("note"));
                    // The tab index serves as the half-day code, and the list size plus one as the
                    // lesson number. With two morning rows already shown, the next row added is
                    // labelled lesson 3.
                    map.put("coursetime", mapPM.get(tabID + "") + " " + mapOrder.get((amList.size() + 1) + ""));
                    map.put("img", val.get("img"));
                    amList.add(map);
                }
                amAdapter.notifyDataSetChanged();

            } else {
                for (iter = mapLessons.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, Map<String, String>> entry = iter.next();
                    Map<String, String> val = entry.getValue();
                    Map<String, String> map = new HashMap<String, String>();
                    String oid = UUID.randomUUID().toString();
                    newMap.put(oid, true);
                    map.put("plan_id", oid);
                    map.put("course_id", val.get("id"));
                    map.put("emp_id", userId);
                    map.put("course_name", val.get("name"));
                    map.put("emp_name", userName);
                    map.put("course_note", val.get("note"));
                    // Same labelling for the afternoon list, numbered on from pmList's size.
                    map.put("coursetime", mapPM.get(tabID + "") + " " + mapOrder.get((pmList.size() + 1) + ""));
                    map.put("img", val.get("img"));
                    pmList.add(map);
                }
                pmAdapter.notifyDataSetChanged();
            }
        }
    }


    // 点击back按钮
    public void onBackBtn(View v) {
        // Closes the screen.
        this.finish();
    }

    /**
     * Handles the three parts of the date strip. Any exception here, including a title that no
     * longer parses, shows an error toast and closes the activity through AppManager.
     */
    class MyOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.layLeft:
                        // Moves the strip one day back, starting from the day after the centre,
                        // then loads the new centre day by converting tvTd's title text to the
                        // server's day form.
                        updateTitle(currentTod, 0);
                        getLessons(dateFormat.format(titleDateFormat.parse(tvTd.getText().toString())));
                        break;
                    case R.id.rlayCenter:
                        // Opens the date picker. A picked date becomes the new centre of the strip
                        // and is loaded.
                        datepicker = new DateWindow(LessonActivity.this,
                                new IPickDate() {
                                    @Override
                                    public void onPickDate(int year,
                                                           int monthOfYear, int dayOfMonth) {
                                        try {
                                            // The title string is built without zero padding.
                                            // titleDateFormat still parses a single-digit month or
                                            // day because text separates the fields, and
                                            // updateTitle pads the result when it reformats.
                                            String selectDate = year + "年"
                                                    + monthOfYear + "月" + dayOfMonth;
                                            updateTitle(selectDate, 2);

                                            // Same date rebuilt in dateFormat form for the query.
                                            calendar.setTime(dateFormat.parse(year + "-"
                                                    + monthOfYear + "-" + dayOfMonth));
                                            getLessons(dateFormat.format(calendar.getTime()));

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onCancelPickDate() {
                                    }
                                });
                        datepicker.showAtLocation(findViewById(R.id.lesson),
                                Gravity.CENTER, 0, 0);
                        break;
                    case R.id.layRight:
                        // Moves the strip one day forward, starting from the day before the
                        // centre, then loads the new centre day.
                        updateTitle(currentYd, 1);
                        getLessons(dateFormat.format(titleDateFormat.parse(tvTd.getText().toString())));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonTools.showShortToast(LessonActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(LessonActivity.this);
            }

        }
    }

    /**
     * Recolours every tab indicator on each change. The current tab gets the active title and
     * underline colours set in initActivity for the first tab, and every other tab gets the
     * inactive pair.
     */
    class OnTabChangedListener implements TabHost.OnTabChangeListener {
        private TabHost tabHost;
        private View vvv;
        private TextView tvTabtitle;
        private View vwLine;
        private BaseActivity activity;

        public OnTabChangedListener(BaseActivity activity, TabHost tabHost) {
            this.tabHost = tabHost;
            this.activity = activity;
        }

        @Override
        public void onTabChanged(String tabId) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                vvv = tabHost.getTabWidget().getChildAt(i);
                tvTabtitle = (TextView) vvv.findViewById(R.id.setting_tab_title);
                vwLine = vvv.findViewById(R.id.vwLine);
                if (tabHost.getCurrentTab() == i) {
                    tvTabtitle.setTextColor(-8166578);
                    vwLine.setBackgroundColor(-28928);
                } else {
                    tvTabtitle.setTextColor(-3756899);
                    vwLine.setBackgroundColor(-1513240);
                }
            }
        }
    }

    @Override
    protected void initEvents() {
    }

    /**
     * flag 0 moves the three-day window one day back from strDate, 1 one day forward and 2 centres
     * it on strDate; strDate must match titleDateFormat.
     */
    public void updateTitle(String strDate, int flag) throws ParseException {

        // Each case steps the shared calendar one day at a time. With centre T, flag 0 starts from
        // Tod = T+1 and writes T as Tod, T-1 as Td and T-2 as Yd, so the strip slides back one
        // day. Flag 1 starts from Yd = T-1 and writes T, T+1 and T+2. currentDate follows Td in
        // every case.
        switch (flag) {
            case 0// 左
                :
                calendar.setTime(titleDateFormat.parse(strDate));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentTod = titleDateFormat.format(calendar.getTime());
                // substring(5) drops the four year digits and the year sign, so the side labels
                // show only month and day, while the centre label keeps the full title.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentTd = titleDateFormat.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = titleDateFormat.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1// 右
                :
                calendar.setTime(titleDateFormat.parse(strDate));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentYd = titleDateFormat.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentTd = titleDateFormat.format(calendar.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                currentTod = titleDateFormat.format(calendar.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2// 中
                :
                currentTd = strDate;
                calendar.setTime(titleDateFormat.parse(currentTd));

                // Parsing and formatting again pads month and day, so a date picked with single
                // digits matches the form of the other title strings.
                currentTd = titleDateFormat.format(calendar.getTime());
                currentDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = titleDateFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 2); // 这里是加2，是因为前一个语句已经退了一天
                currentTod = titleDateFormat.format(calendar.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }

    /**
     * Callback of ModifyWindow. onConfirm receives the selected spinner entry's id (-1 for the
     * placeholder) and the note text.
     */
    public interface IModify {
        void onConfirm(String tId, String tNote);

        void onCancle();
    }

    /**
     * Edit popup for one plan row: a teacher spinner over the shared teacher list and a note
     * field, both reported through IModify when confirm is pressed.
     */
    public class ModifyWindow extends PopupWindow implements View.OnClickListener {

        private Activity mActivity;
        private View mPopuView;
        private IModify mImodify;
        private Map<String, Object> popupMap;
        private ViewFlipper viewfipper;
        private Spinner teacherSpinner;
        private EditText noTextView;

        private String empID;
        private ArrayAdapter<Dict> teachAdapter;
        private Button confirmButton;

        /**
         * goodsModels must carry teacherDict as a List of Dict and a non-null note, since the note
         * is read with toString.
         */
        public ModifyWindow(Activity context,
                            Map<String, Object> goodsModels, IModify modify) {

            super(context);
            this.mActivity = context;
            this.mImodify = modify;
            popupMap = goodsModels;
            // 导入布局
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPopuView = inflater.inflate(R.layout.activity_lesson_popupwindow,
                    null);
            // The inflated view goes into a ViewFlipper as its only child.
            viewfipper = new ViewFlipper(context);
            viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 教师
            teacherSpinner = (Spinner) mPopuView
                    .findViewById(R.id.spinner_teacher);
            teacherSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // Keeps the id of the entry the user picks, which confirm sends.
                            empID = ((Dict) teacherSpinner.getSelectedItem())
                                    .getId();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            // teacherDict is the activity's empList itself, so the placeholder with id -1 is
            // inserted at index 0 of that shared list. The check stops it being added again on
            // later openings.
            List<Dict> teacherDict = (List<Dict>) popupMap.get("teacherDict");
            // 列表首项放置"请选择老师"占位项
            if (teacherDict.isEmpty() || !teacherDict.get(0).getId().equals("-1")) {
                teacherDict.add(0, new Dict("-1", "----请选择老师----"));
            }
            teachAdapter = new ArrayAdapter<Dict>(LessonActivity.this,
                    R.layout.customs_spinner, teacherDict);
            teacherSpinner.setAdapter(teachAdapter);
            // Every opening starts on the placeholder with empID -1, so confirming without a
            // choice keeps the row's teacher.
            teacherSpinner.setSelection(0, true);
            empID = ((List<Dict>) popupMap.get("teacherDict")).get(0).getId();

            confirmButton = (Button) mPopuView.findViewById(R.id.confirm);

            // Confirm closes the popup, reveals save and passes the teacher id and the note.
            // noTextView is assigned below, before any click can reach this listener.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModifyWindow.this.dismiss();
                    if (null != mImodify) {
                        viewSave.setVisibility(View.VISIBLE);
                        mImodify.onConfirm(empID, noTextView.getText()
                                .toString());
                    }
                }
            });

            noTextView = (EditText) mPopuView.findViewById(R.id.note);
            noTextView.setText(this.popupMap.get("note").toString());

            viewfipper.addView(mPopuView);
            // 设置自动播放
            viewfipper.setFlipInterval(6000000);

            this.setContentView(viewfipper);
            this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // Focusable, so the note field can take keyboard input.
            this.setFocusable(true);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.update();

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                default:
                    break;

            }

        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // Starts the flipper each time the popup is shown; with a single child it keeps
            // showing the same view.
            super.showAtLocation(parent, gravity, x, y);

            viewfipper.startFlipping();
        }

    }

}
