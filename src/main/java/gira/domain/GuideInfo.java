/*
 * Guide content made of an HTML script text plus the MediaFile for its audio.
 */
package gira.domain;

/**
 * 导览信息：导览词（HTML）和语音文件
 */
@SuppressWarnings("serial")
public class GuideInfo extends GiraObject {

	private MediaFile mediaFile;
	private String script;

	public MediaFile getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(MediaFile mediaFile) {
		this.mediaFile = mediaFile;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
