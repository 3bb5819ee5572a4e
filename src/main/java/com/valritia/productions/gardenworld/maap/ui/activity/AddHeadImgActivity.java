/*
 * Lists the device's images in a grid, previews the one tapped as a large image and a circular
 * thumbnail, and on confirmation uploads it and saves the returned URL as the user's head image.
 * The flow runs through mHandler and is keyed by msg.arg1: 1 previews a grid position, 2 takes the
 * uploaded image URL and posts it to the session-settings endpoint, 3 finishes with RESULT_OK, and
 * 0 reports a failure at either network step. The upload is started on a background thread from
 * the confirm dialog, and each network callback reports back by posting to the handler. The text
 * of tvSelectImgPath carries the chosen local path from the preview to setHead and into the
 * returned intent.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 自定义头像
 * 
 * Shows a grid of local images, previews the one tapped, uploads it and then saves the
 * returned URL as the user's head image.
 */
public class AddHeadImgActivity extends BaseActivity {

	private GridView headgrally;
	private TextView tvTitle, tvSelectImgPath;// 头像路径
	private FrameLayout frame1;
	private ImageView img01, img02;
	private HashMap<Integer, ImgCheckModel> mediaImage;
	/**
	 * Each entry is handed straight to the image loader for the grid thumbnails, while the preview
	 * takes its second ':'-separated field as the file path.
	 */
	private ArrayList<String> locallist;
	/**
	 * Set on the first preview so that later taps only swap the images and leave the frame
	 * visible.
	 */
	private boolean isShowFrage = false;
	/**
	 * Copy of the selected path taken before the upload thread starts, so the thread reads a fixed
	 * value rather than the TextView.
	 */
	private String globlePath;
	/**
	 * Sent for each profile field this screen does not edit, so that the save request carries only
	 * the new image.
	 */
	private static final String DEFAULTSTR = "noset";

	public AddHeadImgActivity() {
		super(R.layout.activity_addheadimg);
	}

	@Override
	protected void initViews() {
		frame1 = (FrameLayout) findViewById(R.id.frage1);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("自定头像");
		tvTitle.getPaint().setFakeBoldText(true);
		headgrally = (GridView) findViewById(R.id.gridView1);
		img01 = (ImageView) findViewById(R.id.imageView1);
		img02 = (ImageView) findViewById(R.id.imageView2);
		tvSelectImgPath = (TextView) findViewById(R.id.tvSelectImgPath);
		// The media query runs once here, so the grid does not show images added while the screen
		// is open.
		mediaImage = ImageUtils.getMediaImage(AddHeadImgActivity.this);
		locallist = ImageUtils.toListStringImagePath(mediaImage);
		headgrally.setAdapter(new MyGridViewAdapter());

	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(AddHeadImgActivity.this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 上传的时候错误提醒
			if (msg.arg1 == 0) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AddHeadImgActivity.this, "上传头像失败，请检查网络！");
			}
			// 选择照片时，预览图片
			if (msg.arg1 == 1) {
				if (!isShowFrage) {
					frame1.setVisibility(View.VISIBLE);
				}
				isShowFrage = true;
				tvSelectImgPath.setText("");// 重复选择时，先清空一下控件TextView text
				try {
					// msg.obj is the boxed grid position from OnPhotoClick; if decoding fails the
					// exception is only printed and the path text stays empty, so setHead refuses
					// to upload.
					String path = locallist.get((Integer) msg.obj).split(":")[1];
					// Decoded once within 600x600 bounds and reused for both the large preview and
					// the 100x100 circular preview.
					Bitmap headBitmap = ImageTool.decodeSampledBitmapFromResource(path, 600, 600);
					// 设置系统大图预览
					img01.setImageBitmap(headBitmap);
					// 设置系统头像预览
					img02.setImageBitmap(ImageTool
							.transformCircle(Bitmap.createScaledBitmap(headBitmap, 100, 100, true)));
					// 记录头像的本地路径
					tvSelectImgPath.setText(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.arg1 == 2) {
				final String imgUrl = (String) msg.obj;
				// 记录头像的url
				baseApplication.setUserHeadImg(imgUrl);

				// Chains the next step: a successful save posts arg1 3 with the same URL, and a
				// failure posts arg1 0.
				LoadDatahandler datahandler = new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = imgUrl;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					};
				};
				RequestParams params = new RequestParams();
				params.add("sid", BaseApplication.getSessionId());
				params.add("name", DEFAULTSTR);
				params.add("nickname", DEFAULTSTR);
				params.add("sex", "-1");
				params.add("qq", DEFAULTSTR);
				params.add("phone", DEFAULTSTR);
				params.add("mail", DEFAULTSTR);
				params.add("img", imgUrl);
				GenericResponseHandler responseHandler = new GenericResponseHandler(AddHeadImgActivity.this, datahandler,
						false);
				HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, params, responseHandler);

			}
			// 头像上传成功后窗口关闭
			if (msg.arg1 == 3) {
				dismissLoadingDialog();
				CommonTools.showShortToast(AddHeadImgActivity.this, "上传头像成功");
				baseApplication.setUserHeadImg((String) msg.obj);
				// Reuses the launching intent so that the caller receives the local path as the
				// selectImgPath extra.
				Intent intent = getIntent();
				intent.putExtra("selectImgPath", tvSelectImgPath.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		};
	};

	/**
	 * 自定义适配器
	 * 
	 */
	class MyGridViewAdapter extends BaseAdapter {

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		public MyGridViewAdapter() {
			// Initialises the shared loader each time an adapter is built, which happens once per
			// initViews.
			imageLoader.init(ImageLoaderConfiguration.createDefault(AddHeadImgActivity.this));

			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultimg)
					.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// With no list the grid shows zero cells instead of throwing.
			return locallist == null ? 0 : locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist == null ? null : locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 1.声明Holder对象和convertView
			Holder holder;
			// View-holder pattern: recycled cells reuse the child views found once and stored in
			// the tag.
			View view = convertView;

			// 2.判断convertView对象是否存在
			if (view == null) {
				// ②1.2如果不存在则创建一个
				view = LayoutInflater.from(AddHeadImgActivity.this).inflate(R.layout.imgsitem, parent, false);
				// ②1.3初始化Holder
				holder = new Holder();
				holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				view.setTag(holder);
				// 隐藏复选框
				holder.checkBox.setVisibility(View.GONE);
				// 3.初始化holder
				view.setTag(holder);

			} else {
				holder = (Holder) view.getTag();
			}
			try {// 4.注册点击事件,显示图片
				// A new listener is attached on each bind because a recycled cell may now stand
				// for a different position.
				view.setOnClickListener(new OnPhotoClick(position));
				imageLoader.displayImage(locallist.get(position), holder.imageView, options);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 5.返回view
			return view;
		}

		class Holder {
			ImageView imageView;
			CheckBox checkBox;
		}

		class OnPhotoClick implements View.OnClickListener {
			int position;

			public OnPhotoClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// 返回给主界面选择的图片数据
				Message msg = new Message();
				msg.arg1 = 1;
				// The position is boxed as an Integer, which matches the cast in the arg1 1
				// branch.
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 设置头像
	 * 
	 * @param v
	 */
	public void setHead(View v) {
		// 判断是否联网
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
			// No loading dialog is shown yet at this point, so this dismiss only guards against
			// one left over.
			dismissLoadingDialog();
			return;
		}
		// 防止取到的路径出现问题，先判断
		if (StringUtils.isEmpty(tvSelectImgPath.getText().toString())) {
			CommonTools.showShortToast(BaseApplication.getInstance(), "选择图片出现问题，请重新选择");
			return;
		}
		globlePath = tvSelectImgPath.getText().toString();
		MessageDialog.confirmDialog(this, "设置头像", "确定把该图片设置为您的头像吗？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler dismisses this dialog once it receives arg1 0 or 3.
						showLoadingDialog("数据处理中.\t.\t.");
						try {
							// The bitmap decode and PNG compression in upImageHttpResponse run off
							// the UI thread; this try only catches errors from starting the
							// thread, not from the upload itself.
							new Thread() {
								@Override
								public void run() {
									super.run();
									upImageHttpResponse(globlePath);
								}
							}.start();
						} catch (Exception e) {
							dismissLoadingDialog();
							CommonTools.showShortToast(AddHeadImgActivity.this, "上传失败，请重新选择！");
						}
						if (MessageDialog.dialogDel.isShowing()) {
							MessageDialog.dialogDel.dismiss();
						}
					}
				});
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 */
	public void upImageHttpResponse(String path) {
		if (StringUtils.isEmpty(path)) {
			CommonTools.showShortToast(this, "图片路径出错，请确认图片是否存在或者重新选择");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The upload reuses the 600x600-bounded decode, and PNG is lossless, so the quality value
		// of 100 has no effect.
		Bitmap myBitmap = ImageTool.decodeSampledBitmapFromResource(path, 600, 600);
		myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		RequestParams params = new RequestParams();
		// The extension is the last '.'-separated part: for "/a/b.c.jpg" the split gives three
		// parts and the file is sent as a random UUID plus ".jpg"; with more than three parts only
		// a warning toast is shown and the upload still goes ahead.
		String[] paths = path.split("\\.");
		if (paths.length > 3) {
			CommonTools.showShortToast(this, "图片名称不对，请确认是否为正确的名称，如：8花生.jpg或.png等");
		}
		params.put("file", new ByteArrayInputStream(baos.toByteArray()),
				UUID.randomUUID() + "." + paths[paths.length - 1]);
		params.add("baseurl", "client/app/");
		// The response body is taken as the uploaded image's URL and passed on to the handler as
		// arg1 2.
		HttpClientUtil.asyncPost(PssUrlConstants.UPLOAD_IMG, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				Message msg = new Message();
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = content;
				mHandler.sendMessage(msg);
			}
		});
	}

}
