package cn.lordatix.jtgb.service;

// Controls the guide audio played by AudioPlayerService (AudioBinder implements it).
interface AudioPlayControlService {
	void playAudio();
	void pauseAudio();
	void stopAudio();
	boolean mediaPlayNoNull();
	void setSampleFile(String sampleFile);
	String getSampleFile();
	boolean getSampleFileFlag();
	void seekProgressTo(int progress);
	int getCurrentProgess();
	int getSampleLength();
	int getState();
	boolean getUpdateFlag();
	int getErrorFlag();
	void resumeUpdateFlag();
	void resumeErrorFlag();
}
