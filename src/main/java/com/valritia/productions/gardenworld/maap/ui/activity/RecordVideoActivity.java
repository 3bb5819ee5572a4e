/*
 * Records a short video into a preview surface, counts down from 40 seconds while recording, and
 * then offers play, delete and confirm actions on the saved file. A click on the record button
 * either starts a recording through MovieRecorder or stops it. It stops when a recording is
 * running or a file already exists. Two timers feed mHandler: one stops the recording when time
 * runs out, and the other ticks once a second to blink the button and lower the countdown. The
 * fields isExistRecord, total and index are shared by the click handlers, the timer tasks and the
 * delete dialog.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.MoviePlayer;
import com.valritia.productions.gardenworld.maap.utils.MovieRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends BaseActivity{
	/*
	 * 私有视图
	 */
	private ImageView ivStartRecord;//开始录制
	private SurfaceView surfaceView;
	private TextView tvTime;//录制时间
	//播放和删除
	private ImageView ivPlayer;//播放
	private ImageView ivDelete;//删除
	private Button btnOK;//确定
	private ImageView ivBackground;//背景矩形条
	
	/*
	 * 私有变量
	 */
	private Timer timer = new Timer();
	private Timer timer2 = new Timer();
	private TimerTask task,task2;
	private SurfaceHolder surfaceHolder;
	private boolean isExistRecord = false;
	private int index = 1;
	private int total = 40;
	/*
	 * 播放类
	 */
	private MoviePlayer mPlayer;
	private MovieRecorder mRecorder;
	/*
	 * 构造函数
	 */
	public RecordVideoActivity() {
		super(R.layout.activity_recordvideo);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		findViewById();
		initView();
	}
	
	@Override
	protected void initEvents() {
		
	}
	
	/*
	 * 匹配视图
	 */
	private void findViewById(){
		ivStartRecord = (ImageView)findViewById(R.id.ivStartRecord);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView1);
		tvTime = (TextView)findViewById(R.id.tvTime);
		
		ivPlayer = (ImageView)findViewById(R.id.ivPlayer);
		ivDelete = (ImageView)findViewById(R.id.ivDelete);
		btnOK = (Button)findViewById(R.id.btnOk);
		ivBackground = (ImageView)findViewById(R.id.ivBackground);
	}
	/*
	 * 初始化视图
	 */
	private void initView(){
		index = 1;
		ivStartRecord.setOnClickListener(mRecordingClick);
		surfaceHolder = surfaceView.getHolder();// 取得holder
		surfaceHolder.addCallback(surfaceHolderCallback); // holder加入回调接口
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置surface类型
		//实例化播放器
		mPlayer = new MoviePlayer(null);
		mRecorder = new MovieRecorder();//实例化录制器
		createTask(1);
		createTask(2);
		this.refreshViewByRecordingState();
	}
	
	/*
	 * 创建任务
	 */
	public void createTask(int position){
		// A cancelled Timer cannot schedule again, and a TimerTask can be scheduled only once, so
		// every start builds a fresh Timer and task pair here.
		switch (position) {
		case 1:
			timer = new Timer();
			task = new TimerTask() {
        		
        		@Override
        		public void run() {				
        			// TimerTask.run executes on the timer's own thread, so it only posts a message
        			// and leaves all view work to mHandler on the main thread.
        			Message msg = new Message();
        			msg.arg1 = 1;
        			mHandler.sendMessage(msg);				
        		}
        	};
			break;
		case 2:
			timer2 = new Timer();
			task2 = new TimerTask() {				
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = 2;
					// arg2 carries the tick count before it is incremented, so the first tick
					// sends 1, the next sends 2, and so on.
					msg.arg2 = index;
					mHandler.sendMessage(msg);
					index++;
				}
			};
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops any pending stop or tick task, so none posts into the handler after the
		// activity is gone.
		timer.cancel();
		timer2.cancel();
		if (mRecorder != null)
		{
			mRecorder.release();
		}
		if (mPlayer != null)
		{
			mPlayer.release();
		}

		super.onDestroy();
	}
	
	/*
	 * 开始录制
	 */
	public void startRecord(){
		try { 
			// On failure the method returns before hiding views or starting timers, so the screen
			// stays in its idle state.
			mRecorder.startRecording(surfaceView, mScreenWidth, mScreenHeight);
		} catch (Exception e1) {			
			CommonTools.showShortToast(this, "录像启动失败");
			return;
		}
			this.hideView();
			// stopRecord and onBack compare against this start time and ignore presses within 2000
			// ms of it.
			_startTime = System.currentTimeMillis();
			createTask(1);
			// The delay reads total before it is reset below, so with total at 40 the stop message
			// fires after 40 000 ms. A second run would come only 10 000 000 ms later.
			timer.schedule(task, total*1000, 10000000);
			createTask(2);
			total = 40;
			tvTime.setText(total+"");
			// Ticks start at once and then repeat every 1000 ms, and each one lowers total by one
			// in the handler.
			timer2.schedule(task2, 0, 1000);
			mRecorder.isRecording = true;
		
	}
	
	/*
	 * 停止录制
	 */
	public void stopRecord(){
		// Presses within 2 seconds of starting are ignored: the recording goes on as it was.
		if (System.currentTimeMillis() - _startTime < 2000)
		{	
			return;
		}
		showView();
		ivPlayer.setVisibility(View.VISIBLE);
		mRecorder.stopRecording();
		mRecorder.isRecording = false;
		this.refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			index = 1;
			// From here a click on the record button goes to stopRecord again rather than starting
			// a new recording, until onDelete clears this flag.
			isExistRecord = true;
			tvTime.setTextColor(getResources().getColor(R.color.red));
			tvTime.setText("确定");
	}	
	
	/*
	 * 隐藏视图(录制的时候)
	 */
	private void hideView(){
		tvTime.setVisibility(View.VISIBLE);
		ivBackground.setVisibility(View.GONE);
		btnOK.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
		ivPlayer.setVisibility(View.GONE);
	}
	
	/*
	 * 显示视图(录制完后)
	 */
	private void showView(){
		// Cancelling here also covers the timeout path, where stopRecord is reached from the stop
		// message.
		timer.cancel();
		timer2.cancel();
		tvTime.setVisibility(View.GONE);
		ivStartRecord.setVisibility(View.GONE);
		ivStartRecord.clearAnimation();
		ivBackground.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.VISIBLE);
		ivPlayer.setVisibility(View.VISIBLE);

	}
	
	/*
	 * surfaceView回调接口
	 */
	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() { // 回调接口
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The view and the recorder stay for when the surface comes back; onDestroy releases
			// the recorder.
			surfaceHolder = null;
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
        }
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceHolder = holder;
		}
	};
	
	/*
	 * 录制的单击事件
	 */
	View.OnClickListener mRecordingClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {		
			// Routing is by state: while recording or after a file exists the click stops, and
			// otherwise it starts.
			if ((mRecorder.isRecording==true) || isExistRecord)
			{		
				stopRecord();
			}else{
				startRecord();
			}
		}
	};
	
	protected void refreshViewByRecordingState()
	{			
		if (mRecorder.isRecording == true)
		{			
			mRecorder.isRecording = true;
		}else{
			mRecorder.isRecording = false;
		}	
	}	
	
	/*
	 * 播放文件
	 */
	public void onPlayer(View v){
		if(!isExistRecord){
			CommonTools.showShortToast(this, "不存在录制视频");
		}else{
			ivBackground.setVisibility(View.GONE);
			mPlayer.stop();
			// The background bar is hidden so it does not cover the played video, and any earlier
			// playback is stopped first.
			mPlayer.play(Constants.RECORDPATH+"/"+"record.mp4", surfaceView);
		}
	}
	
	/*
	 * 删除文件
	 */
	public void onDelete(View v){
		if(!isExistRecord){
			CommonTools.showShortToast(this, "不存在录制视频");
		}else{
			mPlayer.stop();
			MessageDialog.confirmDialog(this, "删除", "确定删除此视频吗？",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog's confirm button deletes the fixed file and restores the idle
					// layout. It also sets total back to 40, so the next recording again gets 40
					// seconds.
					File filerec = new File(Constants.RECORDPATH+"/"+"record.mp4");
					if(filerec.exists()){
						filerec.delete();
					}
					//成功后改变视图,而且要保证下次录制没问题
					tvTime.setTextColor(RecordVideoActivity.this.getResources().getColor(R.color.white));
					ivStartRecord.setImageResource(R.drawable.record_video);
					total = 40;
					tvTime.setText(total+"");
					isExistRecord = false;
					tvTime.setVisibility(View.VISIBLE);
					ivBackground.setVisibility(View.VISIBLE);
					ivStartRecord.setVisibility(View.VISIBLE);
					btnOK.setVisibility(View.GONE);
					ivDelete.setVisibility(View.GONE);
					ivPlayer.setVisibility(View.GONE);
					MessageDialog.dialogDel.dismiss();				
				}
			});		
		}
	}
	
	/*
	 * 确定使用
	 */
	public void onOk(View v){
		if(!isExistRecord){
			CommonTools.showShortToast(this, "不存在录制视频");
		}else{
			mPlayer.stop();
			// No intent is returned, so the caller finds the video at the fixed record path.
			setResult(RESULT_OK, null);
			finish();
		}
	}
	
	/*
	 * 返回页面
	 */
	public void onBack(View v){
		// Because _startTime starts at 0, back works before any recording, but during the first
		// 2000 ms of a recording the press is ignored.
		if(System.currentTimeMillis() - _startTime >= 2000){
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			this.refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				stopRecord();				
				break;
			case 2:
				
				// 按计数交替闪烁录制按钮
				if(msg.arg2%2==0){
					Animation anim = new AlphaAnimation(1.0f,0.1f);
					anim.setDuration(1000);	
					ivStartRecord.startAnimation(anim);
				}else{
					Animation anim = new AlphaAnimation(0.1f,1.0f);
					anim.setDuration(1000);	
					ivStartRecord.startAnimation(anim);
				}
				
				// The countdown stops at 0, and ending the recording is left to the separate stop
				// task.
				if(total>0){
					total--;
					tvTime.setText(total+"");
				}
				break;
			default:
				break;
			}
		}
	};
	
	private long _startTime = 0L;
}
