/*
 * Extends the generic base DAO for Download records with removal by uuid or list, and a task
 * count.
 */
package cn.lordatix.jtgb.fm927.service.dao;

import cn.lordatix.jtgb.fm927.domain.Download;

import java.util.List;

public interface IDownloadServiceDao extends IBaseDao<Download>{
	
	public long remove(String uuid);
	
	public long remove(List<Download> downloadVos);
	
	public int getUnFinishedTaskSize();

}
