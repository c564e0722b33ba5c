package cn.lordatix.jtgb.fm927.service;

/**
 * 录音服务,提供语音录制功能
 *
 */
public interface IRecordService {
	
	/**
	 * 音频录制回调
	 *
	 */
	public interface AudioRecordListener {
		/**
		 * 音频录制成功,返回录音文件
		 * @param audioPath 音频文件路径
		 */
		public void onSuccess(String audioPath);
		/**
		 * 音频录制失败
		 * @param err 错误
		 */
		public void onFail(String err);
	}
	/**
	 * 停止录音回调
	 *
	 */
	public interface RecordStopListener {
		/**
		 * 停止录制音频成功，返回录制音频所占用时长
		 * @param duration 录制音频所占用时长
		 */
		public void onSuccess(String duration);
		/**
		 * Both record listeners report failure as a String, not a Throwable. The stop duration
		 * arrives as a String, although getAudioRecorederDuration returns an int.
		 */
		public void onFail(String err);
	}
		
	/**
	 * 开始录音
	 * @param listener 录音监听器
	 */
	public void startAudioRecord(AudioRecordListener listener);
		
	/**
	 * 停止录制音频
	 * @param listener stop音频监听器
	 */
	public void stopAudioRecord(RecordStopListener listener);
	
	/**
	 * 录音器状态
	 * @return 录音器状态
	 */
	public int getAudioRecorderStatus();
	
	/**
	 * 查询录音器录制音频所占用时长
	 * @return 录制音频所占用时长
	 */
	public int getAudioRecorederDuration(String path);
	
	/**
	 * 清除缓存的录音
	 * <br>停止录录音
	 * @return
	 */
	public boolean cleanCache();

}
