/*
 * Holds app-wide user state and starts log collection when the process starts. onCreate records
 * the running instance and reads the package's version name and code. It then configures
 * LogCollector with a base path and a key before calling init. Session, OU id, unique id and push
 * token live in a static map that needs no instance. Profile fields and the grade-class selection
 * live in a per-instance map guarded by lockGlobalMap. Missing static strings come back as null,
 * missing instance strings as "", and clearAll empties both maps but leaves isLogin as it is.
 */
package com.valritia.productions.gardenworld.maap;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.log.LogCollector;
import com.valritia.productions.gardenworld.maap.log.upload.HttpParameters;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";
	private static final String USER_ID = "user_id";
	private static final String UNIQUE_ID = "unique_id";
	private static final String OU_ID = "ou_id";
	private static final String USER_SESSION = "user_session";
	private static final String ACCOUNT_ID = "account_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_NICKNAME = "user_nickname";
	private static final String USER_HEADIMG = "user_headimg";
	private static final String ARRIVE_TIME = "arrive_time";
	private static final String LEAVE_TIME = "leave_time";
	private static final String GRADECLASS = "user_gradeclass_list";
	private static final String CURGRADECLASS = "current_user_gradeclass";
	private static final String C_ID = "c_id";
	private static final String USER_LEAVEL = "user_leavel";
	private static final String NK_NAME = "nk_name";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application object
     * has been created.
     */
    private static Application instance;

    /**
     * Filled from the package versionCode in onCreate, and stays 0 if the package lookup fails.
     */
    public static int localVersion=0;//版本号
    public static int serverVersion=0;
    public static String url="";
    public static String downloadDir = "gw_maap/";
    public static int updateState=0;//检测更新状态

    /**
     * ConcurrentHashMap rejects null keys and values, so passing null to any static setter throws
     * NullPointerException; the same holds for globalMap and the instance setters.
     */
    private static Map<String, Object> globalStaticMap = new ConcurrentHashMap<String, Object>();	//登录后的全局静态数据
    /**
     * Keeps this default when the package lookup in onCreate throws NameNotFoundException.
     */
    private String versionName="1.0.0";
    
    /**
     * Serialises setValue, getValue, setStringValue and getStringValue, so a containsKey check and
     * the get after it see the same state.
     */
    private Object lockGlobalMap = new Object();
    /**
     * Separate from GlobalVariables.isLogin, which the push receiver checks; clearAll does not
     * reset this flag.
     */
    private Boolean isLogin=false;
    private Map<String, Object> globalMap = new ConcurrentHashMap<String, Object>();
    
    public static Application getInstance(){
        return instance;
    }
    
    @Override    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	instance=this;    	
    	
    	// Application 创建的时候获取当前的版本号
    	try {
			 // Both values come from the same PackageInfo lookup of this package with no flags; on
			 // failure the message is logged and the defaults remain.
			 versionName=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			 localVersion= getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
    	// LogCollector.init receives these parameters and the debug flag, so both must be set
    	// before init runs.
    	HttpParameters params = new HttpParameters();
		params.add("baseurl", "log/maap/"); // 添加自定义的根访问路径
		params.add("key", "maap_debug"); // 添加自身应用的key值
		LogCollector.setDebugMode(BuildConfig.DEBUG);
		LogCollector.init(getApplicationContext(), params);
	}
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    }
    
    public String getVersionName(){
    	return versionName;
    }
    
    private static Object getStaticValue(String key) {
		// Because the map cannot hold null values, null here means the key was never set or has
		// been cleared.
		return (globalStaticMap != null && globalStaticMap.containsKey(key)) ? globalStaticMap
				.get(key) : null;
	}
	
	private static void setStaticValue(String key, Object value) {
		globalStaticMap.put(key, value);
	}
	
	/**
	 * Converts any stored object with toString; a stored "abc" comes back as "abc", and a missing
	 * key gives null rather than "".
	 */
	private static String getStaticValueString(String key) {
		Object value = getStaticValue(key);
		if(value == null)
			return null;
		return value.toString();
	}

	private static void setStaticValueString(String key, String value) {
		setStaticValue(key, value);
	}
	
	public static void setSessionId(String sid) {
		setStaticValueString(USER_SESSION, sid);
	}
	
	public static String getSessionId() {
		return getStaticValueString(USER_SESSION);
	}
	
	public static void setOuId(String value) {
		setStaticValueString(OU_ID, value);
	}
	
	public static String getOuId() {
		return getStaticValueString(OU_ID);
	}
	
	public static void setUniqueId(String value) {
		setStaticValueString(UNIQUE_ID, value);
	}
	
	public static String getUniqueId() {
		return getStaticValueString(UNIQUE_ID);
	}    	
	
	public void setNkName(String value) {
		setValue(NK_NAME, value);
	}

	
	public String getNkName() {
		// getStringValue returns "" for a missing key, so this getter never returns null.
		return getStringValue(NK_NAME);
	}
	
	public void setUserId(String value) {
		setValue(USER_ID, value);
	}
	
	public String getUserId() {
		return getStringValue(USER_ID);
	}
	
	public void setAccountId(String value) {
		setValue(ACCOUNT_ID, value);
	}
	
	public String getAccountId() {
		return getStringValue(ACCOUNT_ID);
	}
	
	public void setUserName(String value) {
		setValue(USER_NAME, value);
	}
	
	public String getUserName() {
		return getStringValue(USER_NAME);
	}	
	
	public void setUserNickName(String value) {
		setValue(USER_NICKNAME, value);
	}
	
	public String getUserNickName() {
		return getStringValue(USER_NICKNAME);
	}
	
	public void setUserHeadImg(String value) {
		setValue(USER_HEADIMG, value);
	}
	
	public String getUserHeadImg() {
		return getStringValue(USER_HEADIMG);
	}	
	
	public void setArriveTime(String value) {
		setValue(ARRIVE_TIME, value);
	}
	
	public String getArriveTime() {
		return getStringValue(ARRIVE_TIME);
	}
	
	public void setLeaveTime(String value) {
		setValue(LEAVE_TIME, value);
	}
	
	public String getLeaveTime() {
		return getStringValue(LEAVE_TIME);
	}
	
	
	public String getUserLeavel() {
		return getStringValue(USER_LEAVEL);
	}
	
	public void setUserLeavel(String value) {
		// Writes to the same globalMap under the same lock as setValue; only the parameter type
		// differs.
		setStringValue(USER_LEAVEL, value);
	}
	
	public Boolean getIsLogin() {
		return isLogin;
	}
	
	public void setIsLogin(Boolean isLogin) {
		this.isLogin = isLogin;
	}	
	
	private void setValue(String key, Object value) {
		synchronized (lockGlobalMap) {
			globalMap.put(key, value);
		}
	}
	
	public Object getValue(String key) {
		synchronized (lockGlobalMap) {
			// Unlike getStringValue, a missing key gives null here.
			return (globalMap.containsKey(key))? globalMap.get(key) : null;
		}
	}
	
	private void setStringValue(String key, String value) {
		synchronized (lockGlobalMap) {
			globalMap.put(key, value);
		}
	}
	
	private String getStringValue(String key) {
		synchronized (lockGlobalMap) {
			// A missing key gives "" instead of null, and a non-string value is returned as its
			// toString text.
			return (globalMap.containsKey(key))? globalMap.get(key).toString() : "";
		}
	}
	
	public void setGradeClassList(List<GradeClassItem> list) {
		setValue(GRADECLASS, list);
	}
	
	@SuppressWarnings("unchecked") 
	public List<GradeClassItem> getGradeClassList() {
		// Returns null until setGradeClassList has been called, or after clearAll; only
		// setGradeClassList writes this key.
		return (List<GradeClassItem>) getValue(GRADECLASS);
	}
	
	public void setGradeClass(GradeClassItem gradeClassItem) {
		setValue(CURGRADECLASS, gradeClassItem);
	}
	
	public GradeClassItem getGradeClass() {
		return (GradeClassItem)getValue(CURGRADECLASS);
	}
	/**
	 * Reads the push client id that GetuiPushReceiver stores through setToken; it is null until
	 * then or after clearAll.
	 */
	public static String getToken() {
		Object value = getStaticValue(C_ID);
		if(value == null)
			return null;
		return value.toString();
	}
	
	public static final void setToken(String value) {
		setStaticValue(C_ID, value);
	}
	
	/**
	 * Clears both maps without taking lockGlobalMap, and leaves isLogin, versionName and the
	 * public static version fields unchanged.
	 */
	public void clearAll(){
		globalMap.clear();
		globalStaticMap.clear();
	}
    
}
