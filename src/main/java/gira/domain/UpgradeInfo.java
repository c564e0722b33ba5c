/*
 * Upgrade details returned by UserWebService.getNewUpgradeInfo: version name, download URL and
 * install file name, each exposed through a getter only.
 */
package gira.domain;

/**
 * 应用升级信息，clientStatus 4 表示安装包已下载
 */
@SuppressWarnings("serial")
public class UpgradeInfo extends GiraObject {

	private String versionName;
	private String downloadUrl;
	private String installFile;// DOWNLOAD_ROOT 下的文件名

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getInstallFile() {
		return installFile;
	}
}
