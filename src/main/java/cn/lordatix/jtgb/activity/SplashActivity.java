/*
 * Shows a full-screen splash image, registers the app for push messages with a custom notification
 * layout, and starts an initialisation service by its intent action. After a five-second delay on
 * the main thread, it first installs a newly downloaded database if the stored timestamps
 * disagree. It then opens either the tutorial or the main screen and finishes itself. The tutorial
 * is chosen by comparing the installed version name with the "gira_tuturial_version" preference,
 * which TutorialAct writes when it opens, so the tutorial appears once per version.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.baidupush.Utils;
import cn.lordatix.jtgb.fm927.component.FM927MainAct;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {    
    
    

    /**
     * Bound to the main thread's looper and kept as a field so onDestroy can cancel the pending
     * splash task.
     */
    private final Handler mHandler = new Handler();
    private Runnable mSplashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.drawable.splash);
        setContentView(layout);
        initPush();
        // Order matters here: the database copy completes before the next activity is started and
        // this one finishes.
        mSplashTask = new Runnable() {
            
            @Override
            public void run() {
                checkSyncData();
                checkTutorials();
            }
        };
        // The delay is 5000 ms. If the activity is destroyed first, for example when the user
        // backs out, onDestroy removes the task so no screen is launched afterwards.
        mHandler.postDelayed(mSplashTask, 5000);
        // The service is addressed only by its action string, so the component declaring that
        // action handles initialisation while the splash delay runs.
        Intent intent = new Intent("cn.lordatix.jtgb.intent.action.APP_INIT");
        startService(intent);

    }
    

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mSplashTask);
        super.onDestroy();
    }
    
    /**
     * 初始化推送
     */
    private void initPush()  {
        
        // Layout and view ids are resolved by name at runtime with getIdentifier, which yields 0
        // for a name not found in the resources.
        Resources resource = getResources();
        String pkgName = getPackageName();
        
        // The API key is read from the meta-data value named baidu_api_key through
        // Utils.getMetaValue.
        PushManager.startWork(getApplicationContext(),
                0, 
                Utils.getMetaValue(SplashActivity.this, "baidu_api_key"));
        
        // Push: 设置自定义的通知样式
          CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                  resource.getIdentifier("notification_custom_builder", "layout", pkgName), 
                  resource.getIdentifier("notification_icon", "id", pkgName), 
                  resource.getIdentifier("notification_title", "id", pkgName),
                  resource.getIdentifier("notification_text", "id", pkgName));
          // Notifications built from this style cancel themselves when tapped and use the device's
          // default sound and vibration.
          cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
          cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
          cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
          cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
          // The custom style is registered with the push service under builder id 1.
          PushManager.setNotificationBuilder(this, 1, cBuilder);
    }
    
    /**
     * 更新数据
     */
    private void checkSyncData() {
        // Two preferences drive the update: gira_db_zip_timestamp for the last download and
        // gira_db_timestamp for the installed copy. A copy runs only when the download timestamp
        // is non-empty and differs, e.g. zip "B" against db "A".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String zipTs = sp.getString("gira_db_zip_timestamp", "");//下载的压缩包时间戳
        String dbTs = sp.getString("gira_db_timestamp", "");//sp中的时间戳
        
        if(!TextUtils.isEmpty(zipTs) && (!dbTs.equals(zipTs))){
            Log.d("SyncData", zipTs);
            File srcFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "gira.db");
            // Without the downloaded gira.db in the download root nothing changes and the
            // timestamps stay unequal, so the same check repeats on the next launch.
            if(srcFile.exists() == true) {
                try {
                    // getDatabasePath gives the file the framework uses for a database of this
                    // name; its parent directory may not exist before any database was opened,
                    // hence mkdirs.
                    String databasesPath = getDatabasePath("gira.db").getParent() + File.separator;
                    File databasesDir = new File(databasesPath);
                    if(databasesDir.exists() == false) {
                        databasesDir.mkdirs();
                    }
                    File destFile = new File(databasesDir, "gira.db");//目标数据库文件位置
                    //复制文件
                    FileUtils.copyFile(srcFile, destFile);
                    
                    // The download is deleted only after copyFile returns. If the copy throws, the
                    // catch skips both the delete and the timestamp update, so the next launch
                    // retries.
                    FileUtils.deleteQuietly(srcFile);//删除下载文件
                    
                    //更新时间戳
                    SharedPreferences.Editor editor = sp.edit();
                    // Storing the zip timestamp as the installed one makes the two equal, which
                    // stops later launches from copying again.
                    editor.putString("gira_db_timestamp", zipTs);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    /**
     * 检查是否显示教程引导页<br>
     * 版本更新时，只显示一次。
     */
    private void checkTutorials(){
        // Walks the region JSON cached in json_region. For each attachment it records the expected
        // local media path DOWNLOAD_ROOT_DIRECTORY/media/<id>, and it records the id as well when
        // that file exists. Attachments with no mediaFile or an empty id are skipped.
        ArrayList<String> mediaFiles = new ArrayList<String>();
        ArrayList<String> downloadMediaIds = new ArrayList<String>();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String region = sp.getString("json_region", "");//获取json
        
        if(!TextUtils.isEmpty(region)){
            
            try {
                JSONObject jsonRegion = new JSONObject(region);//解析json
                if(jsonRegion != null){
                    JSONArray regionAttachments = jsonRegion.optJSONArray("regionAttachments");//附件列表
                    if(regionAttachments != null){
                        for(int i = 0; i < regionAttachments.length(); i++){
                            JSONObject attach = regionAttachments.optJSONObject(i);//附件对象
                            if(attach != null){
                                JSONObject mediaFile = attach.optJSONObject("mediaFile");//媒体文件
                                if(mediaFile != null) {
                                    String mediaId = mediaFile.optString("id");
                                    if(!TextUtils.isEmpty(mediaId)) {
                                        String filePath = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + mediaId;
                                        
                                        mediaFiles.add(filePath);
                                        
                                        File file = new File(filePath);
                                        if(file.exists()) {
                                            //如果文件已下载
                                            downloadMediaIds.add(mediaId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
            } catch (JSONException e) {
                // Malformed region JSON only stops the media scan; the tutorial decision below
                // still runs.
                e.printStackTrace();
            }
            
        }
        
        // Defaults to false, so if the package lookup fails the main screen opens instead of the
        // tutorial.
        boolean tutorialFlag = false;
        //当前应用版本名称
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pi =  packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            String tutuorialVersion = sp.getString("gira_tuturial_version", "");
            // On first install the stored value is empty and never equals the version name, so the
            // tutorial shows. Once TutorialAct saves the version, it stays hidden until the
            // version name changes.
            if(!versionName.equals(tutuorialVersion)){
                tutorialFlag = true;
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        
        //如果显示教程
        if(tutorialFlag){
            // Four bundled images are passed as the "resIds" extra; TutorialAct builds one page
            // per id.
            ArrayList<Integer> resIds = new ArrayList<Integer>(4);
            resIds.add(R.drawable.tutorial_1);
            resIds.add(R.drawable.tutorial_2);
            resIds.add(R.drawable.tutorial_3);
            resIds.add(R.drawable.tutorial_4);
            
            Intent intent = new Intent(this, TutorialAct.class);
            intent.putIntegerArrayListExtra("resIds", resIds);
            startActivity(intent);
            // finish drops the splash from the back stack, so pressing back on the next screen
            // does not return here.
            finish();
        }else{
            Intent intent = new Intent(this, FM927MainAct.class);
            startActivity(intent);
            finish();
        }
        
        
        
    }
    
}
