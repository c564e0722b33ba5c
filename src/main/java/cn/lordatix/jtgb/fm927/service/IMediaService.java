/*
 * Declares media operations: playback of a file path or asset descriptor reported through
 * MediaPlayListener and controlled by seek, stop, pause and volume calls, plus image transforms
 * that each take a File and return a File, and image metadata lookup.
 */
package cn.lordatix.jtgb.fm927.service;

import android.content.res.AssetFileDescriptor;

import cn.lordatix.jtgb.fm927.domain.ImageMeta;

import java.io.File;

public interface IMediaService {
	/**
	 * Playback states, though getPlayerStatus returns an int rather than this enum.
	 */
	public static enum A_STATE {none, playing, paused, ended};
	
	public void play(String filePath, MediaPlayListener listener);
	public void play(AssetFileDescriptor afd, MediaPlayListener listener);
	
	public void seekTo(int msec);
	public void stop();
	public void pause();
	public boolean isPlaying();
	
	public int getDuration();
	public int getCurrentPosition();
	public int getPlayerStatus();
	
	public void setVolume(int volume);
	
	public File rotateImageFile(File original, float angle);
	public File trimImageFile(File original, int left, int top, int right, int bottom);
	public File resizeImageFile(File original, int width, int height);
    public String base64OfImageFile(File image);
	
	/**
     * 获取图像元数据(宽、高、方向)
     * @param img 图像文件
     * @return
     */
    public ImageMeta getImageMeta(File img);
	public static interface MediaPlayListener {
		public void onStartSuccess();
		public void onStartFail(int errorCode);
		public void onCompletion();
		public void onError(String error);
	}
}
