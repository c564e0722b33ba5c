package cn.lordatix.jtgb.fm927.config;

/**
 * <p>说明：存放Preference的key常量</p>
 */
public class PreferenceConfig {
    //当前用户信息
    public static final String CURRENT_USER = "CURRENT_USER";
    //用户搜索历史信息
    public static final String SEARCH_HISTORIES = "SEARCH_HISTORIES";

}
