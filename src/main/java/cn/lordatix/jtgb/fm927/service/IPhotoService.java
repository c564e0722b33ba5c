/*
 * Declares picking a gallery picture and capturing a photo, each reporting through its own
 * listener with a picture path on success, an error on failure, or a cancel.
 */
package cn.lordatix.jtgb.fm927.service;

public interface IPhotoService {
	/**
	 * 监听从相册选择图片回调
	 *
	 */
	public static interface OnSelectPictureListener {
		void onSuccess(String picturePath);
		void onFail(Throwable error);
		void onCancel();
	}
	/**
	 * 监听拍摄照片回调
	 *
	 */
	public static interface OnCapturePhotoListener {
		void onSuccess(String picturePath);
		void onFail(Throwable error);
		void onCancel();
	}
		
	/**
	 * 从相册中选择图片
	 * 
	 * @param listener 监听器
	 */
	public void selectPicture(OnSelectPictureListener listener);
	
	/**
	 * 拍摄照片
	 */
	public void capturePhoto(OnCapturePhotoListener listener);
	
	/**
	 * 清理静态资源
	 */
	public void cleanCache();
}
