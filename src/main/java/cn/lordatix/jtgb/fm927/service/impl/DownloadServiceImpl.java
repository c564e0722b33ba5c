/*
 * Runs HTTP downloads into files and keeps each download's record and status in a DAO while
 * telling listeners about every status change. The public download and downloadInCaller overloads
 * build a Download record, make sure its target folder exists and pass it to obtainTask, which
 * reuses or creates the DownloadTask stored in mTasks under the record's uuid.
 * DownloadTask.download runs the whole request on the calling thread: it writes the body to a temp
 * file named by the uuid, then renames that file to the target name, adding an extension when it
 * can. DownloadCallback stores each state through the DAO and notifies listeners, either directly
 * on the running thread or through a Handler on the main looper. Pause, abort and delete only set
 * flags on a live task; the read loop checks those flags, and the final callback removes the task
 * from mTasks.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.download.HttpClientProxy;
import cn.lordatix.jtgb.download.NetUtil;
import cn.lordatix.jtgb.fm927.domain.Download;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IDownloadService;
import cn.lordatix.jtgb.fm927.service.dao.IDownloadServiceDao;
import cn.lordatix.jtgb.fm927.service.dao.impl.DownloadServiceDaoImpl;
import cn.lordatix.jtgb.fm927.service.dao.impl.DownloadServiceSQLiteHelper;
import cn.lordatix.jtgb.fm927.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;

public class DownloadServiceImpl extends BaseService implements IDownloadService {
	private static final String TAG = "DownloadServiceImpl";

	/**
	 * Keyed by download uuid. An entry is added in obtainTask and removed by releaseTask when
	 * onAbort, onComplete, onFail or onPause runs, so an entry here marks a download that is
	 * pending or running.
	 */
	private ConcurrentHashMap<String, DownloadTask> mTasks = new ConcurrentHashMap<String, DownloadTask>();

	private HttpClientProxy mClient;

	private IDownloadServiceDao mDownloadDao;

	/**
	 * Bound to the main looper; the non-in-caller listeners are notified through it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The service reports ready at once, and the HTTP client and DAO are built later in initLazy.
	 */
	public void onCreate(Application app) {
		super.onCreate(app);
		setReady(true);
	}

	/**
	 * Builds the HTTP client and DAO the first time it runs; every public entry point calls it
	 * first, so later code can use mClient and mDownloadDao.
	 */
	protected void initLazy() {
		if (mClient == null) {
			mClient = NetUtil.getHttpClient(getApp());
		}
		if (mDownloadDao == null)
			mDownloadDao = new DownloadServiceDaoImpl(
					new DownloadServiceSQLiteHelper(getApp()));
	}

	/**
	 * Pausing only sets each task's flag, so a running read loop stops at its next check and
	 * reports through onPause. Then the shared client is closed.
	 */
	public void onDestroy() {
		initLazy();
		Collection<DownloadTask> values = mTasks.values();
		for (DownloadTask dt : values) {
			dt.pause();
		}
		mClient.close();
		super.onDestroy();
	}

	/**
	 * A second call with the same id while a task is still live returns that same DownloadTask,
	 * and its download call replaces the task's callback and counters.
	 */
	protected DownloadTask obtainTask(String url, String downloadId) {
		initLazy();
		DownloadTask task = mTasks.get(downloadId);
		if (task == null) {
			task = new DownloadTask(url);
			mTasks.put(downloadId, task);
		}
		return task;
	}

	protected void releaseTask(String downloadId) {
		initLazy();
		DownloadTask task = mTasks.get(downloadId);
		if (task != null) {
			mTasks.remove(downloadId);
		}
	}

	/**
	 * Returns true for every path, so the verification branch in onComplete can only fail when a
	 * subclass overrides this.
	 */
	protected boolean verifyDownload(String filePath) {
		return true;
	}

	/**
	 * The random uuid serves as both the download id and the temp and target file name. toReplace
	 * is false and needVerify is true.
	 */
	public void download(String url, String targetDir, DownloadListener listener,
			String content, int httpMethod) {
		initLazy();
		String uuid = UUID.randomUUID().toString();
		download(uuid, url, targetDir, listener, uuid, false, content, true,
				httpMethod);
	}

	/**
	 * fileName is also used as the download id, so two calls with the same file name share one
	 * mTasks entry.
	 */
	public void download(String fileName, String url, String targetDir,
			DownloadListener listener, String content, int httpMethod) {
		initLazy();
		download(fileName, url, targetDir, listener, fileName, false, content,
				true, httpMethod);
	}

	public void download(String downloadId, String url, String targetDir,
			DownloadListener listener, String fileName, boolean toReplace,
			String content, boolean needVerify, int httpMethod) {
		initLazy();
		Download download = new Download(url);
		download.setUuid(downloadId);
		download.setNeedVerify(needVerify);
		download.setToReplace(toReplace);
		download.setContent(content);
		download.setHttpMethod(httpMethod);
		download.setTargetfolder(targetDir);
		download.setTargetfilename(fileName);
		download(download, listener);
	}

	/**
	 * The result of mkdirs is not checked. The task runs on this thread, and the listener is
	 * registered for notification on the main thread.
	 */
	public void download(Download download, DownloadListener listener) {
		initLazy();
		File downloadDir = new File(download.getTargetfolder());
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		obtainTask(download.getUrl(), download.getUuid()).download(download,
				listener, false);
	}

	// 状态回调直接在执行下载的线程中回传给Listener，不转到主线程
	public void downloadInCaller(String url, String targetDir,
			DownloadListener listener, String content, int httpMethod) {
		// Runs the same way as download, except the listener is called on the downloading thread.
		initLazy();
		String uuid = UUID.randomUUID().toString();
		downloadInCaller(uuid, url, targetDir, listener, uuid, false, content,
				true, httpMethod);
	}

	// 状态回调直接在执行下载的线程中回传给Listener，不转到主线程
	public void downloadInCaller(String fileName, String url, String targetDir,
			DownloadListener listener, String content, int httpMethod) {
		initLazy();
		downloadInCaller(fileName, url, targetDir, listener, fileName, false,
				content, true, httpMethod);
	}

	// 状态回调直接在执行下载的线程中回传给Listener，不转到主线程
	public void downloadInCaller(String downloadId, String url,
			String targetDir, DownloadListener listener, String fileName,
			boolean toReplace, String content, boolean needVerify,
			int httpMethod) {
		initLazy();
		Download download = new Download(url);
		download.setUuid(downloadId);
		download.setNeedVerify(needVerify);
		download.setToReplace(toReplace);
		download.setContent(content);
		download.setHttpMethod(httpMethod);
		download.setTargetfolder(targetDir);
		download.setTargetfilename(fileName);
		downloadInCaller(download, listener);
	}

	// 状态回调直接在执行下载的线程中回传给Listener，不转到主线程
	public void downloadInCaller(Download download, DownloadListener listener) {
		initLazy();
		File downloadDir = new File(download.getTargetfolder());
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		obtainTask(download.getUrl(), download.getUuid()).download(download,
				listener, true);
	}

	/**
	 * An unknown id is ignored. For a live task this only sets the pause flag; onPause then fires
	 * from the downloading thread.
	 */
	public void pause(String downloadId) {
		initLazy();
		DownloadTask task = mTasks.get(downloadId);
		if (task != null) {
			task.pause();
		}
	}

	/**
	 * The stored record carries the cached size and file size from the last run, so the restarted
	 * task sends a Range header starting at the cached size.
	 */
	public void resume(String downloadId, DownloadListener listener) {
		initLazy();
		Download download = mDownloadDao.findByKey(downloadId);
		resume(download, listener);
	}

	public void resume(Download download, DownloadListener listener) {
		initLazy();
		download(download, listener);
	}

	public List<Download> getAllDownload() {
		initLazy();
		return mDownloadDao.findAll();
	}

	public Download getDownload(String id) {
		initLazy();
		return mDownloadDao.findByKey(id);
	}

	/**
	 * A live task is only aborted here; its onAbort later deletes the file and removes the record.
	 * Without a task, both are done at once.
	 */
	public void deleteDownloads(List<Download> downloads) {
		initLazy();
		for (Download download : downloads) {
			DownloadTask task = mTasks.get(download.getUuid());
			if (task != null) {
				task.abort();
			} else {
				clearDownloadStorage(download);
				mDownloadDao.remove(download);
			}
		}
	}

	public void deleteDownload(Download download) {
		initLazy();
		DownloadTask task = mTasks.get(download.getUuid());
		if (task != null) {
			task.abort();
		} else {
			clearDownloadStorage(download);
			mDownloadDao.remove(download.getUuid());
		}
	}

	/**
	 * An id with neither a live task nor a stored record is ignored.
	 */
	public void deleteDownload(String downloadid) {
		initLazy();
		DownloadTask task = mTasks.get(downloadid);
		if (task != null) {
			task.abort();
		} else {
			Download download = mDownloadDao.findByKey(downloadid);
			if (download != null) {
				clearDownloadStorage(download);
				mDownloadDao.remove(downloadid);
			}
		}
	}

	public int getUnFinishedTaskSize() {
		initLazy();
		return mDownloadDao.getUnFinishedTaskSize();
	}

	/**
	 * Connection timeout is 3 s and socket read timeout is 12 s, both in milliseconds; each read
	 * fills at most 10240 bytes.
	 */
	private static final int TIMEOUT_CONNECTION = 3 * 1000;
	private static final int TIMEOUT_SOCKET = 12 * 1000;
	private static final int BUFFER_SIZE = 10240;

	/**
	 * Holds the transfer state of one download id: the request, the pause and abort flags, byte
	 * counters and the callback for the current run.
	 */
	class DownloadTask {
		private String mUrl;

		private HttpRequestBase mRequest;

		/**
		 * Atomic so that pause and abort calls from other threads are seen by the read loop.
		 * Neither flag is ever set back to false in this class.
		 */
		private AtomicBoolean mIsAborted = new AtomicBoolean(false);

		private AtomicBoolean mIsPaused = new AtomicBoolean(false);

		/**
		 * -1 means the length is unknown. It is replaced by the stored file size, or else by the
		 * Content-Length header.
		 */
		private long mContentLen = -1;

		private long mDownloadLen = 0;

		private String mMimeType = "";

		private String mFileName = "";
		/**
		 * mLastUpdate counts bytes since the last speed sample, and mSpeed is in bytes per second.
		 */
		private long mLastUpdate = 0;
		private long mSpeed = 0;

		private DownloadCallback callback;

		public DownloadTask(String url) {
			this.mUrl = url;
		}

		public synchronized void abort() {
			mIsAborted.set(true);
		}

		public synchronized void pause() {
			mIsPaused.set(true);
		}

		public void download(Download download, DownloadListener listener,
				boolean callbackInCaller) {
			String downloadId = download.getUuid();
			boolean toReplace = download.isToReplace();
			String content = download.getContent();
			int httpMethod = download.getHttpMethod();
			// The temp file is named by the uuid; the target is the final name before any
			// extension is added.
			String tempfile = download.getTargetfolder() + File.separator
					+ download.getUuid();
			String target = download.getTargetfolder() + File.separator
					+ download.getTargetfilename();

			// When a download is resumed it continues from the stored cached size, which becomes
			// the start of the Range header.
			mDownloadLen = download.getCachedSize();
			mContentLen = download.getFileSize();

			FileOutputStream outs = null;
			int err = 0;
			long targetSize = 0;
			callback = new DownloadCallback(download, downloadId, listener,
					callbackInCaller);
			// A status below 1 marks a new record, so onPending inserts it into the DAO. Resumed
			// records skip the insert.
			if (download.getStatus() < 1) {
				callback.onPending();
			}
			boolean success = false;
			HttpResponse res = null;
			if ((!mIsAborted.get()) && (!mIsPaused.get())) {
				// 如果当继续下载时文件已下载完成，则直接返回true
				if (!toReplace) {
					// The size of an existing target file is compared with the content length
					// later on, to skip a transfer that is already complete.
					File tFile = new File(target);
					if (tFile.exists() && tFile.isFile()) {
						targetSize = tFile.length();
					}
				}
				boolean requestFail = false;
				synchronized (this) {
					// Method 2 posts content as a UTF-8 body. Method 1 URL-encodes the whole
					// content as the query string, so "a=b" becomes "?a%3Db".
					if (httpMethod == 2) {
						HttpPost post = new HttpPost(mUrl);
						if (!TextUtils.isEmpty(content)) {
							try {
								post.setEntity(new StringEntity(
										content, "utf-8"));
								mRequest = post;
							} catch (UnsupportedCharsetException e) {
								requestFail = true;
								err = 901;
							}
						} else
							mRequest = post;
					} else if (httpMethod == 1) {
						String getUrl = mUrl;
						if (!TextUtils.isEmpty(content)) {
							try {
								getUrl += "?" + URLEncoder.encode(content, "utf-8");
							} catch (UnsupportedEncodingException e) {
								requestFail = true;
								err = 901;
							}
						}
						HttpGet getReq = new HttpGet(getUrl);
						mRequest = getReq;
					}

					// For example, a cached size of 5000 gives "bytes=5000-".
					final String headerStr = "bytes=" + mDownloadLen + "-";
					mRequest.setHeader("Range", headerStr);
					HttpConnectionParams.setConnectionTimeout(
							mRequest.getParams(), TIMEOUT_CONNECTION);
					HttpConnectionParams.setSoTimeout(mRequest.getParams(),
							TIMEOUT_SOCKET);
				}
				if (!requestFail) {
					try {
						// If execute throws, the error code is 904 when the download was aborted,
						// 903 when paused and 902 otherwise. The abort and pause flags still
						// decide the final callback, so only 902 reaches onFail.
						res = mClient.execute(mRequest);
					} catch (IOException e) {
						requestFail = true;
						if (mIsAborted.get()) {
							err = 904;
						} else if (mIsPaused.get()) {
							err = 903;
						} else
							err = 902;
					}
				}
				if (!requestFail) {
					try {
						int statuscode = res.getStatusLine().getStatusCode();
						// Only 200 and 206 are read; any other status fails with code 905.
						if (HttpStatus.SC_OK == statuscode
								|| HttpStatus.SC_PARTIAL_CONTENT == statuscode) {
							InputStream ins = res.getEntity().getContent();
							Header []headers = res.getAllHeaders();
							for (Header header:headers) {
								if (header.getName().equalsIgnoreCase(
										"content-length")) {
									// The header is used only while the length is still unknown,
									// so on a resume the stored full size is kept.
									if (mContentLen < 0) {
										mContentLen = Long.parseLong(header
												.getValue());
										download.setFileSize(mContentLen);
									}
								} else if (header.getName().equalsIgnoreCase(
										"content-type")) {
									String contentType = header.getValue();
									// Keeps the part before the first ';', so "text/html;
									// charset=utf-8" gives "text/html".
									mMimeType = contentType.split(";")[0];
								} else if (header.getName().equalsIgnoreCase(
										"content-disposition")) {
									// The header is lowercased, split on ';' and trimmed, so
									// 'attachment; filename="A.mp3"' gives dis[1] =
									// 'filename="a.mp3"' and clearQuotes returns "a.mp3". The name
									// is lowercased as well.
									String disposition = header.getValue()
											.toLowerCase(Locale.ENGLISH);
									String[] dis = disposition.split(";");
									for (int i = 0; i < dis.length; i++) {
										dis[i] = dis[i].trim();
									}
									if ((dis.length > 1)
											&& (dis[0].equals("attachment"))
											&& (dis[1].startsWith("filename="))) {
										mFileName = clearQuotes(dis[1]);
									}
									if ((dis.length == 1)
											&& (dis[0]
													.startsWith("filename="))) {
										mFileName = clearQuotes(dis[0]);
									}
								}
							}
							// Falls back to the last URL segment, which can still be null when
							// that segment holds '=' or '?'.
							if (mFileName == null || mFileName.equals("")) {
								mFileName = getFileNameFromUrl(download
										.getUrl());
							}
							download.setFileName(mFileName);
							callback.onStart();
							// When the target already exists and its size equals the content
							// length, the transfer is skipped. outs stays null, so the
							// temp-to-target rename below is skipped too.
							if (!toReplace) {
								if (mContentLen > 0 && targetSize > 0
										&& targetSize == mContentLen) {
									success = true;
								}
							}
							if (!success) {
								// A 200 means the server sent the whole body, so counting restarts
								// at 0 and the temp file is overwritten. A 206 appends to it.
								if (HttpStatus.SC_OK == statuscode) {
									mDownloadLen = 0;
								}
								outs = new FileOutputStream(tempfile,
										HttpStatus.SC_PARTIAL_CONTENT == statuscode);
								byte buf[] = new byte[BUFFER_SIZE];
								int byteLen = 0;
								int progress;
								long lastTime = System.currentTimeMillis();
								while (!mIsAborted.get() && !mIsPaused.get()) {
									byteLen = ins.read(buf);
									if (byteLen <= 0) {
										break;
									}
									mDownloadLen += byteLen;
									outs.write(buf, 0, byteLen);
									// For example, 2500 bytes out of 10000 gives 25.
									progress = (int) (mDownloadLen * 100 / mContentLen);
									// 计算速率
									mLastUpdate += byteLen;
									long dt = System.currentTimeMillis()
											- lastTime;
									// A speed sample is taken at most once per second. The first
									// is the raw rate; each later one averages the old speed and
									// the new rate, so 20000 B/s followed by a 40000 B/s sample
									// gives 30000. Progress reaches listeners only at these
									// samples.
									if (dt >= 1000) {
										if (mSpeed == 0) {
											mSpeed = mLastUpdate * 1000
													/ dt;
										} else {
											mSpeed = (mSpeed + mLastUpdate
													* 1000 / dt) / 2;
										}
										mLastUpdate = 0;
										callback.onProgress(progress,
												mDownloadLen, mContentLen,
												mMimeType, mSpeed);
										lastTime = System
												.currentTimeMillis();
									}
								}
								Log.i(TAG, download.getUuid()
										+ ":mDownloadLen" + mDownloadLen
										+ " mContentLen:" + mContentLen);

								outs.flush();
								// True only when the loop ended at end of stream rather than
								// because a flag was set.
								success = !mIsAborted.get()
										&& !mIsPaused.get();
							}
						} else {
							err = 905;
							Log.e(TAG,
									"Download fail and http status code is "
											+ Integer.toString(res
													.getStatusLine()
													.getStatusCode()));
						}
					} catch (IOException e) {
						err = 902;
						Log.e(TAG, "Download fail.", e);
					} catch (Exception e) {
						// err is still 0 here, so a failure that comes through this path is
						// reported to onFail with code 0.
						new File(tempfile).delete();
						download.setProgress(0);
						Log.e(TAG, "unknow exception:" + e);
					} finally {
						if (res != null) {
							// Aborting the request releases its connection whether the body was
							// read to the end or not.
							mRequest.abort();
						}
						if (outs != null) {
							try {
								outs.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}

			// The flags are checked before success, so an abort or pause that arrives after the
			// last byte is still reported as an abort or pause.
			if (mIsAborted.get()) {
				callback.onAbort();
			} else if (mIsPaused.get()) {
				callback.onPause();
			} else if (success) {
				Log.i(TAG, "success  download.getUuid():" + download.getUuid());
				File file = new File(target);
				// A non-null outs means bytes went to the temp file, which must be renamed to the
				// target; a failed rename reports 906.
				if (outs != null && !new File(tempfile).renameTo(file)) {
					callback.onFail(906);
				} else if (mMimeType != null && mMimeType.length() > 0) {
					// The extension comes from the mime type, or else from the part after the last
					// '.' in the server or URL file name.
					String ext = StorageUtils.getFileExtByMime(mMimeType);
					if (ext == null && mFileName != null
							&& mFileName.length() > 0) {
						int extId = mFileName.lastIndexOf('.');
						if (extId > 0) {
							ext = mFileName.substring(extId + 1);
						}
					}
					if (ext != null && ext.length() > 0) {
						String filename = download.getTargetfilename();
						String localFilePath = download.getTargetfolder()
								+ File.separator;
						// The extension is added only when the target name has no '.' after its
						// first character, so a target "abc" with extension mp3 becomes "abc.mp3".
						if (filename.indexOf(".") > 0) {
							localFilePath += filename;
						} else {
							localFilePath += filename + "." + ext;
						}
						File newFile = new File(localFilePath);
						if (mFileName == null || mFileName.length() < 1) {
							download.setFileName(newFile.getName());
						}
						// After the rename, the record's target name is updated so the storage
						// path and clearDownloadStorage find the renamed file.
						if (file.renameTo(newFile)) {
							download.setTargetfilename(newFile.getName());
							callback.onComplete();
						} else {
							file.delete();
							callback.onFail(906);
						}
					} else {
						download.setFileName(download.getTargetfilename());
						callback.onComplete();
					}
				} else if (mFileName != null && mFileName.length() > 0) {
					String ext = null;
					int extId = mFileName.lastIndexOf('.');
					if (extId > 0) {
						ext = mFileName.substring(extId + 1);
					}
					download.setFileName(mFileName);
					if (ext != null && ext.length() > 0) {
						String filename = download.getTargetfilename();
						String localFilePath = download.getTargetfolder()
								+ File.separator;
						if (filename.indexOf(".") > 0) {
							localFilePath += filename;
						} else {
							localFilePath += filename + "." + ext;
						}
						File newFile = new File(localFilePath);
						if (mFileName == null || mFileName.length() < 1) {
							download.setFileName(newFile.getName());
						}
						if (file.renameTo(newFile)) {
							download.setTargetfilename(newFile.getName());
							callback.onComplete();
						} else {
							file.delete();
							callback.onFail(906);
						}
					} else {
						download.setFileName(download.getTargetfilename());
						callback.onComplete();
					}
				} else {
					download.setFileName(download.getTargetfilename());
					callback.onComplete();
				}
			} else
				callback.onFail(err);
			// The request is cleared after every run, whatever its outcome.
			mRequest = null;
		}

		private String getFileNameFromUrl(String url) {
			String filename = null;
			int index = url.lastIndexOf("/");
			if (index != -1) {
				String temp_filename = url.substring(index + 1, url.length());
				if (!temp_filename.contains("=") && !temp_filename.contains("?")) {
					filename = temp_filename;
				}
			}
			return filename;
		}

		/**
		 * Removes the first 9 characters, the length of "filename=", and then one leading and one
		 * trailing double quote if present.
		 */
		private String clearQuotes(String rawName) {
			StringBuilder builder = new StringBuilder(rawName);
			builder.delete(0, 9);

			if (builder.charAt(0) == '"') {
				builder.deleteCharAt(0);
			}

			if (builder.charAt(builder.length() - 1) == '"') {
				builder.deleteCharAt(builder.length() - 1);
			}

			return builder.toString();
		}

		/**
		 * Passes the listener on to the callback built by the most recent download call on this
		 * task.
		 */
		public void registerDownloadListener(DownloadListener listener,
				boolean callInCaller) {
			callback.registerDownloadListener(listener, callInCaller);
		}

		public void unregisterDownloadListener(DownloadListener listener) {
			callback.unregisterDownloadListener(listener);
		}

	}

	/**
	 * Each state change updates the shared mDownload, stores a Download built from it through the
	 * DAO for most states, and passes that Download to both listener lists.
	 */
	private class DownloadCallback {
		private Vector<DownloadListener> mCBListener = new Vector<DownloadListener>();

		private Vector<DownloadListener> mInCallerCBListener = new Vector<DownloadListener>();

		protected Download mDownload;

		public DownloadCallback(Download download, String uuid,
				DownloadListener listener, boolean callInCaller) {
			this.mDownload = download;
			if (callInCaller) {
				mInCallerCBListener.add(listener);
			} else {
				mCBListener.add(listener);
			}
		}

		/**
		 * Status 1 is stored as a new row.
		 */
		public void onPending() {
			mDownload.setStatus(1);
			Download download = new Download(mDownload);
			mDownloadDao.insert(download);
			onDownload(download);
		}

		public void onStart() {
			mDownload.setStatus(2);
			Download download = new Download(mDownload);
			mDownloadDao.update(download);
			onDownload(download);
		}

		/**
		 * Progress is not written to the DAO here; only listeners see it until a later state is
		 * stored.
		 */
		public void onProgress(int progress, long downloadLen, long contentLen,
				String mimeType, long speed) {
			mDownload.setProgress(progress);
			mDownload.setMimeType(mimeType);
			mDownload.setStatus(3);
			mDownload.setSpeed(speed);
			mDownload.setCachedSize(downloadLen);
			Download download = new Download(mDownload);
			onDownload(download);
		}

		/**
		 * Status 6 is not 4, so clearDownloadStorage deletes the uuid-named temp file. The record
		 * is then removed from the DAO.
		 */
		public void onAbort() {
			releaseTask(mDownload.getUuid());
			mDownload.setStatus(6);
			Download download = new Download(mDownload);
			clearDownloadStorage(download);
			mDownloadDao.remove(download.getUuid());
			onDownload(download);
		}

		/**
		 * A failed verification stores status 5 with error 900; otherwise the record is stored
		 * with status 4 and progress 100.
		 */
		public void onComplete() {
			releaseTask(mDownload.getUuid());
			if (mDownload.isNeedVerify()) {
				String filePath = mDownload.getTargetfolder() + File.separator
						+ mDownload.getTargetfilename();
				if (!verifyDownload(filePath)) {
					mDownload.setStatus(5);
					mDownload.setErrorCode(900);
					Download download = new Download(mDownload);
					mDownloadDao.update(download);
					onDownload(download);
					return;
				}
			}
			mDownload.setStatus(4);
			mDownload.setProgress(100);
			Download download = new Download(mDownload);
			mDownloadDao.update(download);
			onDownload(download);
		}

		/**
		 * The record is kept with status 5, so it can be resumed later.
		 */
		public void onFail(int errorCode) {
			releaseTask(mDownload.getUuid());
			mDownload.setStatus(5);
			mDownload.setErrorCode(errorCode);
			mDownload.setCachedSize();
			Download download =new Download(mDownload);
			mDownloadDao.update(download);
			onDownload(download);
		}

		/**
		 * Status 7 is stored with the record so that resume can continue from it.
		 */
		public void onPause() {
			releaseTask(mDownload.getUuid());
			mDownload.setStatus(7);
			mDownload.setCachedSize();
			Download download = new Download(mDownload);
			mDownloadDao.update(download);
			onDownload(download);
		}

		/**
		 * In-caller listeners run right away on the current thread. The others run later in a
		 * Runnable posted to the main thread, and all of them receive the same Download object.
		 */
		private void onDownload(final Download download) {
			for (DownloadListener cb : mInCallerCBListener) {
				cb.onDownloadStatusUpdated(download);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadListener cb : mCBListener) {
						cb.onDownloadStatusUpdated(download);
					}

				}
			});
		}

		/**
		 * A listener that is already in the chosen list is not added again.
		 */
		public void registerDownloadListener(DownloadListener listener, boolean in_caller_thread) {
			if (in_caller_thread) {
				if (!mInCallerCBListener.contains(listener)) {
					mInCallerCBListener.add(listener);
				}
			} else {
				if (!mCBListener.contains(listener)) {
					mCBListener.add(listener);
				}
			}
		}

		public void unregisterDownloadListener(DownloadListener listener) {
			if (mInCallerCBListener.contains(listener))
				mInCallerCBListener.remove(listener);
			if (mCBListener.contains(listener))
				mCBListener.remove(listener);
		}

	}

	/**
	 * A record in status 1 to 3 with no live task, for example one left from an earlier service
	 * instance since mTasks starts empty, is stored as failed. Its progress is recomputed: 3000
	 * cached of 12000 gives 25.
	 */
	@Override
	public boolean checkDownloadIsUnusual(Download d) {
		initLazy();
		if (d != null && d.getStatus() <= 3) {
			if (!mTasks.containsKey(d.getUuid())) {
				d.setStatus(5);
				d.setCachedSize();
				int progres = 0;
				if (d.getFileSize() > 0) {
					progres = (int) (d.getCachedSize() * 100 / d.getFileSize());
				}
				d.setProgress(progres);
				mDownloadDao.update(d);
				return true;
			}
		}
		return false;
	}

	/**
	 * A listener can attach only while the task is in mTasks; an unknown uuid is ignored.
	 */
	@Override
	public void registerDownloadListener(DownloadListener listener,
			String taskUuid) {
		initLazy();
		DownloadTask task = mTasks.get(taskUuid);
		if (task != null) {
			task.registerDownloadListener(listener, false);
		}
	}

	@Override
	public void unregisterDownloadListener(DownloadListener listener,
			String taskUuid) {
		initLazy();
		DownloadTask task = mTasks.get(taskUuid);
		if (task != null) {
			task.unregisterDownloadListener(listener);
		}
	}

	@Override
	public void registerInCallerDownloadListener(DownloadListener listener,
			String taskUuid) {
		initLazy();
		DownloadTask task = mTasks.get(taskUuid);
		if (task != null) {
			task.registerDownloadListener(listener, true);
		}
	}

	/**
	 * A completed record (status 4) points at its final file; any other status points at the temp
	 * file named by the uuid.
	 */
	private void clearDownloadStorage(Download d) {
		initLazy();
		String path = null;
		if (d.getStatus() == 4)
			path = d.getTargetfolder() + File.separator
					+ d.getTargetfilename();
		else
			path = d.getTargetfolder() + File.separator + d.getUuid();
		StorageUtils.delete(path);
	}

}
