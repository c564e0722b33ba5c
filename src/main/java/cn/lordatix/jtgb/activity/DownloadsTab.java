/*
 * Lists downloads for one `clientStatus` value taken from the starting intent; DownloadActivity
 * uses 3 and 4. The list adapter is rebuilt in onResume and after each finished download. A single
 * receiver is registered in onResume and removed in onPause; it handles download-done broadcasts
 * and, for status 3 only, progress broadcasts. triggerLocationSync shows a spinner, records the
 * location id and starts the download service, and the done broadcast for that id dismisses the
 * spinner. triggerLocationDel runs on the calling thread. It deletes the location's stored files,
 * sets client status 1 on the location, its journeys and its map, and then refreshes the list.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.util.FileUtils;
import cn.lordatix.jtgb.view.DownloadsListAdapter;

import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.map.HandDrawingMap;
import gira.domain.map.Map;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class DownloadsTab extends Activity {
	
	private static final String TAG = DownloadsTab.class.getSimpleName();

	/**
	 * 0 means no status extra was given; the list is then never set up and `lvDownloads` stays
	 * null.
	 */
	private int clientStatus = 0;
	private ListView lvDownloads;
	private DownloadBroadcastReceiver downloadBroadcastReceiver;
	/**
	 * Id of the location whose sync the spinner is waiting for; -1 when none is pending.
	 */
	private long wipLocationId = -1;
	private ProgressDialog progressDialog;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads_list);
        
        clientStatus = getIntent().getIntExtra("clientStatus", 0);
        
        // Created once so the same instance can be registered in each onResume and removed in each
        // onPause.
        downloadBroadcastReceiver = new DownloadBroadcastReceiver();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (clientStatus != 0) {
    		lvDownloads = (ListView)findViewById(R.id.lvDownloads);
    		
    		resetDownloadListView();
    		
        	lvDownloads.setDivider(getResources().getDrawable(R.drawable.dashedline));
        	lvDownloads.setPadding(10, 0, 10, 0);
    	}
    	
    	IntentFilter intentFilter1 = new IntentFilter("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE");
    	// The same receiver gets a second filter below for status 3; one unregisterReceiver call
    	// removes both.
    	registerReceiver(downloadBroadcastReceiver, intentFilter1); 
    	
    	if (clientStatus == 3) {
    		IntentFilter intentFilter2 = new IntentFilter("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_PROGRESS_UPDATED");
    		registerReceiver(downloadBroadcastReceiver, intentFilter2);
    	}
    }
    
    @Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(downloadBroadcastReceiver);
	}

    private void resetDownloadListView() {
    	// A new adapter is built on each reset; it is given this activity as its context.
    	DownloadsListAdapter adpater = new DownloadsListAdapter(this);
    	lvDownloads.setAdapter(adpater);
    }
    
    private class DownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE".equals(intent.getAction())) {
				long downloadedId = intent.getLongExtra("id", -1);

				MapFacade mapFacade = (MapFacade) ((GirandroidApplication) getApplication())
						.getGirandroidFactory(" MAP_FACTORY").getFacade();

				Location downloadLocation = null;

				if ("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE".equals(intent.getAction())) {

					// Only the tracked sync closes the spinner. Downloads of other locations still
					// rebuild the list and toast.
					if (wipLocationId == downloadedId) {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// Cleared so that a later broadcast with the same id is not treated as the
						// tracked sync.
						wipLocationId = -1;
					}

					downloadLocation = mapFacade.findLocationById(downloadedId);

				}

				// Rebuilds the list so it reflects the finished download.
				if (clientStatus != 0) {
					resetDownloadListView();
				}

				String toastMsg = "";

				if (downloadLocation != null) {
					toastMsg = getString(R.string.location) + "["
							+ downloadLocation.getName() + "] ";
				}

				String error = intent.getStringExtra("error");
				// The success text depends on the tab: status 3 says the download completed and 4
				// says sync completed. Any other status shows no success toast, while an error is
				// always shown.
				if (TextUtils.isEmpty(error)) {
					// 下载：完成、更新：同步完毕
					if (clientStatus == 3) {

						Toast.makeText(getApplication(), toastMsg + getString(R.string.download_completed),
								Toast.LENGTH_SHORT).show();

					} else if (clientStatus == 4) {

						Toast.makeText(getApplication(), toastMsg + getString(R.string.sync_completed),
								Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(getApplication(), toastMsg + error,
							Toast.LENGTH_SHORT).show();
				}

			} else if ("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_PROGRESS_UPDATED".equals(intent
					.getAction())) {

				// Progress broadcasts are registered only for status 3, which is non-zero, so
				// `lvDownloads` has been set and holds a DownloadsListAdapter.
				DownloadsListAdapter adapter = (DownloadsListAdapter) lvDownloads
						.getAdapter();

				long id = intent.getLongExtra("id", -1);
				int progress = intent.getIntExtra("downloadProgress", -1);

				// -1 is the default for both extras, so a broadcast missing either one is ignored.
				if (id != -1 && progress != -1)
					adapter.updateProgress(id, progress);
			}
		}

    }
    
	public int getClientStatus() {
		return clientStatus;
	}

	/**
	 * The spinner is cancellable, so the user can dismiss it; it is otherwise closed by the
	 * matching done broadcast. The id is recorded before the service starts so that broadcast can
	 * be matched.
	 */
	public void triggerLocationSync(Location location) {
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		wipLocationId = location.getId();
		Intent intent = new Intent("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATIONS");
        System.out.println("great"+location.getName());
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// The id is cast to int to fit the `ArrayList<Integer>` extra `ids`; a single-element list
		// is sent.
		ids.add((int) location.getId());
		intent.putExtra("ids", ids);
		startService(intent);
	}

	/**
	 * Deletion runs synchronously on the calling thread, so the spinner is shown and dismissed
	 * within this one call. Status 1 marks each journey of the location as removed.
	 */
	public void triggerLocationDel(Location location) {
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.please_wait));
		progressDialog.setIndeterminate(false); 
		progressDialog.setCancelable(true);   
		progressDialog.show();
		
		deleteFilesOfLocationOnSDCard(location.getId());
		
		JourneyFacade facade = (JourneyFacade) ((GirandroidApplication) getApplication())
				.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
		
		ArrayList<Journey> journeys =facade.getJourneysOfLocation(location);
		if (journeys != null) {
			for(Journey journey : journeys) {
				journey.setClientStatus(1);
				facade.updateJourney(journey);
			}
		}
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (clientStatus != 0) {
			resetDownloadListView();
		}
		
		String toastMsg = "";

		if (location != null) {
			toastMsg = getString(R.string.location) + "["
					+ location.getName() + "] ";
		}
		if (location != null) {
			Toast.makeText(getApplication(), toastMsg + getString(R.string.delete_completed), Toast.LENGTH_SHORT).show();
		}
		
		// When `clientStatus` is non-zero, this is the adapter that was just rebuilt.
		DownloadsListAdapter adapter = (DownloadsListAdapter) lvDownloads.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Resolves `path` under the download root and deletes it only if it is an existing regular
	 * file; returns false for a missing path or a directory.
	 */
	private boolean deleteFileOnSDCard(String path) {

		File f = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, path);
		if (f.exists() && f.isFile()) {
			return f.delete();
		}

		return false;
	}
	
	/**
	 * Returns false when the id matches no stored location; otherwise it returns true whether or
	 * not each individual delete succeeded. Media files are removed as `<download
	 * root>/media/<media file id>`.
	 */
	private boolean deleteFilesOfLocationOnSDCard(Long location_id) {

		GirandroidApplication app = (GirandroidApplication) getApplication();

		MapFacade mapFacade = (MapFacade) app.getGirandroidFactory(" MAP_FACTORY").getFacade();
		MediaFacade mediaFacade = (MediaFacade) app.getGirandroidFactory(" MEDIA_FACTORY").getFacade();

		Location location = mapFacade.findLocationById(location_id);

		FileUtils fileUtil = new FileUtils(this);
		
		if (location != null) {
			MediaFile[] mediaFiles = mediaFacade.findMediaFilesOfLocation(location);
			for (MediaFile mediaFile : mediaFiles) {
				fileUtil.forceDelete(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
						+ File.separator + "media" + File.separator + mediaFile.getId());
				
				// Logs once, when the loop reaches the element equal to the array's last one.
				if(mediaFile.equals(mediaFiles[mediaFiles.length-1])){
					Log.d("delete MediaFiles of location ", "success");
				}
			}
			
			//delete MD5file
			String MD5File = location.getZipMd5File();
			File md5File = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
					+ File.separator + "media" + File.separator + MD5File);
			if(md5File.exists()){
				md5File.delete();
				Log.d("delete MD5 File of location ", "success");
			};
			
			// Status 1 marks the location as removed, and this is persisted before the map cleanup
			// below.
			location.setClientStatus(1);
			mapFacade.updateLocation(location);

			//delete HandDrawing
			String hdmapidStr = location.getProp("DOWNLOADMAPID");
			if(!TextUtils.isEmpty(hdmapidStr)){
				// The `DOWNLOADMAPID` property holds the map id as text; a non-numeric value makes
				// parseLong throw NumberFormatException.
				long hdmapid  = Long.parseLong(hdmapidStr);
				Map map = mapFacade.getMap(hdmapid);
				if (map != null) {
					HandDrawingMap handDrawingMap = map.getHanddrawingMap();
					if (handDrawingMap != null) {
						String folder = handDrawingMap.getPath()+File.separator + handDrawingMap.getImage();
						// The unzipped folder is the image path plus `_unzipped`; for example,
						// path `maps` and image `a.zip` give `maps/a.zip_unzipped`.
						String folderUnzipped = folder + "_unzipped";
						fileUtil.forceDelete(folderUnzipped);
						Log.d("delete files of handDrawing ", folderUnzipped+" success");
						
						//delete handdrawing MD5 file
						String hDMapMd5File = handDrawingMap.getZipMd5File();
						File hdMD5File = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
								+ File.separator + "media" + File.separator + hDMapMd5File);
						if(hdMD5File.exists()){
							hdMD5File.delete();
							Log.d("delete HdMapMd5 of handDrawing ", hdMD5File.getAbsolutePath()+" success");
						};
					}
					
					//delete all locations of map
					if(map.getLocations()!=null&&map.getLocations().size()>0){
						// Media of every location on this map are deleted, not only those of the
						// requested location.
						Set<Location> locations = map.getLocations();
						Location[] locationAll = locations.toArray(new Location[0]);
						MediaFile[] mediaFilesOfMap = mediaFacade.getMediaFilesOfLocations(locationAll);
						for (MediaFile mediaFile : mediaFilesOfMap) {
							fileUtil.forceDelete(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
									+ File.separator + "media" + File.separator + mediaFile.getId());
							
							if(mediaFile.equals(mediaFilesOfMap[mediaFilesOfMap.length-1])){
								Log.d("delete MediaFiles of map  ", "success");
							}
						}
					}else{
						System.out.println("get Locations of map fail !");
					}
					
					//delete all map MD5 file
					String allMapLoMD5File = map.getZipMd5File();
					File allLoMD5File = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
							+ File.separator + "media" + File.separator + allMapLoMD5File);
					if(allLoMD5File.exists()){
						allLoMD5File.delete();
						Log.d("delete MD5 File of map  ", "success");
					}

					//Set MapClient status removed
					map.setClientStatus(1);
					mapFacade.updateMap(map);
				}
			}
			
			return true;
			
		} else {
			return false;
		}
	}
	
}
