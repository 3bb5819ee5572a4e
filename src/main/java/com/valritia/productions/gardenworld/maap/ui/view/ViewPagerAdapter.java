/*
 * Supplies MainActivity's two-page home screen of feature icons. The page views come prebuilt from
 * the caller. instantiateItem attaches one page, binds its eight icons to listeners that remember
 * the page index, and shows the message badge on page 0. Each click first checks for a session:
 * without one the user is offered a login screen, and otherwise the icon's id and the page index
 * select the activity to open. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds both pages, which is how a new msgCounts value reaches the badge.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.MainActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceChildActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitStudentsActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitWorkersActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoreActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SystemSetActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Unread count shown on page 0's badge when it is above 0; a change appears only after
     * notifyDataSetChanged.
     */
    private int msgCounts = 0;
    private List<View> views;
    private MainActivity activity;
    private BaseApplication baseApplication;

    public int getMsgCounts() {
        return msgCounts;
    }

    public void setMsgCounts(int msgCounts) {
        this.msgCounts = msgCounts;
    }

    /**
     * views must hold at least two pages, to match getCount.
     */
    public ViewPagerAdapter(List<View> views, MainActivity activity, BaseApplication baseApplication) {
        this.views = views;
        this.activity = activity;
        this.baseApplication = baseApplication;
    }

    /**
     * Detaches the page view but keeps it in views, so instantiateItem can attach the same object
     * again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView(views.get(position));
    }

    /**
     * Left empty, because nothing is batched between startUpdate and finishUpdate.
     */
    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {

        // Fixed at two pages whatever the size of views.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page view is also what this method returns below, so it doubles as the key that
        // isViewFromObject checks.
        container.addView(views.get(position));


        // Holder only groups the lookups for this call and is not stored, so each instantiation
        // finds the views again. Both page layouts must contain all nine ids, or
        // setOnClickListener throws.
        Holder holder = new Holder();
        holder.ivNotice = (ImageView) views.get(position).findViewById(R.id.ivNotice);
        holder.ivPh = (ImageView) views.get(position).findViewById(R.id.ivPh);
        holder.ivAtt = (ImageView) views.get(position).findViewById(R.id.ivAtt);
        holder.ivTatt = (ImageView) views.get(position).findViewById(R.id.ivTatt);
        holder.ivVideo = (ImageView) views.get(position).findViewById(R.id.ivVideo);
        holder.ivCir = (ImageView) views.get(position).findViewById(R.id.ivCir);
        holder.ivShop = (ImageView) views.get(position).findViewById(R.id.ivShop);
        holder.ivKnow = (ImageView) views.get(position).findViewById(R.id.ivKnow);
        holder.tvMsgFlag = (TextView) views.get(position).findViewById(R.id.tvMsgFlag);
        // Each icon gets its own listener carrying the page index; the listener tells icons apart
        // by the clicked view's id.
        holder.ivNotice.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivPh.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivAtt.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivTatt.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivVideo.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivCir.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivShop.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));
        holder.ivKnow.setOnClickListener(new ListViewButtonOnClickListener(position, views.get(position)));

        // Only page 0 shows the badge; page 1's badge stays hidden whatever the count.
        if (position == 0 && msgCounts > 0) {
            holder.tvMsgFlag.setVisibility(View.VISIBLE);
            holder.tvMsgFlag.setText(msgCounts + "");
        } else {
            holder.tvMsgFlag.setVisibility(View.GONE);
        }

        return views.get(position);
    }

    class Holder {
        ImageView ivNotice;
        ImageView ivPh;
        ImageView ivAtt;
        ImageView ivTatt;
        ImageView ivVideo;
        ImageView ivCir;
        ImageView ivShop;
        ImageView ivKnow;
        TextView tvMsgFlag;
    }

    /**
     * Keeps the page index so the same icon id can open a different screen on each page.
     */
    class ListViewButtonOnClickListener implements View.OnClickListener {
        private int position;
        private View currentView;

        public ListViewButtonOnClickListener(int position, View currentView) {

            this.position = position;
            this.currentView = currentView;
        }

        @Override
        public void onClick(View v) {

            // Every icon requires a session; an empty session id shows the login prompt instead of
            // navigating.
            if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
                MessageDialog.JudgeIsLogin(activity, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // Opens LoginActivity for a result under request code 5, then closes the
                        // prompt if it is still showing.
                        activity.startActivityForResult(intent, 5);
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                        }

                    }
                }, false);
            } else {
                // On page 0 the eight icons open MsgMainActivity, PhoneBookManagerActivity,
                // AttendanceChildActivity, AttendanceActivity, VideoActivity,
                // FriendCircleActivity, StoreActivity and StoryCateActivity. Page 1 acts only on
                // ivNotice, ivPh and ivAtt, which open RecruitStudentsActivity,
                // RecruitWorkersActivity and SystemSetActivity, and its other icons do nothing.
                switch (v.getId()) {
                    case R.id.ivNotice: //通知
                        if (position == 0) {// 通知
                            Intent intentTz = new Intent(activity, MsgMainActivity.class);
                            activity.startActivity(intentTz);
                        } else if (position == 1) {// 招生
                            Intent intent = new Intent(activity, RecruitStudentsActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivPh: //通讯录
                        if (position == 0) {
                            Intent intentP = new Intent(activity, PhoneBookManagerActivity.class);
                            // Passes the "flag" extra with the value "txl" to
                            // PhoneBookManagerActivity.
                            intentP.putExtra("flag", "txl");
                            activity.startActivity(intentP);
                        } else if (position == 1) {// 招骋
                            Intent intent = new Intent(activity, RecruitWorkersActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivAtt:
                        if (position == 0) {// 学生卡出勤
                            Intent intent = new Intent(activity, AttendanceChildActivity.class);
                            activity.startActivity(intent);
                        } else if (position == 1) {// 设置
                            Intent intent = new Intent(activity, SystemSetActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivTatt:
                        if (position == 0) {// 老师卡出勤
                            Intent intentP = new Intent(activity, AttendanceActivity.class);
                            activity.startActivity(intentP);
                        }
                        break;
                    case R.id.ivVideo:
                        if (position == 0) {// 播放视频
                            Intent intent = new Intent(activity, VideoActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivCir:
                        if (position == 0) {// 朋友圈
                            Intent intent = new Intent(activity, FriendCircleActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivShop:
                        if (position == 0) {// 商城
                            Intent intent = new Intent(activity, StoreActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case R.id.ivKnow:
                        if (position == 0) {// 亲子
                            Intent intent = new Intent(activity, StoryCateActivity.class);
                            // Passes the "tag" extra with the value "zscb" to StoryCateActivity.
                            intent.putExtra("tag", "zscb");
                            activity.startActivity(intent);

                        }
                        break;
                }
            }

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Nothing is saved and restoreState ignores its input, so the pager keeps no state across
     * recreation.
     */
    @Override
    public Parcelable saveState() {

        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, which re-runs the badge and listener setup.
        return POSITION_NONE;
    }

}
