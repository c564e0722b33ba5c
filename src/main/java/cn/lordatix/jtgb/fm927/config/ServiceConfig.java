/*
 * Names under which services are found in the service locator, such as DOWNLOAD_SERVICE used by
 * the resource cache, plus the three Intent extra keys ServiceAgentAct reads: the request code,
 * the service name and the Intent to launch.
 */
package cn.lordatix.jtgb.fm927.config;

/**
 * 基础服务的名称存储在这里
 */
public final class ServiceConfig {
	
	/**
	 * 上传服务名称
	 */
	public final static String UPLOAD_SERVICE = "UPLOAD_SERVICE";
	/**
	 * 下载服务名称
	 */
	public final static String DOWNLOAD_SERVICE = "DOWNLOAD_SERVICE";
	/**
	 * 媒体服务名称
	 */
	public final static String MEDIA_SERVICE = "MEDIA_SERVICE";
	
	/**
	 * 录音服务名称
	 */
	public final static String RECORD_SERVICE = "RECORD_SERVICE";
	
	
	/**
	 * 照片服务名称
	 */
	public final static String PHOTO_SERVICE = "PHOTO_SERVICE";
	/**
	 * 资源缓存服务
	 */
	public final static String RESOURCE_CACHE_SERVICE = "RESOURCE_CACHE_SERVICE";
	
	/**
	 * 监测点服务
	 */
	public final static String MONITOR_POINT_SERVICE = "MONITOR_POINT_SERVICE";
	/**
	 * 百度地图sdk相关服务
	 */
	public final static String BAIDU_MAP_SERVICE = "BAIDU_MAP_SERVICE";
	/**
	 * 偏好服务
	 */
	public final static String PREFERENCE_SERVICE = "PREFERENCE_SERVICE";
	/**
	 * 客户端流量统计服务
	 */
	public final static String FM927_TRAFFIC_SERVICE ="FM927_TRAFFIC_SERVICE";
	/**
	 * Locator name with no description; like the others its value equals its identifier, and a
	 * lookup only succeeds if it matches the name the service was registered under.
	 */
	public final static String FM927_CATE_SERVICE = "FM927_CATE_SERVICE";
	/**
	 * 客户端搜索历史服务
	 */
	public final static String FM927_SEARCH_HISTORY_SERVICE = "FM927_SEARCH_HISTORY_SERVICE";
    /**
     * 客户端用户服务
     */
	public final static  String FM927_USER_SERVICE = "FM927_USER_SERVICE";
	/**
	 * web访问服务
	 */
	public final static String FM927_WEB_SERVICE = "FM927_WEB_SERVICE";
	/**
	 * 第三方访问请求码
	 */
	public static final String EXTERNAL_REQUESTCODE = "EXTERNAL_REQUESTCODE";
	/**
	 * 服务名
	 */
	public static final String EXTERNAL_REQUEST_SERVICE = "EXTERNAL_REQUEST_SERVICE";
	/**
	 * intent
	 */
	public static final String PENDING_INTENT = "PENDING_INTENT";
	
}
