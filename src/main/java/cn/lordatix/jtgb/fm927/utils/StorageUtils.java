/*
 * Chooses app storage directories, creates data files, maps MIME types back to file extensions and
 * deletes files or folder trees. getDataDir prefers the app's external files folder when external
 * storage is mounted and that folder exists. Otherwise it falls back to a private internal
 * directory. MIME_TYPES_MAP is filled once in the static block and is the table getFileExtByMime
 * searches.
 */
package cn.lordatix.jtgb.fm927.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StorageUtils {
	/**
	 * Keys are lower-case extensions without a dot. The map is public and mutable, so entries
	 * added elsewhere also affect getFileExtByMime.
	 */
	public static final HashMap<String, String> MIME_TYPES_MAP = new HashMap<String, String>();
	static {
		MIME_TYPES_MAP.put("avi", "video/x-msvideo");
		MIME_TYPES_MAP.put("bmp","image/bmp");
		MIME_TYPES_MAP.put("gif","image/gif");
		MIME_TYPES_MAP.put("jpg","image/jpeg");
		MIME_TYPES_MAP.put("mov","video/quicktime");
		MIME_TYPES_MAP.put("mp3","audio/mpeg");
		MIME_TYPES_MAP.put("mp4","video/mp4");
		MIME_TYPES_MAP.put("mpeg","video/mpeg");
		MIME_TYPES_MAP.put("mpga","audio/mpeg");
		MIME_TYPES_MAP.put("pbm","image/x-portable-bitmap");
		MIME_TYPES_MAP.put("pcm","audio/x-pcm");
		MIME_TYPES_MAP.put("pgm","image/x-portable-graymap");
		MIME_TYPES_MAP.put("pict","image/pict");
		MIME_TYPES_MAP.put("png","image/png");
		MIME_TYPES_MAP.put("pnm","image/x-portable-anymap");
		MIME_TYPES_MAP.put("pntg","image/x-macpaint");
		MIME_TYPES_MAP.put("ppm","image/x-portable-pixmap");
		MIME_TYPES_MAP.put("qt","video/quicktime");
		MIME_TYPES_MAP.put("ra","audio/x-pn-realaudio");
		MIME_TYPES_MAP.put("ras","image/x-cmu-raster");
		MIME_TYPES_MAP.put("snd","audio/basic");
		MIME_TYPES_MAP.put("txt","text/plain");
		MIME_TYPES_MAP.put("tiff","image/tiff");
		MIME_TYPES_MAP.put("wav","audio/x-wav");
		MIME_TYPES_MAP.put("wbmp","image/vnd.wap.wbmp");
		MIME_TYPES_MAP.put("pdf", "application/pdf");
		MIME_TYPES_MAP.put("3gp", "video/3gpp");
		MIME_TYPES_MAP.put("docx",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES_MAP.put("xlsx",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES_MAP.put("pptx",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES_MAP.put("doc", "application/msword");
		MIME_TYPES_MAP.put("xls", "application/vnd.ms-excel");
		MIME_TYPES_MAP.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES_MAP.put("zip", "application/zip");
	}
	
	public static File getDataDir(Context context, String folderName) {
		File baseDir = null; 
        if( Environment.MEDIA_MOUNTED.equalsIgnoreCase( Environment.getExternalStorageState( ) ) )
        {
            // getExternalFilesDir can return null when storage is not usable, so the result is
            // checked before it is returned.
            baseDir = context.getExternalFilesDir(folderName);
            if( baseDir != null && baseDir.exists() && baseDir.isDirectory( ) )
            {
                return baseDir;
            }
        }
        // 外部存储不可用时使用内部私有目录
        baseDir = context.getDir(folderName,  Context.MODE_PRIVATE);
        return baseDir;
	}
	
	public static File getInternalDir(Context context, String folderName) {
		File baseDir = null; 
		baseDir = context.getDir(folderName,  Context.MODE_PRIVATE);
        return baseDir;
	}
	
	/**
	 * 获取数据存放目录文件
	 */
	public static File getDataFile(File logDir, String logName) {
		// Creates an empty file if none exists. Returns null when the name is an existing
		// directory or when creation throws IOException, so callers must check for null.
		File newFile = new File(logDir, logName);
		try {
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			if (newFile.isDirectory()) {
				return null;
			} else {
				return newFile;
			}
		} catch (IOException e) {
			return null;
		}
	}
	
	public static String getFileExtByMime(String mime){
		String ret = null;
		// Linear scan with a case-insensitive match; a null or unlisted mime gives null. mp3 and
		// mpga both map to audio/mpeg, and mov and qt both map to video/quicktime, so for those
		// types HashMap order decides which key comes back.
		for(Iterator<Map.Entry<String,String>> iterator = MIME_TYPES_MAP.entrySet( ).iterator( );iterator.hasNext();){
			Map.Entry<String,String> entry = iterator.next( );
			if(entry.getValue( ).equalsIgnoreCase( mime )) {
				ret = entry.getKey();
				break;
			}
		}
		return ret;
	}
	
	 /**
     * 删除指定文件
     */
    public static boolean delete( File file )
    {
        boolean result = false;
        // Children are deleted depth first. The first failure stops the walk and returns false,
        // leaving the remaining files and this folder in place.
        if( file.isDirectory( ) )
        {
            File[ ] files = file.listFiles( );
            for( File f : files )
            {
                result = delete( f );
                if( !result )
                {
                    return false;
                }
            }
        }
        // Removes a plain file, or a directory whose children are all gone; returns false if the
        // file does not exist.
        result = file.delete( );
        return result;
    }
    
    /**
     * 删除指定文件。
     */
    public static boolean delete( String path )
    {
        return delete( new File( path ) );
    }
    
    /**
     * 等递归删除文件夹下面的所有文件
     * @param file
     * @throws IOException
     */
    public static  void delFileRecursively(File file) throws IOException{   
    	// Unlike delete(File), this ignores the result of each delete call and returns nothing, so
    	// a partly removed tree gives no signal.
    	if(!file.isFile()){   
    		File[] childFiles = file.listFiles();    
	    	for(File child : childFiles) {    
		    	if(child.isFile()){   
		    		child.delete();    
			    }    
		    	else if(child.isDirectory()){   
		    		delFileRecursively(child);    
		    	}    
	    	}
	    	file.delete();    
    	}else{   
	    	file.delete();    
	    }    
    }
    
    public static void delFileRecursively( String filename) throws IOException{
    	File file = new File( filename );
    	// A path that does not exist is skipped without error.
    	if(file.exists( )){
    		delFileRecursively( file );
    	}
    }

}
