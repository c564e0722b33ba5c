/*
 * Loads the details of one news item by numeric id while a wait dialog covers the NewsDetailsAct,
 * then passes the parsed JSON object to the activity's render method.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.NewsDetailsAct;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsTask extends AsyncTask<Integer, Integer, JSONObject> {

    private static final String URL = "http://www.newsapp.example/appapi/gs_android_zixuninfo.php";
    private ProgressDialog progressDialog;
    private NewsDetailsAct act ;

    public NewsDetailsTask(NewsDetailsAct act) {
        this.act = act ;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        progressDialog.dismiss();
        progressDialog = null;
        // render is called every time, after the dialog is gone. It receives null when the id was
        // missing, the request failed, the reply was empty or it was not valid JSON.
        act.render(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(act, null,
                act.getString(R.string.please_wait));
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {

       // Exactly one id is accepted; zero or several ids skip the request and yield null.
       if(params!=null&&params.length==1){
           int id = params[0];
           HashMap<String,String> map = new HashMap<String,String>();
           map.put("id", String.valueOf(id));
           try {
            String ret = GirandroidWebService.getRestfulResponse(URL, map);
            if(!TextUtils.isEmpty(ret)){
                return new JSONObject(ret); 
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
       }
        
        return null;
    }
}
