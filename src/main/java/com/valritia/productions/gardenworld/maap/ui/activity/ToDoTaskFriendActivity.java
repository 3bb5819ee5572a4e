/*
 * Shows one posted item fetched from the server by the "itemid" extra: avatar, nickname, text, the
 * time passed in the "time" extra, and either a grid of images with an optional audio clip, or one
 * video with a poster. initViews binds the views, and initEvents wires the clicks, sizes the grid
 * and starts the load. The load's success callback fills the mp3, video and datas fields, which
 * the click listeners read later. The two rating buttons post a state for the "id" extra and close
 * the screen with RESULT_OK when the server answers "1". One MediaPlayer at a time is held in a
 * field and freed by stopAudio.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ToDOTaskFriendOtherInfo;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskFriendInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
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

/**
 * 班级详情页面查看
 */
public class ToDoTaskFriendActivity extends BaseActivity {
    //头像
    private ImageView imgHead;
    //名字
    private TextView tvName;
    //时间
    private TextView tvDate;
    //内容
    private TextView tvContent;
    //九宫图
    private UnSlideGridView gvMuchimg;
    //音频
    private LinearLayout layAudio;
    /**
     * Part of the audio row that layAudio's click listener plays; it is looked up but not
     * otherwise used here.
     */
    private ImageView imgAudio;
    //播放工具类
    private MediaPlayer mediaPlayer;
    //视频
    private FrameLayout fraVideo;
    private ImageView ivVideoBg;

    //标题
    private TextView tvTitle;
    //不满意
    private Button off;
    //满意
    private Button right;

    /**
     * Starts as an empty object in initEvents and is replaced by the parsed response in
     * getToDoTaskFriend.
     */
    private ToDoTaskFriendInfo info;
    private CommonAdapter<String> adapter;

    /**
     * Relative image paths shown in the grid; the click handler reads this field, so it must be
     * the list the adapter was given.
     */
    private List<String> datas;

    /**
     * Identifies the item to load, while taskId identifies what the rating buttons act on.
     */
    private String itemid;
    private String taskId;
    /**
     * Epoch milliseconds; a missing extra gives 0, which formats as the epoch start in the
     * device's time zone.
     */
    private Long time;
    /**
     * Empty until the load finds a non-image resource, so a tap before that builds a URL of only
     * the prefix.
     */
    private String mp3 = "";//音频地址
    private String video = "";//视频地址
    /**
     * Side length in pixels of each square grid cell, set by getWidthAndHeight before the adapter
     * first lays out cells.
     */
    private int mWidth;//九宫图item宽高

    @Override
    protected void initViews() {
        itemid = getIntent().getStringExtra("itemid");
        taskId = getIntent().getStringExtra("id");
        // getLongExtra returns a primitive, so the boxed field is never null when passed to
        // gettime.
        time = getIntent().getLongExtra("time", 0L);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
        layAudio = (LinearLayout) findViewById(R.id.layAudio);
        imgAudio = (ImageView) findViewById(R.id.imgAudio);
        fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
        ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        off = (Button) findViewById(R.id.off);
        right = (Button) findViewById(R.id.right);
    }

    @Override
    protected void initEvents() {
        // Runs first so mWidth is set before any grid cell is converted.
        getWidthAndHeight();
        tvTitle.setText("班级详情");
        // Relies on initViews having already read the extras and bound the views.
        tvDate.setText(gettime(time));
        info = new ToDoTaskFriendInfo();
        //不满意
        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State "-1" marks not satisfied and "1" satisfied; both are sent for taskId, not
                // itemid.
                rightOrOff(taskId, "-1");
            }
        });
        //满意
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightOrOff(taskId, "1");
            }
        });
        //播放音频
        layAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remote playback: the stored relative path is joined to the image download
                // prefix, and isLocal false makes startAudio check the network first.
                startAudio(ToDoTaskFriendActivity.this, PssUrlConstants.DOWNLOAD_IMG + mp3, false);
            }
        });
        //进入播放页全屏
        fraVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ToDoTaskFriendActivity.this,PlayRecordVideoActivity.class);
                // The video URL uses the video download prefix, unlike the poster image, which
                // uses the image prefix.
                intent.putExtra("url", Constants.DOWNLOAD_VIDEO+video);
                intent.putExtra("type","0");
                startActivity(intent);

            }
        });

        //九宫图适配器
        datas = new ArrayList<>();
        adapter = new CommonAdapter<String>(this, datas, R.layout.item_todotaskmsg) {
            @Override
            public void convert(ViewHolder holder, final String t) {
                ImageView imageview = holder.getView(R.id.imageview);
                //设置item的宽高
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mWidth);
                imageview.setLayoutParams(params);
                holder.setImageByUrl(R.id.imageview, t);
                // Captured as final so the click listener opens the viewer at the tapped image.
                final int position = holder.getPosition();
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // All images are passed with full URLs so the viewer can page through
                        // them; index picks the one shown first.
                        ArrayList<String> lsUrl = new ArrayList<>();
                        for (String url : datas) {
                            lsUrl.add(PssUrlConstants.DOWNLOAD_IMG + url);
                        }
                        Intent intent = new Intent(ToDoTaskFriendActivity.this, ShowImageViewOne.class);
                        intent.putExtra("index", position);
                        Bundle bundle = new Bundle();
                        try {
                            bundle.putStringArrayList("lsUrl", lsUrl);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (IndexOutOfBoundsException e) {
                        }catch (NullPointerException e){

                        }
                    }
                });
            }
        };
        gvMuchimg.setAdapter(adapter);

        // Started last, so the adapter and listeners exist when the response arrives.
        getToDoTaskFriend(itemid);
    }

    /**
     * 加载班级详情
     */
    public void getToDoTaskFriend(String id) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("exchange_id", id);

        GenericResponseHandler responseHandler = new GenericResponseHandler<PssGenericResponse>(ToDoTaskFriendActivity.this, new LoadDatahandler<PssGenericResponse>() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // The response's data content is JSON parsed straight into the info object.
                info = JSON.parseObject(data.getDataContent(), ToDoTaskFriendInfo.class);
                //头像
                Picasso.with(ToDoTaskFriendActivity.this).load(PssUrlConstants.DOWNLOAD_IMG+ info
                        .getExchange_imghead()).transform(new CircleTransform()).into(imgHead);
                //姓名
                tvName.setText(info.getExchange_nickname());
                //内容
                tvContent.setText(info.getExchange_content());
                // With no resources, only the avatar, name and text are shown.
                if (info.getCircle_resource().size() != 0) {//资源不为0
                    // A null cover image on the first resource means the list holds images and
                    // audio; a non-null one means only the first resource is used, as a video.
                    if (info.getCircle_resource().get(0).getResouce_img() == null) {//九宫格中有音频或者图片
                        List<String> imgurl = new ArrayList<String>();
                        // Each resource is classified by its last four characters: "a/b.png" gives
                        // ".png" and goes to the grid, while "a/b.mp3" gives ".mp3" and counts as
                        // audio.
                        for (int i = 0; i <= info.getCircle_resource().size() - 1; i++) {
                            //获取到资源的后缀
                            if (!".png".equals(info.getCircle_resource().get(i)
                                    .getResouce_url()
                                    .substring(info.getCircle_resource().get(i).getResouce_url().length() - 4,
                                            info.getCircle_resource().get(i).getResouce_url().length()))
                                    && !".jpg".equals(info.getCircle_resource().get(i)
                                    .getResouce_url()
                                    .substring(info.getCircle_resource().get(i).getResouce_url().length() - 4,
                                            info.getCircle_resource().get(i).getResouce_url().length()))) {//是音频
                                // If several resources are audio, the last one in the list is the
                                // one played.
                                mp3 = info.getCircle_resource().get(i)
                                        .getResouce_url();
                                layAudio.setVisibility(View.VISIBLE);
                            } else {//是图片
                                imgurl.add(info.getCircle_resource().get(i)
                                        .getResouce_url());
                                gvMuchimg.setVisibility(View.VISIBLE);
                            }

                        }
                        // Reassigning the field keeps the click handler's URL list in step with
                        // what the adapter shows.
                        datas = imgurl;
                        adapter.initDatas(datas);
                    } else {//九宫格中有视频
                        fraVideo.setVisibility(View.VISIBLE);
                        Picasso.with(ToDoTaskFriendActivity.this).
                                load(PssUrlConstants.DOWNLOAD_IMG+info.getCircle_resource().get(0).getResouce_img())
                                .into(ivVideoBg);
                        // Stored for fraVideo's click, which opens the full-screen player.
                        video = info.getCircle_resource().get(0)
                                .getResouce_url();

                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(ToDoTaskFriendActivity.this, message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGELISTBYID, params, responseHandler);
    }

    /**
     * 计算九宫图每个item的宽高
     */
    private void getWidthAndHeight() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // 32% of the screen width, e.g. 1080 px wide gives (int) 345.6 = 345 px per cell.
        mWidth = (int) (outMetrics.widthPixels * 0.32);
    }


    /**
     * Closes without setting a result, unlike a successful rating.
     */
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * 开启音频播放
     *
     * @param context
     * @param audioPathString 音频在线地址或者本地路径
     * @param isLocal         是否本地播放
     */
    public void startAudio(final Context context, String audioPathString, boolean isLocal) {

        // A new player is created on every tap, the previous one released first. Playback starts
        // only when onPrepared fires, because prepareAsync returns before the source is ready.
        stopAudio();
        mediaPlayer = new MediaPlayer();
        try {
            // A local path is given as a string, while a remote address is parsed to a Uri and
            // resolved through the context.
            if (isLocal) {
                mediaPlayer.setDataSource(audioPathString);
                mediaPlayer.prepareAsync();
            } else {
                // Only remote playback checks connectivity; on failure a toast is shown and
                // nothing is prepared.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    CommonTools.showShortToast(context, "未打开网络链接");
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
                mediaPlayer.prepareAsync();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts the field's player, which at this point is the same instance as mp.
                    mediaPlayer.start();

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion means the next tap creates a fresh player.
                    stopAudio();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer go on to call the completion listener,
                    // which releases the player.
                    return false;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
        }
    }

    /**
     * 关闭音频播放
     */
    public void stopAudio() {
        // The null check and the reset to null make a second call do nothing, so completion, a new
        // tap and onDestroy can each call it.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A clip still playing stops with the screen, and its player is freed.
        stopAudio();
        super.onDestroy();
    }

    /**
     * 满意和不满意按钮
     */
    public void rightOrOff(String id, String state) {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("ouid", BaseApplication.getOuId());
        params.add("taskid", id);
        params.add("state", state);

        GenericResponseHandler responseHandler = new GenericResponseHandler<PssGenericResponse>(ToDoTaskFriendActivity.this, new LoadDatahandler<PssGenericResponse>() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Only a data content of "1" counts as success; any other content leaves the
                // screen open with no message.
                if ("1".equals(data.getDataContent())) {
                    CommonTools.showShortToast(ToDoTaskFriendActivity.this, "操作成功");
                    // The starting activity receives RESULT_OK with an empty intent before the
                    // screen closes.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(ToDoTaskFriendActivity.this, message);
            }
        }, true);
        // Posts the session, user id, task id and state built above.
        HttpClientUtil.asyncPost(PssUrlConstants.REVOKEMAAP, params, responseHandler);
    }


    /**
     * 将Long类型转换成String日期格式
     */
    private String gettime(Long timeMillis) {
        // Formats in the device's default time zone with a 24-hour clock, e.g. "2000-01-01
        // 13:05:00".
        Date dat = new Date(timeMillis);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(dat);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(gc.getTime());
    }


    /**
     * Passes the layout id to BaseActivity, which takes it in its constructor.
     */
    public ToDoTaskFriendActivity() {
        super(R.layout.activity_todotaskfriend);
    }
}
