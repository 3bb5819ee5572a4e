/*
 * Downloads an app package in the background and drives the update dialog with its progress.
 * onStartCommand reads the file name, URL and forced flag from the start intent, prepares
 * FileUtil.updateFile and starts a worker thread. The thread streams the response into that file
 * and posts messages keyed by arg1 to the main-thread handler: 1 opens the dialog with the total
 * size, 2 carries the bytes so far, 3 a percentage label, 4 success and 5 failure. The static
 * state field links the handler to the install button, which installs only once state is 1.
 */
package com.valritia.productions.gardenworld.maap.ui.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    /**
     * Ten seconds in milliseconds, applied to both connecting and reading.
     */
    private final static int TIMEOUT = 10 * 1000;//超时时间
    private String down_url;//app下载地址的URl

    private String app_name;//app名称
    public static final String URL = "down_url";
    private String content;//信息描述
    /**
     * Static and shared by the handler and installOnclick; reset to 0 on every start, so a
     * previous success cannot let the button install early.
     */
    private static int state = 0;//app下载状态,初始为0,下载完成为1,下载失败为-1

    /**
     * Read from the "forced" extra. On success, a nonzero value with the dialog showing leaves
     * installing to the button, while 0 installs at once.
     */
    private int forced;// 升级方式标志，默认为1

    /**
     * Explicit intent for this service, passed to stopService on each exit path.
     */
    private Intent updateIntent;//创建的意图

    /**
     * 系统回调，本服务不支持绑定，返回null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 系统回调，启动服务时执行，创建一个线程执行下载app的方法
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built before the null check because the null branch already needs it to stop the
        // service.
        updateIntent = new Intent(this, UpdateService.class);
        updateIntent.setAction("com.valritia.productions.gardenworld.maap.ui.service.UpdateService");
        // A null intent carries no URL or file name, so the service stops itself instead of
        // downloading.
        if (intent == null) {
            stopService(updateIntent);
            return 0;
        }
        state = 0;
        app_name = intent.getStringExtra("app_name");
        down_url = intent.getStringExtra("down_url");
        // Runs before the thread starts, because the thread and installApp both use
        // FileUtil.updateFile as the target path.
        FileUtil.createFile(app_name);
        forced = intent.getIntExtra("forced", 1);
        createThread();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载完成之后自动安装apk
     */
    public void installApp() {

        // Tags the saved file with the package-archive MIME type so the system installer opens it;
        // NEW_TASK is needed because a Service, not an Activity, starts it.
        Uri uri = Uri.fromFile(FileUtil.updateFile);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(i);
        stopService(updateIntent);
    }

    /**
     * 创建一个线程，在线程中调用下载app的downloadUpdateFile方法，下载成功发送消息4，失败发送消息5
     */
    public void createThread() {
        // Network reads cannot run on the main thread, so the download runs here and reports back
        // only through handler messages.
        new Thread(new Runnable() {
            public void run() {
                try {

                    //调用下载app的downloadFile方法，（下载地址，保存文件名）
                    long downloadSize = downloadUpdateFile(down_url, FileUtil.updateFile.toString());
                    // A download of zero bytes posts neither message 4 nor message 5.
                    if (downloadSize > 0) {
                        //下载成功
                        Message message = new Message();
                        message.arg1 = 4;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.arg1 = 5;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    /**
     * 下载app
     * 使用HttpURLConnection下载app
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {

        int down_step = 5;//提示step
        int totalSize;//总大小
        int downloadCount = 0;//已经下载好的大小
        int updateCount = 0;//已经提示的下载百分比

        InputStream inputStream;
        OutputStream outputStream;

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // A 404 throws here; other error codes make getInputStream throw instead, and both reach
        // the caller's catch.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        inputStream = httpURLConnection.getInputStream();
        // false truncates any earlier file at that path instead of appending.
        outputStream = new FileOutputStream(file, false);//文件不存在会自动创建
        byte buffer[] = new byte[1024];
        int readsize = 0;

        //在开始下载时发送消息，告知ui进度的最大值，文件的总大小
        Message message = new Message();
        // Sent before any progress message, so the dialog exists before cases 2 and 3 touch its
        // widgets; the size travels boxed as an Integer.
        message.arg1 = 1;
        message.obj = totalSize;
        handler.sendMessage(message);
        while ((readsize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            //当前进度的消息，包括当前进度
            Message message1 = new Message();
            // One message per chunk read, and each read returns at most 1024 bytes, so a 1 MB file
            // sends about a thousand or more.
            message1.arg1 = 2;
            message1.obj = downloadCount;
            handler.sendMessage(message1);
            /**
             * 每次增张5%
             */
            if (updateCount == 0
                    || (downloadCount * 100 / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                Message message2 = new Message();
                message2.arg1 = 3;
                message2.obj = updateCount + "%";
                handler.sendMessage(message2);
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();
        return downloadCount;
    }

    /**
     * 下载过程使用的handler
     * 用于传递各种信息
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1://下载的初始化
                    //进度的最大值为该文件的总大小
                    MessageDialog.confirmDialog2(BaseApplication.getInstance(), content, forced, installOnclick);
                    MessageDialog.progressBar1.setMax((Integer) msg.obj);
                    break;
                case 2://正在下载，传递当前进度
                    int tempcur = (Integer) msg.obj;
                    // Updates only while the dialog is showing; if the dialog was dismissed, the
                    // download still finishes without a visible bar.
                    if (MessageDialog.dialogDel2.isShowing()) {
                        MessageDialog.progressBar1.setProgress(tempcur);
                    }
                    break;
                case 3://设置当前进度的百分比
                    if (MessageDialog.dialogDel2.isShowing()) {
                        MessageDialog.tvSize.setText((String) msg.obj);
                    }
                    break;
                case 4://下载成功
                    state = 1;
                    BaseApplication.updateState = 0;
                    // With forced nonzero and the dialog up, the service stops and the user taps
                    // install. Otherwise the dialog closes and the installer opens immediately.
                    if (MessageDialog.dialogDel2 != null && MessageDialog.dialogDel2.isShowing() && forced != 0) {
                        stopService(updateIntent);
                    } else {
                        if (MessageDialog.dialogDel2 != null && MessageDialog.dialogDel2.isShowing()) {
                            MessageDialog.dialogDel2.dismiss();
                        }
                        installApp();
                    }
                    break;
                case 5://下载失败
                    state = -1;
                    BaseApplication.updateState = 0;
                    // Failure turns the size label red and replaces its text before stopping the
                    // service.
                    MessageDialog.tvSize.setTextColor(getResources().getColor(R.color.red));
                    MessageDialog.tvSize.setText("失败");
                    stopService(updateIntent);
                    break;
            }
        }
    };
    //设置自动安装app的点击事件
    View.OnClickListener installOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps made before the download has succeeded are ignored.
            if (state == 1) {
                installApp();
                if (MessageDialog.dialogDel2 != null && MessageDialog.dialogDel2.isShowing()) {
                    MessageDialog.dialogDel2.dismiss();
                }
            }
        }
    };
}
