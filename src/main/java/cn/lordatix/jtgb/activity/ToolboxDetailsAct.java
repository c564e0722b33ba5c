/*
 * Shows one category of toolbox contacts, chosen by the integer "type" extra. The type picks a
 * title string and a JSON array file in the assets, which is read once in onCreate and backs the
 * list. Each row shows an entry's value and phone, with text enlarged by a font-size offset from
 * preferences, and tapping a row opens the dialer with that number. Analytics sessions start and
 * stop alongside the activity lifecycle.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具箱详情界面
 *
 */
public class ToolboxDetailsAct extends FragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * These are the values of the "type" extra; each value handled in onCreate maps to a title and
     * an asset file.
     */
    public static final int TYPE_PHONES = 1;
    
    public static final int TYPE_TICKET = 2;
    
    public static final int TYPE_RENT = 3;
    
    public static final int TYPE_UNGENCY = 4;
    
    public static final int TYPE_TRAIN = 5;
    
    public static final int TYPE_CAR = 6;

    
    private ListView lvDetails;
    /** 标题 */
    private TextView tvTitle;
    
    /**
     * This is the pixel amount added to each row's text size, read from gira_fontsize_offset, and
     * it is 0 when unset.
     */
    private int fontSizeOffset;
    
    /** 详情列表 */
    private JSONArray details;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_toolbox_details);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        fontSizeOffset = sp.getInt("gira_fontsize_offset", 0);
        
        lvDetails = (ListView)findViewById(R.id.lvDetails);
        lvDetails.setOnItemClickListener(this);
        
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        
        // A value of -1 marks a missing extra and skips all loading. TYPE_TRAIN has no case below,
        // so title and jsonName stay null and the list stays empty.
        int type = getIntent().getIntExtra("type", -1);
        
        String title = null;
        String jsonName = null;
        
        switch(type) {
        case TYPE_PHONES:
            title = getString(R.string.toolbox_tel);
            jsonName = "UsefulTelephone.json";
            break;
        case TYPE_TICKET:
            title = getString(R.string.toolbox_tickets);
            jsonName = "Ticket.json";
            break;
        case TYPE_RENT:
            title = getString(R.string.toolbox_bus_rent);
            jsonName = "Passenger.json";
            break;
        case TYPE_UNGENCY:
            title = getString(R.string.toolbox_urgency);
            jsonName = "FirstAid.json";
            break;
        case TYPE_CAR:
            title = getString(R.string.toolbox_car_rent);
            jsonName = "Car.json";
            break;
        }
        
        if(type != -1){
            if(TextUtils.isEmpty(title) == false){
                tvTitle.setText(title);
            }
            if(TextUtils.isEmpty(jsonName) == false){
                InputStream is = null;
                
                try {
                    is = getAssets().open(jsonName);
                    if(is != null){
                        // The whole asset is read into one string and parsed as a JSON array; an
                        // empty file leaves details null.
                        String jsonString = cn.lordatix.jtgb.util.TextUtils.stringFromStream(is);
                        if(TextUtils.isEmpty(jsonString) == false){
                            details = new JSONArray(jsonString);
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse failure is only logged; details then stays null and no
                    // adapter is set, leaving an empty list.
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the asset stream whether or not parsing
                    // succeeded.
                    if(is != null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(details != null){
                    lvDetails.setAdapter(new MyAdapter());
                }
            }
        }
    }
    
    /**
     * 返回
     * 
     * @param view
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        if(details != null){
            // position indexes details directly, since the adapter maps row n to array element n.
            JSONObject item = details.optJSONObject(position);
            
            if(item != null){
                String telephone = item.optString("phone");
                
                if(TextUtils.isEmpty(telephone) == false){
                    //跳转到拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                    startActivity(intent);
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics activity tracking, paired with the call in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    
    
    /**
     * This adapter is only created when details is non-null, which getCount relies on.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return details.length();
        }

        @Override
        public Object getItem(int position) {
            return details.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.li_toolbox_details, null);
                ViewHolder holder = new ViewHolder();
                holder.tvLabel1 = (TextView)convertView.findViewById(R.id.tvLabel1);
                holder.tvLabel2 = (TextView)convertView.findViewById(R.id.tvLabel2);
                
                // The offset is applied only when a row view is first inflated, so recycled rows
                // do not grow again. For example, a 30 px label with offset 4 becomes 34 px, and a
                // negative offset shrinks it.
                float fontSize = holder.tvLabel1.getTextSize() + fontSizeOffset;
                holder.tvLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                
                fontSize = holder.tvLabel2.getTextSize() + fontSizeOffset;
                holder.tvLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                
                convertView.setTag(holder);
            }
            
            ViewHolder holder = (ViewHolder)convertView.getTag();
            
            JSONObject item = (JSONObject)getItem(position);
            
            // optString returns an empty string for a missing key, so absent fields show blank
            // rather than failing.
            holder.tvLabel1.setText(item.optString("value"));
            holder.tvLabel2.setText(item.optString("phone"));
            
            return convertView;
        }
        
    }
    
    static class ViewHolder {
        TextView tvLabel1;
        TextView tvLabel2;
    }
    
}
