/*
 * Holds the server's protocol, address, port and virtual directory plus the relative path of each
 * REST endpoint, and builds full URLs from them. Every getter joins the same pieces in one order:
 * protocol, "://", address, ":", port, "/", virtual directory, then the endpoint path, so changing
 * one base constant changes every URL.
 */
package cn.lordatix.jtgb.fm927.config;

public class ServerConfig {

    /**
     * 服务器地址
     */
    public static final String SERVER_ADDRESS = "203.0.113.58";
    /**
     * 端口号
     */
    public static final String SERVER_PORT = "80";
    /**
     * 虚拟目录名称
     */
    public static final String SERVER_VIRTUAL_DIR = "GiraRest927";
    /**
     * 协议
     */
    public static final String SERVER_PROTOCOL = "http";
    /**
     * 流量请求地址
     */
    public static final String SERVER_TRAFFIC_DELTA = "/rest/traffic/trafficDelta";
    /**
     * 用户端注册的相对地址
     */
    public static final String SERVER_REGISTER="/rest/user/Register";
    /**
     * 用户端登陆的相对地址
     */
    public static final String SERVER_LOGIN="/rest/user/Login";
    /**
     * Relative path of the logout endpoint, read by getLogoutUrl.
     */
    public static final String SERVER_LOGOUT="/rest/user/Logout";
    /**
     * 修改用户信息的相对地址
     */
    public static final String SERVER_UPDATE_USER="/rest/user/UpdateUser";
    /**
     * 获取到用户详细信息的相对地址
     */
    public static final String SERVER_USER_PROFILE="/rest/user/UserProfile";
    /**
     * 修改用户密码的相对地址
     */
    public static final String SERVER_UPDATE_PASSWORD="/rest/user/UpdatePassword";
    /**
     * 获取到服务器运行情况地址
     */
    public static final String SERVER_RUNTIME = "/rest/user/ServerRuntime";
    /**
     * 获取到电台头条新闻列表的相对地址
     */
    public static final String SERVER_MAIN_NEWS_LIST="/rest/radio/MainNewsList";
    /**
     * 申请中奖资格列表相对地址
     */
    public static final String SERVER_AWARD_LIST="/rest/lottery/AllAwardList";
    /**
     * 中奖列表相对地址
     */
    public static final String SERVER_WINNING_LIST="/rest/lottery/WinningList";
    /**
     * 抽奖内容相对地址
     */
    public static final String SERVER_LOTTERY_INFO="/rest/lottery/LotteryInfo";
    /**
     * 节目信息相对地址
     */
    public static final String SERVER_PROGRAM_INFO="/rest/radio/ProgramInfo";
    /**
     * 抽奖接口的相对地址
     */
    public static final String SERVER_LUCKY_DRAW="/rest/lottery/LuckyDraw";
    /**
     * 获取到流量请求的url
     * @return
     */
    public static String getTrafficDeltaUrl(){

        // Relative paths start with "/" and SERVER_VIRTUAL_DIR has none, so the path itself
        // supplies the separator; this URL ends in ":80/GiraRest927/rest/traffic/trafficDelta". A
        // path without its leading slash would run into the directory name.
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_TRAFFIC_DELTA;
        return url;
    }

    /**
     * 获取到注册服务器请求的url
     * @return
     */
    public static String getRegisterUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_REGISTER;
        return url;
    }
    /**
     * 获取到登陆服务器请求的Url
     * @return
     */
    public static String getLoginUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_LOGIN;
        return url;
    }

    /**
     * 获取到退出服务器请求的Url
     * @return
     */
    public static String getLogoutUrl(){
        // Result ends with ":80/GiraRest927/rest/user/Logout".
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_LOGOUT;
        return url;
    }
    /**
     * 获取到用户详细信息服务器请求的地址
     * @return
     */
    public static String getUserProfileUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_USER_PROFILE;
        return url;
    }

    /**
     * 获取到修改用户服务器请求的URL
     * @return
     */
    public static String getUpdateUserUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_UPDATE_USER;
        return url;
    }

    /**
     * 获取到修改用户密码的服务器请求url
     * @return
     */
    public static String getUpdatePasswordUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_UPDATE_PASSWORD;
        return url;
    }

    /**
     * 获取到主要新闻列表的服务器url
     * @return
     */
    public static String getMainNewsListUrl(){
        // SERVER_PORT is always written out, so even with the default http port the text carries
        // ":80" before the directory.
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_MAIN_NEWS_LIST;
        return url;
    }

    /**
     * 获取到奖项列表的服务器的url
     * @return
     */
    public static String getAwardListUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_AWARD_LIST;
        return url;
    }


    /**
     * 获取到中奖列表的服务器的url
     * @return
     */
    public static String getWinningListUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_WINNING_LIST;
        return url;
    }


    /**
     * Result ends with "/GiraRest927/rest/lottery/LotteryInfo".
     */
    public static String getLotteryInfoUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_LOTTERY_INFO;
        return url;
    }

    /**
     * Result ends with "/GiraRest927/rest/radio/ProgramInfo".
     */
    public static String getProgramInfoUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_PROGRAM_INFO;
        return url;
    }

    /**
     * Result ends with "/GiraRest927/rest/lottery/LuckyDraw".
     */
    public static String getLuckyDrawUrl(){
        String url=SERVER_PROTOCOL+"://"+SERVER_ADDRESS+":"+SERVER_PORT+"/"+ServerConfig.SERVER_VIRTUAL_DIR+SERVER_LUCKY_DRAW;
        return url;
    }
    /**
     * 获取服务器运行情况请求的url
     * @return
     */
    public static String getServerRuntime() {
        // Qualifies each constant with the class name, which yields the same string as the
        // unqualified form; the result ends with "/GiraRest927/rest/user/ServerRuntime".
        String url = ServerConfig.SERVER_PROTOCOL + "://" + ServerConfig.SERVER_ADDRESS+ ":" + ServerConfig.SERVER_PORT  + "/" + ServerConfig.SERVER_VIRTUAL_DIR + ServerConfig.SERVER_RUNTIME;
        return url;
    }

}
