/*
 * Database names; the resource cache one is passed to ResourceCacheDbHelper.
 */
package cn.lordatix.jtgb.fm927.config;

public class DBConfig {
	
	public static final String RESOURCE_CACHE_DB_NAME = "RESOURCE_CACHE_DB_NAME";
	
	public static final String TRAFFIC_DB_NAME= "TRAFFIC_DB";

    /**
     * 用户相关信息数据库名字
     */
    public static final String USER_DB_NAME = "USER_DB";
	
}
