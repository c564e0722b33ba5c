/*
 * Shows a paged news list from a JSON array plus one trailing footer row that drives loading. When
 * getView draws the footer before the end is reached, beginSearchMore starts a SearchMoreNewsTask
 * with page size, page index and type id. endSearchMore then clears the task, records whether the
 * end was reached and posts a refresh to the main thread. Rows are read from the array returned by
 * getJsonNews, which is created empty on first use.
 */
package cn.lordatix.jtgb.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.NewsListAct;
import cn.lordatix.jtgb.asynctask.SearchMoreNewsTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表的adapter
 *
 */
public class NewsListAdapter extends BaseAdapter {
   private NewsListAct act;
   /**
    * Non-null while a page load runs; beginSearchMore refuses to start a second task while it is
    * set, and endSearchMore clears it.
    */
   private SearchMoreNewsTask task = null;                                 //查找更多新闻的task
   
   private JSONArray jsonNews;                                             //保存服务器端发送的json数组数据
   /**
    * These are passed to each task as pagesize, pageindex and typeId; pageindex starts at 0 and is
    * incremented before each request, so the first request asks for page 1.
    */
   private int pagesize = 20;                                              //分页用变量
   private int pageindex = 0;
   private int typeId = 0;
   
   private boolean endOfNews = false;                                      //是否到达了新闻的尽头，默认value=false
   
   
   public NewsListAdapter(NewsListAct act, int typeId)
   {
	   this.act = act;
	   this.typeId = typeId;
   }
   
   @Override
   public int getCount() {
       // The extra row is the footer, so an empty array still yields one row.
       return getJsonNews().length() + 1;
   }

   @Override
   public Object getItem(int position) {
       // The position equal to the array length is the footer and yields null, which getView uses
       // to tell it apart from a news row.
       return position < getJsonNews().length() ? getJsonNews().optJSONObject(position) : null;
   }

   @Override
   public long getItemId(int position) {
       return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
	   		
       // Every row uses li_news, which holds both the news content and the footer, so one holder
       // fits either and visibility decides which part shows.
       if (convertView == null) {
    	   ViewHolder holder = new ViewHolder();
    	   convertView = act.getLayoutInflater().inflate(R.layout.li_news, null);
    	   
    	   holder.ivNews = (ImageView)convertView.findViewById(R.id.ivNews);                            //新闻的小图片
    	   holder.tvSendDate = (TextView)convertView.findViewById(R.id.tvSendDate);      //发送日期
    	   holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rlContent);   //内容布局
    	   holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);             //新闻的标题         
    	   holder.llGetMore = (LinearLayout)convertView.findViewById(R.id.llGetMore);     //加载更多布局
    	   holder.pbLoading = (ProgressBar)convertView.findViewById(R.id.pbLoading);      //加载进度条
    	   holder.tvGetMore = (TextView)convertView.findViewById(R.id.tvGetMore);         //加载更多的文字提示
    	   holder.tvAlreadyReport = (TextView)convertView.findViewById(R.id.tvAlreadyReport); //是否已经报名了的提示
    	   convertView.setTag(holder);
       }
       
       ViewHolder holder = (ViewHolder)convertView.getTag();
 
       JSONObject item = (JSONObject) getItem(position);
       if (item != null) {
      //显示新闻标题
    	   holder.llGetMore.setVisibility(View.GONE);
           holder.rlContent.setVisibility(View.VISIBLE);
           // Key n is the title, t a time in milliseconds shown as local yyyy-MM-dd HH:mm, p an
           // image URL and o a flag. A missing n shows empty text, and a missing t shows the epoch
           // start.
           holder.tvTitle.setText(item.optString("n"));
         
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
           long time = item.optLong("t");
           holder.tvSendDate.setText(sdf.format(new Date(time)));
         
           //显示图片
           String url = item.optString("p");    
           if(!TextUtils.isEmpty(url)) {
        	   // With a URL, the helper loads the image and shows default_disclose as the
        	   // placeholder.
        	   UrlImageViewHelper.setUrlDrawable(holder.ivNews, url, R.drawable.default_disclose);
           }else {          	
        	   holder.ivNews.setImageResource(R.drawable.default_disclose);        	   
           }
	
           boolean already = item.optBoolean("o", false);//是否已经报名
           if (already)
           {
        	   holder.tvAlreadyReport.setVisibility(View.VISIBLE);
           } else {
        	   holder.tvAlreadyReport.setVisibility(View.GONE);
           }

       } else {
          holder.llGetMore.setVisibility(View.VISIBLE);
          holder.rlContent.setVisibility(View.GONE);
          // Drawing the footer is what requests the next page, so each redraw before the end can
          // trigger a load, limited by the task guard in beginSearchMore.
          if (endOfNews) {
        	 holder.pbLoading.setVisibility(View.GONE);         	 
             holder.tvGetMore.setText(R.string.no_more_resultset);
          } else {
        	 holder.pbLoading.setVisibility(View.VISIBLE);
             holder.tvGetMore.setText(R.string.loading);
             beginSearchMore();
          }
       }
       return convertView;
   }
 
   
   /**
    * 查找更多新闻
    */
   private synchronized void beginSearchMore() {
       // Synchronized with endSearchMore so the task check, index bump and task creation cannot
       // interleave with clearing the task.
       if (task != null) {
           return;
       }
       pageindex++;
       task = new SearchMoreNewsTask(this);
       task.execute(new Integer[]{pagesize, pageindex, typeId});
   }
 
   /**
    * 查找更多新闻返回
    * @param endOfSearch
    */
   public synchronized void endSearchMore(boolean endOfSearch) {
       task = null;
       endOfNews = endOfSearch;
       // Once pageindex reaches 50, endOfNews is forced on whatever the task reported.
       if(pageindex >= 50){//最多获取50页
    	   endOfNews = true;
       }
       // Posting to the main looper lets this method be called from any thread, since
       // notifyDataSetChanged must run on the UI thread; the redrawn footer then shows the end
       // text or starts the next page.
       Handler handler = new Handler(Looper.getMainLooper());
       handler.post(new Runnable() {
           @Override
           public void run() {
               notifyDataSetChanged();
           }
       });
   }
 
   /**
    * 保存新闻的JSONArray
    *
    * @return
    */
   public JSONArray getJsonNews() {
	   
       // Created lazily so getCount and getItem never see null; the same array object is returned
       // on every later call.
       if (jsonNews == null) {
    	   jsonNews = new JSONArray();
       }
       return  jsonNews;
   }
   
   /**
    * 返回新闻的类型ID
    * @return
    */
   public int getTypeId()
   {
	   return typeId;
   }
 
 
   /**
    * Built once per inflated row and stored as its tag.
    */
   static class ViewHolder {
	   ImageView ivNews,ivPics;
	   TextView tvSendDate, tvTitle, tvGetMore, tvAlreadyReport;
	   RelativeLayout rlContent;
	   LinearLayout llGetMore;
	   ProgressBar pbLoading;
   }
   

}
