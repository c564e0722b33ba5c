/*
 * Sends local files to a server as one multipart/form-data POST, tracking each upload by a uuid so
 * it can be aborted. uploadToFile and uploadFiles obtain or reuse an UploadTask from the uuid map
 * and run it on the calling thread. The task builds the body, computes its exact length for
 * fixed-length streaming, and writes it one buffer at a time. Progress and outcome go through
 * UploadCallback, which posts Upload snapshots to the listener on the main thread and removes the
 * task from the map when the upload completes, fails or is aborted.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.lordatix.jtgb.download.HttpClientProxy;
import cn.lordatix.jtgb.download.NetUtil;
import cn.lordatix.jtgb.fm927.domain.Upload;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IUploadService;
import cn.lordatix.jtgb.util.BitmapUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadServiceImpl extends BaseService implements IUploadService {

	/**
	 * Listener notifications are posted here so they run on the main thread, whichever thread runs
	 * upload.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private HttpClientProxy mHttpClient;
	private static final int BUFFER_SIZE = 10240;
	/**
	 * Tasks are keyed by uuid; the map is concurrent so abort can look up a task while another
	 * thread is uploading.
	 */
	private ConcurrentHashMap<String, UploadTask> mTasks = new ConcurrentHashMap<String,UploadTask>();

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		mHttpClient = NetUtil.getHttpClient(app);
	}

	@Override
	public int uploadToFile(String filePath, String uploadUrl, String uuid, Map<String, String> formParams, UploadListener listener) {
		// Passing the uuid of a task still in the map reuses that task, so a second call while it
		// runs returns -1, and a call after it was aborted returns -2.
		UploadTask task = obtainTask(uploadUrl, new String[] { filePath }, formParams, uuid);

		return task.upload(new UploadCallback(uuid, new String[] { filePath },uploadUrl, formParams, listener));
	}

	@Override
	public int uploadToFile(String filePath, String uploadUrl, Map<String, String> formParams, UploadListener listener) {
		String uuid = UUID.randomUUID().toString();
		return uploadToFile(filePath, uploadUrl, uuid, formParams, listener);
	}

	@Override
	public int abort(String uuid) {
		UploadTask task = mTasks.get(uuid);
		if(task != null) {
			task.abort();
		}
		return 0;
	}

	protected UploadTask obtainTask(String url, String[] filePaths, Map<String, String> formParams, String uuid) {
		UploadTask task = mTasks.get(uuid);
		if(task == null) {
			task = new UploadTask(url, filePaths, formParams);
			mTasks.put(uuid, task);
		}
		return task;
	}
	
	/**
	 * Called from the callbacks once an upload ends, so the same uuid can later start a new task.
	 */
	protected void releaseTask(String uuid) {
		if(mTasks.containsKey(uuid)) {
			mTasks.remove(uuid);
		}
	}
	
	private class UploadTask {
		public static final String LINE_END = "\r\n";
		public static final String LINE_START = "--";
		/**
		 * Each part starts with LINE_START + BOUNDARY + LINE_END, and the body ends with
		 * LINE_START + BOUNDARY + LINE_START + LINE_END, matching the boundary sent in the
		 * Content-Type header.
		 */
		public static final String BOUNDARY = "-------------------------27688242879300";

		private String mUrl;
		private String[] mFilePaths;
		private Map<String, String> mParams;
		/**
		 * Stops the same task from running twice at once; the finally block clears it.
		 */
		private AtomicBoolean mIsRunning = new AtomicBoolean();
		private String mFileKey = "files";
		/**
		 * Once set it stays set: the copy loop stops reading, and later upload calls on this task
		 * return -2.
		 */
		private AtomicBoolean mIsAborted = new AtomicBoolean();
		/**
		 * The current connection is set under the task's lock so abort can disconnect it from
		 * another thread.
		 */
		private HttpURLConnection mConn = null;

		
		public UploadTask(String url, String[] filePaths, Map<String, String> formParams) {
			mUrl = url;
			mFilePaths = filePaths;
			mParams = formParams;
		}
		
		/**
		 * Disconnecting the open connection makes a blocked write or read in upload throw
		 * IOException, which upload then reports as an abort.
		 */
		public synchronized void abort() {
			mIsAborted.set(true);
			if(mConn != null) {
				mConn.disconnect();
				mConn = null;
			}
		}

		/**
		 * Return codes: -2 if already aborted; -1 if already running or if no response was read,
		 * including a malformed URL after onFail; 0 after the response is read and onComplete is
		 * sent; 503 on IOException, with onAbort or onFail. Blocks the caller until the response
		 * has been read.
		 */
		public int upload(UploadCallback uploadCallback) {
			if(mIsAborted.get()) {
				uploadCallback.onAbort();
				return -2;
			}
			if(mIsRunning.get()) {
				return -1;
			}
			mIsRunning.set(true);
			FileInputStream fileInputStream = null;
			
			int ret = -1;
			try {
				URL url = new URL(mUrl);
				HttpURLConnection conn = null;
				Proxy proxy = mHttpClient.getProxy(url, getApp());
				synchronized(this) {
					conn = (HttpURLConnection) (url.openConnection(proxy));
					mConn = conn;
				}
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("POST");

				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
				
				// Fixed-length streaming needs the body length before anything is written, so
				// every header string and every file size is summed first.
				long sizeTotal = 0;
				String textData = "";
				Iterator<String> iter = mParams.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					// Each form field becomes its own part: boundary line, Content-Disposition
					// with the key, a blank line, then the value and a line end.
					textData += LINE_START + BOUNDARY + LINE_END;
					textData += "Content-Disposition: form-data; name=\"" + key + "\";";
					textData += LINE_END + LINE_END;
					textData += mParams.get(key);
					textData += LINE_END;
				}
				String file_start = LINE_START + BOUNDARY + LINE_END;
				String file_name_s = "Content-Disposition: form-data; name=\"" + mFileKey + "\"; filename=\"";
				String file_mime_s = "\"" + LINE_END + "Content-type: ";
				String file_mime_e = LINE_END + LINE_END;
				String file_end = LINE_END;
				String data_end = LINE_START + BOUNDARY + LINE_START + LINE_END;
				
				// Text parts are counted in UTF-8 bytes. The ASCII frame strings are counted by
				// char length, which equals what writeBytes emits, since it writes one byte per
				// char.
				sizeTotal += textData.getBytes("utf-8").length + data_end.length();
				for(String filePath : mFilePaths) {
					String filename = getNameFromUri(filePath);
					String mime = getTypeFromUri(filePath);
					// Each file is opened here only to read its size and then closed; it is
					// reopened later for the actual copy.
					fileInputStream = getStreamFromUri(filePath);
	
					byte[] filename_utf8 = filename.getBytes("utf-8");
					long file_len = fileInputStream.getChannel().size();
					// For example, a 1000-byte file named a.png with mime image/png adds the frame
					// strings, plus 5 filename bytes, 9 mime chars and 1000 content bytes.
					long segmentSize = file_start.length() + file_name_s.length() + filename_utf8.length
										+ file_mime_s.length() + mime.length() + file_mime_e.length()
										+ file_len + file_end.length();
					sizeTotal += segmentSize;
					fileInputStream.close();
				}
				
				// HttpURLConnection rejects a body whose length differs from this value, so the
				// writes below must mirror the sums above exactly.
				conn.setFixedLengthStreamingMode((int)sizeTotal);
						
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				dos.write(textData.getBytes("utf-8"));
				int bufferSize = BUFFER_SIZE;
				byte[] buffer = new byte[bufferSize];

				long fileLenPre = 0;
				for(String filePath : mFilePaths) {
					String filename = getNameFromUri(filePath);
					String mime = getTypeFromUri(filePath);
					dos.writeBytes(file_start + file_name_s);
					// The filename is written as UTF-8 bytes to match filename_utf8 counted above;
					// writeBytes would drop the high byte of non-ASCII chars.
					dos.write((filename).getBytes("utf-8"));
					dos.writeBytes(file_mime_s);
					dos.writeBytes(mime);
					dos.writeBytes(file_mime_e);
	
					fileInputStream = getStreamFromUri(filePath);
					int bytesRead = -1;
					// The abort flag is checked before each read, so an abort stops the copy after
					// the current buffer.
					while (!mIsAborted.get() && ((bytesRead = fileInputStream.read(buffer)) > 0)) {
						fileLenPre += bytesRead;
						dos.write(buffer, 0, bytesRead);
						// Progress is scaled to 90 so that only onComplete reaches 100: 4000 of
						// 8000 bytes gives 4000*90/8000 = 45. Only file bytes advance fileLenPre,
						// so headers count toward sizeTotal but never toward progress.
						uploadCallback.onProgress((int)(fileLenPre * 90 / sizeTotal), fileLenPre, sizeTotal);
					}
					fileInputStream.close();
					fileInputStream = null;
					dos.writeBytes(file_end);
				}
				dos.writeBytes(data_end);
				dos.flush();
				dos.close();
	
				// Reading the response is what finishes the request on the server side; an aborted
				// upload skips this step.
				if(!mIsAborted.get()) {
					BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					StringBuffer buf = new StringBuffer();
					String temp;
					while (null != (temp = bufReader.readLine())) {
						buf.append(temp);
					}
					Log.d("UploadTask", "reponse:" + buf.toString());
					bufReader.close();
					ret = 0;
					uploadCallback.onComplete();
				}
				conn.disconnect();
				mConn = null;
			} catch (MalformedURLException e) {
				uploadCallback.onFail(e.toString());
			} catch (IOException e) {
				// An IOException seen after abort was set is reported as an abort, not as a
				// failure; both paths return 503.
				if(mIsAborted.get()) {
					uploadCallback.onAbort();
					return 503;
				}
				uploadCallback.onFail(e.toString());
				return 503;
			} finally {
				// Disconnects here too, so the connection is not left open when an exception
				// skipped the disconnect above.
				synchronized(this) {
					if(mConn != null) {
						mConn.disconnect();
					}
				}
				if(fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared on every exit, so the task is no longer marked as running.
				mIsRunning.set(false);
			}
			
			return ret;
		}

		/**
		 * Gives the filename for the part header: the last path segment for file URIs, the text
		 * after the last '/' of the path that BitmapUtils.getPath returns for content URIs, and
		 * null for other schemes.
		 */
		private String getNameFromUri(String in) {
			Uri uri = Uri.parse(in);
			String scheme = uri.getScheme();
			String name = null;
			if(scheme.equals("file")) {
				name = uri.getLastPathSegment();
			} else if(scheme.equals("content")) {
				String path = BitmapUtils.getPath(mApp, uri);
				name = path == null ? null : path.substring(path.lastIndexOf('/') + 1);
			}
			return name;
		}

		/**
		 * Gives the mime type written into the part. File URIs use the extension after the last
		 * dot with MimeTypeMap, so a.png looks up png; other schemes ask the ContentResolver. A
		 * missing type becomes an empty string, so the length sum and writeBytes always get a
		 * value.
		 */
		private String getTypeFromUri(String in) {
			Uri uri = Uri.parse(in);
			String scheme = uri.getScheme();
			String type = null;
			if(scheme.equals("file")) {
				// mime type from the file extension
				String filename = uri.getLastPathSegment();
				int spos = filename.lastIndexOf(".");
				if(spos == -1) {
					type = "";
				} else {
					String exname = filename.substring(spos + 1);
					MimeTypeMap typeMap = MimeTypeMap.getSingleton();
					type = typeMap.getMimeTypeFromExtension(exname);
				}
			} else {
				type = getApp().getContentResolver().getType(uri);
			}
			if(type == null) {
				type = "";
			}
			return type;
		}

		private FileInputStream getStreamFromUri(String in) throws FileNotFoundException {
			FileInputStream fileInputStream;
			if(in.startsWith("file://")) {
				fileInputStream = new FileInputStream(in.substring(7));
			} else {
				Uri uri = Uri.parse(in);
				String path = BitmapUtils.getPath(mApp, uri);
				fileInputStream = new FileInputStream(path);
			}
			return fileInputStream;
		}
	}

	/**
	 * Turns task events into listener updates. Each method builds a new Upload from the base one,
	 * sets a status (1 pending, 2 progress, 3 complete, 4 failed, 5 aborted) and posts it to the
	 * main thread, so each update the listener receives is a separate object.
	 */
	private class UploadCallback {
		private IUploadService.UploadListener mListener;
		
		private Upload mUpload;

		public UploadCallback(String uuid, String[] srcUrls, String destUrl, Map<String, String> formParams, UploadListener listener) {
			mUpload = new Upload(destUrl, srcUrls, uuid);
			mListener = listener;
			// The callback is constructed before upload runs, so the listener receives the pending
			// status first.
			onPending();
		}

		public void onPending() {
			if(mListener != null) {
				final Upload upload = new Upload(mUpload);
				upload.setStatus(1);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onUploadStatusUpdated(upload);
					}
				});
			}
		}
		
		public void onProgress(final int progress, long progressLength, long totalLength) {
			if(mListener != null) {
				final Upload upload = new Upload(mUpload);
				upload.setStatus(2);
				upload.setProgress(progress);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onUploadStatusUpdated(upload);
					}
				});
			}
		}

		public void onAbort() {
			if(mListener != null) {
				final Upload upload = new Upload(mUpload);
				upload.setStatus(5);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onUploadStatusUpdated(upload);
					}
				});
			}
			// Removing the task lets the same uuid start a fresh upload.
			releaseTask(mUpload.getUuid());

		}
		
		public void onComplete() {
			if(mListener != null) {
				final Upload upload = new Upload(mUpload);
				upload.setStatus(3);
				upload.setProgress(100);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onUploadStatusUpdated(upload);
					}
				});
			}
			releaseTask(mUpload.getUuid());

		}

		public void onFail(final String error) {
			if(mListener != null) {
				final Upload upload = new Upload(mUpload);
				upload.setStatus(4);
				upload.setError(error);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mListener.onUploadStatusUpdated(upload);
					}
				});
			}
			releaseTask(mUpload.getUuid());
		}
	}

	/**
	 * Works like uploadToFile, but puts every file into one request under the same form field
	 * name, and uses a fresh uuid on each call.
	 */
	@Override
	public int uploadFiles(String[] fileUrls, String uploadUrl, Map<String, String> formParams, UploadListener listener) {
		String uuid = UUID.randomUUID().toString();
		UploadTask task = obtainTask(uploadUrl, fileUrls, formParams, uuid);
		return task.upload(new UploadCallback(uuid, fileUrls, uploadUrl, formParams, listener));
	}
}
