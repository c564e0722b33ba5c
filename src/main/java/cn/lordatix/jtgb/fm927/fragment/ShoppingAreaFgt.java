/*
 * Lists recommended food grouped by shopping area and links to the sibling food screens. After the
 * activity is created, it wires up the buttons and builds image display options shared by all
 * rows. It then asks the cate service, found by name through the service locator, for the list; on
 * success the list is stored and an adapter is set. The adapter shows each row's location name,
 * fetches the row's image file through the resource cache service and passes the file to the image
 * loader. Each row's holder remembers which food it shows, so image callbacks for rows recycled in
 * the meantime can be dropped.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.RecommendFood;
import cn.lordatix.jtgb.fm927.exception.ServiceNotReadyException;
import cn.lordatix.jtgb.fm927.service.ICateService;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class ShoppingAreaFgt extends Fragment implements View.OnClickListener {
	private ListView mListView;
	private List<RecommendFood> mRecommendFoods;
	private DisplayImageOptions mDisplayImageOpts;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_shopping_area, container, false);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initUI();
	}
	
	private void initUI() {
		View layout = getView();
		Button btnFoodType = (Button)layout.findViewById(R.id.btn_food_type);
		Button btnShoppingArea = (Button)layout.findViewById(R.id.btn_shopping_area);
		Button btnSurround = (Button)layout.findViewById(R.id.btn_surround);
		Button btnChenRecommend = (Button)layout.findViewById(R.id.btn_chen_recommend);
		
		btnFoodType.setOnClickListener(this);
		btnChenRecommend.setOnClickListener(this);
		btnSurround.setOnClickListener(this);
		
		// These options are shared by every row. They set placeholders for an empty URI or a
		// failed load, and clear the view before loading so a recycled row does not show its
		// previous picture. They also turn on disk caching and use RGB_565 bitmaps (2 bytes per
		// pixel instead of 4), faded in over 300 ms.
		mDisplayImageOpts = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fm927_ic_empty)
				.showImageOnFail(R.drawable.fm927_ic_error)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		loadListData();
	}
	
	@Override
	public void onClick(View v) {
		// Each branch replaces the group_content container in the fragment manager holding this
		// fragment with a new screen under its own tag.
		int id = v.getId();
		
		if (id == R.id.btn_food_type) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new FoodTypeFgt(), "food_type");
			ft.commit();
		}
		else if (id == R.id.btn_shopping_area) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new ShoppingAreaFgt(), "shopping_area");
			ft.commit();
		}
		else if (id == R.id.btn_surround) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new SurroundFoodFgt(), "surround_food");
			ft.commit();
		}
		else if (id == R.id.btn_chen_recommend) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new ChenRecommendFgt(), "chen_recommend");
			ft.commit();
		}
	}
	
	private void loadListData() {
		mListView = (ListView)getView().findViewById(R.id.lv_content);
		
		// The result arrives through the listener. mRecommendFoods stays null until onSuccess
		// runs, and the adapter that reads it is only created there.
		ICateService cateSvr = (ICateService)DefaultServiceLocator.singleton().findService("FM927_CATE_SERVICE");
		cateSvr.getRecommendFoodByShoppingArea(new ICateService.GetRecommendFoodListener() {
			@Override
			public void onSuccess(List<RecommendFood> foods) {
				mRecommendFoods = foods;
				mListView.setAdapter(new ShoppingAreaAdapter());
			}

			@Override
			public void onFail(Throwable exception) {
			}
		});
	}
	
	private class ShoppingAreaAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		ShoppingAreaAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			return mRecommendFoods.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mRecommendFoods.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not tied to the food items themselves.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				view = inflater.inflate(R.layout.fm927_item_list_image, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView)view.findViewById(R.id.text);
				holder.image = (ImageView)view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			final RecommendFood rfood = mRecommendFoods.get(position);
			holder.text.setText(rfood.getLocation().getName());
			// Records which food this row now shows; the image callback checks this marker.
			holder.food = rfood;
			
			final ViewHolder holderCopy = holder;
			IResourceCacheService cacheSvr = (IResourceCacheService)DefaultServiceLocator.singleton().findService("RESOURCE_CACHE_SERVICE");
			// If no cache service is registered, the row shows only its text.
			if (cacheSvr != null) {
				try {
					cacheSvr.getImageFromZip(rfood.getImageId(), rfood.getZipUrl(),
							new IResourceCacheService.GetResourceCallback() {
								@Override
								public void onSuccess(File resource) {
									// The row may have been recycled while the image was being
									// fetched. For example, if a row fetching item 3 has been
									// reused for item 12, it now holds item 12, so the late file
									// for item 3 is dropped instead of overwriting the picture.
									if (holderCopy.food != rfood) {
										return;
									}
									// The image loader takes a URI, so the cached file's absolute
									// path is prefixed with the file scheme.
									ImageLoader.getInstance()
									.displayImage("file://" + resource.getAbsolutePath(), holderCopy.image, mDisplayImageOpts,
											new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
										}
										
										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											// message stays null if the type matches none of the
											// cases.
											String message = null;
											switch (failReason.getType()) {
												case IO_ERROR:
													message = "Input/Output error";
													break;
												case DECODING_ERROR:
													message = "Image can't be decoded";
													break;
												case NETWORK_DENIED:
													message = "Downloads are denied";
													break;
												case OUT_OF_MEMORY:
													message = "Out Of Memory error";
													break;
												case UNKNOWN:
													message = "Unknown error";
													break;
											}
											// Once the fragment is detached, getActivity() returns
											// null and there is no context for the toast, so the
											// failure is not shown.
											if (getActivity() == null) {
												return;
											}
											Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
										}
										
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										}
									});
								}
								
								@Override
								public void onFail(Throwable exception) {
									if (getActivity() == null) {
										return;
									}
									// Same detach check as above before showing the cache
									// service's error message.
									Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
				} catch (ServiceNotReadyException e) {
					// If the service is not ready, only the stack trace is logged; the row is
					// still returned, without an image.
					e.printStackTrace();
				}
			}
			
			return view;
		}
	}
	
	private static class ViewHolder {
		TextView text;
		ImageView image;
		/**
		 * The food last bound to this row. The image callback compares it by identity.
		 */
		RecommendFood food;
	}
}
