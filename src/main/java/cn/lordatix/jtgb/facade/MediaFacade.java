/*
 * Wraps the media file table and a key-value table for callers that sync media records and look
 * them up by location. syncMediaFiles replaces rows by id and rebinds each file to its locations.
 * The per-location finders all use findMediaFilesOfLocation and differ only in how they filter and
 * package its set, some by MIME type prefix.
 */
package cn.lordatix.jtgb.facade;

import cn.lordatix.jtgb.GirandroidFacade;
import cn.lordatix.jtgb.GirandroidFactory;
import cn.lordatix.jtgb.datahelper.KeyValueDataHelper;
import cn.lordatix.jtgb.datahelper.MediaFileDataHelper;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MediaFacade extends GirandroidFacade {
	private MediaFileDataHelper mediaFileDataHelper;
	private KeyValueDataHelper keyValueDataHelper;

	public MediaFacade(GirandroidFactory factory) {
		super(factory);

		mediaFileDataHelper = new MediaFileDataHelper(factory.getApplication());
		keyValueDataHelper = new KeyValueDataHelper(factory.getApplication());
	}

	public String getValueOfKey(String string) {
		return keyValueDataHelper.getValueOfKey(string);
	}

	/**
	 * Each file replaces any stored row with its id, is inserted with client status 1, and is
	 * bound to the locations it carries. The count includes only files whose insert returned a
	 * row, and a null array returns 0.
	 */
	public int syncMediaFiles(MediaFile[] mediaFiles) {
		int syncedFilesCount = 0;
		if (mediaFiles != null) {
			for (MediaFile mf : mediaFiles) {
				MediaFile oldMediaFile = mediaFileDataHelper.findById(mf.getId());
				if (oldMediaFile != null) {
					mediaFileDataHelper.delete(oldMediaFile);
				}
				mf.setClientStatus(1);
				MediaFile inserted = mediaFileDataHelper.insert(mf);
				if (inserted != null) {
					mediaFileDataHelper.bindLocationsOfMediaFile(inserted, inserted.getLocations());
					syncedFilesCount++;
				}
			}
		}
		return syncedFilesCount;
	}

	public MediaFile[] findMediaFilesbyClientStatusAndLocationIds(int clientStatus, long[] locationIds) {
		return mediaFileDataHelper.findByClientStatusAndLocationIds(clientStatus, locationIds);
	}

	public int updateMediaFile(MediaFile in) {
		return mediaFileDataHelper.update(in);
	}

	public int deleteMediaFile(MediaFile in) {
		return mediaFileDataHelper.delete(in);
	}

	public MediaFile findMediaFileById(long id) {
		return mediaFileDataHelper.findById(id);
	}

	public MediaFile[] findMediaFilesOfLocation(Location location) {
		MediaFile[] result = null;
		Set<MediaFile> mediaFiles = mediaFileDataHelper.findMediaFilesOfLocation(location);
		if (mediaFiles != null) {
			result = new MediaFile[mediaFiles.size()];
			result = mediaFiles.toArray(result);
		}
		return result;
	}

	public MediaFile[] getMediaFilesOfLocations(Location[] entities) {
		// The LinkedHashSet drops files shared by several locations and keeps first-seen order.
		// The method returns null rather than an empty array when no location has files.
		Set<MediaFile> mediaFileSet = new LinkedHashSet<MediaFile>();
		for (Location loc : entities) {
			Set<MediaFile> mediaFiles = mediaFileDataHelper.findMediaFilesOfLocation(loc);
			mediaFileSet.addAll(mediaFiles);
		}

		MediaFile[] mediaFileArray = null;
		if (!mediaFileSet.isEmpty()) {
			mediaFileArray = new MediaFile[mediaFileSet.size()];
			mediaFileArray = mediaFileSet.toArray(mediaFileArray);
		}
		return mediaFileArray;
	}

	/**
	 * Returns the first audio file in the set's iteration order, or null when none matches or the
	 * helper returns null.
	 */
	public MediaFile findAudioFileOfLocation(Location entity) {
		Set<MediaFile> mediaFiles = mediaFileDataHelper.findMediaFilesOfLocation(entity);

		if (mediaFiles != null) {
			for (MediaFile file : mediaFiles) {
				if (file.getMimeType().startsWith("audio/")) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty list when the location has files but no video, and null only when the
	 * helper returns null. findImageFilesOfLocation follows the same rule for image types.
	 */
	public ArrayList<MediaFile> findVideoFilesOfLocation(Location entity) {
		Set<MediaFile> mediaFiles = mediaFileDataHelper.findMediaFilesOfLocation(entity);

		if (mediaFiles != null) {
			ArrayList<MediaFile> videoFileList = new ArrayList<MediaFile>();
			for(MediaFile file : mediaFiles) {
				if(file.getMimeType().startsWith("video/")) {
					videoFileList.add(file);
				}
			}
			return videoFileList;
		}
		return null;
	}

	public ArrayList<MediaFile> findImageFilesOfLocation(Location entity) {
		Set<MediaFile> mediaFiles = mediaFileDataHelper.findMediaFilesOfLocation(entity);

		if (mediaFiles != null) {
			ArrayList<MediaFile> imageFileList = new ArrayList<MediaFile>();
			for(MediaFile file : mediaFiles) {
				if(file.getMimeType().startsWith("image/")) {
					imageFileList.add(file);
				}
			}
			return imageFileList;
		}
		return null;
	}
}
