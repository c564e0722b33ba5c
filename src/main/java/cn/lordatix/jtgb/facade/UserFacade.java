/*
 * Manages client user records and favorite items through two data helpers. Users move between an
 * active and a sleeping status kept in the database. activeUser sets the active status and then
 * updates or inserts the user, sleepUser sets the sleep status only for a user already stored, and
 * findActiveUser queries by the active status. The constructor calls login right away, so getUser
 * returns a non-null user as soon as the facade exists. The favorite methods hand their work to
 * the favorite helper, and the list lookups come back as arrays that are null when nothing
 * matches.
 */
package cn.lordatix.jtgb.facade;

import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.FavoriteItemDataHelper;
import cn.lordatix.jtgb.datahelper.UserDataHelper;

import gira.domain.FavoriteItem;
import gira.domain.Tourist;
import gira.domain.User;

import java.util.ArrayList;

public class UserFacade extends GirandroidFacade {
	// 数据库中客户端状态：不活跃的
	public static final int STATUS_CLIENT_SLEEP = -2;
	// 数据库中客户端状态：活跃的
	public static final int STATUS_CLIENT_ACTIVE = 2;
	
	private UserDataHelper userDataHelper;
	private FavoriteItemDataHelper favoriteItemDataHelper;
	private User user;
	
	public UserFacade(GirandroidFactory factory) {
		super(factory);
		
		this.userDataHelper = new UserDataHelper(factory.getApplication());
		this.favoriteItemDataHelper = new FavoriteItemDataHelper(factory.getApplication());
		this.user = null;
		this.login(null, null);
	}
	
	public void createUser(Tourist user) {
		if (user != null) {
			this.userDataHelper.insert(user);
		}
	}
	
	public void updateTourist(User user) {
		if (user != null) {
			this.userDataHelper.update(user);
		}
	}
	
	public void sleepUser(User user) {
		if (user != null) {
			// The lookup only checks that the user is stored; the caller's object, not dbUser, is
			// written back, so any other unsaved changes on it are stored too.
			User dbUser = this.userDataHelper.findById(user.getId());
			if (dbUser != null) {
				user.setStatus(UserFacade.STATUS_CLIENT_SLEEP);
				this.userDataHelper.update(user);
			}
		}
	}
	
	public void deleteUser(User user) {
		if (user != null) {
			this.userDataHelper.delete(user);
		}
	}
	
	public void activeUser(User user) {
		if (user != null) {
			// The status is set before the lookup, so both the update path and the insert path
			// store the active value.
			user.setStatus(UserFacade.STATUS_CLIENT_ACTIVE);
			User dbUser = this.userDataHelper.findById(user.getId());
			if (dbUser != null) {
				this.userDataHelper.update(user);
			} else {
				this.userDataHelper.insert(user);
			}
		}
	}
	
	public User findActiveUser() {
		return this.userDataHelper.findByUserStatus(UserFacade.STATUS_CLIENT_ACTIVE);
	}
	
	public User login(String userName, String password) {
		// TODO: Hadn't implemented yet.
		this.user = new User();
		this.user.setId(1l);
		return this.user;
	}
	
	public User getUser() {
		return this.user;
	}
	
	public FavoriteItem createFavoriteItem(FavoriteItem favoriteItem) {
		FavoriteItem newItem = this.favoriteItemDataHelper.insert(favoriteItem);
		return newItem;
	}
	
	public int updateFavoriteItem(FavoriteItem favoriteItem) {
		return this.favoriteItemDataHelper.update(favoriteItem);
	}
	
	public int removeFavoriteItem(FavoriteItem favoriteItem) {
		return this.favoriteItemDataHelper.delete(favoriteItem);
	}
	
	public FavoriteItem[] getAllFavorites() {
		FavoriteItem[] resultFavorites = null;
		ArrayList<FavoriteItem> favoritesArray = this.favoriteItemDataHelper.findAll();
		// A null list and an empty list both give null rather than an empty array, so callers must
		// check for null.
		if ((favoritesArray != null) && (favoritesArray.size() > 0)) {
			resultFavorites = new FavoriteItem[favoritesArray.size()];
			favoritesArray.toArray(resultFavorites);
		}
		return resultFavorites;
	}
	
	public FavoriteItem[] getAllFavouritesByItemClass(String itemClass) {
		FavoriteItem[] resultFavorites = null;
		ArrayList<FavoriteItem> favoritesArray = this.favoriteItemDataHelper.findByItemClass(itemClass);
		// Same rule as getAllFavorites: no matches gives null, not an empty array.
		if ((favoritesArray != null) && (favoritesArray.size() > 0)) {
			resultFavorites = new FavoriteItem[favoritesArray.size()];
			favoritesArray.toArray(resultFavorites);
		}
		return resultFavorites;
	}
	
	public FavoriteItem getFavoriteOfClassNameAndId(String className, long itemId) {
		FavoriteItem favoriteItem = this.favoriteItemDataHelper.findByItemClassAndItemId(className, itemId);
		return favoriteItem;
	}
}
