/*
 * Submits a tip-off. On the background thread it prepares each attached picture, shrinking any
 * that is over the size limit into a cached PNG, and keeps the recording paths unchanged. It then
 * gathers the form fields, user id and current position and hands everything to the upload
 * service. Callers set the fields through the setters and then execute the task. The upload
 * listener hides progress and either moves the activity to its third step and clears the submit
 * cache, or shows the failure. Shrinking a picture reads its bounds and EXIF orientation first,
 * then decodes with a sample size and applies the exact scale, flip and rotation.
 */
package cn.lordatix.jtgb.fm927.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.fm927.component.FM927SubmitTipOffAct;
import cn.lordatix.jtgb.fm927.domain.Upload;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.IPhotoService;
import cn.lordatix.jtgb.fm927.service.IRecordService;
import cn.lordatix.jtgb.fm927.service.IUploadService;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.utils.StorageUtils;
import cn.lordatix.jtgb.util.BitmapUtils;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * @ClassName SubmitTipoffTask
 * @Description 上传爆料任务服务。
 * 
 */
public class SubmitTipoffTask extends AsyncTask<Void,Void,Void>
{
	/**
	 * Size limit in bytes: a larger picture is decoded smaller and saved again, and the limit also
	 * sets the scale factor in decodePicture.
	 */
	private static final long MAX_PICTURE_SIZE = 100000;
	private String mUserName;
	private String mUserPhone;
	private String mUserMobile;
	private String mUserMail;
	private String mTitle;
	private String mContent;
	/**
	 * Sent as the upload's type field unless setType replaces it.
	 */
	private String mType = "1";
	private String[] mPictures;
	private String[] mRecords;
	private FM927SubmitTipOffAct mAct;
	private BaseImageDownloader mImageDownloader;

	public SubmitTipoffTask(FM927SubmitTipOffAct act)
	{
		mAct = act;
		mImageDownloader = new BaseImageDownloader(mAct);
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		IUploadService uploadSvr = (IUploadService) DefaultServiceLocator.singleton().findService("UPLOAD_SERVICE");
		List<String> files = new ArrayList<String>();
		String url = getUploadUrl();
		
		// Null entries are skipped; the first picture that fails to process stops the whole
		// submission, so nothing is uploaded.
		if(mPictures != null)
		{
			for(int i = 0; i < mPictures.length; i++)
			{
				String pic = mPictures[i];
				if(pic != null)
				{
					try
					{
						String submitPic = processPicture(pic);
						files.add(submitPic);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// The toast and the progress change are posted to the UI thread because
						// this code runs on the background thread.
						mAct.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(mAct, "压缩图片失败", Toast.LENGTH_SHORT).show();
								mAct.hideProgress();
							}
						});
						return null;
					}
				}
			}
		}
		
		if(mRecords != null)
		{
			for(int i = 0; i < mRecords.length; i++)
			{
				String record = mRecords[i];
				if(record!= null)
				{
					String submitRecord = processRecord(record);
					files.add(submitRecord);
				}
			}
		}
		
		// Pictures come first in the file list, followed by recordings, each in array order.
		String[] uploadFiles = new String[files.size()];
		files.toArray(uploadFiles);
		
		Map<String,String> uploadParams = new HashMap<String, String>();
		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
		User currentUser = usrSvr.getCurrentUser();
		// The uid field is sent only when a user is signed in; the other text fields are always
		// put, even when null.
		if(currentUser != null)
		{
			long userId = currentUser.getUserId();
			uploadParams.put("uid", userId+"");
		}
		
		uploadParams.put("title", mTitle);
		uploadParams.put("content", mContent);
		
		IMapService mapSerivce = (IMapService)DefaultServiceLocator.singleton().findService("BAIDU_MAP_SERVICE");
		GeoPoint position = mapSerivce.getMyPosition();
		if(position != null)
		{
			// Position is held in millionths of a degree; dividing by 1E6 gives decimal degrees,
			// for example 116397000 becomes 116.397.
			uploadParams.put("longitude", (position.getLongitudeE6() / 1E6) + "");
			uploadParams.put("latitude", (position.getLatitudeE6() / 1E6) + "");
			uploadParams.put("altitude", "0");
		}
		
		uploadParams.put("nickname", mUserName);
		uploadParams.put("type", mType);
		uploadParams.put("telephone", mUserPhone);
		uploadParams.put("mobile", mUserMobile);
		uploadParams.put("email", mUserMail);
		uploadSvr.uploadFiles(uploadFiles, url, uploadParams, new IUploadService.UploadListener()
		{
			
			@Override
			public void onUploadStatusUpdated(Upload upload)
			{
				int status = upload.getStatus();
				// 3: upload complete, 4: upload failed
				if(status == 3)
				{
					// Cache deletion runs on its own thread so file work does not hold up this
					// callback; it also removes the shrunken picture copies written by saveCache.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							clearSubmitCache();
						}
					}).start();
					mAct.hideProgress();
					mAct.gotoStepThree();
				}
				else if(status == 4)
				{
					mAct.hideProgress();
					Toast.makeText(mAct, "上传失败:"+upload.getError(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return null;
	}
	
	/**
	 * clearSubmitCache:清除提交缓存
	 * 
	 * @return void
	 */
	protected void clearSubmitCache()
	{
		// Deletes this task's submit_cache directory, then asks the record and photo services to
		// clear their own caches.
		File imageCache = StorageUtils.getDataDir(mAct, "submit_cache");
		StorageUtils.delete(imageCache);
		IRecordService recordSvr = (IRecordService) DefaultServiceLocator.singleton()
				.findService("RECORD_SERVICE");
		recordSvr.cleanCache();
		IPhotoService photoSvr = (IPhotoService) DefaultServiceLocator.singleton()
				.findService("PHOTO_SERVICE");
		photoSvr.cleanCache();
	}
	
	/**
	 * Recordings are uploaded from their given path without change.
	 */
	protected String processRecord(String record)
	{
		return record;
	}
	
	protected String processPicture(String picUri) throws IOException
	{
		// Opened only to learn the file size, then closed before any decoding.
		InputStream imageStream = getImageStream(picUri);
		long fileSize;
		// getImageStream in this class returns a FileInputStream, so the channel-size branch is
		// the one taken unless getImageStream is overridden.
		if(imageStream instanceof ContentLengthInputStream)
		{
			ContentLengthInputStream is = (ContentLengthInputStream)imageStream;
			fileSize = is.available();
		}
		else
		{
			FileInputStream is = (FileInputStream) imageStream;
			fileSize = is.getChannel().size();
		}
		
		imageStream.close();
		
		// Pictures at or under the limit, and those whose decode returns null, are uploaded from
		// their original URI.
		if(fileSize > MAX_PICTURE_SIZE)
		{
			Bitmap bmp = decodePicture(picUri,fileSize);
			if(bmp != null)
			{
				String s = saveCache(bmp);
				// Recycled once written, since only the cached file is needed.
				bmp.recycle();
				return s;
			}
		}
		
		return picUri;
	}
	
	private String saveCache(Bitmap bmp) throws IOException
	{
		File cacheDir = StorageUtils.getDataDir(mAct, "submit_cache");
		// A random UUID name keeps each cached picture from overwriting another.
		String fileName = UUID.randomUUID().toString() +".png";
		FileOutputStream out = new FileOutputStream(cacheDir.getAbsolutePath() + "/"+fileName);
		bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
		out.close();
		return "file://" + cacheDir.getAbsolutePath() + "/"+fileName;
	}

	protected InputStream getImageStream(String uri) throws IOException
	{
		// Turns the picture URI into a file path with BitmapUtils and opens that file.
		String path = BitmapUtils.getPath(mAct,Uri.parse(uri));
		FileInputStream fis = new FileInputStream(path);
		return fis;
	}
	
	protected InputStream resetStream(InputStream imageStream,String pictureUri) throws IOException
	{
		try
		{
			// FileInputStream does not support mark and reset, so for the streams this class
			// opens, the catch branch reopens the file.
			imageStream.reset();
		}
		catch (IOException e)
		{
			IoUtils.closeSilently(imageStream);
			imageStream = (FileInputStream) getImageStream(pictureUri);
		}
		return imageStream;
	}
	
	private Bitmap decodePicture(String pictureUri,long fileSize) throws IOException
	{
		InputStream imageStream = getImageStream(pictureUri);
		// Reading the bounds consumes the stream, which is why it is reset or reopened before the
		// real decode.
		ImageFileInfo imageInfo = defineImageSizeAndRotation(imageStream, pictureUri);
		imageStream = resetStream(imageStream, pictureUri);
		int width = imageInfo.imageSize.getWidth();
		int height = imageInfo.imageSize.getHeight();
		// Both operands are long, so the integer division runs before the square root. With
		// fileSize 450000, 900000 / 100000 = 9 and ssize is 3, so a 3000 by 2000 image targets
		// 1000 by 666. With 130000, the division gives 2 and ssize is about 1.41.
		double ssize = Math.sqrt(2*fileSize / MAX_PICTURE_SIZE);
		int newWidth = (int) (width/ssize);
		int newHeight = (int) (height/ssize);
		ImageSize targetSize = new ImageSize(newWidth, newHeight);
		// EXACTLY with FIT_INSIDE first subsamples by a whole sample size;
		// considerExactScaleAndOrientatiton then scales the result to fit within targetSize.
		BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, targetSize, ImageScaleType.EXACTLY,ViewScaleType.FIT_INSIDE);
		Bitmap decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
		if (decodedBitmap != null)
		{
			decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, targetSize, ImageScaleType.EXACTLY,ViewScaleType.FIT_INSIDE, imageInfo.exif.rotation,imageInfo.exif.flipHorizontal);
		}
		
		imageStream.close();
		return decodedBitmap;
	}
	
	protected Bitmap considerExactScaleAndOrientatiton(Bitmap subsampledBitmap,
			ImageSize targetSize, ImageScaleType scaleType,
			ViewScaleType viewScaleType, int rotation, boolean flipHorizontal)
	{
		Matrix m = new Matrix();
		// Scale to exact size if need
		if (scaleType == ImageScaleType.EXACTLY
				|| scaleType == ImageScaleType.EXACTLY_STRETCHED)
		{
			ImageSize srcSize = new ImageSize(subsampledBitmap.getWidth(),
					subsampledBitmap.getHeight(), rotation);
			float scale = ImageSizeUtils.computeImageScale(srcSize, targetSize,
					viewScaleType,
					scaleType == ImageScaleType.EXACTLY_STRETCHED);
			// Skipped when subsampling already produced the exact size.
			if (Float.compare(scale, 1f) != 0)
			{
				m.setScale(scale, scale);
			}
		}
		// Apply horizontal flip if need
		if (flipHorizontal)
		{
			// The flip is applied after the scale and before the rotation. Post-concatenation
			// keeps that order, and the combined EXIF flip cases depend on it.
			m.postScale(-1, 1);
		}
		// Apply rotation if need
		if (rotation != 0)
		{
			m.postRotate(rotation);
		}

		Bitmap finalBitmap = Bitmap.createBitmap(subsampledBitmap, 0, 0,
				subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), m,
				true);
		// createBitmap can return the source itself when no transform is needed; recycling it in
		// that case would destroy the returned bitmap.
		if (finalBitmap != subsampledBitmap)
		{
			subsampledBitmap.recycle();
		}
		return finalBitmap;
	}
	
	protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize,
			ImageSize targetSize, ImageScaleType scaleType,
			ViewScaleType viewScaleType)
	{
		int scale;
		if (scaleType == ImageScaleType.NONE)
		{
			scale = 1;
		} 
		else if (scaleType == ImageScaleType.NONE_SAFE)
		{
			scale = ImageSizeUtils.computeMinImageSampleSize(imageSize);
		}
		else
		{
			// decodePicture passes only EXACTLY, so the sample size is not forced to a power of
			// two.
			scale = ImageSizeUtils.computeImageSampleSize(imageSize, targetSize,
					viewScaleType, scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2);
		}
		
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
		// ARGB_8888.
		decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		decodingOptions.inSampleSize = scale;
		
		return decodingOptions;
	}
	
	protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream,
			String imageUri) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the header to fill outWidth, outHeight and outMimeType without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, options);

		ExifInfo exif;
		if (canDefineExifParams(imageUri, options.outMimeType))
		{
			exif = defineExifOrientation(imageUri);
			
		}
		else
		{
			exif = new ExifInfo();
		}
		
		// ImageSize swaps width and height for 90 and 270 degree rotations, so the size describes
		// the upright picture.
		return new ImageFileInfo(new ImageSize(options.outWidth,
				options.outHeight, exif.rotation), exif);
	}
	
	private boolean canDefineExifParams(String imageUri, String mimeType)
	{
		// EXIF is read only for JPEG files addressed by a file-scheme URI; other pictures keep no
		// rotation and no flip.
		return "image/jpeg".equalsIgnoreCase(mimeType)
				&& ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.FILE;
	}
	
	protected ExifInfo defineExifOrientation(String imageUri)
	{
		int rotation = 0;
		boolean flip = false;
		try
		{	
			// crop strips the file scheme prefix to get the plain path that ExifInterface needs.
			ExifInterface exif = new ExifInterface(ImageDownloader.Scheme.FILE.crop(imageUri));
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (exifOrientation)
			{
				case ExifInterface.ORIENTATION_NORMAL:
					rotation = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				// Transpose and transverse mirror the image along a diagonal, written as a
				// horizontal flip plus a 270 or 90 degree rotation; a vertical flip is written as
				// a horizontal flip plus 180 degrees.
				case ExifInterface.ORIENTATION_TRANSPOSE:
					rotation = 270;
					flip = true;
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					rotation = 90;
					flip = true;
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					flip = true;
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					rotation = 180;
					flip = true;
					break;
			}
		}
		catch (IOException e)
		{
			// An unreadable file falls back to no rotation and no flip instead of failing the
			// submission.
			L.w("Can't read EXIF tags from file [%s]", imageUri);
		}
		return new ExifInfo(rotation, flip);
	}

	
	private String getUploadUrl()
	{
		// The fixed address passes through GirandroidConfig.toServer before use.
		String url = cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.10/service/cp.cp");
		return url;
	}

	@Override
	protected void onPreExecute()
	{
		mAct.showProgress();
		super.onPreExecute();
	}

	/**
	 * The setters must be called before execute, because doInBackground reads these fields on the
	 * background thread.
	 */
	public void setUserName(String name)
	{
		this.mUserName = name;
	}

	public void setUserPhone(String phone)
	{
		this.mUserPhone = phone;
	}

	public void setUserMobile(String mobile)
	{
		this.mUserMobile = mobile;
	}

	public void setUserMail(String email)
	{
		this.mUserMail = email;
	}

	public void setTitle(String title)
	{
		this.mTitle = title;
	}

	public void setContent(String content)
	{
		this.mContent = content;
	}

	public void setPictures(String[] pathes)
	{
		this.mPictures = pathes;
	}

	public void setRecords(String[] strings)
	{
		this.mRecords = strings;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setType(String type)
	{
		this.mType = type;
	}
	
	/**
	 * Orientation read from EXIF: a rotation of 0, 90, 180 or 270 degrees and whether to mirror
	 * horizontally; the no-argument form means upright.
	 */
	protected static class ExifInfo
	{
		public final int rotation;
		public final boolean flipHorizontal;

		protected ExifInfo()
		{
			this.rotation = 0;
			this.flipHorizontal = false;
		}

		protected ExifInfo(int rotation, boolean flipHorizontal)
		{
			this.rotation = rotation;
			this.flipHorizontal = flipHorizontal;
		}
	}

	/**
	 * Pairs the upright image size with its EXIF orientation for decodePicture.
	 */
	protected static class ImageFileInfo
	{
		public final ImageSize imageSize;
		public final ExifInfo exif;

		protected ImageFileInfo(ImageSize imageSize, ExifInfo exif)
		{
			this.imageSize = imageSize;
			this.exif = exif;
		}
	}
}
