package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.Upload;

import java.util.Map;

/**
 * 文件上传服务<br>
 *
 */
public interface IUploadService {
	/**
	 * 使用上传监听器跟踪上传状态
	 *
	 */
	public interface UploadListener {
		/**
		 * 上传状态更新
		 * @param f
		 */
		void onUploadStatusUpdated(Upload f);
	}

	/**
	 * 上传文件
	 *
	 * @param targetUrl         上传文件的url
	 * @param sourceAbsoluteFileName    要上传的文件名（包含绝对路径）
	 * @param fieldName          对方程序在使用post方式时使用的一个字段名
	 * @param headers           http头参数
	 * @param uploadResultReceiver 上传结果回调
	 */
	public int uploadToFile(String targetUrl, String sourceAbsoluteFileName, String fieldName,
							Map<String, String> headers, UploadListener uploadResultReceiver);
	
	/**
	 * 上传文件，目标字段使用服务器默认约定的字段
	 *
	 * @param targetUrl         上传文件的url
	 * @param sourceAbsoluteFileName    要上传的文件名（包含绝对路径）
	 * @param headers           http头参数
	 * @param uploadResultReceiver 上传结果回调
	 */
	int uploadToFile(String targetUrl, String sourceAbsoluteFileName, Map<String, String> headers,
																				UploadListener uploadResultReceiver);

	/**
	 * 上传文件
	 *
	 * @param sourceAbsoluteFileNames 要上传的文件名(包含绝对路径)
	 * @param targetUrl         上传文件的url
	 * @param headers           http头参数
	 * @param uploadListener 上传结果回调
	 */
	int uploadFiles(String[] sourceAbsoluteFileNames, String targetUrl, Map<String, String> headers,
																			UploadListener uploadListener);
	
	/**
	 * 停止上传
	 * @param url
	 */
	public int abort(String url);
}
