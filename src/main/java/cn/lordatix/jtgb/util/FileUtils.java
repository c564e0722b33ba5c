/*
 * Downloads files over HTTP into local storage with optional MD5 checking, extracts zip archives
 * under GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, deletes files or folder trees, and offers static
 * helpers for MIME types and folder sizes. Instances hold an Android Context that serves only to
 * create the HTTP client for downloads; the other methods work on paths alone. The path-based
 * unzip opens the archive and hands the stream to the stream-based unzip, then optionally removes
 * the archive with forceDelete. Both stream-based extractors close the stream they receive before
 * returning normally.
 */
package cn.lordatix.jtgb.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidConfig;

import gira.domain.MediaFile;
import gira.domain.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class FileUtils {
	
	private static final String TAG = FileUtils.class.getSimpleName();
	
	/**
	 * Maps lowercase file extensions, without the dot, to MIME types. Lookup by key is
	 * case-sensitive, and several extensions share one type, such as jpe and jpeg both giving
	 * image/jpeg.
	 */
	public static final HashMap<String, String> MIME_TYPES_MAP = new HashMap<String, String>();
	static {
		MIME_TYPES_MAP.put("avi", "video/x-msvideo");
		MIME_TYPES_MAP.put("bmp", "image/bmp");
		MIME_TYPES_MAP.put("gif", "image/gif");
		MIME_TYPES_MAP.put("jpe", "image/jpeg");
		MIME_TYPES_MAP.put("jpeg", "image/jpeg");
		MIME_TYPES_MAP.put("mov", "video/quicktime");
		MIME_TYPES_MAP.put("mp3", "audio/mpeg");
		MIME_TYPES_MAP.put("mp4", "video/mp4");
		MIME_TYPES_MAP.put("mpeg", "video/mpeg");
		MIME_TYPES_MAP.put("mpga", "audio/mpeg");
		MIME_TYPES_MAP.put("pbm", "image/x-portable-bitmap");
		MIME_TYPES_MAP.put("pcm", "audio/x-pcm");
		MIME_TYPES_MAP.put("pgm", "image/x-portable-graymap");
		MIME_TYPES_MAP.put("pict", "image/pict");
		MIME_TYPES_MAP.put("png", "image/png");
		MIME_TYPES_MAP.put("pnm", "image/x-portable-anymap");
		MIME_TYPES_MAP.put("pntg", "image/x-macpaint");
		MIME_TYPES_MAP.put("ppm", "image/x-portable-pixmap");
		MIME_TYPES_MAP.put("qt", "video/quicktime");
		MIME_TYPES_MAP.put("ra", "audio/x-pn-realaudio");
		MIME_TYPES_MAP.put("ras", "image/x-cmu-raster");
		MIME_TYPES_MAP.put("snd", "audio/basic");
		MIME_TYPES_MAP.put("txt", "text/plain");
		MIME_TYPES_MAP.put("tiff", "image/tiff");
		MIME_TYPES_MAP.put("wav", "audio/x-wav");
		MIME_TYPES_MAP.put("wbmp", "image/vnd.wap.wbmp");

		MIME_TYPES_MAP.put("pdf", "application/pdf");
		MIME_TYPES_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

		MIME_TYPES_MAP.put("doc", "application/msword");
		MIME_TYPES_MAP.put("xls", "application/vnd.ms-excel");
		MIME_TYPES_MAP.put("ppt", "application/vnd.ms-powerpoint");
	}
	
	/**
	 * Needed only by the download methods to build AndroidHttpClient instances.
	 */
	private Context context;
	
	public FileUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * Downloads fileUrl to filePath exactly as given. Returns true once a 200 response has been
	 * written and, if md5 is non-empty, the file's MD5 string equals md5. Any exception, a
	 * checksum mismatch or three non-200 responses give false.
	 */
	public boolean download(String filePath, String fileUrl, String md5) {
		AndroidHttpClient httpClient = null;
		try {
		    File file = new File(filePath);
			httpClient = AndroidHttpClient.newInstance("FileUtils", context);
		    HttpGet httpGet = new HttpGet(fileUrl);
		    // The old file at the path is removed before the first request, so a failed download
		    // does not leave the earlier copy in place.
		    if (file.exists()) {
		    	file.delete();
		    }
		    Log.d(TAG, "download Url = " + fileUrl);
		    // Up to three attempts reuse the same request. Only a non-200 status moves on to the
		    // next attempt; an exception from execute or from the copy leaves the loop through the
		    // catch and ends in false.
		    for (int i = 0; i < 3; i++) {
		    	HttpResponse response = httpClient.execute(httpGet);
	    		Log.d(TAG, "response status code = " + response.getStatusLine().getStatusCode());
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			InputStream inputStream = response.getEntity().getContent();

	    			byte[] buf = new byte[4096];
	    			int readLength = 0;
	    			// Passing false truncates the file, so each write starts from an empty file.
	    			FileOutputStream fileStream = new FileOutputStream(file, false);
	    			try {
	    				while ((readLength=inputStream.read(buf)) != -1) {
	    					fileStream.write(buf, 0, readLength);
	    				}
	    				// The file is closed here, before the checksum reads it back. The quiet
	    				// close in finally covers the case where read or write throws.
	    				fileStream.close();
	    			} finally {
	    				IOUtils.closeQuietly(fileStream);
	    			}
	    			// An empty or null md5 skips verification. A mismatch returns false at once
	    			// without another attempt and leaves the written file on disk.
	    			if (!TextUtils.isEmpty(md5)) {
		    			String fileMD5 = MD5.getMD5Str(file);
		    			if (md5.equals(fileMD5)) {
		    				return true;
		    			}
		    			else {
		    				Log.e(TAG, "MD5 error: file = " + file.getAbsolutePath() + "; MD52 = " + fileMD5);
		    				return false;
		    			}
	    			}
	    			return true;
	    		}
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every exit, including the returns inside the loop, so the client is closed
			// whenever it was created.
			if (httpClient != null) {
			    httpClient.close();
			}
		}
		return false;
	}
	
	/**
	 * Same flow as the path overload, but the target is fileName inside
	 * DOWNLOAD_ROOT_DIRECTORY/folderPath, which is created first if missing. If the folder cannot
	 * be created, opening the output stream throws and the result is false.
	 */
	public boolean download(String folderPath, String fileName, String fileUrl, String md5) {
		AndroidHttpClient httpClient = null;
		File folder = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
		    File file = new File(folder, fileName);
			httpClient = AndroidHttpClient.newInstance("FileUtils", context);
		    HttpGet httpGet = new HttpGet(fileUrl);
		    if (file.exists()) {
		    	file.delete();
		    }
		    Log.d(TAG, "download Url = " + fileUrl);
		    for (int i = 0; i < 3; i++) {
		    	HttpResponse response = httpClient.execute(httpGet);
	    		Log.d(TAG, "response status code = " + response.getStatusLine().getStatusCode());
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			InputStream inputStream = response.getEntity().getContent();

	    			byte[] buf = new byte[4096];
	    			int readLength = 0;
	    			FileOutputStream fileStream = new FileOutputStream(file, false);
	    			try {
	    				while ((readLength=inputStream.read(buf)) != -1) {
	    					fileStream.write(buf, 0, readLength);
	    				}
	    				fileStream.close();
	    			} finally {
	    				IOUtils.closeQuietly(fileStream);
	    			}
	    			if (!TextUtils.isEmpty(md5)) {
		    			String fileMD5 = MD5.getMD5Str(file);
		    			if (md5.equals(fileMD5)) {
		    				return true;
		    			}
		    			else {
		    				Log.e(TAG, "MD5 error: file = " + file.getAbsolutePath() + "; MD52 = " + fileMD5);
		    				return false;
		    			}
	    			}
	    			return true;
	    		}
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (httpClient != null) {
			    httpClient.close();
			}
		}
		return false;
	}
	
	/**
	 * 解压文件
	 */
	public boolean unzip(String filePath, String containerPath, boolean removed) throws IOException
	{
		// filePath is relative to DOWNLOAD_ROOT_DIRECTORY. A missing path or a directory gives
		// false without touching containerPath. The archive is deleted only when extraction
		// succeeded and removed is true.
		File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, filePath);
        boolean success = false;
        if(file.exists() && file.isFile()) {         
        	FileInputStream fis = new FileInputStream(file);
        	success = unzip(fis, containerPath);
            if (success && removed) {
            	forceDelete(file.getAbsolutePath());
            }
        }
        return success;
	}
	
	public boolean unzip(InputStream fis, String containerPath) throws IOException
	{
		// A trailing separator is needed because entry names are appended directly to
		// containerPath; without it, containerPath a and entry b.txt would give ab.txt.
		// containerPath must not be null.
		if (!containerPath.endsWith(File.separator)) {
			containerPath += File.separator;
		}
		File containerFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, containerPath);
		if (!containerFile.exists()) {
			// If the container folder cannot be created, the stream is closed before returning
			// false, so the caller never has to close it.
			if (!containerFile.mkdirs()) {
				IOUtils.closeQuietly(fis);
				return false;
			}
		}
		ZipInputStream zipIs = null;
		// An existing ZipInputStream is used directly, keeping its current position instead of
		// wrapping it again.
		if(fis instanceof ZipInputStream){
			zipIs = (ZipInputStream) fis;
		}else{
			zipIs = new ZipInputStream(fis);
		}
		OutputStream fos = null;
		ZipEntry ze;
		// Remembers directory paths already handled, so entries sharing a folder do not repeat the
		// exists and mkdirs checks.
		Set<String> set = new HashSet<String>();
		try {
			// Canonical paths resolve .. segments and symbolic links, so the containment test
			// compares real locations. The prefix gets a trailing separator so that a sibling such
			// as /root/out2 is not taken as inside /root/out.
			String containerCanonical = containerFile.getCanonicalPath();
			String containerPrefix = containerCanonical.endsWith(File.separator)
					? containerCanonical : containerCanonical + File.separator;
            while ((ze = zipIs.getNextEntry()) != null) {
            	String path = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + containerPath + ze.getName();
				File entryFile = new File(path);
				String entryCanonical = entryFile.getCanonicalPath();
				// Every entry must resolve to the container itself or below it. A name like
				// ../x.txt resolves above the container and aborts the whole extraction with
				// IOException, leaving files already written in place.
				if (!entryCanonical.equals(containerCanonical) && !entryCanonical.startsWith(containerPrefix)) {
					throw new IOException("zip entry outside of target folder: " + ze.getName());
				}
            	if (ze.isDirectory()) {
	                	if (!set.contains(path)) {
	                		set.add(path);
	                		if (!entryFile.exists()) {
	                			entryFile.mkdirs();
	                		}
	                	}
                }
                else {
                    // Parent folders are created on demand because an archive need not list a
                    // directory entry before the files inside it.
                    String parentPath = entryFile.getParent();
                    if (!set.contains(parentPath)) {
                    	set.add(parentPath);
                    	File pf = entryFile.getParentFile();
                    	if (!pf.exists()) {
                    		pf.mkdirs();
                    	}
                    }
                    try {
                        // Overwrites any existing file of the same name. IOUtils.copy reads only
                        // to the end of the current entry, and closeEntry in finally moves past it
                        // before the next getNextEntry.
                        fos = new FileOutputStream(entryFile);
						IOUtils.copy(zipIs, fos);
                    }finally {
                        IOUtils.closeQuietly(fos);
                        zipIs.closeEntry();
                    }
                }    
                
            }
        }
        finally {
        	IOUtils.closeQuietly(zipIs);
		}
		// Reaching here means every entry was written; failures surface as IOException rather than
		// false.
		return true;
	}
	
	/**
	 * Extracts only the first entry of the archive, writing it to
	 * DOWNLOAD_ROOT_DIRECTORY/entryName whatever that entry is called inside the archive. A first
	 * entry that is a directory gives false, a written file gives true, and the stream is closed
	 * on return.
	 */
	public boolean unzipFile(InputStream fis, String entryName) throws IOException
	{
		String path = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + entryName;
		
		ZipInputStream zipIs = null;
		if (fis instanceof ZipInputStream) {
			zipIs = (ZipInputStream) fis;
		}else{
			zipIs = new ZipInputStream(fis);
		}
		
		OutputStream fos = null;
		ZipEntry ze;
		Set<String> set = new HashSet<String>();
		boolean success = false;
		try {
			if ((ze = zipIs.getNextEntry()) != null) {
				File f = new File(path);
            	if (ze.isDirectory()) {
            		// This return still runs the outer finally, so the stream is closed.
            		return false;
                }
                else {
                    String parentPath = f.getParent();
                    if (!set.contains(parentPath)) {
                    	set.add(parentPath);
                    	File pf = f.getParentFile();
                    	if (!pf.exists()) {
                    		pf.mkdirs();
                    	}
                    }
                    try {
                        fos = new FileOutputStream(f);
                        IOUtils.copy(zipIs, fos);
                        success = true;
                    }finally {
                        IOUtils.closeQuietly(fos);
                    	zipIs.closeEntry();
                    }
                    
                }    
                
            }
			else {
				// an archive without entries counts as success
				success = true;
			}
        }
        finally {
        	IOUtils.closeQuietly(zipIs);
		}
		return success;
	}
	
	/**
	 * Returns true when the path does not exist, when a file or directory tree is removed, or when
	 * the path exists but is neither a file nor a directory. False comes from a failed file delete
	 * or an IOException while deleting a directory tree.
	 */
	public boolean forceDelete(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				return org.apache.commons.io.FileUtils.deleteQuietly(file);
			}
			else if (file.isDirectory()) {
				try {
					org.apache.commons.io.FileUtils.deleteDirectory(file);
				}
				catch (IOException e) {
					Log.e(TAG, "forceDelete error: " + e.toString());
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * mediaFileType is a regular expression that must match the whole MIME type, so image/.*
	 * matches image/png but image alone does not. Files with a null MIME type are skipped, and
	 * elements of mediaFiles must not be null. A null array or an empty pattern gives false.
	 */
	public static boolean hasMediaFilesOfType(MediaFile[] mediaFiles, String mediaFileType) {
		if ((mediaFiles != null) && (!TextUtils.isEmpty(mediaFileType))) {
			ArrayList<MediaFile> typedFiles = new ArrayList<MediaFile>();
			for (MediaFile mediaFile : mediaFiles) {
				if ((mediaFile.getMimeType() != null) && mediaFile.getMimeType().matches(mediaFileType)) {
					typedFiles.add(mediaFile);
				}
			}
			return typedFiles.size() > 0;
		}
		return false;
	}
	
	/**
	 * folder must be a directory that can be listed. The bytes of all its files are added up and
	 * truncated to whole MiB once, so 3,000,000 bytes give 2.
	 */
	public static long getFolderSize(File folder) throws Exception {  
        return getFolderBytes(folder) / 1024 / 1024;  
    }

	/**
	 * Recursively adds the lengths of all files in the tree; directories themselves add nothing.
	 * listFiles returns null for a path that is not a listable directory, so every folder reached
	 * must be listable.
	 */
	private static long getFolderBytes(File folder) {  
        long folderSize = 0;
        File fileList[] = folder.listFiles();  
        for (int i = 0; i < fileList.length; i++) {  
            if (fileList[i].isDirectory()) {  
            	folderSize = folderSize + getFolderBytes(fileList[i]);  
            }
            else {  
            	folderSize = folderSize + fileList[i].length();  
            }  
        }
        return folderSize;  
    }
	
	/**
	 * Reverse lookup in MIME_TYPES_MAP that ignores case, so IMAGE/PNG gives png. When several
	 * extensions share a type, as mov and qt do, the key returned depends on HashMap iteration
	 * order. An unknown or null mimeType gives null.
	 */
	public static String getFileExtByMime(String mimeType) {
		Set<Map.Entry<String, String>> set = MIME_TYPES_MAP.entrySet();
		for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if (entry.getValue().equalsIgnoreCase(mimeType)) {
				return entry.getKey();
			}
		}
		return null;
	}

}
