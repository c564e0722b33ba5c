/*
 * Shows a swipeable series of full-screen tutorial pages with dot indicators and a skip button
 * that leads to the main screen. Pages come from the "paths" extra of image file paths if it has
 * entries, otherwise from the "resIds" extra of drawable ids. All page views are built once in
 * initViewPager and handed to the pager by the inner adapter, and each page change rebuilds the
 * dots and relabels the button. Opening the screen records the current version name under
 * gira_tuturial_version, which SplashActivity compares to decide whether to show the tutorial.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927MainAct;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TutorialAct extends FragmentActivity implements ViewPager.OnPageChangeListener {
    
    private ArrayList<String> paths;
    private ArrayList<Integer> resIds;
    /**
     * Holds one pre-inflated view per page, indexed like the pager position, and stays null when
     * neither extra has entries.
     */
    private View[] vPages;
    private ViewPager vpContent;
    private LinearLayout llIndex;
    private Button btnSkip;
    
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tutorial);
        
        btnSkip = (Button)findViewById(R.id.btnSkip);
        
        // Either extra may be absent; when both have entries, initViewPager uses paths.
        paths = getIntent().getStringArrayListExtra("paths");
        resIds = getIntent().getIntegerArrayListExtra("resIds");

        //存储当前使用版本名
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TutorialAct.this);
        PackageManager packageManager = getPackageManager();
        // The version is saved as soon as the tutorial opens, not when it ends, so leaving early
        // still counts as seen for this version.
        try {
            PackageInfo pi =  packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("gira_tuturial_version", versionName);
            editor.commit();
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        initViewPager();
    }
    
    
    
    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        vpContent = (ViewPager)findViewById(R.id.vpContent);
        llIndex = (LinearLayout)findViewById(R.id.llIndex);
        
        if(paths != null && paths.size() > 0){
        	vPages = new View[paths.size()];
            for(int i = 0; i < vPages.length; i++){
                vPages[i] = getLayoutInflater().inflate(R.layout.page_tutorial, null);
                // Decodes the image file at the given path into the page background.
                vPages[i].setBackgroundDrawable(new BitmapDrawable(getResources(), paths.get(i)));
            }
        }else if(resIds != null && resIds.size() > 0){
        	vPages = new View[resIds.size()];
            for(int i = 0; i < vPages.length; i++){
                vPages[i] = getLayoutInflater().inflate(R.layout.page_tutorial, null);
                vPages[i].setBackgroundResource(resIds.get(i));
            }
        }
        
        // The listener is attached and page 0 is marked after the adapter is set, so the dots
        // match the first page from the start.
        vpContent.setAdapter(new MyPagerAdapter());
        vpContent.setOnPageChangeListener(this);
        
        updatePageIndex(0);//初始化第一页的指示
        
    }
    
    
    /**
     * 点击“跳过”按钮
     * 
     * @param view
     */
    public void onSkip(View view) {
        // The same handler serves both button labels, so the last page's entrance and the skip
        // action open the same main screen.
        Intent intent = new Intent(TutorialAct.this, FM927MainAct.class);
        startActivity(intent);
        finish();
    }
    
    
    /**
     * 更新指示
     * 
     * @param page
     */
    private void updatePageIndex(int page) {
        // Dots are rebuilt from scratch on every call rather than updated in place.
        llIndex.removeAllViews();
        // A single page gets no dots and keeps the button's initial text.
        if(vPages != null && vPages.length > 1){
            float density = getResources().getDisplayMetrics().density;
            for(int k = 0; k < vPages.length; k++){
                ImageView ivDot = new ImageView(TutorialAct.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 10 dp to pixels, e.g. 20 px at density 2.0. The first dot also gets a
                // left margin, so the row is padded on both ends.
                params.rightMargin = (int)(10 * density);
                if(k == 0){
                    params.leftMargin = (int)(10 * density);
                }
                
                ivDot.setLayoutParams(params);
                if(k == page){
                    ivDot.setImageResource(R.drawable.dot_selected);
                }else{
                    ivDot.setImageResource(R.drawable.dot_not_selected);
                }
                llIndex.addView(ivDot);
            }
            
            // On the last page the button shows the entrance label instead of skip.
            if(page == vPages.length - 1){
                btnSkip.setText(R.string.entrance);
            }else{
                btnSkip.setText(R.string.skip);
            }
        }
    }
    
    
    

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        
        // The pager calls this for each newly selected page, keeping the dots and button text in
        // step with swipes.
        updatePageIndex(position);
    }
    
    

    /**
     * 自定义Pager Adapter
     *
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return vPages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys: instantiateItem returns the view it added, so an identity
            // check is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager)container;
            // Removes the page view from the pager without discarding it, since vPages keeps it
            // for reuse.
            pager.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pager = (ViewPager)container;
            // The same pre-built view is added again whenever the pager needs this position after
            // destroyItem removed it.
            pager.addView(vPages[position], 0);
            
            return vPages[position];
        }
        
        
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
        
    
}
