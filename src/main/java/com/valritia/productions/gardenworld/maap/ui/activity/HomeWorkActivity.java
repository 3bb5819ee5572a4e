/*
 * Lets a user write a homework title and content, optionally attach one picture from a picker
 * screen or the camera, and publish it for the class bound in the application. Picked pictures
 * come back through onActivityResult with request code 2 (path in the extra "path"), and camera
 * shots with request code 7 (path in the static image_path). On send, a form with no picture goes
 * straight to publishHomeWork. A form with a picture hands its path and mHandler to
 * HomeWorkMultiPost. mHandler's cases 2 and 3 pass a string from msg.obj on to publishHomeWork,
 * and case 1 clears the form after success. publishHomeWork builds the request on a background
 * task, and saveData sends it with Webservice request code "408".
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.components.HomeWorkMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * @description 发布班级作业
 */
@SuppressWarnings("deprecation")
public class HomeWorkActivity extends BaseActivity {
	private ImageView imgBack;
	private TextView tvTitle;

	private EditText textTitle;
	private EditText textContent;
	private ImageView imageLocalView;

	/**
	 * Static, so the last camera path is shared by every instance; it is set just before the
	 * camera launches, kept in the saved state in case the process dies meanwhile, and read back
	 * when request code 7 returns.
	 */
	public static String image_path;// 存储拍照图片的地址

	/**
	 * Scaled-down preview of the chosen picture, shown in imageLocalView.
	 */
	private Bitmap imageBitmap;

	private AddCircleImageView addImageView;// 添加图片的控件

	/**
	 * Local path of the chosen or captured picture; the empty string means no picture, and
	 * onSaveBtn then publishes without an upload.
	 */
	private String imgurl = "";

	private BaseApplication baseApplication;

	private HomeWorkMultiPost post;
	
	public HomeWorkActivity(){
		super(R.layout.activity_homework);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("布置作业");
		tvTitle.getPaint().setFakeBoldText(true);
		// Sizes the back icon as a square one-thirteenth of the screen width, so a 1080 px wide
		// screen gives 83 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth / 13);
		imgBack.setLayoutParams(params);

		textTitle = (EditText) findViewById(R.id.txt_title);
		textContent = (EditText) findViewById(R.id.txt_content);
		imageLocalView = (ImageView) findViewById(R.id.imgLocal);
	}

	@Override
	protected void initViews() {
		baseApplication = (BaseApplication) this.getApplication();
	}
	
	@Override
	protected void initEvents() {

	}

	/**
	 * @decription 布局中退出按钮响应函数
	 * */
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @decription 添加图片
	 * */
	public void addImage(View v) {
		addImageView = new AddCircleImageView(HomeWorkActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						switch (v.getId()) {
						// 从相册获取
						case R.id.btn_photo:
							Intent intent = new Intent(HomeWorkActivity.this,
									ImgSingleActivity.class);
							startActivityForResult(intent, 2);
							break;

						case R.id.btn_cameia:
							// 照相机

							Intent intent_cameia = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);// 启动MediaStore获取照片
							// A random UUID name gives each capture its own file, and any file
							// already at that path is deleted before the camera writes there.
							String temName = UUID.randomUUID().toString()+ ".jpg";
							image_path = Constants.CAMERAIMG + File.separator
									+ temName;
							File file = new File(image_path);
							if (file.exists()) {
								file.delete();
							}
							// Passing the file Uri as EXTRA_OUTPUT makes the camera app write the
							// full picture to image_path, so the result is later read from that
							// path and not from the returned intent.
							Uri outputUri = Uri.fromFile(file);
							intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT,
									outputUri);
							startActivityForResult(intent_cameia, 7);
							break;
						}
					}
				});
		// The picker popup is anchored at the bottom centre of the R.id.homework view.
		addImageView.showAtLocation(findViewById(R.id.homework),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示添加图片控件

	}

	/**
	 * @decription 清除所有图片
	 * */
	public void clearAll(View v) {
		imageLocalView.setImageBitmap(null);
		// Resetting imgurl to "" makes the next send publish without a picture.
		imgurl = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled camera or picker, are ignored, so any earlier
		// picture stays selected.
		if (resultCode == RESULT_OK) {

			// 拍照
			if (requestCode == 7 && resultCode == RESULT_OK) {
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					android.graphics.BitmapFactory.Options opts;

					opts = new BitmapFactory.Options();
					// The first pass only reads bounds; the stream is closed and reopened because
					// decoding consumes it.
					opts.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(uri);
					BitmapFactory.decodeStream(in, null, opts);
					in.close();
					// A sample size of 4 decodes a quarter of the width and height, so a 4000x3000
					// shot becomes 1000x750 before it is inserted into the media store.
					opts.inSampleSize = 4;
					opts.inJustDecodeBounds = false;
					in = getContentResolver().openInputStream(uri);
					Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					// 保存到本地，防止丢失
					MediaStore.Images.Media.insertImage(getContentResolver(), bmp,
							null, null);

					// Asks the media scanner to index the captured file.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					// The preview is decoded again from the file path through ImageTool, not from
					// bmp.
					imgurl = image_path;
					imageBitmap = ImageTool.decodeSampledBitmapFromResource(imgurl,
							200, 200, mScreenWidth / 2, mScreenWidth / 2);
					imageLocalView.setImageBitmap(imageBitmap);

				} catch (FileNotFoundException e) {
					// Failures are only printed, and imgurl keeps its previous value.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 照片
			if (requestCode == 2) {
				// The picker returns its path in the extra "path"; an empty path skips decoding.
				imgurl = data.getExtras().getString("path");
				if (!imgurl.equals("")) {
					imageBitmap = ImageTool.decodeSampledBitmapFromResource(
							imgurl, 200, 200, mScreenWidth / 2,mScreenWidth / 2);
					imageLocalView.setImageBitmap(imageBitmap);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera path is saved in case the process is killed while the camera app is in front,
		// because the static field would then be lost.
		outState.putString("image_path", image_path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		image_path = savedInstanceState.getString("image_path");
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * @decription 发送按钮
	 * */
	public void onSaveBtn(View v) {

		// The bound class is checked first; then both title and content must be non-empty.
		if (StringUtils.isEmpty(baseApplication.getGradeClass().getGcId())) {
			CommonTools.showShortToast(HomeWorkActivity.this, "没有绑定班级");
		} else if (StringUtils.isEmpty(textTitle.getText().toString())
				|| StringUtils.isEmpty(textContent.getText().toString())) {
			CommonTools.showShortToast(HomeWorkActivity.this, "必填项不能为空");
		} else {
			// The loading dialog shown here is dismissed by mHandler cases 1 and 0, or by the
			// failure branch of onPostExecute.
			showLoadingDialog();
			if (imgurl.equals("")) {
				publishHomeWork("");
			} else {
				// The picture goes out as a one-element list with an empty parameter map, and a
				// new cached thread pool is created for each send.
				Map<String, Object> map = new HashMap<String, Object>();
				ArrayList<String> imgurls = new ArrayList<String>();
				imgurls.add(imgurl);
				post = new HomeWorkMultiPost(imgurls, map, mHandler);
				post.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	/**
	 * @decription 发布班级作业
	 * @parameter imgUrl 作业配图路径
	 * */
	private int publishHomeWork(String imgUrl) {

		Map<String, Object> paraMap = new HashMap<String, Object>();
		// Stamps the homework with the current device time in the pattern yyyy-MM-dd HH:mm:ss.
		String nowTimeString = dateFormat.format(new Date(System
				.currentTimeMillis()));
		paraMap.put("homework_subject", textTitle.getText().toString());
		paraMap.put("homework_content", textContent.getText().toString());
		paraMap.put("homework_date", nowTimeString);
		paraMap.put("homework_img", imgUrl);
		// A one-element array lets the background method pass saveData's result to onPostExecute;
		// the value returned below is read as soon as the task is scheduled.
		final int[] isSuccess = new int[1];
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {

				try {
					// params[0] is the paraMap handed to putAsyncTask below.
					if (params == null || params.length == 0) {
						return false;
					}
					HashMap<String, Object> params_ = new HashMap<String, Object>();
					// 班级ID
					String[] gcids = new String[] { baseApplication
							.getGradeClass().getGcId() };
					// The class id and the message type "zy" are each sent as one-element String
					// arrays.
					String[] types = new String[]{"zy"};
					params_.put("gcid", gcids);
					// 作业内容
					params_.put("msgcontent", params[0].get("homework_content")
							.toString());

					// 消息类型
					params_.put("msgtype", types);
					// 作业标题
					params_.put("msgsubject", params[0].get("homework_subject")
							.toString());
					// 作业配图
					params_.put("msgimgs", params[0].get("homework_img")
							.toString());

					// An exception here returns false, but onPostExecute decides only from
					// isSuccess[0].
					isSuccess[0] = saveData(params_);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On success, arg1 = 1 makes mHandler dismiss the dialog and clear the form.
				if (isSuccess[0] == 1) {
					CommonTools.showShortToast(HomeWorkActivity.this, "发布成功");
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					dismissLoadingDialog();
					CommonTools.showShortToast(HomeWorkActivity.this, "发布作业失败");
				}

			}
		}, paraMap);

		return isSuccess[0];
	}

	/**
	 * @decription 插入短消息信息
	 * @parameter params 消息信息存放在params中
	 * @return 若操作成功则返回1，若插入失败则返回0
	 * */
	private int saveData(HashMap<String, Object> params) {
		// 1 only when Webservice.request returns without throwing and the server did not refuse.
		int sign = 0;
		try {
			// The returned object is discarded; only whether the call throws decides the result.
			Webservice.request("408", params).getConcreteDataObject(String.class);
			sign = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The value of arg1 picks the action: 1 after a successful publish, 0 for a failed
			// upload, and 2 or 3 to publish with the string in msg.obj.
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				textTitle.setText("");
				textContent.setText("");
				imageLocalView.setImageBitmap(null);
				imgurl = "";
				break;
			case 0:
				dismissLoadingDialog();
				CommonTools.showLongToast(AppManager.getInstance().getMainActivity(), "上传图片失败,发布作业中止");
				break;
			case 2:
				String getUrl = (String)msg.obj;
				if(!getUrl.equals("")){
					publishHomeWork(getUrl);
				}else{
					CommonTools.showShortToast(HomeWorkActivity.this, "图片提交失败");
				}
				break;
				case 3:
					String uploadReply = (String) msg.obj;
					// Keeps the text after the first colon, so "ok:abc.jpg" gives "abc.jpg"; with
					// no colon, indexOf returns -1 and the whole string is used.
					String imgurl = uploadReply.substring(uploadReply.indexOf(":")+1);
					publishHomeWork(imgurl);
					break;
			}
		}
	};
}
