/*
 * Loads the next page of a news list and appends it to a NewsListAdapter. doInBackground requests
 * the page and extracts the array "l" inside the object "c". onPostExecute adds each entry to the
 * adapter's JSON array, then calls endSearchMore, passing true when nothing came back.
 */
package cn.lordatix.jtgb.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.view.NewsListAdapter;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreNewsTask extends AsyncTask<Integer, Integer, JSONArray> {

    private static final String URL = "http://203.0.113.10/GiraRest927/rest/complaint/StoryNewsList";
    private final NewsListAdapter adapter;

    public SearchMoreNewsTask(NewsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onPostExecute(JSONArray result) {

        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                // Entries are appended in reply order after the adapter's existing items.
                adapter.getJsonNews().put(result.optJSONObject(i));
            }
            adapter.endSearchMore(false);
        } else {
            adapter.endSearchMore(true);
        }
    }

    @Override
    protected JSONArray doInBackground(Integer... params) {
        JSONArray array = null;
        // Needs exactly three ints, in the order page size, page number, type id; for (10, 2, 5)
        // the request carries ps=10, pi=2, tp=5. Any other count returns null.
        if (params != null && params.length == 3) {
            int perpage = params[0];
            int page = params[1];
            int typeid = params[2];
            // StoryNewsList?pi=1&ps=2&tp=2
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ps", String.valueOf(perpage));
            map.put("tp", String.valueOf(typeid));
            map.put("pi", String.valueOf(page));
            try {
                String ret = GirandroidWebService.getRestfulResponse(URL, map);

                if (!TextUtils.isEmpty(ret)) {
                    JSONObject response = new JSONObject(ret);
                    int code = response.optInt("r");
                    // Only code 0 is read; any other code, or a missing "c" or "l", leaves the
                    // result null.
                    if (code == 0) {
                        JSONObject content = response.optJSONObject("c");
                        if (content != null) {
                            array = content.optJSONArray("l");
                        }

                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
