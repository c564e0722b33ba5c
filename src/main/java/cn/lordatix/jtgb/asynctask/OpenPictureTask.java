/*
 * Fetches a news item by id, turns its list of picture URLs into MediaFile objects and opens the
 * image gallery on them. The objects travel to ImageGalleryActivity as a Gson JSON string in the
 * "mediaFiles" extra, starting at index 0 with "rawUrls" set.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.ImageGalleryActivity;
import cn.lordatix.jtgb.activity.NewsListAct;

import com.google.gson.Gson;

import gira.domain.MediaFile;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPictureTask extends AsyncTask<Integer, Integer, String> {

    private static final String URL = "http://www.newsapp.example/appapi/gs_android_zixuninfo.php";
    private ProgressDialog progressDialog;
    private NewsListAct act ;

    public OpenPictureTask(NewsListAct act) {
        this.act = act ;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        progressDialog = null;
        // A null result closes the dialog and opens nothing. It comes from a wrong id count, a
        // failed request or a reply without pictures.
        if(!TextUtils.isEmpty(result)){
            Intent intent = new Intent(act,ImageGalleryActivity.class);
            intent.putExtra("mediaFiles",result);
            intent.putExtra("index",0);
            intent.putExtra("rawUrls",true);
            act.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(act, null,
                act.getString(R.string.please_wait));
    }

    @Override
    protected String doInBackground(Integer... params) {

       // Exactly one id is accepted; any other count returns null without sending a request.
       if(params!=null&&params.length==1){
           int id = params[0];
           HashMap<String,String> map = new HashMap<String,String>();
           map.put("id", String.valueOf(id));
           try {
            String ret = GirandroidWebService.getRestfulResponse(URL, map);
            if(!TextUtils.isEmpty(ret)){
                JSONObject object =  new JSONObject(ret);
                if(object!=null){
                    JSONArray pics  = object.optJSONArray("litpic");
                    if(pics!=null&&pics.length()>0){
                       // The array has one slot per entry in "litpic", and an empty URL leaves its
                       // slot null. For ["a.jpg", ""] the gallery gets two elements, the second
                       // one null.
                       MediaFile[]  mediaFiles = new MediaFile[pics.length()];
                       for(int i=0;i<pics.length();i++){
                           String url = pics.optString(i);
                           if(!TextUtils.isEmpty(url)){
                               mediaFiles[i] = new MediaFile();
                               mediaFiles[i].setURL(url);
                               // Every picture gets the news title as its comment; optString turns
                               // a missing title into the empty string.
                               mediaFiles[i].setComments(object.optString("title"));
                           }
                       }
                       Gson gson =new Gson();
                       return gson.toJson(mediaFiles);
                    }
                }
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
