/*
 * Backs LessonActivity's course schedule list, turning each map of course fields into a row with
 * an image, time slot, course name, teacher and note. A caller drives dragging through the
 * setters: setInvisiblePosition marks the held row, setLastFlag and setHeight choose how the other
 * rows slide, and exchange moves the data. copyList, exchangeCopy and pastList repeat the move on
 * a second list and then write it back, relabelling each row's time slot from SCHEDULE by its new
 * index. Both lists share the same map objects.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.activity.LessonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DragListAdapter extends BaseAdapter {
    private static final String TAG = "DragListAdapter";
    private Context context;
    private List<Map<String, String>> appList;
    private LayoutInflater layoutInflater;
    private int resource = R.layout.list_item_lesson;
    /**
     * -1 means no row is held, since list positions start at 0.
     */
    private int invisilePosition = -1;//隐藏的位置
    /**
     * Starts true and is only ever set true, so getView's hide-and-animate block runs on every
     * call.
     */
    private boolean isChanged = true;// 是否改变

    private boolean ShowItem = false;// 是否显示放下的item
    /**
     * Holds references to appList's maps, not copies, so an edit to a map shows in both lists.
     */
    List<Map<String, String>> mCopyList = new ArrayList<>();// 复制后的list
    private static final String COURSE_ID = "course_id";// 课程id
    private static final String PLAN_ID = "plan_id";// 课程计划
    private static final String EMP_NAME = "emp_name";// 老师姓名
    private static final String EMP_ID = "emp_id";// 老师ID
    private static final String COURSE_NAME = "course_name";// 课程名称
    private static final String COURSE_IMG = "img";// 课程图片名称
    private static final String COURSE_TIME = "coursetime";//时间段
    private static final String COURSE_NOTE = "course_note";//课程备注
    private LessonActivity lessonActivity;

    public boolean isHidden;

    /**
     * Maps the index strings "0" to "5" onto six slot labels, three morning and three afternoon
     * periods; the serialVersionUID is there because this anonymous HashMap subclass is
     * serializable.
     */
    private static final HashMap<String, String> SCHEDULE = new HashMap<String, String>() {

        private static final long serialVersionUID = 4505535934259892730L;

        {
            put("0", "上午 第一节");
            put("1", "上午 第二节");
            put("2", "上午 第三节");
            put("3", "下午 第一节");
            put("4", "下午 第二节");
            put("5", "下午 第三节");
        }

    };
    private boolean isSameDragDirection = true;//是否往同 一个方向拖动
    /**
     * -1 turns animation off; 1 slides the rows after the held one up by one row height, and 0
     * slides the rows before it down by one.
     */
    private int lastFlag = -1;//在拖动位置超越隐藏选项的时候标志
    /**
     * Row height in pixels, which is the distance each animated row travels.
     */
    private int height;//item高度
    private int dragPosition = -1;//正在拖动的item位置

    public DragListAdapter(Context context, List<Map<String, String>> appList) {
        this.context = context;
        // The context must be a LessonActivity, or this cast throws ClassCastException.
        lessonActivity = (LessonActivity) this.context;
        this.appList = appList;
    }

    public void showDropItem(boolean flag) {
        this.ShowItem = flag;
    }

    /**
     * 设置隐藏操作的position
     *
     * @param holdPosition
     */
    public void setInvisiblePosition(int holdPosition) {
        invisilePosition = holdPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call and convertView is ignored, so no earlier animation
        // or hidden icon carries over to a recycled row.
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(resource, null);

        ImageView listImg = (ImageView) view.findViewById(R.id.list_image);// 图片
        TextView listTime = (TextView) view.findViewById(R.id.list_time);// 时间段
        TextView listCourse = (TextView) view.findViewById(R.id.list_course);// 课程
        TextView listTeach = (TextView) view.findViewById(R.id.list_teach);// 老师
        TextView listNote = (TextView) view.findViewById(R.id.list_note);// 备注
        ImageView dragImgView = (ImageView) view.findViewById(R.id.drag_list_item_image);// 移动图标

        String img = "";
        if (appList.get(position).containsKey(COURSE_IMG)) {
            img = appList.get(position).get(COURSE_IMG).toString();
        }
        // 获得资源文件中的图片id
        int imgId = context.getResources().getIdentifier("course_" + img,
                "drawable", context.getPackageName());
        if (imgId > 0) {
            listImg.setImageResource(imgId);
        } else {
            listImg.setImageResource(R.drawable.course_default);
        }

        String s_time = "";
        if (appList.get(position).containsKey(COURSE_TIME)) {
            s_time = appList.get(position).get(COURSE_TIME).toString();
        }
        listTime.setText(s_time);

        // Course name and teacher name have no fallback, so every map needs both keys or toString
        // throws.
        listCourse.setText(appList.get(position).get(COURSE_NAME).toString());// 课程名称
        listTeach.setText(appList.get(position).get(EMP_NAME).toString());// 老师名称

        String s_note = "";
        if (appList.get(position).containsKey(COURSE_NOTE)) {
            s_note = appList.get(position).get(COURSE_NOTE).toString();
        }
        listNote.setText(s_note);


        if (isChanged) {
            Log.i("DragListView", "position == " + position);
            Log.i("DragListView", "holdPosition == " + invisilePosition);
            // The held row hides its drag icon and shows the activity's save view, unless
            // showDropItem(true) was called.
            if (position == invisilePosition && !ShowItem) {
                view.findViewById(R.id.drag_list_item_image).setVisibility(
                        View.INVISIBLE);
                lessonActivity.viewSave.setVisibility(View.VISIBLE);
            }
            // For example, with row 2 held and lastFlag 1, rows 3 onward move height pixels upward
            // to close the gap, and rows 0 to 2 stay put.
            if (lastFlag != -1) {
                if (lastFlag == 1) {
                    if (position > invisilePosition) {
                        Animation animation = getFromSelfAnimation(0, -height);
                        view.startAnimation(animation);
                    }
                } else if (lastFlag == 0) {
                    if (position < invisilePosition) {
                        Animation animation = getFromSelfAnimation(0, height);
                        view.startAnimation(animation);
                    }
                }
            }
        }
        return view;
    }


    /**
     * 动态互换数据，拖动交换GridView中的item布局
     *
     * @param position
     * @param currentPosition
     */
    public void exchange(int position, int currentPosition) {
        // Moves rather than swaps. With [A,B,C,D], exchange(0,2) inserts A at 3, giving
        // [A,B,C,A,D], then removes index 0, leaving [B,C,A,D]. exchange(3,1) inserts D at 1 and
        // then removes index 4, leaving [A,D,B,C]. It does not notify, so the caller must refresh
        // the view.
        System.out.println(position + "--" + currentPosition);
        Map<String, String> map_ = getItem(position);
        if (position < currentPosition) {
            appList.add(currentPosition + 1, map_);
            appList.remove(position);
        } else {
            appList.add(currentPosition, map_);
            appList.remove(position + 1);
        }
        isChanged = true;
    }

    /**
     * 动态互换数据
     *
     * @param position
     * @param currentPosition
     */
    public void exchangeCopy(int position, int currentPosition) {
        // Same move as exchange, applied to mCopyList, which copyList must have filled first.
        Map<String, String> map_ = (Map<String, String>) getCopyItem(position);
        if (position < currentPosition) {
            mCopyList.add(currentPosition + 1, map_);
            mCopyList.remove(position);
        } else {
            mCopyList.add(currentPosition, map_);
            mCopyList.remove(position + 1);
        }
        isChanged = true;
    }

    public Object getCopyItem(int position) {
        return mCopyList.get(position);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the id, so ids change when rows move.
        return id;
    }

    /**
     * 修改某个值
     *
     * @param id
     * @param appliaction
     */
    public void setItem(int id, Map<String, String> appliaction) {
        // Merges the given entries into the map at id, overwriting matching keys and keeping the
        // rest; values are stored through toString.
        if (appliaction.size() > 0) {
            Iterator iter = appliaction.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                appList.get(id).put(key.toString(), val.toString());
            }
        }
        notifyDataSetChanged();
    }


    /**
     * 移除某个元素
     *
     * @param id 拖动的位置
     */
    public void removeItem(int id) {
        // Later rows shift down by one index.
        appList.remove(id);
        notifyDataSetChanged();
    }


    /**
     * 将拖动的Item对应的数据添加到数据源
     *
     * @param position
     * @param dragItemInfo
     */
    public void addDragItem(int position, Object dragItemInfo) {
        Log.i(TAG, "start" + position);
        Map<String, String> map_ = getItem(position);
        // Replaces the map at position with dragItemInfo, which must be a Map<String,String>; no
        // notification is sent.
        appList.remove(position);
        appList.add(position, (Map<String, String>) dragItemInfo);
    }

    public void copyList() {
        // Copies references only, so the maps themselves stay shared with appList.
        mCopyList.clear();// 复制前清空原来的list
        for (Map<String, String> map_ : appList) {
            mCopyList.add(map_);
        }
    }

    public void pastList() {
        // Clearing appList first loses no data, because mCopyList still holds every map.
        appList.clear();// 粘贴前清空原来的list
        int num = 0;
        for (Map<String, String> map_ : mCopyList) {
            // Each map gets the slot label for its new index: position 0 gets the first morning
            // slot, and position 3 gets the first afternoon slot. Because the maps are shared,
            // this also rewrites them in mCopyList.
            map_.put(COURSE_TIME, SCHEDULE.get(num + ""));
            appList.add(map_);
            num++;
        }
    }


    public void setIsSameDragDirection(boolean isSame) {
        isSameDragDirection = isSame;
    }

    public void setLastFlag(int lastFlag) {
        this.lastFlag = lastFlag;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCurrentDragPosition(int position) {
        dragPosition = position;
    }

    /**
     * 获得自身改变动画
     *
     * @param fromX
     * @param fromY
     * @return
     */
    public Animation getFromSelfAnimation(int fromX, int fromY) {
        // Moves the view from its own place to the pixel offset (fromX, fromY), and fillAfter
        // keeps it there after the 100 ms run.
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                fromX, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, fromY);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        // This later call replaces the interpolator set above, so the motion only accelerates.
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

    /**
     * 获得移动改变动画
     *
     * @param toX
     * @param toY
     * @return
     */
    public Animation getToSelfAnimation(int toX, int toY) {
        // The reverse motion: the view starts at the offset (toX, toY) and returns to its own
        // place.
        TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE,
                toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                toY, Animation.RELATIVE_TO_SELF, 0.0f);
        go.setInterpolator(new AccelerateDecelerateInterpolator());
        go.setFillAfter(true);
        go.setDuration(100);
        go.setInterpolator(new AccelerateInterpolator());
        return go;
    }

}
