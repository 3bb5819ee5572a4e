/*
 * Plays a list of network video streams in a BVideoView and lets the user step back and forth or
 * pick a stream from a popup menu. The launching intent supplies the list and the start position,
 * and initViews turns them into name and URL maps keyed by list position. Every play request goes
 * as EVENT_PLAY to a handler on a background thread, which waits on SYNC_Playing until the status
 * is idle, then sets the path, seeks to any saved position and starts. onCompletion and onError
 * set the status back to idle and notify that wait. onPause saves the position and stops, onResume
 * queues play again, and a wake lock keeps the screen on between them.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.baidu.cyberplayer.core.BVideoView;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频模块播放界面
 */
@SuppressLint("UseSparseArrays")
public class VideoViewPlayingActivity extends BaseActivity implements
        BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener,
        BVideoView.OnErrorListener,
        BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener {
    private final String TAG = "VideoViewPlayingActivity";
    private String mVideoSource = null;
    private BVideoView mVV = null;
    private LinearLayout mViewHolder = null;
    private View menuContainerView;
    private PopupMenu popup = null;
    /**
     * Tag given to the wake lock when it is created in initViews.
     */
    private static final String POWER_LOCK = "VideoViewPlayingActivity";
    /**
     * Monitor shared by the handler thread, which waits on it, and the completion and error
     * callbacks, which notify it.
     */
    private final Object SYNC_Playing = new Object();
    /**
     * Stream names by list position, used as popup menu titles.
     */
    private Map<Integer, String> menuMap = new HashMap<Integer, String>();
    /**
     * Stream URLs by list position; every switch reads the new source from here.
     */
    private Map<Integer, String> sourceMap = new HashMap<Integer, String>();
    /**
     * Entries of the "data" extra; each one is read as a map with "name" and "url".
     */
    private List<? extends Map<String, Object>> getList = new ArrayList<Map<String, Object>>();
    // 消息定义
    private final int EVENT_PLAY = 0;
    /**
     * What values handled by EventHandler: a play request or an error report.
     */
    private final int EVENT_ERROR = 1;
    // 播放事件处理
    private EventHandler mEventHandler;
    // 新建 的线程
    private HandlerThread mHandlerThread;
    // 电源锁
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Control buttons. Previous and next get their own listeners; the others share
     * VideoControllListener.
     */
    private ImageView forwardView, nextView, photoView, recordView, playView, quadView, selectView;
    /**
     * Position in the list of the stream being played; it starts from the "index" extra, 0 by
     * default.
     */
    public int currentIndex = 0;
    // 播放状态
    private enum PLAYER_STATUS {
        /**
         * IDLE means no stream is active, PREPARING is set once start has been called, and
         * PREPARED is set by onPrepared.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    // 记录当前的播放状态
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    // 当前播放进度
    private int mLastPos = 0;

    /**
     * Passes the layout id to BaseActivity.
     */
    public VideoViewPlayingActivity() {
        super(R.layout.activity_videoplay);
    }

    /**
     * Builds state only and starts no playback; playing begins with an EVENT_PLAY message such as
     * the one onResume sends.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("index", 0);
        getList = intent.getParcelableArrayListExtra("data");
        PowerManager pMgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held; it is acquired in onResume and released
        // in onPause.
        mWakeLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
        // 新建 的线程
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which otherwise has no looper to hand back.
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
        mViewHolder = (LinearLayout) findViewById(R.id.viewpager_area);
        menuContainerView = findViewById(R.id.menu_container);
        // 鉴权并初始化SDK
        BVideoView.setAKSK("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
        // 创建BVideoView
        mVV = new BVideoView(this);
        mViewHolder.addView(mVV);
        // 注册事件监听
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setDecodeMode(1);
        forwardView = (ImageView) findViewById(R.id.forward);
        nextView = (ImageView) findViewById(R.id.next);
        photoView = (ImageView) findViewById(R.id.screenshot);
        recordView = (ImageView) findViewById(R.id.recording);
        playView = (ImageView) findViewById(R.id.play_pause);
        quadView = (ImageView) findViewById(R.id.quad_view);
        selectView = (ImageView) findViewById(R.id.select_camera);
        photoView.setOnClickListener(new VideoControllListener());
        recordView.setOnClickListener(new VideoControllListener());
        playView.setOnClickListener(new VideoControllListener());
        quadView.setOnClickListener(new VideoControllListener());
        selectView.setOnClickListener(new VideoControllListener());
        forwardView.setOnClickListener(mPreListener);
        nextView.setOnClickListener(mNextListener);
        int index = 0;
        // Requires the "data" extra; each entry must hold String "name" and "url". index matches
        // i, so menu ids, source keys and currentIndex all use list positions; maxIndex ends as
        // the last position (0 for an empty list).
        for (int i = 0; i < getList.size(); i++) {
            Map<String, Object> tempMap = (Map<String, Object>) getList.get(i);
            menuMap.put(index, (String) tempMap.get("name"));
            sourceMap.put(index, (String) tempMap.get("url"));
            maxIndex = index;
            index++;
        }
        // Is null when currentIndex lies outside the list, for example an "index" of 5 with three
        // entries.
        mVideoSource = sourceMap.get(currentIndex);
    }

    @Override
    protected void initEvents() {

    }

    // 上一个视频
    private View.OnClickListener mPreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At position 0 there is no earlier stream, so a toast is shown and nothing changes.
            if (currentIndex - 1 < 0) {
                CommonTools.showShortToast(VideoViewPlayingActivity.this, "已经是第一个");
            } else {
                currentIndex--;
                // The source is changed before the play request is queued, and the handler reads
                // mVideoSource only when it handles the message.
                mVideoSource = sourceMap.get(currentIndex);
                if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                    mVV.stopPlayback();
                }
                // Drops a play request still queued, so rapid clicks leave a single request for
                // the newest source.
                if (mEventHandler.hasMessages(EVENT_PLAY)) {
                    mEventHandler.removeMessages(EVENT_PLAY);
                }
                mEventHandler.sendEmptyMessage(EVENT_PLAY);
            }
        }
    };
    /**
     * Last valid list position, set in initViews. With three entries it is 2, and next at position
     * 2 shows a toast.
     */
    private int maxIndex = 0;
    // 下一个视频
    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses >=, so an empty list (maxIndex 0, currentIndex 0) never advances.
            if (currentIndex >= maxIndex) {
                CommonTools.showShortToast(VideoViewPlayingActivity.this, "已经是最后一个");
            } else {
                currentIndex++;
                mVideoSource = sourceMap.get(currentIndex);
                if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                    mVV.stopPlayback();
                }
                if (mEventHandler.hasMessages(EVENT_PLAY)) {
                    mEventHandler.removeMessages(EVENT_PLAY);
                }
                mEventHandler.sendEmptyMessage(EVENT_PLAY);
            }
        }
    };

    /**
     * Runs on mHandlerThread's looper, so the blocking wait in EVENT_PLAY never holds up the main
     * thread.
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY:
                    // If a stream is still active, wait until onError or onCompletion calls notify
                    // on SYNC_Playing before setting the next path. The status is read under the
                    // lock that they set it under, so an end between the check and the wait is not
                    // missed. An interrupt (the screen destroyed) drops the request.
                    synchronized (SYNC_Playing) {
                        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                            try {
                                SYNC_Playing.wait();
                                Log.v(TAG, "wait player status to idle");
                                // woken by the stop at destroy, whose interrupt came first
                                if (Thread.currentThread().isInterrupted()) {
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // 设置播放url
                    mVV.setVideoPath(mVideoSource);
                    // Resumes where onPause stopped. A pause at 42000 ms saves 42000, the next
                    // play seeks there, and the reset to 0 makes a later stream start from its
                    // beginning.
                    if (mLastPos > 0) {
                        mVV.seekTo(mLastPos);
                        mLastPos = 0;
                    }
                    // 显示缓冲信息
                    mVV.showCacheInfo(true);
                    // 开始播放
                    mVV.start();
                    // Marks a stream as active, so the next play request waits for onCompletion or
                    // onError.
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                // Posted by onError; playback is stopped, then a network error toast is shown.
                case EVENT_ERROR:
                    mVV.stopPlayback();
                    CommonTools.showShortToast(VideoViewPlayingActivity.this, "获取媒体异常:请检查您的网络 稍后重试");
                    break;
            }
        }
    }


    @Override
    public void onPlayingBufferCache(int per) {
    }

    // 播放异常
    @Override
    public boolean onError(int errCode, int msg) {
        Log.v(TAG, "onError");
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
        mEventHandler.sendEmptyMessage(EVENT_ERROR);
        return false;
    }

    // 播放网络信息
    @Override
    public boolean onInfo(int infoCode, int msg) {
        // Every info code is ignored, and the method returns true for each one.
        switch (infoCode) {
            default:
                break;
        }
        return true;
    }

    // 播放结束
    @Override
    public void onCompletion() {
        Log.v(TAG, "onCompletion");
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
    }

    // 准备完成
    @Override
    public void onPrepared() {
        Log.v(TAG, "onPrepared");
        // Set outside SYNC_Playing, since no thread waits for this state.
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
    }

    // 暂停播放
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        // Only a prepared stream has a position to save; a stream still preparing is left alone.
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
        }
        // Checking isHeld keeps release from being called on a lock that onResume never acquired.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

    }

    // 恢复播放
    @SuppressLint("Wakelock")
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Acquired only when not held, so repeated resumes take the lock once.
        if (mWakeLock != null && mWakeLock.isHeld() == false) {
            mWakeLock.acquire();
        }
        // Each resume requests play of mVideoSource; if a stream is still active, the handler
        // waits for it to end.
        mEventHandler.sendEmptyMessage(EVENT_PLAY);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards any play or error messages still queued; the interrupt
        // ends a play request still waiting for a stream to end. A stream still preparing, which
        // onPause left alone, stops here.
        mHandlerThread.quit();
        mHandlerThread.interrupt();
        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
            mVV.stopPlayback();
        }
        Log.v(TAG, "onDestroy");
    }


    /**
     * Calls the hidden setOptionalIconsVisible on the menu through reflection, so popup items show
     * their dot icons. Any failure, such as the class being absent, is printed and ignored.
     */
    private void setIconEnable(Menu menu, boolean enable) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(menu, enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new instance is made for each button. Only the screenshot and select_camera ids have
     * cases.
     */
    public class VideoControllListener implements
            android.view.View.OnClickListener {

        @SuppressLint({"NewApi", "SdCardPath"})
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.screenshot://截屏
                    Map saveMap = new HashMap();
                    break;
                case R.id.select_camera: {
                    // A fresh popup is built on each click, anchored to the menu container, so its
                    // dots show the current stream.
                    popup = new PopupMenu(VideoViewPlayingActivity.this, menuContainerView);
                    setIconEnable(popup.getMenu(), true);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String tile_str = item.getTitle().toString();
                            int item_index = item.getItemId();
                            // Choosing the stream already playing returns false and leaves
                            // playback as it is.
                            if (currentIndex == item_index) {
                                return false;
                            } else {
                                // Same switch sequence as the previous and next buttons: set the
                                // source, stop a stream that is not idle, drop queued requests and
                                // queue one play.
                                currentIndex = item_index;
                                mVideoSource = sourceMap.get(currentIndex);
                                if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                                    mVV.stopPlayback();
                                }

                                if (mEventHandler.hasMessages(EVENT_PLAY)) {
                                    mEventHandler.removeMessages(EVENT_PLAY);
                                }
                                mEventHandler.sendEmptyMessage(EVENT_PLAY);
                            }
                            return true;

                        }

                    });
                    Menu menu = popup.getMenu();
                    // HashMap iteration order does not matter here, since the order argument sorts
                    // items by list position.
                    for (Iterator iter = menuMap.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iter
                                .next();
                        int orderNo = entry.getKey();
                        // Item id and order are both the list position, so onMenuItemClick can use
                        // getItemId as the new currentIndex. The red dot marks the current
                        // stream, the green dot the others.
                        MenuItem mItem = menu.add(0, orderNo, orderNo, entry.getValue());
                        mItem.setIcon(currentIndex == orderNo ? R.drawable.hs_dot_red : R.drawable.hs_dot_green);
                    }
                    popup.show();
                    break;
                }
            }
        }
    }
}
