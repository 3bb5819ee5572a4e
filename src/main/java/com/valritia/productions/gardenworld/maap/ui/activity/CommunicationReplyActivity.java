/*
 * Shows one message topic as a chat thread and lets the logged-in user reply to it. initActivity
 * reads the topic and sender from the Intent and the user from BaseApplication, then wires the
 * views. Each load goes through getCommunicationDtl, whose async POST callback posts a Message to
 * mHandler; mHandler merges the rows into chatList, using mapTopic to skip detail ids it has
 * already seen. Direction 0 is the first load, -1 appends on load-more and 1 prepends on refresh.
 * send() saves a reply in a background task, appends it locally, then starts a second task that
 * updates the topic row. ChatAdapter draws chatList with two layouts, one per message direction.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ReturnTableList;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommunicationReplyActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView imgBack;// 返回按钮

	private TextView tvTitle;// 标题

	private TextView textSender;// 发信人名字

	private TextView textTime;// 更新时间

	private TextView textContent;// 信息内容

	private ImageView senderImage; // 发信人头像

	private EditText contentEditText = null;// 聊天输入框

	private Button sendButton = null;// 发送按钮

	private XListView chatListView = null;// 聊天信息列表

	/**
	 * The adapter receives this same list object, so handler and send() changes show up after
	 * notifyDataSetChanged.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();// 聊天信息实体类集合

	private ChatAdapter chatAdapter = null;// 聊天信息适配器

	/**
	 * Used as a set of communicatedtl_id values already shown or skipped; every put stores true.
	 * Loads and the local send both consult or fill it, so a row never appears twice.
	 */
	private Map<String, Boolean> mapTopic = new HashMap<String, Boolean>();// 聊天信息map

	BaseApplication baseApplication;

	/**
	 * Set from the logged-in user, not from the Intent, and shown as the name on the user's own
	 * messages.
	 */
	private String receiverName;// 接收者名字

	private String senderName; // 发送者名字

	private String senderTime; // 发送时间

	private String title; // 标题

	private String currentEmpID; // 当前登录老师id

	private String titleID; // 信息标题id

	private String senderImgurl;// 发信者图像url地址

	private String teacherImgurl;// 老师图像url地址

	/**
	 * Refresh raises this before each request. Because initViews resets it to 0, the first
	 * pull-down asks for page 1, then page 2, and so on.
	 */
	private int startPage = 0;// 当前页

	/**
	 * Page size, sent as the "count" string on every request.
	 */
	private int count = 10;// 每页个数

	/**
	 * This pattern gives 19-character strings, the same length kept from server send times, so
	 * local and loaded bubbles show one format.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Memory cache off and disk cache on; RGB_565 uses 2 bytes per pixel instead of 4, and
	 * sampling shrinks by powers of two.
	 */
	private DisplayImageOptions ImgOptions;// 图片异步加载参数设置

	/**
	 * The layout id is handed to BaseActivity, which inflates it.
	 */
	public CommunicationReplyActivity() {
		super(R.layout.activity_communication_reply);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		baseApplication = (BaseApplication) getApplication();
		Intent intent = getIntent();
		this.titleID = intent.getStringExtra("titleId");// 信息主题id
		this.title = intent.getStringExtra("title");// 信息主题
		this.senderName = intent.getStringExtra("sendName");// 发信人名字
		this.receiverName = baseApplication.getUserName();// 接收者名字也就是登录者名字
		this.senderTime = intent.getStringExtra("sendTime");// 发信时间
		// The image path from the Intent is appended to the download prefix; the user's own image
		// is built the same way on the next line.
		this.senderImgurl = PssUrlConstants.DOWNLOAD_IMG	+ intent.getStringExtra("parentalImg");// 发信人图片地址
		this.teacherImgurl = PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg();
		this.currentEmpID = baseApplication.getUserId();// 老师id
		this.ImgOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 初始化控件
		this.contentEditText = (EditText) findViewById(R.id.chatcontent);
		this.sendButton = (Button) findViewById(R.id.sendchatBtn);
		this.textSender = (TextView) findViewById(R.id.sender_name);
		this.textTime = (TextView) findViewById(R.id.update_time);
		this.textContent = (TextView) findViewById(R.id.topic_content);
		this.senderImage = (ImageView) findViewById(R.id.touxiang);
		// Success and failure both draw a circular bitmap, so the header avatar always looks the
		// same whichever image it ends up with.
		ImageLoader.getInstance().displayImage(senderImgurl, senderImage,
				ImgOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
						// On any load failure the bundled head drawable is decoded from its raw
						// resource and circled in place of the remote image.
						InputStream inStream = getResources()
								.openRawResource(R.drawable.head);
						Bitmap bitmap = BitmapFactory.decodeStream(inStream);
						senderImage
								.setImageBitmap(ImageTool.transformCircle(bitmap));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
						senderImage.setImageBitmap(ImageTool
								.transformCircle(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		this.imgBack = (ImageView) findViewById(R.id.imgBack); // 返回按钮
		this.tvTitle = (TextView) findViewById(R.id.tvTitle); // 标题
		// Integer division: on a 1080-pixel-wide screen the back button becomes 83 by 83 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13); // 返回按钮大小设置

		imgBack.setLayoutParams(params);
		tvTitle.setText(this.title);
		tvTitle.getPaint().setFakeBoldText(true);
		this.textSender.setText(this.senderName);
		this.textTime.setText(this.senderTime);
		tvTitle.setMovementMethod(ScrollingMovementMethod.getInstance()); // 滚动条
		textContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 点击发送
		this.sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This check guards the button; send() repeats it with its own message.
				if (!contentEditText.getText().toString().equals("")) {
					send();
				} else
					CommonTools.showShortToast(CommunicationReplyActivity.this,
							"内容为空");

			}
		});
		// 初始化聊天消息列表
		chatListView = (XListView) findViewById(R.id.chatlistview);
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);
		chatListView.setXListViewListener(this);
		// Both gestures are on: pull-up calls onLoadMore and pull-down calls onRefresh.
		chatListView.setPullLoadEnable(true);
		chatListView.setPullRefreshEnable(true);
	}

	@Override
	protected void initViews() {
		// The first load uses page "0" and direction 0. It needs titleID from initActivity, so it
		// must run after that method.
		this.getCommunicationDtl(titleID, "0", count + "", 0);
		startPage =0;
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View v) {
		Intent intent = getIntent();
		// The caller is told to reload whenever this screen closes.
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 在这里捕捉返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing so the caller sees RESULT_OK; the event still reaches
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 1 carries data in obj; arg1 2 means an empty result or a failure and only ends
			// the loading indicators.
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				// 获取信息内容
				Map<String, Object> getData = (HashMap) msg.obj;
				List<Map<String, Object>> jsonarray = (List<Map<String, Object>>) getData
						.get("dataContent");
				// The Integer stored by getCommunicationDtl comes back as Object, so it is parsed
				// from its string.
				int direction = Integer
						.parseInt(getData.get("direction").toString());
				switch (direction) {
				// Load-more: rows not yet in mapTopic are appended to the end in server order.
				case -1:
					// 设置刷新时间
					chatListView.setRefreshTime("刚刚");
					for (int i = 0; i < jsonarray.size(); i++) {
						Map<String, Object> tempMap = jsonarray.get(i);
						String comDtlId = CommonTools.getStringByMap(tempMap,
								"communicatedtl_id");
						if (!mapTopic.containsKey(comDtlId)) {
							ChatEntity chatEntity = new ChatEntity();
							int senderType = Integer.parseInt(CommonTools
									.getStringByMap(tempMap,
											"communicatedtl_sendtype"));
							String sendContent = CommonTools.getStringByMap(
									tempMap, "communicatedtl_content");
							// Keeps the first 19 characters, the length of "yyyy-MM-dd HH:mm:ss",
							// so the send time must have at least 19.
							String sendtime = CommonTools.getStringByMap(
									tempMap, "communicatedtl_sendtime")
									.substring(0, 19);
							// Type 1 is a message by the logged-in user (send() saves its replies
							// with type 1) and is drawn on the outgoing side; any other value is
							// drawn as coming from the sender.
							if (senderType == 1) {
								chatEntity.setComeMsg(false);// 老师发送的内容
								chatEntity.setUserImage(teacherImgurl);
								chatEntity.setUserName(receiverName);
							} else {
								chatEntity.setComeMsg(true);// 家长发送
								chatEntity.setUserImage(senderImgurl);
								chatEntity.setUserName(senderName);
							}
							chatEntity.setContent(sendContent);
							chatEntity.setChatTime(sendtime);
							chatList.add(chatEntity);
							mapTopic.put(comDtlId, true);
						}
					}
					chatListView.stopLoadMore();
					break;
				// First load: unlike the other two cases it sets no refresh time and stops no
				// indicator.
				case 0:
					for (int i = 0; i < jsonarray.size(); i++) {
						ChatEntity chatEntity = new ChatEntity();
						Map<String, Object> tempMap = jsonarray.get(i);
						String comDtlId = CommonTools.getStringByMap(tempMap,
								"communicatedtl_id");
						int senderType = Integer.parseInt(CommonTools
								.getStringByMap(tempMap,
										"communicatedtl_sendtype"));
						String sendContent = CommonTools.getStringByMap(tempMap,
								"communicatedtl_content");
						String sendtime = CommonTools.getStringByMap(tempMap,
								"communicatedtl_sendtime").substring(0, 19);
						// The first row of this load fills the header text instead of becoming a
						// bubble.
						if (i == 0)
						{
							textContent.setText(sendContent);
							
						}
						else
						{
						if (!mapTopic.containsKey(comDtlId))
							{
								if (senderType == 1) {
									chatEntity.setComeMsg(false);// 老师发送的内容
									chatEntity.setUserImage(teacherImgurl);
									chatEntity.setUserName(receiverName);
								} else {
									chatEntity.setComeMsg(true);// 家长发送
									chatEntity.setUserImage(senderImgurl);
									chatEntity.setUserName(senderName);
								}
								chatEntity.setContent(sendContent);
								chatEntity.setChatTime(sendtime);
								chatList.add(chatEntity);
							}
						}
							// Outside the else, so the header row's id is also marked seen and
							// later loads never turn it into a bubble.
							mapTopic.put(comDtlId, true);
					}
					break;
				// Refresh: new rows are gathered first so they can go in at the top as one block,
				// keeping server order.
				case 1:
			 		SimpleDateFormat formatter = new SimpleDateFormat(
							"HH:mm:ss");
					chatListView.setRefreshTime(formatter.format(new Date(System
							.currentTimeMillis())));
					// For example, if rows A, B, C arrive and B is already known, A and C go to
					// positions 0 and 1 ahead of the existing messages.
					List<ChatEntity> tempList = new ArrayList<ChatEntity>();
					for (int i = 0; i < jsonarray.size(); i++) {
						String comDtlId = jsonarray.get(i)
								.get("communicatedtl_id").toString();
						if (!mapTopic.containsKey(comDtlId)) {
							ChatEntity chatEntity = new ChatEntity();
							Map<String, Object> tempMap = jsonarray.get(i);
							comDtlId = CommonTools.getStringByMap(tempMap,
									"communicatedtl_id");
							int senderType = Integer.parseInt(CommonTools
									.getStringByMap(tempMap,
											"communicatedtl_sendtype"));
							String sendContent = CommonTools.getStringByMap(
									tempMap, "communicatedtl_content");
							String sendtime = CommonTools.getStringByMap(
									tempMap, "communicatedtl_sendtime")
									.substring(0, 19);
							if (senderType == 1) {
								chatEntity.setComeMsg(false);// 老师发送的内容
								chatEntity.setUserImage(teacherImgurl);
								chatEntity.setUserName(receiverName);
							} else {
								chatEntity.setComeMsg(true);// 家长发送
								chatEntity.setUserImage(senderImgurl);
								chatEntity.setUserName(senderName);
							}
							chatEntity.setContent(sendContent);
							chatEntity.setChatTime(sendtime);
							tempList.add(chatEntity);
							mapTopic.put(comDtlId, true);
						}
					}
					if (tempList.size() > 0) {
						chatList.addAll(0, tempList);
					}
					chatListView.stopRefresh();
					break;
				}
				// Runs once for all three directions, after chatList has been changed.
				chatAdapter.notifyDataSetChanged(); // 更改适配器的数据列表
				break;
			// The dialog and both list indicators are stopped, since the failed request could have
			// come from any of the three loads.
			case 2:
				dismissLoadingDialog();
				chatListView.stopLoadMore();
				chatListView.stopRefresh();
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// Increments before the request, so the page number sent is the new value.
		startPage++;
		this.getCommunicationDtl(titleID, startPage + "",count + "", 1);
	}

	@Override
	public void onLoadMore() {
		// Always asks for page "0"; the direction value -1 decides that new rows are appended.
		this.getCommunicationDtl(titleID, "0", count + "", -1);
	}

	/**
	 * 获取详细信息内容
	 * 
	 * @param topic_id
	 * @param direction
	 */
	protected void getCommunicationDtl(String topic_id, String startpage,
			String count, Integer direction) {
		// Both callbacks only post a Message, so all list and view updates happen on mHandler's
		// thread.
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// A null response or a null payload is handled the same as a failure: arg1 2.
				if (data == null || data.getConcreteDataObject() == null) {
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);

				} else {
					List<Map<String, Object>> getlist = (List<Map<String, Object>>) data
							.getConcreteDataObject();
					Map<String, Object> retData = new HashMap<String, Object>();
					// The direction travels with the data, so the handler knows where to place the
					// rows when the response comes back.
					retData.put("direction", direction);
					retData.put("dataContent", getlist);
					Message msg = new Message();
					msg.obj = retData;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		};

		// Session and unit ids come from BaseApplication statics; the other three values are the
		// arguments as given.
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("nursery_id", BaseApplication.getOuId());
		params.add("communicate_id", topic_id);
		params.add("startpage", startpage);
		params.add("count", count);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_COMMUNIDETAIL, params,
				responseHandler);

	}

	/**
	 * 点击发送按钮
	 */
	private void send() {

		// The text is captured now, so edits made while saving change neither the saved row nor
		// the bubble.
		String content = contentEditText.getText().toString();
		if (content.equals(""))
			CommonTools.showShortToast(this, "请输入对话内容");
		else {
			Map<String, Object> paraMap = new HashMap<String, Object>();
			String nowTimeString = dateFormat.format(new Date(System
					.currentTimeMillis()));
			// A random id is made on the client; it is the record key and is later added to
			// mapTopic so a reload does not show the same reply twice.
			String detailId = UUID.randomUUID().toString();
			paraMap.put("communicate_id", titleID);
			paraMap.put("communicatedtl_id", detailId);
			paraMap.put("communicatedtl_content", content);
			paraMap.put("communicatedtl_sender", currentEmpID);
			paraMap.put("communicatedtl_sendtime", nowTimeString);
			// Type 1 marks the logged-in user's message, matching how mHandler draws type 1; state
			// starts at 0.
			paraMap.put("communicatedtl_sendtype", 1);
			paraMap.put("communicatedtl_state", 0);
			// paraMap is the single argument; doInBackground reads it as params_[0].
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				ReturnTableList tableList;

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params_) {
					try {
						// Returns false without saving when no argument map arrives.
						if (params_ == null || params_.length == 0)
							return false;
						Map<String, Object> params = params_[0];
						BindItem newItem = new BindItem();
						newItem.put("communicatedtl_id",
								params.get("communicatedtl_id").toString());
						newItem.put("communicate_id",
								params.get("communicate_id").toString());
						newItem.put("communicatedtl_content",
								params.get("communicatedtl_content").toString());
						newItem.put("communicatedtl_sender",
								params.get("communicatedtl_sender").toString());
						newItem.put("communicatedtl_sendtime",
								params.get("communicatedtl_sendtime")
										.toString());
						// The Integer values are turned to strings and back, so 1 stays 1.
						newItem.put(
								"communicatedtl_sendtype",
								Integer.parseInt(params.get(
										"communicatedtl_sendtype").toString()));
						newItem.put("communicatedtl_state",
								Integer.parseInt(params.get(
										"communicatedtl_state").toString()));
						newItem.setStatus(StatusType.New);

						// The returned table list is kept in a field because onPostExecute decides
						// success from it, not from the Boolean result.
						tableList = Webservice.SaveData("CommunicateDtl", "",
								"communicatedtl_id", newItem);

					} catch (Exception e) {
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Non-null only when SaveData returned one; an exception leaves it null, and
					// then no bubble is added and no update runs.
					if (tableList != null) {
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setChatTime(nowTimeString);
						// The bubble shows the text that was sent; the field is cleared only if
						// nothing was typed into it while the reply was saving.
						chatEntity.setContent(content);
						chatEntity.setComeMsg(false);
						chatEntity.setUserName(baseApplication.getUserName());
						chatEntity.setUserImage(teacherImgurl);
						chatList.add(chatEntity);
						chatAdapter.notifyDataSetChanged();
						// Scrolls to the new reply, which is always the last item.
						chatListView.setSelection(chatList.size() - 1);
						if (contentEditText.getText().toString().equals(content))
							contentEditText.setText("");
						// Marks the reply's id as seen so a later load-more or refresh skips the
						// copy returned by the server.
						mapTopic.put(detailId, true);
						CommonTools.showShortToast(
								CommunicationReplyActivity.this, "发送成功");
						// A second task, started only after a successful save, that updates the
						// topic row itself.
						putAsyncTask(
								new AsyncTask<Map<String, Object>, Integer, Boolean>() {

									@Override
									protected Boolean doInBackground(
											Map<String, Object>... params_) {
										try {
											if (params_ == null
													|| params_.length == 0)
												return false;
											BindItem newItem = new BindItem();
											newItem.put("communicate_id",
													titleID);
											newItem.put(
													"communicate_senderstate",
													1);
											newItem.put(
													"communicate_updatetime",
													dateFormat
															.format(new Date(
																	System.currentTimeMillis())));
											// Marks an update to the topic found by
											// communicate_id, setting sender state 1 and a new
											// update time; exceptions return false.
											newItem.setStatus(StatusType.Modify);

											Webservice
													.SaveData("Communicate",
															"1",
															"communicate_id",
															newItem);
										} catch (Exception e) {
											return false;
										}
										return true;
									}
								}, null);
					}
				}
			}, paraMap);
		}
	}

	/**
	 * 
	 * 聊天信息适配器
	 * 
	 */
	@SuppressLint("InflateParams")
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;

		/**
		 * The activity's own list, not a copy, so the adapter reads every change made there.
		 */
		private List<ChatEntity> chatList = null;

		private LayoutInflater inflater = null;

		/**
		 * View type values must lie in 0 to getViewTypeCount() - 1; here they are 0 and 1.
		 */
		private int COME_MSG = 0;

		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return this.chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when refresh inserts rows at the top.
			return position;
		}

		/*
		 * 根据消息方向返回子项类型
		 */
		@Override
		public int getItemViewType(int position) {
			// Returning a type per direction makes the list recycle a view only for an item of the
			// same direction, so an incoming layout is never reused for an outgoing message.
			ChatEntity entity = chatList.get(position);
			if (entity.isComeMsg()) {
				return this.COME_MSG;
			} else {
				return this.TO_MSG;
			}
		}

		/*
		 * 这个是Item中子view的种类个数
		 */
		@Override
		public int getViewTypeCount() {
			// Must match the two values getItemViewType can return.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
						ViewGroup parent) {
			ChatHolder chatHolder = null;
			// The layout is picked only when a view is first inflated; recycled views already
			// match because of getItemViewType.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				if (chatList.get(position).isComeMsg())
					convertView = this.inflater.inflate(
							R.layout.activity_mail_chat_from, null);
				else
					convertView = this.inflater.inflate(
							R.layout.activity_mail_chat_to, null);

				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.userNameView = (TextView) convertView
						.findViewById(R.id.iv_user_name);
				convertView.setTag(chatHolder);
			} else {
				// A recycled view keeps its holder as its tag, so the lookups are done once per
				// inflated view.
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// 处理每个子View
			chatHolder.timeTextView.setText(chatList.get(position).getChatTime());
			chatHolder.contentTextView.setText(chatList.get(position)
					.getContent());
			// Final so the loading callback can reach it; position is captured the same way and
			// read again if loading fails.
			final ImageView userView = chatHolder.userImageView;
			ImageLoader.getInstance().displayImage(
					chatList.get(position).getUserImage(), userView,
					ImgOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Both directions choose the same drawable, so every failed avatar
							// shows the bundled head image.
							int defaultImgResourId = 0;
							if (chatList.get(position).isComeMsg()) {
								defaultImgResourId = R.drawable.head;
							} else
								defaultImgResourId = R.drawable.head;
							InputStream inStream = getResources()
									.openRawResource(defaultImgResourId);
							userView.setImageBitmap(ImageTool
									.transformCircle(BitmapFactory
											.decodeStream(inStream)));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							userView.setImageBitmap(ImageTool
									.transformCircle(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			chatHolder.userNameView.setText(chatList.get(position).getUserName());
			return convertView;
		}

		/**
		 * Caches the four child views of one row so getView does not look them up again on reuse.
		 */
		private class ChatHolder {
			private TextView timeTextView;
			private TextView contentTextView;
			private ImageView userImageView;
			private TextView userNameView;
		}

	}

	/**
	 * 
	 * 聊天信息实体类
	 * 
	 */
	public class ChatEntity {
		private String userImageUrl;// 图片url

		private String userName;// 用户名字

		private String content;// 内容

		private String chatTime;// 聊天时间

		/**
		 * true draws the row with the incoming layout (the sender's messages); false draws it with
		 * the outgoing layout (the logged-in user's messages).
		 */
		private boolean isComeMsg;// 说话人 true来 false
									// 发送

		public String getUserImage() {
			return userImageUrl;
		}

		public void setUserImage(String userImageUrl) {
			this.userImageUrl = userImageUrl;
		}

		public String getUserName() { // 返回用户名
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getChatTime() {
			return chatTime;
		}

		public void setChatTime(String chatTime) {
			this.chatTime = chatTime;
		}

		public boolean isComeMsg() {
			return isComeMsg;
		}

		public void setComeMsg(boolean isComeMsg) {
			this.isComeMsg = isComeMsg;
		}
	}

}
