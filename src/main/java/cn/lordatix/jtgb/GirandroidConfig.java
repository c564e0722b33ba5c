/*
 * Holds app-wide constants: external storage folders, server base URLs, shared-preference keys, a
 * region id and news type codes. It also provides toServer, which can point those fixed server
 * URLs at another host through a system property. The download root is computed once, when the
 * class loads, from the external storage path. GirandroidApplication creates the thumbnail and
 * media folders beneath it at startup.
 */
package cn.lordatix.jtgb;

import android.os.Environment;

import java.io.File;

public class GirandroidConfig {
	
	public final static boolean DEBUG = true;
	
	public static final String DOWNLOAD_ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".jtgbhbtv";
	public static final String DOWNLOAD_ThUMBNAIL_DIRECTORY = "thumbnail";
	public static final String DOWNLOAD_MEDIA_DIRECTORY = "media";	
	public static final String DOWNLOAD_WEB_MEDIA_DIRECTORY = "webmedia";
	
    // webservice new
    public static final String NEW_WEBSERVICE_URL = "http://203.0.113.10/GiraRest927/rest/";
    
	// webservice urls
	public static final String WEBSERVICE_URL = "http://203.0.113.10/GiraWebServ927/WS/";
	
	/**
	 * GirandroidApplication removes this key whenever it re-copies the bundled main database.
	 */
	public static final String SP_KEY_GIRA_DB_TS = "gira_db_timestamp";
	public static final String SP_KEY_GIRA_DB_ZIP_TS = "gira_db_zip_timestamp";
	public static final String SP_KEY_REGION = "json_region";
	public static final String SP_KEY_REGION_ZIP_TS = "region_zip_timestamp";
	
	public static final String SP_KEY_JSON_WEATHER = "json_weather";
	public static final String SP_KEY_LOGIN_USER_ID = "login_user_id";
	public static final String SP_KEY_LOGIN_USER_NAME = "login_user_name";
	public static final String SP_TUTORIAL_VER = "gira_tuturial_version";
	public static final String SP_KEY_FONTSIZE_OFFSIZE = "gira_fontsize_offset";
	
	public static final String EX_WEATHER_URL = "http://app.reports.example/appapi/weather.php";
	public static final String BASE_TEAM_TALK_URL = "http://www.community.example/GiraCommunity/GroupAction!groupManagement.action?gid=";
	
	public static final String EX_COMPLAINT_URL = "http://submit.reports.example/appapi/gs_android_submit.php";
	
	public static final String NEW_WEB_UPLOAD_URL = "http://203.0.113.10/GiraWebServ927/cp.cp";
	
	public static final String EX_SUBMIT_INQUIRE_URL = "http://submit.reports.example/appapi/gs_android_submit.php";

	public static final int REGION_ID = 524;
	
	public static final String EX_NEWS_URL = "http://203.0.113.10/GiraRest927/rest/complaint/StoryNewsList";
	
	public static final String WEB_IMAGE_BTPC_URL = "http://203.0.113.10/GiraImage/bitmapcache927/";
	
	public static final String LOTTERY_LIST_URL = "http://203.0.113.10/GiraRest927/rest/lottery/LotteryList?t=";//中奖名单接口
	
	public static final String ALLAWARD_LIST_URL = "http://203.0.113.10/GiraRest927/rest/lottery/AllAwardList?t=";//奖品接口
	
	public static final int NEWS_TYPE_ALL = 0;
	public static final int NEWS_TYPE_BAOLIAO = 1;
	public static final int NEWS_TYPE_JOB = 2;
	public static final int NEWS_TYPE_SECOND_TRADE = 3;
	public static final int NEWS_TYPE_TRAFFIC = 4;
	public static final int NEWS_TYPE_OTHERS = 5;
	
	/**
	 * 替换服务器: 系统属性 jtgb.server (如 127.0.0.1:8080) 设置时, 代码里固定主机
	 * (203.0.113.1、.10、.58 和 *.example) 的地址改发到它, 路径不变; 未设置时原样返回。
	 */
	public static String toServer(String url) {
		String server = System.getProperty("jtgb.server");
		// A null URL, or a missing or empty property, returns the input unchanged.
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		// Only the http scheme, host and optional port are replaced; the path and query are kept.
		// The lookahead makes the host match only when it is followed by "/" or the end of the
		// string. A host that merely begins with a matching name, such as one continuing with
		// ".org", is left alone, and https URLs never match. quoteReplacement stops "$" or "\" in
		// the property from being read as group references.
		return url.replaceFirst("^http://(203\\.0\\.113\\.(1|10|58)|[\\w.-]+\\.example)(:\\d+)?(?=/|$)",
				java.util.regex.Matcher.quoteReplacement("http://" + server));
	}
	
}
