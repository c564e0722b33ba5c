/*
 * Declares storing, listing and clearing search keyword history strings.
 */
package cn.lordatix.jtgb.fm927.service;

import java.util.List;

public interface ISearchHistoryService {
	public List<String> getAllHistory();
	public void addHistory(String keywords);
	public void clearAll();
}
