package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.IOException;

/**
 * Plays one URL passed in the launching Intent and always ends by returning RESULT_OK with a
 * "flag"/"message" result: "1" for normal end or back, "0" for any failure.
 */
public class VideoNetworkActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener {
    // 日志信息的TAG定义
    private final String TAG = "VideoNetworkActivity";
    private SurfaceView svPlayer;
    private ImageView imgMusicBg;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar1;
    private MediaController mediaController;
    private String urlString;
    private String type;
    // Set once prepareAsync has been called, so a surface made again does not prepare twice.
    private boolean prepareStarted;

    public VideoNetworkActivity() {
        super(R.layout.activity_video_inter_network);
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    public void findViewById() {
        svPlayer = (SurfaceView) findViewById(R.id.svPlayer);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        imgMusicBg = (ImageView) findViewById(R.id.imgMusicBg);
    }

    public void initView() {
        // Expects a non-null "type" extra. "sp" plays video on the surface and hides the music
        // background; any other value keeps the background image visible.
        type = getIntent().getStringExtra("type");
        progressBar1.setVisibility(View.VISIBLE);
        if (type.equals("sp")) {
            imgMusicBg.setVisibility(View.GONE);
        } else {
            imgMusicBg.setVisibility(View.VISIBLE);
        }
        // 初始化mediaController
        mediaController = new MediaController(this);
        surfaceHolder = svPlayer.getHolder();
        surfaceHolder.addCallback(this);
        // Ignored from API 11 on, where the surface type is set automatically; it only matters on
        // older releases.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 实例化MediaPlayer对象
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        //传入资源url
        try {
            // Only the data source is set here; prepareAsync waits for surfaceCreated so the
            // player has a display before preparing.
            urlString = getIntent().getStringExtra("url");
            if (!StringUtils.isEmpty(urlString)) {
                mediaPlayer.setDataSource(this, Uri.parse(urlString));
            } else {
                // An empty or missing "url" closes the activity at once with flag "0", so the
                // surface callback never prepares a player.
                destroyMediaPlayer(mediaPlayer, "0", "资源已经不存在！");
            }
        } catch (IllegalArgumentException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        } catch (SecurityException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        } catch (IOException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attach the display before prepareAsync; onPrepared then starts playback and sets up the
        // controller. A surface made again (the user came back to the screen) only takes the
        // display: the player is already preparing or prepared.
        mediaPlayer.setDisplay(holder);
        try {
            if (!prepareStarted) {
                mediaPlayer.prepareAsync();
                prepareStarted = true;
            }
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {


    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    //准备完成后，开始播放
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The controller is anchored by content type: the video surface for "sp", the background
        // image for audio.
        progressBar1.setVisibility(View.GONE);
        mp.start();
        mediaController.setMediaPlayer(this);
        if (type.equals("sp")) {
            mediaController.setAnchorView(findViewById(R.id.svPlayer));
        } else {
            mediaController.setAnchorView(findViewById(R.id.imgMusicBg));
        }
        mediaController.setEnabled(true);
        mediaController.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Bad interleaving and unknown info end playback and close the activity with flag "0";
        // a stream that cannot seek and new metadata are ordinary news and playback goes on.
        if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
            destroyMediaPlayer(mediaPlayer, "0", "音频和视频数据不正确交错!");
        } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            // 媒体不能定位(这是一个在线流)
        } else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
            destroyMediaPlayer(mediaPlayer, "0", "播放视频不存在!");
        } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
            // 元数据更新
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        // The error closes the activity with flag "0"; returning true keeps MediaPlayer from going
        // on to call onCompletion, which would report flag "1".
        destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        return true;
    }

    //播放完成后，关闭媒体播放器
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        destroyMediaPlayer(mediaPlayer, "1", "播放结束");
    }

    public void showSet(View v) {
        // Toggles controller visibility; the View argument is unused.
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public int getDuration() {
        // The controller polls these getters. An IllegalStateException (player not prepared or
        // already released) is swallowed and 0 or false is returned.
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {

        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        try {
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {

        }
        return position;
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null && progressBar1 != null) {
            // Pause and show the spinner during the seek; onSeekComplete hides it and restarts
            // playback, so a seek always resumes play even if the user had paused.
            progressBar1.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {

        }
        return isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        if (mediaPlayer != null && progressBar1 != null) {
            progressBar1.setVisibility(View.GONE);
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports flag "1" with an empty message; destroyMediaPlayer has already
                // called finish before super runs.
                destroyMediaPlayer(mediaPlayer, "1", "");
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A screen closed without back or an end (a rotation, the system) still frees its player;
        // release does nothing to a player already released.
        mediaPlayer.release();
        super.onDestroy();
    }

    //释放掉所有资源，并返回结果
    public void destroyMediaPlayer(MediaPlayer mp, String flag, String message) {
        // stop, reset, release must run in this order. The Intent that launched the activity is
        // reused as the result, so its original extras ("url", "type") are returned along with
        // "flag" and "message". A screen already closing has released its player and set its
        // result: back after the end, an error or an info event changes neither.
        if (isFinishing()) {
            return;
        }
        mp.stop();
        mp.reset();
        mp.release();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


}
