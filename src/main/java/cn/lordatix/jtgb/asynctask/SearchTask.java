/*
 * Runs a search either through the search web service or against local data, and reports its start
 * and end to registered SearchTaskListener objects. doInBackground copies the keyword, index and
 * size from a SearchCondition into fields, and onPostExecute passes them with the results to each
 * listener. When the web service finds nothing, a message to the handler raises a toast.
 */
package cn.lordatix.jtgb.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.SearchFacade;
import cn.lordatix.jtgb.webservice.SearchWebService;

import gira.domain.pojo.SearchCondition;
import gira.domain.pojo.SearchResult;

import java.util.ArrayList;

public class SearchTask extends AsyncTask<Object, Integer, ArrayList<SearchResult>> {

	public interface SearchTaskListener {
		public void onSearchFired(String keywords, int startIndex, int count);

		public void onSearchDone(ArrayList<SearchResult> result,
				String keywords, int startIndex, int count);
	}

	/**
	 * Listeners added after execute is called miss onSearchFired, which is sent from onPreExecute.
	 */
	private ArrayList<SearchTaskListener> listeners;
	private String key = null;
	private int index = 0;
	private int size = 0;
	private Context context;
	private Handler handler;

	public SearchTask(Context context) {
		this.context = context;
		this.listeners = new ArrayList<SearchTask.SearchTaskListener>();
		startThreadHandle();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(ArrayList<SearchResult> result) {
		for (SearchTaskListener listener : listeners) {
			listener.onSearchDone(result, key, index, size);
		}
	}

	@Override
	protected void onPreExecute() {
		for (SearchTaskListener listener : listeners) {
			listener.onSearchFired(key, index, size);
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected ArrayList<SearchResult> doInBackground(Object... params) {
		// params holds a SearchCondition first. Next comes an Integer source: 2 selects the web
		// service and any other value the local facade. Last comes an Integer where 111 selects
		// the condition search instead of the keyword search.
		SearchCondition searchCondition = (SearchCondition) params[0];
		key = searchCondition.getKeyword();
		index = searchCondition.getIndex();
		size = searchCondition.getSize();
		int searchFrom = (Integer) params[1];
		int isAdvancedSerach = (Integer) params[2];
		GirandroidApplication application = (GirandroidApplication) context
				.getApplicationContext();
		ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
		if (searchFrom == 2) {
			SearchWebService webService = (SearchWebService) application
					.getGirandroidWebService("SEARCH_WEBSERVICE");
			long userId = application.getUser_2().getId();
			SearchResult[] results = null;
			if (isAdvancedSerach == 111) {
				results = webService.searchByCondition(userId, searchCondition);
			} else {
				results = webService.search(userId, key, index, size);
			}
			// An empty or null web result queues message 0 for the no-more-results toast. The task
			// still returns an empty list rather than null.
			if (results == null || results.length == 0) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				for (SearchResult result : results) {
					searchResults.add(result);
				}
				return searchResults;
			}
		} else {
			SearchFacade searchFacade = (SearchFacade) application
					.getGirandroidFactory("SEARCH_FACTORY").getFacade();
			// The local search uses the keyword only; index and size do not limit it, and a null
			// result becomes an empty list.
			ArrayList<SearchResult> results = searchFacade.searchLocal(key);
			if (results != null)
				searchResults.addAll(results);
		}
		return searchResults;
	}

	public void addSearchTaskListener(SearchTaskListener listener) {
		listeners.add(listener);

	}

	public void removeSearchTaskListener(SearchTaskListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The handler is created on a short-lived thread and delivers to the main looper, so
	 * doInBackground can request a toast by sending it a message.
	 */
	private void startThreadHandle() {
		new Thread() {
			public void run() {
				Looper.prepare();
				handler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Message 0 shows the no-more-results toast with duration 1, which is
						// Toast.LENGTH_LONG; every other code is ignored.
						switch (msg.what) {
						case 0:
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.no_more_serach_result),
									1).show();
							break;
						default:
							break;
						}
					}
				};
				Looper.myLooper().quit();
			}

		}.start();
	}

}
