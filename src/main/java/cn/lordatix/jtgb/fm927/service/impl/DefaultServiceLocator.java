/*
 * Keeps a name-keyed registry of BaseService objects, reachable through a lazily created shared
 * instance, and drives their lifecycle as a group. Callers register each service under a string
 * name, then loadServices calls onCreate on every one with the Application, and unloadServices
 * later calls onDestroy on them in reverse order; findService looks a service up by name in
 * between.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.util.Log;

import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultServiceLocator implements IServiceLocator {

	private static final String TAG = "DefaultServiceLocator";
	/**
	 * LinkedHashMap keeps registration order. loadServices creates services in that order, and
	 * unloadServices destroys them in reverse, so a service goes before those it uses.
	 */
	private LinkedHashMap<String, BaseService> services;
	/**
	 * Shared instance returned by singleton(); it is created on the first call, not by the
	 * constructor, so an instance made with new keeps a separate registry.
	 */
	private static DefaultServiceLocator sInstance;
	
	public DefaultServiceLocator(){
		this.services = new LinkedHashMap<String, BaseService>();
	}
	
	@Override
	public BaseService findService(String name) {
		return this.services.get(name);
	}
	
	/**
	 * Registering a name that already exists replaces the stored service but keeps the name's
	 * original position, because LinkedHashMap does not change insertion order when a key is put
	 * again.
	 */
	public void registerService(String name, BaseService service){
		this.services.put(name, service);
	}
	
	public static DefaultServiceLocator singleton(){
		if (DefaultServiceLocator.sInstance == null)
			DefaultServiceLocator.sInstance = new DefaultServiceLocator();
		return DefaultServiceLocator.sInstance;
	}
	
	@Override
	public void loadServices(Application app){
		Set<Map.Entry<String, BaseService>> enties = this.services.entrySet();
		Iterator<Map.Entry<String, BaseService>> it = enties.iterator();
		while (it.hasNext()){
			Map.Entry<String, BaseService> entry = it.next();
			String name = entry.getKey();
			BaseService svr = entry.getValue();
			Log.d(TAG, "Create Service " + name + ".");
			svr.onCreate(app);
		}
	}
	
	@Override
	public void unloadServices(){
		// Copies the entries into a list because the map's entry view cannot be reversed in place;
		// services registered as A, B, C are destroyed as C, B, A.
		List<Map.Entry<String, BaseService>> enties = new ArrayList<Map.Entry<String, BaseService>>(this.services.entrySet());
		Collections.reverse(enties);
		Iterator<Map.Entry<String, BaseService>> it = enties.iterator();
		while (it.hasNext()){
			Map.Entry<String, BaseService> entry = it.next();
			String name = entry.getKey();
			BaseService svr = entry.getValue();
			Log.d(TAG, "Destroy Service " + name + ".");
			svr.onDestroy();
		}
	}

}
