/*
 * Shows a paged feed of posts in a pull-to-refresh list, opens compose screens, and uploads what
 * they return. getHttpResponse posts a page query, and its callback passes the result to mHandler
 * as a Message whose arg1 says whether to replace or append. The handler then turns the raw maps
 * into FriendCircleEntity objects with initXListData and feeds them to the adapter. The fields
 * page, bestTime and firstPageLoading carry paging state between requests. onActivityResult puts
 * the new post at the top of the list at once, then starts a FriendCircleMultiPost upload.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.ui.adapter.FriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

/**
 * The lint suppression covers dateFormat, which is built without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class FriendCircleActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Both compose screens use this one request code, so their results take the same path in
	 * onActivityResult.
	 */
	private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;
	private static final int MORELAST = 5;
	/**
	 * These codes travel in Message.arg1 and are tested by mHandler; MORELAST marks a failed page
	 * query so the loading indicators still stop.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
	private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
	private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;

	private TextView tvTitle;
	private XListView listView;
	private LinearLayout layMessage;
	private LinearLayout layVideo;
	private LinearLayout layNewmail;
	private LinearLayout layAddChoice;

	private FriendCircleListViewAdapter friendCircleListViewAdapter;
	/**
	 * Starts true because initViews already issues a first-page request; while it is true,
	 * onRefresh only stops the indicator and sends no request.
	 */
	private boolean firstPageLoading = true;
	/**
	 * Next page index for load-more; every successful query increments it, the first page
	 * included, so after a refresh succeeds it is 1 and the next load-more asks for page "1".
	 */
	private int page = 0;
	/**
	 * The pattern gives second-resolution timestamps; bestTime is stored in this form.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Time of the latest refresh, sent as newTime with later-page requests; first-page requests
	 * send "0" instead.
	 */
	private String bestTime = null;
	/**
	 * The upload currently in progress, if any; the layMessage click checks it before opening a
	 * new composer.
	 */
	private FriendCircleMultiPost post = null;

	/** 生成默认头像 */
	private Bitmap bpDefaultHead;
	/** 语音图片 */
	private Bitmap voiceBitmap;
	/**
	 * Decoded in initViews, exposed through getters and recycled in onDestroy, like the other
	 * bitmaps.
	 */
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;

	public FriendCircleActivity() {
		super(R.layout.activity_friendcircle);
	}

	@Override
	protected void initViews() {
		bpDefaultHead = BitmapFactory.decodeResource(getResources(),
				R.drawable.head);
		voiceBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice);
		voiceBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice1);
		voiceBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_voice2);
		listView = (XListView) findViewById(R.id.listView);
		layMessage = (LinearLayout) findViewById(R.id.layMessage);
		layVideo = (LinearLayout) findViewById(R.id.layVideo);
		layAddChoice = (LinearLayout) findViewById(R.id.layAddChoice);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		// Toggles the panel that holds the two compose choices.
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layAddChoice.isShown()) {
					layAddChoice.setVisibility(View.GONE);
				} else {
					layAddChoice.setVisibility(View.VISIBLE);
				}
			}
		});
		layMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				//如果正在上传中 就不能用
				if (post != null && post.isUploading()) {
					// While an upload runs, this shows its progress dialog instead of opening the
					// composer.
					post.showProgressDialog(true);
				}else{
					Intent intent = new Intent(FriendCircleActivity.this,
							AddCircleInfoActivity.class);
					startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
				}
			}
		});
		// Unlike layMessage, this path does not check whether an upload is still running.
		layVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				Intent intent = new Intent(FriendCircleActivity.this,
						AddRecordActivity.class);
				startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("班级动态");
		tvTitle.getPaint().setFakeBoldText(true);

		bestTime = dateFormat.format(new Date());
		// The result comes back as a queued message on the main thread, so it is handled only
		// after initViews returns, by which time the adapter below is set.
		getHttpResponse("0", "10", "0", true);
		friendCircleListViewAdapter = new FriendCircleListViewAdapter(this,
				R.layout.activity_friend_circle_listview_item, this,
				baseApplication, mHandler);
		listView.setAdapter(friendCircleListViewAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Image loading keeps running during normal scrolling and pauses only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Back finishes the activity on key release and returns true so the superclass does not handle
	 * it as well.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, and handleMessage runs there. The if checks are independent, but since the codes
	 * differ, each message matches one branch at most.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO) {
				friendCircleListViewAdapter.clear();// 刷新要清理
				// Any exception from the cast or conversion in initXListData propagates out of
				// handleMessage.
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				// A first-page load is finished, so clearing firstPageLoading lets the next
				// pull-to-refresh start a new request.
				firstPageLoading = false;
			}
			// Load-more appends to the existing rows without clearing them.
			if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO_MORE) {
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
			}
			if (msg.arg1 == MSG_SEND_FRIENDCIRCLEINFO) {
				// Only an obj equal to "delete" shows the delete toast; any other obj, null
				// included, shows the publish toast.
				if (msg.obj != null&&msg.obj.equals("delete")){
					CommonTools.showShortToast(FriendCircleActivity.this,"删除成功");
				} else {
					CommonTools.showShortToast(FriendCircleActivity.this,"发布说说成功");
				}
			}
			// Sent from onFailure; clearing firstPageLoading here lets a later pull-to-refresh
			// retry after a failed query.
			if (msg.arg1 == MORELAST) {
				onLoad();
				firstPageLoading = false;
			}
			if (msg.arg1 == MSG_ERROR) {
				CommonTools.showShortToast(FriendCircleActivity.this, "发送失败！");
			}
		};
	};

	/**
	 * 把请求返回的数据转换为说说并加入列表
	 * 
	 * @param obj
	 */
	public void initXListData(Object obj) {

		// Expects a list of maps from the response. A missing exchange_sendtime,
		// circle_exchangecomment or circle_resource value throws NullPointerException, because it
		// is unboxed or has size() called on it.
		List<Map<String, Object>> lsInitData = (List<Map<String, Object>>) obj;
		List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();
		for (int i = 0; i < lsInitData.size(); i++) {
			FriendCircleEntity friendCircleEntity = new FriendCircleEntity();
			String exchangeId = (String) lsInitData.get(i).get("exchange_id");
			friendCircleEntity
					.setExchangeId(exchangeId);

			// The head URL is set only when non-empty; otherwise the entity keeps its default.
			if (!StringUtils.isEmpty((String) lsInitData.get(i).get(
					"exchange_imghead"))) {
				friendCircleEntity.setHeadUrl((String) lsInitData.get(i).get(
						"exchange_imghead"));
			}

			friendCircleEntity.setName((String) lsInitData.get(i).get(
					"exchange_nickname"));

			friendCircleEntity.setContent((String) lsInitData.get(i).get(
					"exchange_content"));

			Long sendTime_ = (Long) lsInitData.get(i).get("exchange_sendtime");
			friendCircleEntity.setDate(new Date(sendTime_));

			friendCircleEntity.setExchangeId((String) lsInitData.get(i).get(
					"exchange_id"));
			friendCircleEntity.setMyself((Boolean) lsInitData.get(i).get(
					"exchange_isMyself"));
			// Starts false and becomes true only if one of the likes below has the sender "0".
			friendCircleEntity.setAgree(false);
			List<String> comments = null;
			List<String> agreeShow = null;
			List<Map<String, String>> lsComentOrResouce = (List<Map<String, String>>) lsInitData
					.get(i).get("circle_exchangecomment");
			// comments and agreeShow stay null when there are no entries, and are lists (possibly
			// empty) otherwise.
			if (lsComentOrResouce.size() != 0) {
				comments = new ArrayList<String>();
				agreeShow = new ArrayList<String>();
				for (int j = 0; j < lsComentOrResouce.size(); j++) {
					
					// An entry whose content is exactly "点赞" counts as a like; every other entry
					// is a comment.
					if (lsComentOrResouce.get(j)
							.get("exchange_comment_content").equals("点赞")) {
						// 判断点赞是不是我
						if (lsComentOrResouce.get(j)
								.get("exchange_comment_sender_nickname").equals("0")) {
							// Sender "0" is shown as the logged-in user's own nickname.
							agreeShow.add(baseApplication.getUserNickName());
							friendCircleEntity.setAgree(true);
						} else {
							agreeShow.add(lsComentOrResouce.get(j).get(
									"exchange_comment_sender_nickname"));
						}
					} else {
						// Sender "A" with content "hi" becomes "A:\thi".
						comments.add(lsComentOrResouce.get(j).get("exchange_comment_sender_nickname") + ":\t"
								+ lsComentOrResouce.get(j).get("exchange_comment_content"));
					}
				}
			}
			// 获取资源（图片、音频、视频）
			lsComentOrResouce = (List<Map<String, String>>) lsInitData.get(i)
					.get("circle_resource");
			if (lsComentOrResouce.size() != 0) {
				List<String> urls = new ArrayList<String>();
				List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < lsComentOrResouce.size(); j++) {

					String resPathString_ = lsComentOrResouce.get(j).get(
							"resouce_url");
					if (!StringUtils.isEmpty(resPathString_)) {

						// Splits on a literal dot and takes the last piece as the extension:
						// "x/a.b.mp3" gives "mp3". A path with no dot, or with "MP3" in capitals,
						// falls through to the image branch.
						String[] resPathSplit_ = resPathString_.split("[.]");
						if (resPathSplit_[resPathSplit_.length - 1]
								.equals("mp3")) {
							HashMap<String, String> mapItemAudio = new HashMap<String, String>();
							mapItemAudio.put("audioPath", PssUrlConstants.DOWNLOAD_IMG
									+ lsComentOrResouce.get(j).get(
											"resouce_url"));
							audioList.add(mapItemAudio);
						} else if (resPathSplit_[resPathSplit_.length - 1]
								.equals("mp4")){
							// If several mp4 entries exist, the last one processed sets the video
							// and thumbnail.
							friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO
									+ lsComentOrResouce.get(j).get(
											"resouce_url"));
							//视频的缩略图
							if (!StringUtils.isEmpty(lsComentOrResouce.get(j).get("resouce_img"))) {
								friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO
										+ lsComentOrResouce.get(j).get("resouce_img"));
							}
						}else {
							urls.add(PssUrlConstants.DOWNLOAD_IMG
									+ lsComentOrResouce.get(j).get("resouce_url"));
						}
					}
				}
				// Image and audio lists are assigned only when circle_resource has entries; with
				// none, the entity keeps its defaults.
				if (urls.size() != 0) {

					friendCircleEntity.setImageUrls(urls);

				} else {
					friendCircleEntity.setImageUrls(null);
				}
				if (audioList.size() != 0) {
					friendCircleEntity.setAudios(audioList);
				}

			}

			friendCircleEntity.setComments(comments);
			friendCircleEntity.setAgreeShow(agreeShow);
			// The caller calls notifyDataSetChanged after the whole batch has been added.
			friendCircleListViewAdapter.addModel(friendCircleEntity);
			lsInitFriendCircleEntity.add(friendCircleEntity);
		}

	}

	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");
		// A refresh while a first-page request is still pending only stops the pull indicator.
		if (!firstPageLoading) {
			firstPageLoading = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}
	
	@UiThread
	void refreshListViewInBackground() {
		// Resetting page and bestTime makes later load-more requests count from this refresh.
		friendCircleListViewAdapter.clear();// 刷新要清理
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0", "10", "0", true);
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		// After one successful refresh this sends page "1" with that refresh's bestTime.
		getHttpResponse("" + page, "10", bestTime, true);
	}

	/**
	 * Stops both indicators whichever one was active and sets the refresh-time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 获取activity中的内容，重新刷新Adapter
	 */
	private String sayContent;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled compose screens or other request codes are ignored.
		if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO
				&& RESULT_OK == resultCode) {
			try {
				sayContent = "";
				// Missing extras raise an exception, which the catch below turns into a failure
				// toast.
				ArrayList<String> selectPathImg = data.getExtras()
						.getStringArrayList("imgFiles");
				ArrayList<String> selectPathAudio = data.getExtras()
						.getStringArrayList("audioFiles");
				ArrayList<String> selectPathVideo = data.getExtras()
						.getStringArrayList("videoFiles");
				ArrayList<String> resLists = new ArrayList<String>();
				if (selectPathImg != null) {
					resLists.addAll(selectPathImg);
				}
				if (selectPathAudio != null) {
					resLists.addAll(selectPathAudio);
				}
				if (selectPathVideo != null) {
					resLists.addAll(selectPathVideo);
					// Removes only the first "0" entry from the combined list.
					resLists.remove("0");// "0": no thumbnail, nothing to upload
				}
				sayContent = data.getExtras().getString("content");

				// The post is shown locally before the upload starts, so it appears even if the
				// upload later fails.
				setFriendCircleInfoToTop(sayContent, selectPathImg,
						selectPathAudio, selectPathVideo);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("s_id", BaseApplication.getSessionId());
				dataMap.put("content", sayContent);
				post = new FriendCircleMultiPost(resLists, dataMap);
				// Keeping the task in post lets the layMessage click detect an upload in progress.
				post.executeOnExecutor(Executors.newCachedThreadPool());
				
			} catch (Exception e) {
				Log.e("FriendCircleActivity", e.getMessage());
				CommonTools.showShortToast(this, "发布说说失败，请检查网络");
			}
		}
	}

	/**
	 * 请求子列表
	 */
	public void getHttpResponse(final String startpage, String count,
			String date, boolean flag) {

		RequestParams params = new RequestParams();

		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("startpage", startpage);
		params.add("count", count);
		params.add("newTime", date);
		// flag is passed on unchanged to GenericResponseHandler.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				FriendCircleActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						// Page "0" replaces the list; any other page appends.
						if (startpage.equals("0")) {
							msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
						} else {
							msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
						}
						msg.obj = data.getConcreteDataObject();
						mHandler.sendMessage(msg);
						// Runs on every success, the first page included, so page counts the pages
						// received since the last reset.
						page++;
					}

					@Override
					public void onFailure(String error, String message) {
						// This server message means no more data, and the user is told everything
						// has been loaded.
						if (message.equals("未找到要查询的信息。")) {
							CommonTools
									.showShortToast(FriendCircleActivity.this,
											"已经加载最多");
						} else {
							CommonTools.showShortToast(
									FriendCircleActivity.this,
									"获取数据失败\n请不要担心，重新进入就可以了");
						}

						// Whatever the error, MORELAST still goes out so the list indicators stop.
						Message msg = new Message();
						msg.arg1 = MORELAST;
						mHandler.sendMessage(msg);
					}
				}, flag);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDN,
				params, responseHandler);
	}

	/**
	 * 把说说加在最前面
	 * 
	 * @param content
	 * @param topPath
	 * @param audioPath
	 */
	public void setFriendCircleInfoToTop(String content, List<String> topPath,
			List<String> audioPath, List<String> videoPath) {

		// Builds a local entity from the composer's file paths and shows it at the top of the
		// list.
		FriendCircleEntity entity = new FriendCircleEntity();
		entity.setName(baseApplication.getUserNickName());
		entity.setDate(new Date());
		entity.setContent(content);
		if (topPath == null || topPath.size() == 0) {
			entity.setImageUrls(null);
		} else {
			List<String> lsd = new ArrayList<String>();
			for (String strTopPath : topPath) {
				// Local paths get the "file:/" prefix so they can be loaded as URIs.
				lsd.add("file:/" + strTopPath);
			}
			entity.setImageUrls(lsd);
		}

		// A video is set only when exactly two entries come back: the video first, then its
		// thumbnail. Any other size leaves the video unset.
		if (videoPath != null && videoPath.size() == 2) {
			entity.setVideoUrl("file:/" + videoPath.get(0));
			entity.setIndexVideo("file:/" + videoPath.get(1));
		}

		// audioPath 就是上传文件的列表 做字符串转换 audioPath
		if (audioPath != null && audioPath.size() != 0) {
			List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
			for (String audioString : audioPath) {
				HashMap<String, String> audioMap = new HashMap<String, String>();
				// Audio paths are stored without the "file:/" prefix used for images and video.
				audioMap.put("audioPath", audioString);
				audioList.add(audioMap);
			}
			entity.setAudios(audioList);
		}

		if (!StringUtils.isEmpty(baseApplication.getUserHeadImg())) {
			entity.setHeadUrl(baseApplication.getUserHeadImg());
		} else {
			entity.setHeadUrl(null);
		}

		// 标记为新发布、尚未保存的说说
		entity.setNewInfoAndNotSave(true);
		// The two-argument addModel places the entity; notifyDataSetChanged redraws the list at
		// once.
		friendCircleListViewAdapter.addModel(entity, true);
		friendCircleListViewAdapter.notifyDataSetChanged();
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	public Bitmap getBpDefaultHead() {
		return bpDefaultHead;
	}

	public Bitmap getVoiceBitmap() {
		return voiceBitmap;
	}

	public Bitmap getVoiceBitmap1() {
		return voiceBitmap1;
	}

	public Bitmap getVoiceBitmap2() {
		return voiceBitmap2;
	}

	/**
	 * After this, the bitmap getters return null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bpDefaultHead.recycle();
		bpDefaultHead = null;
		voiceBitmap.recycle();
		voiceBitmap = null;
		voiceBitmap1.recycle();
		voiceBitmap1 = null;
		voiceBitmap2.recycle();
		voiceBitmap2 = null;
	}

	/**
	 * Posts the content and resource URLs with the session and gc_id, and reports the result to
	 * mHandler as MSG_SEND_FRIENDCIRCLEINFO or MSG_ERROR.
	 */
	class SendRequestToPssThread extends Thread {
		private String content;
		private String urls;
		private String sid;
		private String gcId;
		private Activity activity;

		public SendRequestToPssThread(String content, String urls, String sid,
				String gcId, Activity activity) {
			super();
			this.content = content;
			this.urls = urls;
			this.sid = sid;
			this.gcId = gcId;
			this.activity = activity;
		}

		@Override
		public void run() {
			// run only builds the request and hands it to asyncPost; the reply arrives through the
			// callbacks below.
			RequestParams params = new RequestParams();
			params.add("s_id", sid);
			params.add("gc_id", gcId);
			params.add("content", content);
			params.add("urls", urls);
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					activity, new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							msg.arg1 = MSG_SEND_FRIENDCIRCLEINFO;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg1 = MSG_ERROR;
							mHandler.sendMessage(msg);
						}
					}, false);
			HttpClientUtil.asyncPost(
					PssUrlConstants.ADD_CIRCLEFRIEDN, params,
					responseHandler);
		}

	}

}
