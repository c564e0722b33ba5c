/*
 * Downloads a URL into a file under the configured download root, using the task id as the file
 * name, and reports each stage to a listener on the main thread. download() creates the root
 * folder, gets or reuses a DownloadTask stored under the id, and runs the whole transfer on the
 * calling thread. DownloadTask sends a GET through the shared HttpClientProxy, reads
 * Content-Length and a Content-Disposition file name, streams the body to disk, then may add an
 * extension to the file name. DownloadCallback turns each stage into a status code and posts a
 * snapshot, and terminal stages drop the task from the map. abort() finds the task by id and sets
 * its flag, which the read loop checks between chunks.
 */
package cn.lordatix.jtgb.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public final class DownloadManagerImpl extends DownloadManager {

	/**
	 * Each read moves at most this many bytes, so the abort flag and progress are checked once per
	 * chunk.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Running tasks keyed by task id; abort(key) looks tasks up here, and the callbacks remove
	 * them on abort, complete or fail.
	 */
	private ConcurrentHashMap<String, DownloadTask> mTasks = new ConcurrentHashMap<String, DownloadTask>();
	/**
	 * Shared by all tasks, and replaced with a new client when draining a response body throws.
	 */
	private HttpClientProxy mClient;
	/**
	 * Bound to the main looper, so every listener call made through it runs on the UI thread.
	 */
	private Handler mHandler;

	public DownloadManagerImpl(Context context) {
		super(context);
		this.mClient = NetUtil.getHttpClient(context);
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * If a task is already stored under the key, it is returned with its original URL; otherwise a
	 * new task is created and stored.
	 */
	protected DownloadTask obtainTask(String url, String  key) {
		DownloadTask task = mTasks.get(key);
		if (task == null) {
			task = new DownloadTask(url);
			mTasks.put(key, task);
		}
		return task;
	}

	protected void releaseTask(String key) {
		if (mTasks.get(key) != null) {
			mTasks.remove(key);
		}
	}

	@Override
	public void download(String url, DownloadListener listener) {
		// A random UUID as the id gives a new file name and a new task; toReplace false lets a
		// complete file of the same length be kept.
		String uuid = UUID.randomUUID().toString();
		download(url, listener, uuid, false);
	}
	
	@Override
	public void download(String url, DownloadListener listener,
			final String taskId, final boolean toReplace) {
		String downloadPath = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY;
		
		// The root is created on demand so that the FileOutputStream opened later has a parent
		// folder.
		File path = new File(downloadPath + File.separator);
		if (!path.exists()) {
			path.mkdirs();
		}
		// For example, id "abc" writes to root/abc, and an extension may be appended after the
		// download.
		String target = downloadPath + File.separator + taskId;
		DownloadTask task = obtainTask(url, taskId);
		mTasks.put(taskId, task);
		// This blocks until the transfer ends. The callback's constructor has already posted the
		// pending status, and the false header-check flag is ignored by the task.
		task.download(target, new DownloadCallback(url, taskId, listener),false, toReplace);
	}

	@Override
	public void abort(String key) {
		// Ids that are unknown or already released are ignored.
		DownloadTask task = mTasks.get(key);
		if (task != null) {
			task.abort();
		}
	}

	/**
	 * Holds one mutable Download per transfer. For each stage it sets the status code (1 pending,
	 * 2 progress, 3 complete, 4 failed, 5 aborted), copies the record and posts the copy, so the
	 * listener gets a snapshot that later updates cannot change. Without a listener nothing is
	 * posted, but terminal stages still release the task.
	 */
	public class DownloadCallback {

		protected Download mDownload;
		protected DownloadListener mListener;

		public DownloadCallback(String url, final String key, DownloadListener listener) {
			mListener = listener;
			mDownload = new Download(url);
			mDownload.setUuid(key);
			// Pending is reported while the callback is built, before the task checks whether it
			// is already running.
			onPending();
		}

		public void onPending() {
			if (mListener != null) {
				mDownload.setStatus(1);
				final Download download = new Download(mDownload);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDownloadStatusUpdated(download);
					}
				});
			}
		}

		/**
		 * dLen and tLen are accepted, but only the percentage and the mime type are stored.
		 */
		public void onProgress(int p, long dLen, long tLen, String mimeType) {
			if (mListener != null) {
				mDownload.setProgress(p);
				mDownload.setMimeType(mimeType);
				mDownload.setStatus(2);
				final Download download = new Download(mDownload);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDownloadStatusUpdated(download);
					}
				});
			}
		}

		public void onAbort() {
			if (mListener != null) {
				mDownload.setStatus(5);
				final Download download = new Download(mDownload);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDownloadStatusUpdated(download);
					}
				});
			}
			releaseTask(mDownload.getUuid());
		}

		public void onComplete(String path) {
			if (mListener != null) {
				mDownload.setStatus(3);
				mDownload.setProgress(100);
				mDownload.setPath(path);
				final Download download = new Download(mDownload);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDownloadStatusUpdated(download);
					}
				});
			}

			releaseTask(mDownload.getUuid());
		}

		public void onFail(String error) {
			if (mListener != null) {
				mDownload.setStatus(4);
				mDownload.setError(error);
				final Download download = new Download(mDownload);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDownloadStatusUpdated(download);
					}
				});
			}

			releaseTask(mDownload.getUuid());
		}
	}

	/**
	 * Runs one HTTP GET into a file. mIsRunning lets only one run go at a time, and mIsAborted is
	 * checked before the request and between chunks.
	 */
	private class DownloadTask {

		private String mUrl;
		private AtomicBoolean mIsAborted = new AtomicBoolean();
		private AtomicBoolean mIsRunning = new AtomicBoolean();
		private HttpRequestBase mRequest;
		private long mContentLen = 0;
		private long mDownloadLen = 0;
		private String mMimeType = "";
		private String mFileName = "";
		/**
		 * Last percentage reported, so onProgress fires only when the whole-number percentage goes
		 * up.
		 */
		private int mLastUpdate = 0;

		public DownloadTask(String url) {
			mUrl = url;
			mIsAborted.set(false);
		}

		/**
		 * Passes through to the three-argument overload; checkHeadByte is not used.
		 */
		public void download(String path, DownloadCallback callback, boolean checkHeadByte, boolean toReplace) {
			download(path, callback, toReplace);
		}

		public void download(String path, DownloadCallback callback, boolean toReplace) {
			// If the task is already running, the call returns at once and gives no terminal
			// callback.
			if (!mIsRunning.compareAndSet(false, true)) {
				return;
			}

			mIsRunning.set(true);
			boolean success = false;
			String error = null;

			HttpResponse response = null;
			HttpRequestBase request = null;

			long targetLen = 0;
			// Unless replacing, the length of an existing file is saved to compare against
			// Content-Length.
			File target = new File(path);
			if (!toReplace) {
				if (target.exists() && target.isFile()) {
					targetLen = target.length();
				}
			}

			if (!mIsAborted.get()) {
				// Creating and running the request under the task's lock means the synchronized
				// abort() waits until execute returns. A connection exception is kept as text and
				// reported later through onFail.
				synchronized (this) {
					try {
						request = mRequest = new HttpGet(mUrl);
						response = mClient.execute(mRequest);
					} catch (Exception e) {
						error = e.toString();
					}
				}
			} else {
				// Aborted before any request was sent: report it and clear the running flag before
				// returning.
				callback.onAbort();
				mIsRunning.set(false);
				return;
			}

			if (response != null) {
				try {
					if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
						FileOutputStream outs = null;
						try {
							InputStream ins = response.getEntity().getContent();
							Header headers[] = response.getAllHeaders();
							for (int i = 0; i < headers.length; ++i) {
								Header header = headers[i];
								if (header.getName().equalsIgnoreCase("content-length")) {
									// 获取总长度
									mContentLen = Long.parseLong(header.getValue());
								} else if (header.getName().equalsIgnoreCase("content-disposition")) {
									// 获取文件名
									String[] dis = header.getValue().toLowerCase(Locale.ENGLISH).split(";");
									// Trimming removes the space after each semicolon so that the
									// prefix checks below match.
									for (int j = 0; j < dis.length; ++j) {
										dis[j] = dis[j].trim();
									}
									// Example: 'attachment; filename="Pack.ZIP"' is lowercased and
									// split into attachment and filename="pack.zip"; removing the
									// 9 characters of filename= and the quotes leaves pack.zip.
									// Only the second part is checked, and only when the first
									// part is exactly attachment.
									if (dis.length > 1 && dis[0].equals("attachment")) {
										if (dis[1].startsWith("filename=")) {
											StringBuilder builder = new StringBuilder(dis[1]);
											builder.delete(0, 9);
											if (builder.length() > 0 && builder.charAt(0) == '"') {
												builder.deleteCharAt(0);
											}
											if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '"') {
												builder.deleteCharAt(builder.length() - 1);
											}
											mFileName = builder.toString();
										}
									}
								}
							}

							// An existing file whose length equals a positive Content-Length is
							// taken as complete. The body is not read, and the request is aborted.
							if (!toReplace
									&& mContentLen > 0
									&& (targetLen > 0 && targetLen == mContentLen)) {
								success = true;
								request.abort();
							}

							if (!success) {
								// The stream opens without append, so anything already at path is
								// overwritten from the start.
								outs = new FileOutputStream(path);
								byte[] buffer = new byte[BUFFER_SIZE];
								int byteLen = 0;

								// The loop stops on abort, or when read returns 0 or -1 at end of
								// stream.
								while (!mIsAborted.get() && (byteLen = ins.read(buffer)) > 0) {
									mDownloadLen += byteLen;
									outs.write(buffer, 0, byteLen);

									// Percentage of Content-Length: for example, 2048 of 4096
									// bytes gives 50. Without a length it stays 0, so no progress
									// is reported.
									int p = mContentLen > 0 ? (int) (mDownloadLen * 100 / mContentLen) : 0;

									if (p - mLastUpdate > 0) {
										mLastUpdate = p;
										callback.onProgress(p, mDownloadLen, mContentLen, mMimeType);
									}
								}

								outs.flush();
								outs.close();

								// An abort during the loop leaves success false, and the partial
								// file is deleted below.
								if (!mIsAborted.get()) {
									success = true;
								}

								if (!success) {
									target.delete();
								}
							}
						} catch (IOException e) {
							// On a read or write error the message is kept, and a partly written
							// file is closed and deleted.
							error = e.toString();
							if (outs != null) {
								try {
									outs.close();
									target.delete();
								} catch (IOException err) {
								}
							}
						}
					} else {
						// Any status other than 200 fails the download, and the code goes into the
						// error text.
						request.abort();
						error = "Connect server fail and status code is "
								+ Integer.toString(response.getStatusLine().getStatusCode());
					}
				} finally {
					try {
						// Drains what is left of the body. If that throws, the shared client is
						// closed and rebuilt for later requests.
						response.getEntity().consumeContent();
					} catch (IOException e) {
						mClient.close();
						mClient = NetUtil.getHttpClient(context);
					}
				}
			}

			// Abort comes before success or failure, so a cancelled transfer never reports
			// complete.
			if (mIsAborted.get()) {
				callback.onAbort();
			} else {
				if (success) {
					target = new File(path);
					// The extension comes from the mime type through FileUtils, or else from the
					// disposition name after its last dot: "a.tar.gz" gives gz, while ".hidden"
					// (dot at 0) gives none.
					if (mMimeType != null && mMimeType.length() > 0) {
						String ext = FileUtils.getFileExtByMime(mMimeType);
						if (ext == null && mFileName != null && mFileName.length() > 0) {
							int dot = mFileName.lastIndexOf('.');
							if (dot > 0) {
								ext = mFileName.substring(dot + 1);
							}
						}
						if (ext != null && ext.length() > 0) {
							// The path gets the extension appended, so root/abc becomes
							// root/abc.gz. If the rename fails, the file is deleted and the
							// download fails.
							File target1 = new File(path + "." + ext);
							if (target.renameTo(target1)) {
								callback.onComplete(target1.getAbsolutePath());
							} else {
								target.delete();
								callback.onFail("Add file ext fail!");
							}
						} else {
							callback.onComplete(target.getAbsolutePath());
						}
					} else if (mFileName != null && mFileName.length() > 0) {
						String ext = null;
						int dot = mFileName.lastIndexOf('.');
						if (dot > 0) {
							ext = mFileName.substring(dot + 1);
						}
						if (ext != null && ext.length() > 0) {
							File target1 = new File(path + "." + ext);
							if (target.renameTo(target1)) {
								callback.onComplete(target1.getAbsolutePath());
							} else {
								target.delete();
								callback.onFail("Add file ext fail!");
							}
						} else {
							callback.onComplete(target.getAbsolutePath());
						}
					} else {
						// With neither a mime type nor a file name, the file keeps its task-id
						// name.
						callback.onComplete(target.getAbsolutePath());
					}
				} else {
					callback.onFail(error);
				}
			}

			// Cleared after the final callback, so a later call passes the running check.
			mIsRunning.set(false);
		}

		/**
		 * The flag is set first, so the read loop stops even when no request is stored; the stored
		 * request is then cancelled and dropped.
		 */
		public synchronized void abort() {
			mIsAborted.set(true);
			if (mRequest != null) {
				mRequest.abort();
				mRequest = null;
			}
		}
	}
}
