package cn.lordatix.jtgb.fm927.config;

/**
 * 
 * <p>错误码配置类</p>
 *ErrorCodeException
 */
public class ErrorCodeConfig  {
	
	/**
	 * 未知错误
	 */
	public static final int CODE_ERROR_UNKNOWN = -1;
	
	/**
	 * 正常运行成功
	 */
	public static final int CODE_OK = 0;
	
	
	/**
	 * 收坏/网络不可用/网络访问异常
	 */
	//网络状态检测异常
	public static final int CODE_NETWORKS_NOT_AVAILABLE = 502;
	
	
	/**
	 * IO异常
	 */
	public static final int CODE_IO_EXCEPTION = 503;
	
	//Http请求返回 文件不存在
	public static final int CODE_FILE_NOT_EXIST = 504;

	//Http请求返回 文件类型不匹配
	public static final int CODE_FILE_TYPE_ERROR = 505;

	//Http请求超时异常
	public static final int CODE_TIMEOUT = 506;
	
	
	/**
	 * 无效数据
	 */
	//服务端返回无效数据
	public static final int CODE_SERVER_RETURN_INVALID_DATA = 600;
	
	//应用不存在
	public static final int CODE_APP_NOT_EXIST=603;

	/**
	 * 数据签名认证不通过
	 */
	public static final int CODE_SECURITY_INVALID_KEY = 601;

	//服务端接收非法数据
	public static final int CODE_INPUT_DATA_INVALID = 602;
	
	/**
	 * 下载验证失败
	 */
	public static final int  CODE_DOWNLOAD_VERFIY_FAILTURE=900;
	
	/**
	 * 下载的内容不是UTF-8编码
	 */
	public static final int  CODE_DOWNLOAD_CONTENT_NOT_UTF8=901;
	
	/**
	 * 下载文件IO操作异常
	 */
	public static final int  CODE_DOWNLOAD_IO_EXCEPTION=902;
	
	/**
	 * 下载暂停
	 */
	public static final int  CODE_DOWNLOAD_PAUSED=903;
	
	/**
	 * 下载中断
	 */
	public static final int  CODE_DOWNLOAD_ABORTED=904;
	
	/**
	 * 下载中网络异常（Http）
	 */
	public static final int  CODE_DOWNLOAD_HTTP_ERROR=905;
	
	/**
	 * 下载完成后文件重命名失败
	 */
	public static final int  CODE_DOWNLOAD_RENAME_FAILTURE=906;
	
	/**
	 * 录运行
	 */
	public static final int CODE_RECORD_RUNNING = 700;
	
	/**
	 * 录未运行
	 */
	public static final int CODE_RECORD_NORUNNING=701;
	
	/**
	 * 录错误
	 */
	public static final int CODE_RECORD_ERROR=702;
	
	/**
	 * 播运行
	 */
	public static final int CODE_MEDIA_RUNNING = 703;
	
	/**
	 * 播未运行
	 */	
	public static final int CODE_MEDIA_NORUNNING=704;
	
	/**
	 * 播错误
	 */
	public static final int CODE_MEDIA_ERROR=705;
	
	/**
	 * 操作取消
	 */
	public static final int CODE_CANCEL = -2;
	
	/**
	 * 无上传功能
	 */
	public static final int CODE_NO_UPLOAD = 750;
	/**
	 * 无下载功能
	 */
	public static final int CODE_NO_DOWNLOAD = 751;
	
	/**
	 * 不支持
	 */
	public static final int CODE_UNSUPPORT=800;
	/**
	 * 微博未安装客户端
	 */
	public static final int CODE_WEIBO_NOCFLIENT=801;
	
	/**
	 * 微信未安装客户端
	 */
	public static final int CODE_WECHAT_NOCLIENT=802;
	
	
	/**
	 * 服务未准备好
	 */
	public static final int CODE_SERVICE_NOT_READY = 1000;
	
}
