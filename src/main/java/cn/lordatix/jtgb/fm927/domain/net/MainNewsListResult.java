/*
 * Turns news-list response content into typed News items. The content holds a count under key t
 * and a list under key l, whose entries map n to a title and a to a link. Each entry is copied
 * into a new News object, so the resulting list keeps the size and order of the input.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainNewsListResult extends WebResultContent<Object> {

	private int t;
	private List<News> l;
	
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String, Object> con=(Map<String, Object>)content;
			// The count arrives as a Double. A missing t key throws NullPointerException on
			// unboxing.
			Double count=(Double)con.get("t");
			setNewsCount((int)(double)count);
			
			@SuppressWarnings("unchecked")
			List<Map<String, String>> news=(List<Map<String, String>>)con.get("l");
			List<News> newsRe=new ArrayList<News>(news.size());
			for(int i=0;i<news.size();++i){	
				Map<String,String> item=news.get(i);
				News newsItem=new News();
				newsItem.setTitle(item.get("n"));
				newsItem.setUrl(item.get("a"));
				newsRe.add(newsItem);
			}
			
			setNewsList(newsRe);
		}
		
	}
	
	public int getNewsCount() {
		return t;
	}

	public void setNewsCount(int count) {
		this.t = count;
	}
	
	public List<News> getNewsList() {
		return l;
	}

	public void setNewsList(List<News> tlist) {
		this.l = tlist;
	}


	/**
	 * One headline and its link, stored under the wire names n and a.
	 */
	public static class News{
		private String a;
		private String n;
		
		public News(){
			
		}
		
		public String getTitle() {
			return n;
		}

		public void setTitle(String title) {
			this.n = title;
		}
		
		public String getUrl() {
			return a;
		}

		public void setUrl(String url) {
			this.a = url;
		}
	}
}
