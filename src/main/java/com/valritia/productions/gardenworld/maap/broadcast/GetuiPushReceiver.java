/*
 * Handles push-service broadcasts by switching on the integer "action" extra. In the case that
 * carries "clientid", the id is stored as the static token and passed to an internal Handler. That
 * Handler reposts it every 10 seconds until the id is non-empty and GlobalVariables.isLogin is
 * true, then sends it with the session id through SaveMsgPushinfoPost. In the case that carries a
 * "payload" byte array, the JSON is parsed, showMessage may post a status-bar notification, and a
 * "messagemaap" broadcast follows.
 */
package com.valritia.productions.gardenworld.maap.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GlobalVariables;
import com.valritia.productions.gardenworld.maap.common.SaveMsgPushinfoPost;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.SplashActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.UUID;

public class GetuiPushReceiver extends BroadcastReceiver {
	private static final String TAG = "GetuiPushReceiver";
	
	/**
	 * Reassigned on each showMessage call and used both as the notification id and as the
	 * PendingIntent request code.
	 */
	private int notificationId=-1;
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.arg1==0x01){
				if(StringUtils.isEmpty((String)msg.obj)||!GlobalVariables.isLogin){
					// A new Message is built because the Looper recycles the one being handled
					// once handleMessage returns.
					Message msg_again= new Message();
					msg_again.arg1=0x01;
					msg_again.obj=msg.obj;
					mHandler.sendMessageDelayed(msg_again,10000);
				}else{
					SaveMsgPushinfoPost post= new SaveMsgPushinfoPost((String)msg.obj, BaseApplication.getSessionId());
					post.execute();
				}
			}
		}
		
	};
	public GetuiPushReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
			case 10002:
				String cid = bundle.getString("clientid");
				Log.d(TAG, cid);
				BaseApplication.setToken(cid);
				Message msg= new Message();
				msg.arg1=0x01;
				msg.obj=cid;
				mHandler.sendMessage(msg);//cid为空或未登录时，handler会延时重试，直到可以发到后台
				break;
	
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				// Bytes are decoded with the platform default charset; "notification" and "time"
				// must be present because both are unboxed to primitives.
				JSONObject jsonObject= JSONObject.parseObject(new String(payload));
				boolean notification = jsonObject.getBoolean("notification");
				String action= jsonObject.getString("action");
				String messageString= jsonObject.getString("message");
				String titleString= jsonObject.getString("title");
				String refmessageString = jsonObject.getString("refmessage");
				long times=jsonObject.getLong("time");
				if(notification) {
					showMessage(titleString, times, messageString, refmessageString, context);//往通知栏发消息
				}
				// Sent whether or not a notification was shown.
				Intent intent1= new Intent();
				intent1.setAction("messagemaap");
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.sendBroadcast(intent1);
				break;
			default:
				break;
		}
	}

	/***
	 *
	 * @param titleString 发消息的时候，填的标题
	 * @param when 消息时间
	 * @param contentString 发消息的时候，填的内容
	 * @param refmessageString 以逗号分隔的消息附加信息
	 * @param context 上下文用于拉起intent，进行跳转操作
	 */
	public void showMessage(String titleString,long when,String contentString,String refmessageString,Context context){//标题 时间 内容


		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = null;
		// The hash of a random UUID gives each notification its own id, so a new one does not
		// replace an earlier one.
		notificationId=UUID.randomUUID().hashCode();

		Intent intent;
		if(StringUtils.isEmpty(BaseApplication.getSessionId())){
			intent  =new Intent(context,SplashActivity.class);
		}else{
			intent  =new Intent(context,LoginActivity.class);
			intent.putExtra("flag",2);
			// refmessage is split on commas and indexed up to 4, so it needs at least five fields;
			// for "a,b,zy,c,d" notification_id becomes "d" and refmessage becomes "b".
			intent.putExtra("notification_id",refmessageString.split(",")[4]);
			intent.putExtra("refmessage",refmessageString.split(",")[1]);
			intent.putExtra("notificationid",notificationId);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Using the notification id as request code keeps each PendingIntent distinct, so one
		// notification's extras are not reused by another.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, intent, PendingIntent.FLAG_ONE_SHOT);//用于点击通知栏，根据intent拉起相应的activity
		builder = new NotificationCompat.Builder(context);
		String msgTypeString=refmessageString.split(",")[2];//取出消息类型
		String notificeTitleString;//通知标题
		// Field 2 picks the title; in the example above "zy" gives 作业, and any unlisted code falls
		// back to 其他.
		if(msgTypeString.equals("tz")){//判断消息类型
			notificeTitleString="通知";
		}else if(msgTypeString.equals("sr")){
			notificeTitleString="生日提醒";
		}else if(msgTypeString.equals("zy")){
			notificeTitleString="作业";
		}else if(msgTypeString.equals("dx")){
			notificeTitleString="到校";
		}else if(msgTypeString.equals("lx")){
			notificeTitleString="离校";
		}else if(msgTypeString.equals("fy")){
			notificeTitleString="缴费";
		}else{
			notificeTitleString="其他";
		}

		// With the example refmessage and a title of "Hi", the text is "Hi", two tabs, then "--c".
		builder.setContentText(titleString + "\t\t--"+refmessageString.split(",")[3]);//消息内容
		builder.setContentTitle(notificeTitleString);//消息标题
		builder.setContentIntent(contentIntent);//通知点击事件
		builder.setTicker("新消息");//收到新消息时的提示
		builder.setAutoCancel(true);//点击后通知自动消失
		builder.setDefaults(Notification.DEFAULT_ALL);//该属性，手机在收到消息之后，会有部分响铃，震动，灯光等提示
		builder.setSmallIcon(R.drawable.push_24);
		nm.notify(notificationId, builder.getNotification());//发消息

	}


}
