/*
 * Keeps a list of distinct search terms in memory. The list is loaded on first use from a JSON
 * string held by the preference service, and written back there as JSON when the service is
 * destroyed. Any access triggers the load, and clearAll only empties the in-memory list, so the
 * cleared state reaches storage at onDestroy.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;

import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IPreferenceService;
import cn.lordatix.jtgb.fm927.service.ISearchHistoryService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FM927SearchHistoryService extends BaseService implements ISearchHistoryService {

	private List<String> mHistorys;
	
	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		this.setReady(true);
	}

	@Override
	public void addHistory(String name) {
		this.initLazy();
		// Duplicates are found with equals, so adding a term again keeps it at its first position.
		if (!this.mHistorys.contains(name)){
			this.mHistorys.add(name);
		}
	}

	@Override
	public List<String> getAllHistory() {
		this.initLazy();
		// Returns the live list, so changes a caller makes to it are also saved at onDestroy.
		return this.mHistorys;
	}
	
	@Override
	public void clearAll(){
		this.initLazy();
		this.mHistorys.clear();
	}

	@Override
	public void onDestroy() {
		// Skips saving when the history was never loaded, which leaves the stored JSON untouched.
		if (this.mHistorys != null){
			Gson gson = new Gson();
			Type type = new TypeToken<List<String>>() {}.getType(); 
			String json = gson.toJson(this.mHistorys, type);
			IPreferenceService psvr = (IPreferenceService) DefaultServiceLocator.singleton().findService("PREFERENCE_SERVICE");
			psvr.putString("SEARCH_HISTORIES", json);
		}
		super.onDestroy();
	}
	
	private void initLazy(){
		if (this.mHistorys == null){
			Gson gson = new Gson();
			Type type = new TypeToken<List<String>>() {}.getType(); 
			IPreferenceService psvr = (IPreferenceService) DefaultServiceLocator.singleton().findService("PREFERENCE_SERVICE");
			String json = psvr.getString("SEARCH_HISTORIES");
			if (json == null)
				this.mHistorys = new ArrayList<String>();
			else{
				this.mHistorys = gson.fromJson(json, type);
			}
		}
	}

}
