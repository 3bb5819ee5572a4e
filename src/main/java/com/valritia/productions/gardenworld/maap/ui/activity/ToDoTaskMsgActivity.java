/*
 * Loads one notice from the server by the "itemid" extra and shows its title, content, sender and
 * send time, splitting its attached resources into one playable audio clip and a grid of images.
 * Views are bound in initViews; initEvents then wires the listeners, works out the grid cell size
 * and starts the load, whose success callback fills the views and builds the grid adapter from
 * datas. Tapping an image opens ShowImageViewOne with every image URL and the tapped index.
 * Tapping the audio row streams the clip through a single MediaPlayer field that stopAudio frees.
 * The two buttons post a state of "-1" or "1" for the "id" task, and a confirmed post ends the
 * screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskMsgInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ToDoTaskMsgActivity extends BaseActivity {

    private UnSlideGridView gridview;
    private TextView reader;
    private TextView content;

    private Button off;
    private Button right;
    /**
     * Image file names as the server sends them, without the download prefix; the adapter holds
     * this same list, so it must not be replaced once the adapter is set.
     */
    private List<String> datas;
    /**
     * Side length in pixels of each square grid cell, 30% of the screen width, so three cells fit
     * across with room to spare.
     */
    private int mWidth;
    private TextView title;
    private TextView sender;
    private TextView sender_time;

    /**
     * taskId is what the approve and reject posts send, while itemid selects which notice is
     * loaded; the two come from different extras.
     */
    private String taskId;
    private String itemid;

    private TextView tvTitle;

    private ToDoTaskMsgInfo info;

    public ToDoTaskMsgActivity() {
        super(R.layout.activity_todotaskmsg);
    }

    /**
     * LinearLayout语音
     */
    private LinearLayout ll;
    /**
     * File name of the clip to play, appended to the download base URL when the audio row is
     * tapped.
     */
    private String myVoice;
    private ImageView voice;
    private MediaPlayer mediaPlayer;
    private boolean playermusic;

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        // Both extras are read once here; a missing one comes back as null and is sent as such in
        // the request.
        itemid = getIntent().getStringExtra("itemid");
        taskId = getIntent().getStringExtra("id");

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        title = (TextView) findViewById(R.id.title);
        reader = (TextView) findViewById(R.id.reader);
        content = (TextView) findViewById(R.id.content);
        sender = (TextView) findViewById(R.id.sender);
        sender_time = (TextView) findViewById(R.id.sender_time);
        ll = (LinearLayout) findViewById(R.id.ll);
        voice = (ImageView) findViewById(R.id.voice);

        gridview = (UnSlideGridView) findViewById(R.id.gvMuchimg);
        off = (Button) findViewById(R.id.off);
        right = (Button) findViewById(R.id.right);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("通知详情");
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        datas = new ArrayList<>();
        info = new ToDoTaskMsgInfo();



        // The audio row is made visible only after myVoice has been assigned, so a tap here always
        // has a file name to append.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // false selects the remote branch of startAudio, which checks the network and
                // streams from the URL.
                startAudio(ToDoTaskMsgActivity.this, PssUrlConstants.DOWNLOAD_IMG + myVoice, false);
            }
        });

        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // "-1" and "1" are the only two states this screen sends; both go through the same
                // request and success check.
                rightOrOff(taskId, "-1");
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rightOrOff(taskId, "1");
            }
        });
        // Must run before the load so mWidth is set by the time the response builds the adapter's
        // cells.
        calWidthAndHeight(this);
        getToDoTaskMsg(itemid);
    }

    public void getToDoTaskMsg(String itemid) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("itemid", itemid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // The parsed response replaces the empty placeholder created in initEvents.
                info = JSON.parseObject(data.getDataContent(), ToDoTaskMsgInfo.class);

                title.setText(info.getTitle());
                // The greeting line is built from the logged-in user's nickname plus a fixed
                // suffix, not from the notice data.
                reader.setText("" + baseApplication.getUserNickName() + "老师:");
                content.setText(info.getContent());
                sender.setText(info.getSendname());
                sender_time.setText(gettime(info.getSendtime()));

                // A null or empty resource list leaves both the grid and the audio row untouched.
                // Entries of type "mp3" overwrite myVoice, so with several clips only the last one
                // plays; "img" entries are queued for the grid and any other type is skipped.
                if (info.getResource() != null && info.getResource().size() > 0) {
                    for (int i = 0; i <= info.getResource().size() - 1; i++) {

                        if ("mp3".equals(info.getResource().get(i).getType())) {

                            //音频赋值
                            myVoice = info.getResource().get(i).getFile();
                            ll.setVisibility(View.VISIBLE);

                        } else if ("img".equals(info.getResource().get(i).getType())) {
                            datas.add(info.getResource().get(i).getFile());

                        }
                    }

                    // The grid is shown whenever the list is non-empty, even if every entry was
                    // audio, in which case it has zero cells.
                    gridview.setVisibility(View.VISIBLE);
                    gridview.setAdapter(new MyAdapter(datas));

                }




            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(ToDoTaskMsgActivity.this, message);
            }
        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.SENDDETAIL, params, responseHandler);
    }

    /**
     * Formats epoch milliseconds in the device time zone, on the 24-hour clock. A null sd throws
     * when unboxed.
     */
    private String gettime(Long sd) {


        Date dat = new Date(sd);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dat);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(gc.getTime());
    }

    /**
     * Posts the task id with a state; the result only counts when the server's data content is
     * exactly "1".
     */
    public void rightOrOff(String id, String state) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("taskid", id);
        params.add("state", state);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Any other content shows nothing and leaves the screen open, so the user can
                // press again.
                if ("1".equals(data.getDataContent())) {
                    CommonTools.showShortToast(ToDoTaskMsgActivity.this, "操作成功");
                    // The empty Intent carries no data; the caller learns only that the state post
                    // went through.
                    setResult(RESULT_OK, new Intent());
                    ToDoTaskMsgActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(ToDoTaskMsgActivity.this, message);
            }
        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.REVOKEMAAP, params, responseHandler);
    }

    /**
     * One square image cell per file name, read from the list passed in.
     */
    private class MyAdapter extends BaseAdapter {
        private List<String> data;

        public MyAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the file name; callers wanting the name must read data
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled: a new cell is inflated and sized only when convertView is null,
            // otherwise the holder saved in its tag is reused.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the layout's own root size is ignored and the
                // image size is set explicitly below.
                convertView = LayoutInflater.from(ToDoTaskMsgActivity.this).inflate(R.layout.item_todotaskmsg, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);

                // Width and height are both mWidth, giving square cells; on a 1080-pixel-wide
                // screen each is 324 pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mWidth);

                holder.imageview.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every call, not only at inflation, so a recycled cell opens
            // the position it now shows.
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the full URL list on each tap so the viewer can page through all
                    // images, starting at the tapped index.
                    ArrayList<String> lsUrl = new ArrayList<>();
                    for (String url : data) {
                        lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + url);
                    }

                    Intent intent = new Intent(ToDoTaskMsgActivity.this, ShowImageViewOne.class);
                    intent.putExtra("index", position);
                    Bundle bundle = new Bundle();

                    try {
                        bundle.putStringArrayList("lsUrl", lsUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } catch (IndexOutOfBoundsException e) {

                    } catch (NullPointerException e) {

                    }
                }
            });

            // The white placeholder shows while the image downloads; loading into a recycled view
            // replaces its earlier request.
            Picasso.with(ToDoTaskMsgActivity.this).load(PssUrlConstants.DOWNLOAD_IMG + data.get(position)).placeholder(R.color.white).into(holder.imageview);
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView imageview;
    }

    public void calWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The cast truncates, so a 1080-pixel width gives 324 and a 1081-pixel width gives 324 as
        // well.
        mWidth = (int) (outMetrics.widthPixels * 0.3);
    }

    /**
     * Every call creates a new MediaPlayer, the previous one released first. Playback starts
     * only from the prepared callback, because prepareAsync returns before the data is ready.
     */
    public void startAudio(Context context, String audioPathString, boolean isLocal) {
        stopAudio();
        mediaPlayer = new MediaPlayer();
        try {


            if (isLocal) {
                mediaPlayer.setDataSource(audioPathString);
                mediaPlayer.prepareAsync();
            } else {
                // Without a network the method returns after the toast, leaving the new unprepared
                // player in the field until the next stopAudio call frees it.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    CommonTools.showShortToast(context, "未打开网络链接");
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
                mediaPlayer.prepareAsync();
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion means the next tap builds a fresh player instead of
                    // replaying this one.
                    stopAudio();
//                停止播放音频
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

        } catch (IllegalArgumentException |SecurityException |IllegalStateException| IOException e) {

        }

    }

    @Override
    protected void onDestroy() {
        // A clip still playing stops with the screen, and its player is freed.
        stopAudio();
        // stopAudio runs before super.onDestroy so the player is freed while the activity is still
        // valid.
        super.onDestroy();
    }

    /**
     * 停止播放
     */
    public void stopAudio() {
        // The null check makes repeated calls harmless; the field is cleared so a freed player is
        // never touched again.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playermusic = false;
        }
    }
}
