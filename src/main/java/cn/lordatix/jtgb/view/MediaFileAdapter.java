/*
 * Backs a list of a subject's media files. setMediaFiles filters the given array by a MIME regex
 * and stores it. getView draws images in a thumbnail layout, and videos or audio in a row showing
 * name, size and a downloaded text. onItemClick checks whether the file exists under the download
 * directory. If it does, images open ImageGalleryActivity with the whole array as JSON, and other
 * types open an external viewer through a VIEW intent. If it does not and the subject is a
 * Location, a dialog offers to start the download service.
 */
package cn.lordatix.jtgb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.ImageGalleryActivity;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.MapFactory;

import com.google.gson.Gson;

import gira.domain.GiraObject;
import gira.domain.Location;
import gira.domain.MediaFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter showing the images, videos and audios of a subject
 */
public class MediaFileAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private static final String TAG = MediaFileAdapter.class.getSimpleName();

	/**
	 * Each pattern is matched against the whole MIME type with String.matches; the image one needs
	 * at least one non-whitespace character after the slash, so "image/png" matches but "image/"
	 * and "image/ png" do not, while video and audio accept any characters after the slash.
	 */
	public static final String MEMI_TYPE_IMAGE = "image/\\S+";
	public static final String MEMI_TYPE_VIDEO = "video/.+";
	public static final String MEMI_TYPE_AUDIO = "audio/.+";

	private Context context;
	private Activity activity;
	/**
	 * Holds the files currently shown; it stays null until setMediaFiles stores an array, and
	 * getCount reports 0 while it is null.
	 */
	private MediaFile[] mediaFiles = null;
	private GiraObject subject;
	/**
	 * One flag covers the whole array; getView shows the same downloaded or not-downloaded text on
	 * every video and audio row.
	 */
	private boolean isDownloaded = false;

	private MapFacade mapFacade;

	/**
	 * Only checked for null: onItemClick opens the image gallery only when this list was given to
	 * the constructor.
	 */
	private ArrayList<String> Images_Path_ArrayList;

	/**
	 * constructor of MediaFileAdapter
	 * 
	 * @param context
	 *            -- context
	 * @param activity
	 *            -- activity
	 * @param Images_Path_ArrayList
	 *            -- an arraylist containing all medias paths
	 * @param subject
	 *            -- subject
	 */
	public MediaFileAdapter(Context context, Activity activity,
			ArrayList<String> Images_Path_ArrayList, GiraObject subject) {
		this.context = context;
		this.activity = activity;

		// The map facade is resolved once here from the application's factory and is later used by
		// onItemClick to reload the subject as a Location.
		MapFactory mapFactory = (MapFactory) ((GirandroidApplication) context
				.getApplicationContext()).getGirandroidFactory(" MAP_FACTORY");

		this.mapFacade = (MapFacade) mapFactory.getFacade();

		// A null list leaves the field null, which turns image clicks into no-ops even for
		// downloaded files.
		if (Images_Path_ArrayList != null) {
			this.Images_Path_ArrayList = Images_Path_ArrayList;
		}
		this.subject = subject;
	}

	/**
	 * set medias
	 * 
	 * @param mediaFiles
	 *            -- medias needed to display
	 * @param mimePattern
	 *            -- mime pattern
	 * @param isDownloaded
	 *            -- whether is downloaded
	 */
	public void setMediaFiles(MediaFile[] mediaFiles, String mimePattern,
			boolean isDownloaded) {
		// The flag is stored even when the array is null or nothing matches the pattern.
		this.isDownloaded = isDownloaded;

		// A null array, or a pattern that matches no file, leaves the previously stored array in
		// place, so the old files stay visible; the data-changed notice is still sent.
		if (mediaFiles != null) {
			if (TextUtils.isEmpty(mimePattern)) {
				this.mediaFiles = mediaFiles;
			} else {
				ArrayList<MediaFile> files = new ArrayList<MediaFile>();
				for (MediaFile mediaFile : mediaFiles) {
					// When a pattern is given, files without a MIME type are dropped; an empty or
					// null pattern keeps every file, including those.
					if (mediaFile.getMimeType() != null
							&& mediaFile.getMimeType().matches(mimePattern))
						files.add(mediaFile);
				}

				if (files.size() > 0) {
					this.mediaFiles = new MediaFile[files.size()];
					files.toArray(this.mediaFiles);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mediaFiles == null ? 0 : mediaFiles.length;
	}

	@Override
	public Object getItem(int position) {
		return mediaFiles == null ? null : mediaFiles[position];
	}

	@Override
	public long getItemId(int position) {
		// Returns the file's own id rather than its position.
		return mediaFiles == null ? 0 : (mediaFiles[position].getId());
	}

	@Override
	public int getViewTypeCount() {
		// There are two row layouts. Type 0 is for MIME types matching the image pattern, and type
		// 1 is for everything else, including a null type. getView inflates by this type, and the
		// list only hands back recycled views of the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (mediaFiles[position].getMimeType() != null && mediaFiles[position]
				.getMimeType().matches(MEMI_TYPE_IMAGE)) ? 0 : 1;
	}

	/**
	 * main module for display the image/video/audio
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new AdapterViewHolder();
			// 向holder中添加控件，不同view有不同的控件
				if (getItemViewType(position) == 0) {
					convertView = layoutInflater.inflate(
							R.layout.gallery_item, null);
					holder.ivThumbnail = (ImageView) convertView
							.findViewById(R.id.ivThumbnail);
					holder.tvName = (TextView) convertView
							.findViewById(R.id.tvName);
					holder.tvName.setVisibility(View.GONE);
				} else {
					convertView = layoutInflater.inflate(
							R.layout.location_details_item_item ,null);
					holder.tvName = (TextView) convertView
							.findViewById(R.id.tvName);
					holder.tvSize = (TextView) convertView
							.findViewById(R.id.tvSize);
					holder.tvIsDownloaded = (TextView) convertView
							.findViewById(R.id.tvIsDowndowned);
					holder.ivPlay = (ImageView) convertView
							.findViewById(R.id.ivPlay);
				}

			convertView.setTag(holder);
		} else {
			holder = (AdapterViewHolder) convertView.getTag();
		}

		// A null MIME type leaves the row as inflated or recycled, and so does a type-1 row that
		// matches neither video nor audio.
		if (mediaFiles[position].getMimeType() != null)
			if (mediaFiles[position].getMimeType().matches(MEMI_TYPE_IMAGE)) {

				// The placeholder is set only when the thumbnail has no drawable, so a recycled
				// image row keeps whatever picture it showed before.
				if (holder.ivThumbnail.getDrawable() == null) {
					holder.ivThumbnail.setImageResource(R.drawable.photo);
				}

				Log.d("mediaFile name",
						new StringBuilder(
								String.valueOf(mediaFiles[position].getName()))
								.append(" -- ").toString());

				holder.tvName.setText(mediaFiles[position].getName());

			} else if (mediaFiles[position].getMimeType().matches(
					MEMI_TYPE_VIDEO)) {
				holder.tvName.setText(mediaFiles[position].getName());
				// The size text comes from getSizeText, e.g. 2500000 bytes shows as "2M".
				holder.tvSize.setText(getSizeText(position));

				if (isDownloaded == true) {
					holder.tvIsDownloaded.setText(context
							.getString(R.string.mediafile_downloaded));
				} else {
					holder.tvIsDownloaded.setText(context
							.getString(R.string.mediafile_not_downloaded));
				}

			} else if (mediaFiles[position].getMimeType().matches(
					MEMI_TYPE_AUDIO)) {
				holder.tvName.setText(mediaFiles[position].getName());
				holder.tvSize.setText(getSizeText(position));

				if (isDownloaded == true) {
					holder.tvIsDownloaded.setText(context
							.getString(R.string.mediafile_downloaded));
				} else {
					holder.tvIsDownloaded.setText(context
							.getString(R.string.mediafile_not_downloaded));
				}
			}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		MediaFile mediaFile = (MediaFile) getItem(position);
		// A file counts as downloaded when DOWNLOAD_ROOT_DIRECTORY/media/<id> exists and is a
		// regular file; the id alone is the file name, e.g. id 42 gives .../media/42.
		File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY
				+ File.separator + "media" + File.separator + mediaFile.getId());

		System.out.println("click on " + mediaFile.getId());

		for (MediaFile media : mediaFiles) {
			System.out.println("mediaFiles " + media.getId());
		}
		if (file.exists() && file.isFile()) // 已下载
		{
			if (mediaFiles[position].getMimeType().matches(MEMI_TYPE_IMAGE)) // 点击的是图片，打开ImageGalleryActivity播放
			{
				// The gallery gets this adapter's files (as JSON) plus the adapter position, the
				// extras ImageGalleryActivity reads.
				if (Images_Path_ArrayList != null) {
					Intent intentToImageGalleryActivity = new Intent(
							view.getContext(), ImageGalleryActivity.class);
					intentToImageGalleryActivity.putExtra("mediaFiles",
							new Gson().toJson(mediaFiles));
					intentToImageGalleryActivity.putExtra("index",
							position);
					view.getContext().startActivity(intentToImageGalleryActivity);
				}
			} else // 否则调用外部播放器
			{

				// The external app receives a file URI of the local copy and the stored MIME type;
				// context is cast to Activity to start it for a result with request code 531.
				Intent intent = new Intent("android.intent.action.VIEW");
				String type = mediaFile.getMimeType();// 获得媒体类型
				intent.setDataAndType(Uri.fromFile(file), type);// 调用外部播放器，传递绝对路径，以及mime 类型
				((Activity)context).startActivityForResult(intent, 531);

				// 打开外部程序时，发通知，停止音频播放
				Intent StopAudioPlay = new Intent();
				// The broadcast carries only this action string and no extras.
				StopAudioPlay.setAction("intent_action_pause_audioplay");
				context.sendBroadcast(StopAudioPlay);

			}
		} else // 未下载。
		{
			// Missing files are handled only for Location subjects; for any other subject, a click
			// on an undownloaded file does nothing.
			if(subject instanceof Location){
				//清单中的地点
				Location location = mapFacade.findLocationById(subject.getId());
				// 3 表示下载中
				if (location.getClientStatus() == 3) {
					// While the location is already being downloaded, only a short toast is shown
					// and no dialog opens.
					Toast.makeText(context,
							context.getString(R.string.image_downloading_prompt),
							Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				String imageDownloadPrompt = (String) context
						.getText(R.string.image_download_prompt);

				// The prompt string is a format pattern filled with the zip size text from
				// getZipSizeOfLocation.
				imageDownloadPrompt = String.format(imageDownloadPrompt,
						getZipSizeOfLocation(location));

				builder.setMessage(imageDownloadPrompt);

				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The download service is reached by this action and receives,
								// under "ids", an ArrayList<Integer> holding only this location's
								// id narrowed from long to int.
								Intent intent = new Intent(
										"cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATIONS");
								ArrayList<Integer> ids = new ArrayList<Integer>();
								ids.add(new java.lang.Long(location.getId())
										.intValue());
								intent.putExtra("ids", ids);
								// 启动下载服务
								context.startService(intent);
								// When this adapter's activity is hosted inside a
								// LocationActivity, the parent is told at once that the location
								// is downloading, using the same status 3 checked above.
								if( activity.getParent() instanceof LocationActivity ){
									LocationActivity parentActivity = (LocationActivity)activity.getParent();
									parentActivity.setLocationClientStatus(3);
								}
							}
						});
				// The negative button has no listener, so it only closes the dialog.
				builder.setNegativeButton(android.R.string.no, null);
				builder.create().show();
				
			}
			
		}
	}

	

	/**
	 * get the zip size of an location
	 * 
	 * @param location
	 *            -- location
	 * @return
	 */
	public String getZipSizeOfLocation(Location location) {
		// The facade is looked up again from the application factory rather than taken from the
		// field, and is asked for the zip size of a one-element id list.
		MapFactory mapFactory = (MapFactory) ((GirandroidApplication) context
				.getApplicationContext()).getGirandroidFactory(" MAP_FACTORY");
		MapFacade mapFacade = (MapFacade) mapFactory.getFacade();

		String result = null;

		ArrayList<Integer> locationIds = new ArrayList<Integer>();

		// A null location returns null, which String.format prints as "null" in the download
		// prompt.
		if (location != null) {
			locationIds.add(new java.lang.Long(location.getId()).intValue());
			result = mapFacade.getZipSizeOfLocations(locationIds);
		}

		return result;
	}

	/**
	 * get size used for display
	 * 
	 * @param childPosition
	 *            -- childPosition
	 * @return
	 */
	public String getSizeText(int childPosition) {
		// Divides by 1000 per step, not 1024, and truncates: 1500 bytes gives 1 and "1K", 2500000
		// gives 2500, then 2 and "2M", while exactly 1000 is not above the bound and gives
		// "1000B".
		int size = mediaFiles[childPosition].getSize();
		int index = 0;
		String result = "";

		while (size > 1000) {
			size /= 1000;
			index++;
		}

		if (index == 0) {
			result += size + "B";
		} else if (index == 1) {
			result += size + "K";
		} else {
			result += size + "M";
		}

		return result;
	}

	/**
	 * 检查网络
	 * 
	 * @return
	 */
	private boolean checkNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			Log.w(TAG, "couldn't get connectivity manager");
			return false;
		}

		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		if (activeInfo == null) {
			Log.v(TAG, "network is not available");
			return false;
		}
		int networkType = ConnectivityManager.TYPE_WIFI;
		networkType = activeInfo.getType();
		Log.d(TAG, "Download Network Type = " + networkType);
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return true;
	}

	/**
	 * @description: save views need to display(ImageView & TextView)
	 */
	private static class AdapterViewHolder {
		public ImageView ivThumbnail;
		public TextView tvName;
		public TextView tvSize;
		public TextView tvIsDownloaded;
		public ImageView ivPlay;
	}
}
