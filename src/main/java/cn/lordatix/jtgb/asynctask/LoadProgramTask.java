/*
 * Fetches program information for one name in the background while a blocking wait dialog covers
 * the given activity, then hands the parsed JSON back to that activity. onPreExecute shows the
 * dialog. doInBackground sends the name as the "n" request parameter and parses the reply.
 * onPostExecute dismisses the dialog before delivering the result.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMProgrammAct;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadProgramTask extends AsyncTask<String, Integer, JSONObject> {

    private static String URL
            = "http://203.0.113.10/GiraRest927/rest/radio/ProgramInfo";
    private ProgressDialog progressDialog;
    /**
     * Serves as the dialog's context and, only when it is an FMProgrammAct, as the receiver of the
     * result.
     */
    private Activity act ;
    
    
    public LoadProgramTask(Activity act){
        this.act = act ;
    }
    
    @Override
    protected void onPreExecute() {
       progressDialog = ProgressDialog.show(
                act,
                null,
                act
                        .getString(R.string.please_wait));
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
       progressDialog.dismiss();
       progressDialog = null ;
       // Any other activity gets the dialog but no result. An FMProgrammAct gets refine called
       // even with null, which is what a failed, empty or non-JSON reply produces.
       if(act instanceof FMProgrammAct){
           FMProgrammAct fmpAct = (FMProgrammAct)act ;
           fmpAct.refine(result);
       }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HashMap<String,String> ps = new HashMap<String,String>(1);
            // The name is taken from params[0], so at least one parameter must be passed; only
            // IOException and JSONException are caught below.
            ps.put("n", params[0]);
            String resp =
                    GirandroidWebService.getRestfulResponse(URL,
                            ps);
            if (!TextUtils.isEmpty(resp))
                return new JSONObject(resp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
}
