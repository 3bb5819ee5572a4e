/*
 * Gathers every remote address the client calls as string constants, so all endpoints share the
 * host values defined in Constants. Image downloads go to the Apache resource host under /static/,
 * while single, batch and streaming-media uploads go to the Tomcat resource host. All other
 * entries append a /rest/ path to BASEURL, which is the PSS host. They fall into groups such as
 * session and account, notifications and messages, child binding and records, attendance and
 * leave, meals, region lookups, circle exchanges, news, community, points, stories, live video
 * channels, feedback, carousel images, device push registration and debug logging.
 */
package com.valritia.productions.gardenworld.maap.config;

/**
 * Constants with a value in braces, such as FOOD_QUERYWEEK ending in /{s_id}/{child_id}/{week},
 * are URL templates, and each brace segment is meant to be replaced with a value before the
 * request. For s_id 12, child_id 7 and week 3, the path becomes /rest/food/queryweek/12/7/3. The
 * others, for example SESSION_LOGIN, are complete addresses used as they stand. Each value is
 * built once by string concatenation when the class is initialized. Because every field is static
 * final, the addresses cannot change while the program runs.
 */
public class PssUrlConstants {
	
	/**
	 * apache图片服务器路径
	 */
	public static final String DOWNLOAD_IMG= Constants.RESHOST_APACHE+"/static/";
	
	
	/**
	 * tomcat接口图片上传路径
	 */
	public static final String UPLOAD_IMG = Constants.RESHOST_TOMCAT+"/res/uploadFile";
	
	/**
	 * tomcat接口批量图片上传路径
	 */
	public static final String UPLOAD_IMGS = Constants.RESHOST_TOMCAT+"/file/uploadFileList";
	
	
	/**
	 * tomcat接口上传多媒体文件
	 */
	public static final String UPLOAD_MEDIA = Constants.RESHOST_TOMCAT+"/streamingmedia/uploadmedialist";
	
	
	
	/**
	 * 后台地址
	 */
	public static final String BASEURL = Constants.PSSHOST;
	
	
	
	/**
	 * android端app更新接口
	 */
	public static final String UPDATE_ANDROID = BASEURL+"/rest/update/android";

	/**
	 * 会话服务登陆
	 */
	public static final String SESSION_LOGIN = BASEURL + "/rest/session/loginthird/maap";

	/**
	 * 会话服务登出
	 */
	public static final String SESSION_LOGOUT = BASEURL + "/rest/session/logout";
	
	/**
	 * UNS注册
	 */
	public static final String SESSION_REGISTER = BASEURL + "/rest/session/register";

	/**
	 * 获取最新的用户通行证
	 */
	public static final String SESSION_PASS = BASEURL + "/rest/session/pass";

	/**
	 * 更新会话服务用户
	 */
	public static final String SEEION_SET = BASEURL + "/rest/thirduser/update/maap/userinfo";

	/**
	 * 提醒事项查询
	 */
	public static final String NOTIFICATION = BASEURL + "/rest/notification/get/maas2";
	
	/**
	 * 更新提醒事项状态
	 */
	public static final String UPDATESTATENOTIFICE = BASEURL + "/rest/notification/updatestate2";

	/**
	 * 待审核通知详情
	 */
	public static final String SENDDETAIL = BASEURL + "/rest/notification/senddetail";

	/**
	 * 审核待办事项（同意1 / 不同意-1）
	 */
	public static final String REVOKEMAAP = BASEURL + "/rest/notification/revoke/maap";

	/**
	 * 根据id查询班级动态
	 */
	public static final String EXCHANGELISTBYID = BASEURL + "/rest/circle/query/exchangelistbyid";
	/**
	 * 通过nkcode查询老师列表
	 */
	public static final String QUERYBYNKCODE = BASEURL + "/rest//notification/allteacher";

	/**
	 * 新增提醒事项
	 */
	public static final String ADDNOTIFICATION = BASEURL + "/rest/notification/addnotification";
	
	/**
	 * 查询用户信息
	 */
	public static final String SEEION_QUERY = BASEURL + "/rest/thirduser/query/userinfo";
	
	
	/**
	 * 绑点个学生 
	 */
	public static final String DOCUMENT_BIND = BASEURL + "/rest/document/bind";
	
	/**
	 * 解绑
	 */
	public static final String DOCUMENT_REMOVEBIND = BASEURL + "/rest/document/removebind";
	
	/**
	 * 绑定的孩子列表
	 */
	public static final String DOCUMENT_CHILDLIST = BASEURL + "/rest/document/childlist";
	
	/**
	 * 查询学生的信息
	 */
	public static final String QUERY_CHILDINFO = BASEURL + "/rest/document/query/bindchildinfo";
	
	/**
	 * 考勤记录查询（按天）
	 */
	public static final String ATTENDANCE_QUERYDAY = BASEURL + "/rest/attendance/queryday";
	
	/**
	 * 考勤记录查询（按月）
	 */
	public static final String ATTENDANCE_QUERYMONTH = BASEURL + "/rest/attendance/querymonth";
	
	/**
	 * 孩子请假
	 */
	public static final String ATTENDANCE_LEAVE = BASEURL + "/rest/attendance/leave";
	
	
	/**
	 * 孩子请假记录查询
	 */
	public static final String ATTENDANCE_LEAVE_QUERY = BASEURL + "/rest/attendance/queryleave";
	
	/**
	 * 查询当天的伙食
	 */
	public static final String FOOD_QUERYDAY = BASEURL + "/rest/food/queryday";
	
	
	/**
	 * 查询一周的伙食
	 */
	public static final String FOOD_QUERYWEEK= BASEURL + "/rest/food/queryweek/{s_id}/{child_id}/{week}";
	
	
	/**
	 * 营养食谱查询
	 */
	public static final String FOOD_QUERYNUTRITION = BASEURL + "/rest/food/querynutrition";
	
	
	/**
	 * 查询幼儿园的信息，板块
	 */
	public static final String SCHOOL_QUERYINFO= BASEURL + "/rest/school/queryinfo";
	
	/**
	 * 生日提醒
	 */
	public static final String BIRTHDAT_REMIND= BASEURL + "/rest/birthday/{s_id}/{child_id}";
	
	/**
	 * 查询省份
	 */
	public static final String QUERY_PROVINCE = BASEURL + "/rest/query/province";
	
	
	/**
	 * 查询城市
	 */
	public static final String QUERY_CITY = BASEURL + "/rest/query/city";
	
	/**
	 * 查询区县
	 */
	public static final String QUERY_ZONE = BASEURL + "/rest/query/zone";
	
	
	/**
	 * 查询NK信息
	 */
	public static final String QUERY_NKINFO = BASEURL + "/rest/query/nkinfo";
	
	
	/**
	 * 每日记录查询
	 */
	public static final String DAILYRECORD = BASEURL + "/rest/document/dailyrecord/{s_id}/{child_id}/{date}";
	
	
	/**
	 * 课程查询
	 */
	public static final String QUERY_COURSE = BASEURL + "/rest/query/weekCourse/{s_id}/{child_id}/{week}";
	
	
	/**
	 * 身体检测记录
	 */
	 public static final String PHYSICALRECORD = BASEURL + "/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}";
	
	
	 
	 /**
	  * 忘记密码
	  */
	 public static final String FINDPWD = BASEURL + "/rest/session/findpwd";
	
	
	 /**
	  * 查询缴费记录
	  */
	 public static final String QUERYFEERECORD = BASEURL + "/rest/fee/queryfeerecord";
	 
	 
	 /**
	  * maas交流
	  */
	 public static final String QUERY_MAAS_COMMUNICATE = BASEURL + "/rest/communicate/query/maas/communication";
	 
	 
	 /**
	  * 查询交流明细
	  */
	 public static final String QUERY_COMMUNIDETAIL = BASEURL + "/rest/communicate/query/communicationdtl";
	 
	 
	 /**
	  * 查询园长风采
	  */
	 public static final String QUERY_CIRCLEFRIEDN = BASEURL + "/rest/circle/query/leader/allexchangeinfo";
	 
	 
	 /**
	  * 增加园长风采
	  */
	 public static final String ADD_CIRCLEFRIEDN = BASEURL + "/rest/circle/create/leader/exchange";
	 
	 
	 /**
	  * 创建园长交流内容的回复
	  */
	 public static final String ADD_CIRCLEFRIEDNASK = BASEURL + "/rest/circle/create/leader/exchangecomment";
	 
	 
	 
	 /**
	  * 删除园长交流的信息
	  */
	 public static final String DEL_CIRCLEINFO = BASEURL + "/rest/circle/delete/leader/exchangeinfo";
	 
	 
	 
	 /**
	  * 快讯分类查询
	  */
	 public static final String QUERY_INFORMATIONCATE = BASEURL + "/rest/infomation/query/catelist";
	 
	 
	 /**
	  * 创建快讯分类
	  */
	 public static final String CREATE_INFORMATIONCATE = BASEURL + "/rest/infomation/create/cate";
	 
	 
	 
	 /**
	  * 快讯查询
	  */
	 public static final String QUERY_INFORMATION = BASEURL + "/rest/infomation/query/infomationlist";
	 
	 
	 /**
	  * 直播列表查询
	  */
	 public static final String VIDEO_CHANNEL = BASEURL + "/rest/session/video/channel";
	 
	 
	 /**
	  * 直播所有列表查询
	  */
	 public static final String VIDEO_ALLCHANNEL = BASEURL + "/rest/session/video/allchannel";
	 
	 
	 /**
	  * 快讯详情查询
	  */
	 public static final String QUERY_INFORMATIONCONTENT = BASEURL + "/rest/infomation/query/infomation";
	 
	 
	 /**
	  * 按栏目（tag）查询快讯分类
	  */
	 public static final String QUERY_INFORMATIONCATE2 = BASEURL + "/rest/infomation/query/catelist2";
	 
	 
	 /**
	  * 校园联盟分类查询
	  */
	 public static final String GET_COMMUNITY_CATE = BASEURL + "/rest/community/query/cate";
	 
	 
	 /**
	  * 校园联盟分类下的条目查询
	  */
	 public static final String GET_COMMUNITY = BASEURL + "/rest/community/query/list";
	 
	 
	 
	 /**
	  * 积分兑换记录查询
	  */
	 public static final String QUERY_INTERGRALS = BASEURL + "/rest/intergral/query/maap/intergrals";
	 
	 
	 /**
	  * 用户经验信息查询
	  */
	 public static final String QUERY_USERLEAVEL = BASEURL + "/rest/intergral/query/maap/userleavel";
	 
	 
	 /**
	  * 新建用户反馈
	  */
	 public static final String CREATE_ADVISE = BASEURL + "/rest/advise/create/newadvise";
	
	
	 /**
	  * 首页幻灯片
	  */
	 public static final String MIANAD = BASEURL + "/rest/promotion/image/carousel/{appid}";
	
	 
	 /**
	  * 故事分类
	  */
	 public static final String STORY_FINDCATE = BASEURL + "/rest/story/query/storycate";
	 
	 
	 /**
	  * 故事剧集查询
	  */
	 public static final String STORY_FINDSTORYINFOEPISODE = BASEURL + "/rest/story/query/storyinfoepisode";
	 
	 
	 /**
	  * 增加播放次数
	  */
	 public static final String STORY_ADDPLAYERTIMES = BASEURL + "/rest/story/add/storyinfoplayertimes";
	 
	 
	 /**
	  * 分页故事标签查询
	  */
	 public static final String STORY_FINDSTORYLABEL = BASEURL + "/rest/story/query/storylabel";
	 
	 
	 /**
	  * 故事信息查询
	  */
	 public static final String STORY_FINDSTORYINFO = BASEURL + "/rest/story/query/storyinfo";
	 
	 
	 /**
	  * 分页按名称或者标签查询故事
	  */
	 public static final String STORY_FINDSTORYBYLABELANDNAME = BASEURL + "/rest/story/query/storybylabelandname";
	 
	 
	 /**
	  * 按sid查询代理商
	  */
	 public static final String GET_AGENT = BASEURL + "/rest/query/agentbysid";
	
	 
	 /**
	  * 获取未读消息数量(MAAS)
	  */
	 public static final String GETUNNMSGCOUNT= BASEURL + "/rest/notification/getunopen/maas/count";
	 
	 
	 /**
	  * 历史消息查询
	  */
	 public static final String HISTORYMSG= BASEURL + "/rest/notification/get/history";
	 
	 /**
	  * 根据主id获取子数据
	  */
	 public static final String FINDMSGBYMAINID= BASEURL + "/rest/notification/findmsg/bymainid";
	 
	 /**
	  * 推送设备信息
	  */
	 public static final String ADD_ACCOUNT_DEVICES= BASEURL + "/rest/messagepush/devicesinfo";
	 
	 /**
	  * 根据id查询提醒事项
	  */
	 public static final String FINDNOTIFICATIONBYID= BASEURL + "/rest/notification/findnoticebyid/maas2";
	 
	 /**
	  * 提交日志调试系统接口
	  */
	 public static final String ADDLOGDEBUG= BASEURL + "/rest/logdebug/add/unsid";
}
