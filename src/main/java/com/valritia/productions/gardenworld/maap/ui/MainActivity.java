/*
 * Builds the home screen: a two-page ViewPager of function layouts with a row of dot indicators
 * kept in step with the pages. It also shows the user's nickname, stored nursery name and a
 * circular avatar, creates the local media directories, and fetches kindergarten info in the
 * background to store its unique id. The adapter is held in a static field so the nested
 * MessageReceiver can bump its message count and refresh the pages when a "messagemaap" broadcast
 * arrives. A back press within 2000 ms of the previous one sends the task to the background.
 */
package com.valritia.productions.gardenworld.maap.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.components.UpdateManager;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.NKInfo;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.activity.SystemSetActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.ViewPagerAdapter;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private ViewPager vp;  
    /**
     * Static so the static MessageReceiver can reach it without an activity instance; it stays
     * null until initViews runs, which is why the receiver checks for null.
     */
    private static ViewPagerAdapter vpAdapter;  
    private  List<View> views;  
	
    //底部小点图片  
    private ImageView[] dots ;  
      
    //记录当前选中位置  
    private int currentIndex; 
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	private long firstTime=0; 
	
	private ImageView ivHead;
	private TextView tvName,tvNurseryName;
	
	/**
	 * Registers this instance with AppManager as soon as it is constructed, before any view
	 * exists.
	 */
	public MainActivity(){
		super(R.layout.fragment_main);
		AppManager.getInstance().setMainActivity(this);
	}
	
	 
	
	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {
        //实例化ArrayList对象    
        views = new ArrayList<View>();  
        
        //实例化ViewPager  
        vp = (ViewPager) findViewById(R.id.viewpager); 
        
        
        //实例化布局对象  
        LayoutInflater mLi = LayoutInflater.from(this);  
        // Both pages are inflated with no parent, so the root layout params in their XML are not
        // applied; the adapter gets them only through the views list.
        View view1 = mLi.inflate(R.layout.adpater_main_func, null);  
        View view2 = mLi.inflate(R.layout.adpater_main_func_2, null);  
       
        //添加view对象  
        views.add(view1);
        views.add(view2);
       
        //实例化ViewPager适配器  
        vpAdapter = new ViewPagerAdapter(views, this,baseApplication);  
        // Page count is fixed at two here, and initDots, setCurView and setCurDot all hard-code
        // the same count, so adding a page means changing all four places.
        vp.setAdapter(vpAdapter);
        //绑定回调  
        vp.setOnPageChangeListener(this);  
        
        // initDots expects the layout "ll" to hold at least two ImageView children.
        initDots();
        createFile();//创建文件
	
		ivHead=(ImageView) findViewById(R.id.ivHead);
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SystemSetActivity.class);
				startActivity(intent);
			}
		});
		tvName=(TextView) findViewById(R.id.tvName);
		tvNurseryName=(TextView) findViewById(R.id.tvNurseryName);
		
		tvName.setText(baseApplication.getUserNickName());
		
		String nurseryName = new SharedPreferencesUtil(getApplicationContext()).getValue("nursery_name", "");
		if(!StringUtils.isEmpty(nurseryName)){
			tvNurseryName.setText(nurseryName);
		}
		
	    // The avatar URL is DOWNLOAD_IMG followed by the user's head image path; the default head
	    // drawable is shown while loading and again if loading fails, each time cropped to a
	    // circle.
	    imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg(), ivHead,new ImageLoadingListener() {
			private Bitmap head_=null;
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Decodes the default head, sets its circular version on the view, then recycles
				// the decoded source and clears the field.
				head_ = BitmapFactory.decodeResource(getResources(), R.drawable.head);
				ivHead.setImageBitmap(ImageTool.transformCircle(head_));
				if (head_!=null&&!head_.isRecycled()) {
					head_.recycle();
					head_=null;
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ivHead.setImageBitmap( ImageTool.transformCircle(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				head_ = BitmapFactory.decodeResource(getResources(), R.drawable.head);
				ivHead.setImageBitmap(ImageTool.transformCircle(head_));
				if (head_!=null&&!head_.isRecycled()) {
					head_.recycle();
					head_=null;
				}
			}
		});
	    // Started last, once the views it might toast over are set up.
	    getNkInfo();
	}
	
	/**
	 * A dot that is enabled counts as unselected and a disabled one as selected; each dot's tag
	 * holds its page index, which onClick reads back.
	 */
	private void initDots(){  
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);  
          
        dots = new ImageView[2]; 
        
        //循环取得小点图片  
        for (int i = 0; i < 2; i++) {  
            //得到一个LinearLayout下面的每一个子元素  
            dots[i] = (ImageView) ll.getChildAt(i);  
            dots[i].setEnabled(true);//都设为未选中
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }  
        currentIndex = 0;    
        dots[currentIndex].setEnabled(false);//设置为选中状态  
	}
	
	
	/**
	 * Loads kindergarten info for the current OuId off the main thread. Any exception makes the
	 * result false and shows a toast; a success whose unique id is null or empty leaves the stored
	 * unique id unchanged.
	 */
	private void getNkInfo(){
		 putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				private NKInfo nkInfo;
				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					boolean result = true;
					try {
						nkInfo = Webservice.getKindergarten(BaseApplication.getOuId());
					} catch (Exception e) {
						result = false;
					}

					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						if(nkInfo!=null&&nkInfo.getUniqueId()!=null&&!"".equals(nkInfo.getUniqueId())){
							BaseApplication.setUniqueId(nkInfo.getUniqueId());
						}
					} else {
						CommonTools.showShortToast(MainActivity.this, "获取NKID失败,请检查登陆信息");
					}
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
			}, null);
	}
	
	
    /**
     * Ignores positions outside 0..1; a page change raises onPageSelected, which moves the dot.
     */
    private void setCurView(int position){  
         if (position < 0 || position >= 2) {  
            return;  
        }  
        vp.setCurrentItem(position);  
    }  
    private void setCurDot(int position){  
        // The equal-position guard matters: without it, setCurDot(0) while on 0 would disable then
        // re-enable the same dot, leaving no dot selected. After a dot tap, whichever of
        // onPageSelected or the direct call in onClick runs second returns here early.
        if (position < 0 || position > 1 || currentIndex == position) {  
            return;  
        }          
        dots[position].setEnabled(false);  
        dots[currentIndex].setEnabled(true);  
          
        currentIndex = position;  
    }  
	@Override  
    public void onPageScrollStateChanged(int arg0) {}
  
    @Override  
    public void onPageScrolled(int arg0, float arg1, int arg2) {}  
  
    @Override  
    public void onPageSelected(int position) { 
         //设置底部小点选中状态  
         setCurDot(position);  
    }


	@Override
	public void onClick(View v) {
		// Only the dots get an Integer tag, so this handler is meant for dot clicks; the avatar
		// uses its own listener.
		int position = (Integer)v.getTag();
		setCurView(position);
        setCurDot(position);
	}
	
	
	
	
	@Override
	protected void initEvents() {
		//版本更新检查
		UpdateManager upmgr = new UpdateManager(MainActivity.this);
		// Starts the version check, then initializes push with the application instance rather
		// than the activity.
		upmgr.checkUpdate();
		PushManager.getInstance().initialize(BaseApplication.getInstance());
	}
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		  // Example: presses at 10000 ms and 11500 ms differ by 1500, so the second sends the task
		  // to the background; at 10000 and 12500 the gap is 2500, so the hint is shown again and
		  // firstTime becomes 12500. The background branch has no return and falls through to the
		  // default case.
		  switch(keyCode){
		  case KeyEvent.KEYCODE_BACK://返回键 
		      long secondTime=System.currentTimeMillis();
		      if(secondTime - firstTime>2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
		          CommonTools.showShortToast(this, "再按一次退出程序");
		          firstTime=secondTime;// 更新firstTime                
		          return true;
		      } else {
		          moveTaskToBack(false);
		      }  
		  default:
		      return super.onKeyUp(keyCode, event);
		    
		  }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Creates six media and cache directories if absent; the result of mkdirs is not checked.
	 */
	private void createFile(){// 创建文件夹
		File file = new File(Constants.CAMERAIMG);// 创建原图存放目录
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.COMPRESSIMG);// 创建压缩图存放目录
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(Constants.BASE_IMAGE_CACHE);//图片缓存目录
		if (!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(Constants.OTHERIMG);//其他图片存放目录
		if (!file.exists()) {
			file.mkdirs();
		}
		
		//语音文件存放目录
		file = new File(Constants.AUDIOPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		//录音文件存放目录
		file = new File(Constants.RECORDPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	
    /**
     * Acts only when the action is "messagemaap" and the adapter exists, adding one to its message
     * count and asking the pager to redraw.
     */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("messagemaap")) {
            	if(vpAdapter!=null){
                	vpAdapter.setMsgCounts(vpAdapter.getMsgCounts()+1);
                	vpAdapter.notifyDataSetChanged();
                }
            } 
        }
    } 
    
	/**
	 * Every request code falls to the default case, so results are ignored.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
		default:
			break;
		}
    }
}
