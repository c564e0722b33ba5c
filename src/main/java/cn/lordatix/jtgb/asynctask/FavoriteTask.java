/*
 * Creates, updates or removes a favorite item in the background, then reports the result to
 * registered listeners. When the customization_favorite_sync flag is set, each command first goes
 * to the user web service and its reply is stored through the user facade; otherwise the given
 * item is stored directly. Listeners receive onFavoriteFired before the work, then onFavoriteDone
 * with the command and the resulting item, which is null on failure.
 */
package cn.lordatix.jtgb.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.webservice.UserWebService;

import gira.domain.FavoriteItem;

import java.util.ArrayList;

public class FavoriteTask extends AsyncTask<Object, Integer, FavoriteItem> {
	public static final int UNKNOWN = 0;
	public static final int CREATE = 1;
	public static final int UPDATE = 2;
	public static final int REMOVE = 3;
	private Context context;
	private FavoriteItem favoriteItem = null;
	/**
	 * Set from params[0] in doInBackground and passed to listeners in onPostExecute.
	 */
	private int command = UNKNOWN;
	private ArrayList<FavoriteTaskListener> listeners;

	public FavoriteTask(Context context, FavoriteItem item) {
		this.context = context;
		this.favoriteItem = item;
		this.listeners = new ArrayList<FavoriteTaskListener>();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(FavoriteItem result) {
		for (FavoriteTaskListener listener : listeners) {
			listener.onFavoriteDone(result, command);
		}
	}

	@Override
	protected void onPreExecute() {
		for (FavoriteTaskListener listener : listeners) {
			listener.onFavoriteFired(favoriteItem);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected FavoriteItem doInBackground(Object... params) {
		GirandroidApplication application = (GirandroidApplication) context.getApplicationContext();
		UserFacade userFacade = (UserFacade) application.getGirandroidFactory("USER_FACTORY").getFacade();
		UserWebService userWebService = (UserWebService) application.getGirandroidWebService("USER_WEBSERVICE");
		FavoriteItem item = null;
		// The first parameter must be an Integer command; any value other than the three commands
		// falls to default and returns null.
		command = (Integer) params[0];
		switch (command) {
		case CREATE:
			if (context.getResources().getBoolean(R.bool.customization_favorite_sync)) {
				item = userWebService.collectFavoriteItem(application.getUser_2(), favoriteItem);
			} else {
				item = favoriteItem;
			}
			if (item != null) {
				item.setClientStatus(1);
				int rs = userFacade.updateFavoriteItem(item);
				// Here a local result of zero or less counts as failure, whereas UPDATE and REMOVE
				// treat only -1 as failure.
				if (rs <= 0) {
					item = null;
				}
			} else {
				// When the remote create returns null, the local copy of the item is removed.
				userFacade.removeFavoriteItem(favoriteItem);
			}
			break;
		case UPDATE:
			if (context.getResources().getBoolean(R.bool.customization_favorite_sync)) {
				item = userWebService.updateFavoriteItem(application.getUser_2(), favoriteItem);
			} else {
				item = favoriteItem;
			}
			if (item != null) {
				int rs = userFacade.updateFavoriteItem(item);
				if (rs == -1) {
					item = null;
				}
			} else {
				// When the remote call returns null, the original item is still saved locally with
				// client status 1; REMOVE below does the same.
				favoriteItem.setClientStatus(1);
				userFacade.updateFavoriteItem(favoriteItem);
			}
			break;
		case REMOVE:
			if (context.getResources().getBoolean(R.bool.customization_favorite_sync)) {
				item = userWebService.deleteFavoriteItem(application.getUser_2(), favoriteItem);
			} else {
				item = favoriteItem;
			}
			if (item != null) {
				int rs = userFacade.removeFavoriteItem(item);
				if (rs == -1) {
					item = null;
				}
			} else {
				favoriteItem.setClientStatus(1);
				userFacade.updateFavoriteItem(favoriteItem);
			}
			break;
		default:
			break;
		}
		return item;
	}

	public synchronized void addFavoriteTaskListener(FavoriteTaskListener listener) {
		// Duplicates are ignored, so each listener is called once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeFavoriteTaskListener(FavoriteTaskListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listener used by {@link FavoriteTask}.
	 * <ul>
	 * <li>onFavoriteFired: Do the preparation before this task is started.</li>
	 * <li>onFavoriteDone: The task is done.</li>
	 * </ul>
	 */
	public interface FavoriteTaskListener {
		public abstract void onFavoriteFired(FavoriteItem item);

		public abstract void onFavoriteDone(FavoriteItem item, int command);
	}
}
