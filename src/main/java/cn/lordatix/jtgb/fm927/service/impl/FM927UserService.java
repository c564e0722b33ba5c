/*
 * Tracks the current user by storing the user's id under a preference key and keeping the user
 * record in a local user database through a DAO built on first use. Each call looks up the
 * preference service by name from the shared locator.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;

import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IPreferenceService;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.dao.FM927UserDao;
import cn.lordatix.jtgb.fm927.service.dao.FM927UserDbHelper;

public class FM927UserService extends BaseService implements IUserService {

	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "USER_DB";
	private FM927UserDao mDao;
	
	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		this.setReady(true);
	}
	
	protected void initLazy(){
		if (this.mDao == null)
			this.mDao = new FM927UserDao(new FM927UserDbHelper(this.getApp()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public User getCurrentUser() {
		this.initLazy();
		IPreferenceService psvr = (IPreferenceService) DefaultServiceLocator.singleton().findService("PREFERENCE_SERVICE");
		long uid = psvr.getLong("CURRENT_USER");
		// An id of 0 means no current user, which gives null without a database lookup.
		return uid != 0 ? this.mDao.getUser(uid) : null;
	}

	@Override
	public void setCurrentUser(User user) {
		this.initLazy();
		if (user == null){
			IPreferenceService psvr = (IPreferenceService) DefaultServiceLocator.singleton().findService("PREFERENCE_SERVICE");
			psvr.putLong("CURRENT_USER", 0);
		}else{
			// The record is saved before the id is stored, so the stored id has a matching user
			// row when getCurrentUser reads it.
			this.mDao.insertOrUpdateUser(user);
			IPreferenceService psvr = (IPreferenceService) DefaultServiceLocator.singleton().findService("PREFERENCE_SERVICE");
			psvr.putLong("CURRENT_USER", user.getUserId());
		}
	}
}
