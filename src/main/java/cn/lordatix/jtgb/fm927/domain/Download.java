/*
 * Holds the state of one file transfer: the source url, the target folder and name, the total and
 * locally saved sizes, the speed and a status taken from the ST_ constants. The copy constructor
 * clones an instance whole. changeDownload refreshes an existing instance in place from another
 * one but keeps the receiver's uuid. setCachedSize() with no argument measures the partial file,
 * named by the uuid inside the target folder, and stores its length in cachedSize.
 */
package cn.lordatix.jtgb.fm927.domain;

import java.io.File;

public class Download{
	
	/**
	 * Codes for the status field. They run from 1 to 7, so a freshly built Download has status 0,
	 * which matches none of them.
	 */
	public final static int ST_PENDING=1;
	public final static int ST_START=2;
	public final static int ST_DOWNLOADING=3;
	public final static int ST_COMPLETE=4;
	public final static int ST_FAILED=5;
	public final static int ST_ABORTED=6;
	public final static int ST_PAUSED=7;
	
	/**
	 * Stored in fileSize while the total length is not known.
	 */
	public final static long DEFAULT_UNKNOW_FILESIZE=-1;

	/**
	 * A boxed Long, so getFileSize returns null if setFileSize was given null. A new instance
	 * starts at DEFAULT_UNKNOW_FILESIZE rather than 0.
	 */
	private Long fileSize=Download.DEFAULT_UNKNOW_FILESIZE;
	private int status;//in regard to the above status.
	private int progress;
	private String targetfolder;
	private String targetfilename;
	private String uuid;
	private String url;
	private String mimeType;	
	private int errorCode;
	private String fileName;
	private long cachedSize;//local file length	
	private boolean needVerify;
	private boolean toReplace;
	private int httpMethod;
	private String content;
	private long speed;
	
	
	public Download(){
		
	}
	
	/**
	 * A field-by-field copy that includes uuid. The strings and the Long are shared references to
	 * immutable values.
	 */
	public Download(Download other){
		status=other.status;
		progress=other.progress;
		targetfolder=other.targetfolder;
		targetfilename=other.targetfilename;
		uuid=other.uuid;
		url=other.url;
		mimeType=other.mimeType;
		errorCode=other.errorCode;
		fileName=other.fileName;
		fileSize=other.fileSize;
		cachedSize=other.cachedSize;
		needVerify=other.needVerify;
		toReplace=other.toReplace;
		httpMethod=other.httpMethod;
		content=other.content;
		speed=other.speed;
	}
	
	public Download(String url){
		this.url=url;
	}
	
	/**
	 * Overwrites this object's state with cd's, copying every field except uuid. The receiver
	 * keeps its own identifier and so keeps the local file name that setCachedSize() builds from
	 * it.
	 */
	public void changeDownload(Download cd){
		status=cd.status;
		progress=cd.progress;
		targetfolder=cd.targetfolder;
		targetfilename=cd.targetfilename;
		url=cd.url;
		mimeType=cd.mimeType;
		errorCode=cd.errorCode;
		fileName=cd.fileName;
		fileSize=cd.fileSize;
		cachedSize=cd.cachedSize;
		needVerify=cd.needVerify;
		toReplace=cd.toReplace;
		httpMethod=cd.httpMethod;
		content=cd.content;
		speed=cd.speed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getTargetfolder() {
		return targetfolder;
	}

	public void setTargetfolder(String targetfolder) {
		this.targetfolder = targetfolder;
	}

	public String getTargetfilename() {
		return targetfilename;
	}

	public void setTargetfilename(String targetfilename) {
		this.targetfilename = targetfilename;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	
	public long getCachedSize() {
		return cachedSize;
	}

	/**
	 * The parameter is written straight into cachedSize.
	 */
	public void setCachedSize(long finishedSize) {
		this.cachedSize = finishedSize;
	}	
	
	/**
	 * Looks for the partial file at targetfolder + separator + uuid: folder "dl" and uuid "x1"
	 * give dl/x1 on a system with "/" as separator. If that file is absent, cachedSize is set to 0
	 * instead of being left unchanged.
	 */
	public void setCachedSize() {
		File file=new File(this.getTargetfolder()+File.separator+this.getUuid());
		if(file.exists()){
			this.setCachedSize(file.length());
		}else{
			this.setCachedSize(0);
		}		
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(int httpMethod) {
		this.httpMethod = httpMethod;
	}

	public boolean isToReplace() {
		return toReplace;
	}

	public void setToReplace(boolean toReplace) {
		this.toReplace = toReplace;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}	
	
	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}
}
