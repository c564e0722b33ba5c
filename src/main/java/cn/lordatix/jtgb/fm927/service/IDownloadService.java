package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.Download;

import java.util.List;

/**
 * Downloads are identified by their url: pause, resume, getDownload and deleteDownload(String) all
 * take the url as the key. The download overloads hand the work off, while the downloadInCaller
 * overloads download on the calling thread, so that thread is occupied until the download ends.
 */
public interface IDownloadService {
	/**
	 * Called repeatedly while a download runs, not only at the end. The tag given with the
	 * download decides which thread the callback runs on, and callInResponseThread can change
	 * that. If it runs on the UI thread, keep it short.
	 */
	public interface DownloadListener {
		/**
		 * 下载状态更新
		 * @param download
		 */
		void onDownloadStatusUpdated(Download download);
	}
	
	/**
	 * Pass one of these as httpMethod. They are plain ints, so any other value still compiles, but
	 * the docs name only GET and POST as supported.
	 */
	public final static int HTTP_METHOD_GET = 1;
	public final static int HTTP_METHOD_POST = 2;

	/**
	 * 下载文件。下载过程中，{@link DownloadListener}定期回调.
	 * @param url               url
	 * @param savePath          保存路径
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 */
	public void download(String url, String savePath, DownloadListener downloadListener, String tag, int httpMethod);
	/**
	 * 下载文件。下载过程中，{@link DownloadListener}定期回调.
	 * @param url               url
	 * @param savePath          保存路径
	 * @param fileName          文件名
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 * @param httpMethod 		请求方式，目前仅支持GET和POST
	 */
	public void download(String url, String savePath, String fileName, DownloadListener downloadListener, String tag, int httpMethod);
	
	/**
	 * 下载文件。下载过程中，{@link DownloadListener}定期回调.
	 * @param url               url
	 * @param savePath          保存路径
	 * @param fileName          文件名
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 * @param callInResponseThread 是否在监听器对应线程调用监听器
	 * @param requestBody 		请求体，如上传文件(参数以文件形式)、上传json(参数以json形式)
	 * @param isContentZip 		返回内容是否为zipped
	 * @param httpMethod 		请求方式，目前仅支持GET和POST
	 */
	public void download(String url, String savePath, String fileName, DownloadListener downloadListener, 
			String tag, boolean callInResponseThread, String requestBody, boolean isContentZip, int httpMethod);
	
	/**
	 * 在调用线程下载文件。下载过程中，{@link DownloadListener}定期回调.适用于下载调用线程本身就是前台和监听器回调线程
	 * @param url               url
	 * @param savePath          保存路径
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 * @param httpMethod 		请求方式，目前仅支持GET和POST
	 */
	public void downloadInCaller(String url, String savePath, DownloadListener downloadListener, String tag, int httpMethod);
	/**
	 * 在调用线程下载文件。下载过程中，{@link DownloadListener}定期回调.适用于下载调用线程本身就是前台和监听器回调线程
	 * @param url               url
	 * @param savePath          保存路径
	 * @param fileName          文件名
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 * @param httpMethod 		请求方式，目前仅支持GET和POST
	 */
	public void downloadInCaller(String url, String savePath, String fileName, DownloadListener downloadListener, String tag, int httpMethod);
	/**
	 * 在调用线程下载文件。下载过程中，{@link DownloadListener}定期回调.适用于下载调用线程本身就是前台和监听器回调线程
	 * @param url               url
	 * @param savePath          保存路径
	 * @param fileName          文件名
	 * @param downloadListener  下载监听器
	 * @param tag               下载监听器所在模块标识，{@link DownloadListener#onDownloadStatusUpdated(Download)}回调于创建下载任务时的线程。
	 * @param callInResponseThread 是否在监听器对应线程调用监听器？false,表示在调用download的当前线程调用监听器。
	 * @param requestBody 请求体，上传文件、上传json
	 * @param isContentZip 返回Response的内容是否为zipped
	 * @param httpMethod 		请求方式，目前仅支持GET和POST
	 */
	public void downloadInCaller(String url, String savePath, String fileName, DownloadListener downloadListener, 
			String tag, boolean callInResponseThread, String requestBody, boolean isContentZip, int httpMethod);
	
	/**
	 * 使用下载对象构建下载
	 * @param download
	 */
	public void download(Download download, DownloadListener downloadListener);
	
	/**
	 * 在调用线程下载文件。下载过程中，{@link DownloadListener}定期回调.适用于下载调用线程本身就是前台和监听器回调线程
	 * 监听器都调用在调用线程
	 * @param download download
	 * @param downloadListener  下载监听器
	 */
	public void downloadInCaller(Download download, DownloadListener downloadListener);
	
	/**
	 * 暂停指定下载任务
	 * @param url
	 */
	public void pause(String url);
	/**
	 * 回复指定下载任务
	 * @param url
	 * @param listener 新监听器，null表示无变化
	 */
	public void resume(String url, DownloadListener listener);
	/**
	 * 回复指定下载任务
	 * @param download 
	 * @param listener 新监听器
	 */
	public void resume(Download download, DownloadListener listener);
	
	/**
	 * 注册下载监听器
	 * @param downloadListener
	 * @param tag
	 */
	public void registerDownloadListener(DownloadListener downloadListener, String tag);
	/**
	 * 注册下载监听器
	 * @param downloadListener
	 * @param tag
	 */
	public void registerInCallerDownloadListener(DownloadListener downloadListener, String tag);
	/**
	 * 注销下载监听器
	 * @param downloadListener
	 * @param tag
	 */
	public void unregisterDownloadListener(DownloadListener downloadListener, String tag);
	
	/**
	 * 获取下载信息(进度、状态、速度)
	 * @return
	 */
	public List<Download> getAllDownload();
	
	/**
	 * 删除下载信息
	 * @param download
	 */
	public void deleteDownload(Download download);
	
	/**
	 * 删除下载信息
	 * @param url
	 */
	public void deleteDownload(String url);

	/**
	 * 删除下载信息
	 * @param downloads
	 */
	public void deleteDownloads(List<Download> downloads);
	
	/**
	 * 获取使用url进行下载的下载信息
	 * @param url
	 * @return 与url对应的下载信息
	 */
	public Download getDownload(String url);

	/**
	 * 判断下载线程是否异常？
	 * 当下载的内容为空，或下载完成后，无法解压，则判定为下载异常。
	 * @param download
	 * @return true，异常，false,正常
	 */
	public boolean checkDownloadIsUnusual(Download download);
	
	/**
	 * 获取未完成的任务数量。
	 * @return 未完成的任务数量。
	 */
	public int getUnFinishedTaskSize();
}
