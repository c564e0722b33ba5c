/*
 * Shows the details tab for the location held by the enclosing journey activity: the place
 * description, a row of image thumbnails and a row of video thumbnails. Tapping a thumbnail opens
 * the matching local file in an external viewer. onCreate reads the current subject from the
 * parent activity and asks the media facade for that location's files, keeping them in mediaFiles.
 * initImages and initVideos each scan that array and keep only their own MIME family, looking each
 * file up on disk under the download root's media folder by media id. The audio list is hidden.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.factory.MediaFactory;
import cn.lordatix.jtgb.util.ImageLoader;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.io.File;

public class LocationDetailsTab extends Activity {	
	private LinearLayout llVideos;
	private LinearLayout llImages;
	private TextView tvDescription;
	private ListView lvAudios;
	
	private ImageLoader imageLoader;
	
	/**
	 * Set from getParent in onCreate; the cast needs this tab to be hosted inside a
	 * JourneyBaseActivity, otherwise it throws ClassCastException.
	 */
	private JourneyBaseActivity parentActivity;
	
	/**
	 * Every media file of the location, read by both initImages and initVideos; it stays null when
	 * the facade returns null, and then neither method adds any views.
	 */
	private MediaFile [] mediaFiles = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.location_details);        
        // Has to run before the location is read below, because the location comes from this
        // parent.
        parentActivity = (JourneyBaseActivity)this.getParent();
        
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        llImages = (LinearLayout) findViewById(R.id.llImages);
        lvAudios = (ListView) findViewById(R.id.lvAudios);
        llVideos = (LinearLayout) findViewById(R.id.llVideos);
        
        // The cast assumes the parent's current subject is a Location; its place description fills
        // the text view.
        Location location = (Location)this.parentActivity.getCurrentSubject();        
               
        this.tvDescription.setText(location.getPlace().getDescription());
        
        MediaFactory mediaFactory = (MediaFactory)((GirandroidApplication)this.getApplicationContext()).getGirandroidFactory(" MEDIA_FACTORY");
        MediaFacade mediaFacade = (MediaFacade)mediaFactory.getFacade(); 
       
        mediaFiles = mediaFacade.findMediaFilesOfLocation(location);
        // The loader has to exist before initImages and initVideos run, since both hand it each
        // thumbnail view to fill.
        imageLoader = new ImageLoader(this);
        this.initImages();
        this.initAudios();
        this.initVideos();
        
        // Called only after both init methods have handed all their thumbnails to the loader.
        imageLoader.shutdown();
    }
    
    private void initImages(){        
        if (this.mediaFiles != null) {
            for (final MediaFile mediaFile : mediaFiles) {
            	// matches tests the whole string, so image/jpeg passes, but image/ with nothing
            	// after it, or a type containing a space, does not.
            	if (mediaFile.getMimeType().matches("image/\\S+")) {
            		LinearLayout ll = new LinearLayout(this);
            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            		ll.setLayoutParams(lp); 
            		ll.setOrientation(android.widget.LinearLayout.VERTICAL);	
            		ll.setGravity(android.view.Gravity.CENTER);     
            		
            		ImageView ivThumbnail = new ImageView(this); 
            		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            		lp2.leftMargin = 4;
            		ivThumbnail.setLayoutParams(lp2); 
            		// The stock photo icon is set first and stays as the placeholder unless the
            		// loader replaces it.
            		ivThumbnail.setImageResource(R.drawable.photo);

            		// For media id 42 the path is the download root, then media, then 42; the file
            		// has no extension, so the viewer relies on the MIME type set in the click
            		// handler.
            		File imageFile = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + mediaFile.getId());
            		
            		imageLoader.loadImageThumbnail(ivThumbnail, imageFile);
            		ll.addView(ivThumbnail);
            		// The tag carries the file so the click handler can rebuild it from the
            		// clicked view through toString.
            		ll.setTag(imageFile);
            		
            		TextView tvThumbnail = new TextView(this);
            		tvThumbnail.setText(mediaFile.getName());
            		ll.addView(tvThumbnail);
            		
            		llImages.addView(ll);
            		
            		ll.setOnClickListener(new View.OnClickListener(){
            			@Override
            			public void onClick(View v) {
            				File file = new File(v.getTag().toString());
                            // The file may not be on disk, for example when it was never
                            // downloaded; then a short toast is shown instead of starting a
                            // viewer.
                            if (file.exists() && file.isFile()) {
                                Intent intent = new Intent("android.intent.action.VIEW");                            
                                String type = mediaFile.getMimeType();
                                intent.setDataAndType(Uri.fromFile(file), type);
                                startActivity(intent);
                            } else {
                            	Toast.makeText(v.getContext(), R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
                            }
    					}            			
            		});            		
            	}
            }
        }
    }
    
    private void initAudios(){
    	// Audio files are not listed; GONE removes the list from the layout, so it takes no space.
    	lvAudios.setVisibility(View.GONE);
    }
    
    private void initVideos(){        
        if (this.mediaFiles != null) {
            for (final MediaFile mediaFile : mediaFiles) {
            	// Unlike the image pattern, .+ accepts any characters after video/, spaces
            	// included.
            	if (mediaFile.getMimeType().matches("video/.+")) {
            		LinearLayout ll = new LinearLayout(this);
            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            		ll.setLayoutParams(lp); 
            		ll.setOrientation(android.widget.LinearLayout.VERTICAL);	
            		ll.setGravity(android.view.Gravity.CENTER);     
            		
            		ImageView ivThumbnail = new ImageView(this); 
            		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            		lp2.leftMargin = 4;
            		ivThumbnail.setLayoutParams(lp2); 
            		ivThumbnail.setImageResource(R.drawable.video);
            		
            		// Same on-disk path as for images but kept as a String, because the video
            		// thumbnail loader takes a path; the tag holds the same string.
            		final String url = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + mediaFile.getId();
            		imageLoader.loadVideoThumbnail(ivThumbnail, url);
            		ll.addView(ivThumbnail);
            		ll.setTag(url);
            		
            		TextView tvThumbnail = new TextView(this);
            		tvThumbnail.setText(mediaFile.getName());
            		ll.addView(tvThumbnail);
            		
            		llVideos.addView(ll);
            		
            		ll.setOnClickListener(new View.OnClickListener(){
            			@Override
            			public void onClick(View v) {
            				File file = new File(v.getTag().toString());
                            // Same check as for images: a missing file or a directory gives the
                            // toast instead of a viewer.
                            if (file.exists() && file.isFile()) {
                                Intent intent = new Intent("android.intent.action.VIEW");                            
                                String type = mediaFile.getMimeType();
                                intent.setDataAndType(Uri.fromFile(file), type);
                                startActivity(intent);
                            } else {
                            	Toast.makeText(v.getContext(), R.string.cannot_open_file, Toast.LENGTH_SHORT).show();
                            }
    					}            			
            		});
            	}
            }
        }
    }

	/**
	 * Only defers to the superclass; this tab holds nothing to pause or resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}    
}
