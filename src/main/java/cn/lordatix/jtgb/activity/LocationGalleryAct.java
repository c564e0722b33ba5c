/*
 * Shows a location's images as three-column thumbnail grids, one grid per tag, and opens a
 * full-screen gallery at the tapped image. initMediaFiles groups the facade's image files by tag
 * into an insertion-ordered map, putting untagged files under the empty key. onCreate then lays
 * out the untagged group first, followed by each named tag in first-seen order, each with a
 * divider and heading. Every grid gets its own adapter over its group, and the shared click
 * handler reads the group back from that adapter.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.factory.MediaFactory;
import cn.lordatix.jtgb.util.BitmapUtils;
import cn.lordatix.jtgb.util.ResolutionUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import cn.lordatix.jtgb.view.NoScrollGridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 缩图图
 *
 */
public class LocationGalleryAct extends FragmentActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Maps each tag to its files, in the order tags first appear; null when the facade returns no
	 * list, in which case no grid is laid out.
	 */
	private LinkedHashMap<String, ArrayList<MediaFile>> mapMediaFiles;
	private LinearLayout llContent;
	/**
	 * Sized to the number of tags, one slot per group.
	 */
	private  GridView[] gvGallerys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location_gallery);
		
		// The caller must put a serializable Location under "location"; it must not be null, since
		// its place is read for the title below.
		Location location = (Location) getIntent().getSerializableExtra("location");
		
		initMediaFiles(location);
		
		llContent = (LinearLayout) findViewById(R.id.llContent);
		if(mapMediaFiles != null){
			gvGallerys = new GridView[mapMediaFiles.size()];
		
			Set<String> tags = mapMediaFiles.keySet();
			// i walks the slots: the empty tag takes slot 0 when present and named tags follow, so
			// tags "", A, B use slots 0, 1, 2 and i never passes the array length.
			int i = 0;
			if(mapMediaFiles.containsKey("")){
				// Untagged images come first, wherever the empty key sits in the map's order.
				layoutGallery(gvGallerys[i++], "");
			}
			for(String tag : tags){
				// The empty key is skipped here because it was already laid out above.
				if(!TextUtils.isEmpty(tag)){
					layoutGallery(gvGallerys[i++], tag);
				}
			}
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title text is replaced only when the place type equals 32; for any other type the
		// layout's own title stays.
		if(location.getPlace().getType() == 32){
			tvTitle.setText(location.getName());
		}
	}

	/**
	 * Appends to llContent, in order, a divider and tag heading (for non-empty tags only), then a
	 * grid for that tag's files; a tag absent from the map adds nothing.
	 */
	private void layoutGallery(GridView gvGallery, String tag){
		ArrayList<MediaFile> mediaFiles = mapMediaFiles.get(tag);
		if(mediaFiles != null){
			// 10 dp converted to pixels for the current screen density, used for the heading
			// margins, grid margin and grid padding.
			int margin = ResolutionUtil.dp2px(this, 10);
			if(!TextUtils.isEmpty(tag)){
				//添加分隔view
				View vSplit = new View(LocationGalleryAct.this);
				vSplit.setBackgroundColor(0xffcbcbcb);
				// Divider spans the full width and is 2 pixels high.
				LinearLayout.LayoutParams lpSplit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				llContent.addView(vSplit, lpSplit);
				
				//分类名称
				TextView tvTag = new TextView(LocationGalleryAct.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = margin;
				lp.leftMargin = margin;
				tvTag.setText(tag);
				tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				llContent.addView(tvTag, lp);
			}
			//绘制列表
			GridView gvImages = new NoScrollGridView(LocationGalleryAct.this);
			gvImages.setBackgroundColor(0xfff9f9f9);
			LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLP.topMargin = margin;
			llContent.addView(gvImages, contentLP);
			// Three thumbnails per row, with 6 dp between rows.
			gvImages.setNumColumns(3);
			gvImages.setPadding(0, margin, 0, margin);
			gvImages.setVerticalSpacing(ResolutionUtil.dp2px(LocationGalleryAct.this, 6));
			
			MyAdapter adapter = new MyAdapter(mediaFiles);
			gvImages.setAdapter(adapter);
				
			gvImages.setOnItemClickListener(LocationGalleryAct.this);
		}
	}
	
	/**
	 * 初始化资源
	 * @param location
	 */
	private void initMediaFiles(Location location){
		MediaFactory mediaFactory = (MediaFactory)((GirandroidApplication) getApplication()).getGirandroidFactory(" MEDIA_FACTORY");
        MediaFacade mediaFacade = (MediaFacade)mediaFactory.getFacade(); 
		// Files with tags A, null, A, B give A mapped to the 1st and 3rd files, "" to the 2nd and
		// B to the 4th, with keys in that first-seen order.
		ArrayList<MediaFile> mediaFiles = mediaFacade.findImageFilesOfLocation(location);
		if(mediaFiles != null){
			mapMediaFiles = new LinkedHashMap<String, ArrayList<MediaFile>>();
			for(MediaFile mediaFile : mediaFiles){
				String tag = mediaFile.getTag();
				// Null tags are folded into the empty key so all untagged files form one group.
				if(tag == null){
					tag = "";
				}
				ArrayList<MediaFile> theFiles = null;
				if(mapMediaFiles.containsKey(tag)){
					theFiles = mapMediaFiles.get(tag);
				}else{
					theFiles = new ArrayList<MediaFile>();
					mapMediaFiles.put(tag, theFiles);
				}
				if(theFiles != null){
					theFiles.add(mediaFile);
				}
			}
		}
	}
	
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void onBack(View v){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every grid shares this listener, so the adapter is what identifies which tag group was
		// tapped.
		MyAdapter adapter = (MyAdapter) parent.getAdapter();
		ArrayList<MediaFile> mediaFiles = adapter.getMediaFiles();
		if(adapter.getMediaFiles() != null){
			// The whole group, not just the tapped file, goes to ImageGalleryActivity as a JSON
			// array under "mediaFiles", with the tapped position under "index".
			MediaFile[] mediaFileArray = new MediaFile[mediaFiles.size()];
			mediaFileArray = mediaFiles.toArray(mediaFileArray);
			Gson gson = new Gson();
			Intent intent = new Intent(this, ImageGalleryActivity.class);
			intent.putExtra("mediaFiles", gson.toJson(mediaFileArray));
			intent.putExtra("index", position);
			startActivity(intent);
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
	 * Adapter over one tag group; it stores the same list object held in mapMediaFiles, not a
	 * copy.
	 */
	private class MyAdapter extends BaseAdapter{
		ArrayList<MediaFile> mediaFiles;
		
		public MyAdapter(ArrayList<MediaFile> mediaFiles) {
			this.mediaFiles = mediaFiles;
		}

		@Override
		public int getCount() {
			return mediaFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mediaFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are inflated and looked up only for a new cell; a recycled view already
			// carries its ViewHolder in its tag.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.gi_location_image, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName); 
				convertView.setTag(viewHolder);
			}
			
			MediaFile mediaFile = (MediaFile) getItem(position);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// A local square thumbnail is used when one exists; otherwise the image is fetched
			// from the server by media id, with the square background drawable shown until it
			// arrives.
			Bitmap bitmap = BitmapUtils.getSquareThumbnail(mediaFile.getId());
			if(bitmap == null){
				UrlImageViewHelper.setUrlDrawable(viewHolder.ivImage, cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.10/GiraImage/bitmapcache927/") + mediaFile.getId(), R.drawable.image_square_bg);
			}else{
				viewHolder.ivImage.setImageBitmap(bitmap);
			}
			String name = mediaFile.getName();
			if(!TextUtils.isEmpty(name)){
				// Drops the extension for display, so "tower.photo.jpg" becomes "tower.photo"; a
				// name without a dot, an empty name or null is shown unchanged.
				int i = name.lastIndexOf(".");    
				if(i != -1){
					name = name.substring(0, i);
				}
			}
			viewHolder.tvName.setText(name);
			
			return convertView;
		}

		public ArrayList<MediaFile> getMediaFiles() {
			return mediaFiles;
		}
	}
	
	/**
	 * Holds the two child views of a grid cell so getView does not look them up again when a view
	 * is reused.
	 */
	static class ViewHolder{
		ImageView ivImage;
		TextView tvName;
	}
}
