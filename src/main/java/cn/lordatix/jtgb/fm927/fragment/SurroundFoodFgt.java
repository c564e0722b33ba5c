/*
 * Shows a list of recommended foods from the surrounding area, with buttons that swap the shared
 * content area for other food-browsing fragments. After the activity is created, initUI wires the
 * buttons and builds the image display options, then loadListData asks the cate service for the
 * foods. Its success callback stores the list and installs the adapter, which reads that stored
 * list directly. For each row the adapter asks the resource cache service for an image extracted
 * from a zip and hands the resulting file to Universal Image Loader. Each row's holder records the
 * food it currently shows, so image results that arrive after the row was reused are dropped.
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

public class SurroundFoodFgt extends Fragment implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Assigned only in the cate service success callback, just before the adapter is attached, so
	 * the adapter never sees it null.
	 */
	private List<RecommendFood> mRecommendFoods;
	/**
	 * Built once in initUI before loadListData runs, and shared by every row's image load.
	 */
	private DisplayImageOptions mDisplayImageOpts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_surround, container,
				false);
		return layout;
	}

	/**
	 * Setup happens here rather than in onCreateView because initUI relies on getView(), which
	 * returns the inflated layout only after onCreateView has returned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	// ---------------------------------------- private method
	private void initUI() {
		View layout = getView();
		Button btnFoodType = (Button) layout.findViewById(R.id.btn_food_type);
		Button btnShoppingArea = (Button) layout
				.findViewById(R.id.btn_shopping_area);
		Button button = (Button) layout.findViewById(R.id.btn_surround);
		Button btnChenRecommend = (Button) layout
				.findViewById(R.id.btn_chen_recommend);
		btnFoodType.setOnClickListener(this);
		btnChenRecommend.setOnClickListener(this);
		btnShoppingArea.setOnClickListener(this);

		// A missing URI shows fm927_ic_empty and a failed load shows fm927_ic_error. Resetting
		// before loading clears a recycled row's old bitmap. EXACTLY scales the decoded image down
		// to the target view size, and RGB_565 uses two bytes per pixel instead of four. The new
		// bitmap fades in over 300 ms.
		mDisplayImageOpts = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fm927_ic_empty)
				.showImageOnFail(R.drawable.fm927_ic_error)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Must come after the options are built, because the rows created from the loaded data use
		// mDisplayImageOpts.
		loadListData();
	}

	/**
	 * Each branch replaces whatever fills group_content with a new fragment instance under its own
	 * tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_food_type) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			// No addToBackStack call is made, so the back key does not return to this list after
			// the replacement.
			ft.replace(R.id.group_content, new FoodTypeFgt(), "food_type");
			ft.commit();
		} else if (v.getId() == R.id.btn_shopping_area) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new ShoppingAreaFgt(),
					"shopping_area");
			ft.commit();
		} else if (v.getId() == R.id.btn_surround) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new SurroundFoodFgt(),
					"surround_food");
			ft.commit();
		} else if (v.getId() == R.id.btn_chen_recommend) {
			FragmentManager fgtMgr = getFragmentManager();
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.replace(R.id.group_content, new ChenRecommendFgt(),
					"chen_recommend");
			ft.commit();
		}
	}

	// ---------------------------------------- private method
	private void loadListData() {
		ListView lv = (ListView) getView().findViewById(R.id.lv_content);
		mListView = lv;

		// The service is looked up by its registry key each time the list loads.
		ICateService cateSvr = (ICateService) DefaultServiceLocator.singleton()
				.findService("FM927_CATE_SERVICE");
		// The success callback is the only place that fills the list. On failure no adapter is set
		// and the list stays empty.
		cateSvr.getRecommendFoodBySurround(new ICateService.GetRecommendFoodListener() {
			@Override
			public void onFail(Throwable exception) {
			}

			@Override
			public void onSuccess(List<RecommendFood> foods) {

				mRecommendFoods = foods;
				// The list field is assigned first because the ListView calls getCount on the new
				// adapter, which reads mRecommendFoods.
				mListView.setAdapter(new SurroundFoodAdapter());
			}
		});
	}

	// --------------------------------------------- private class
	private class SurroundFoodAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Takes its inflater from getActivity(), so the fragment must be attached when the adapter
		 * is built.
		 */
		SurroundFoodAdapter() {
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
			// The position doubles as the id, so ids change whenever the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			final ViewHolder holder;
			// Only new rows are inflated, and their holder is stored in the view tag. Recycled
			// rows get their holder back from the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				view = inflater.inflate(R.layout.fm927_item_list_image, parent,
						false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final RecommendFood rfood = mRecommendFoods.get(position);
			holder.text.setText(rfood.getLocation().getName());
			// Set before the asynchronous image request so that its callback can tell whether this
			// row still shows the same food.
			holder.food = rfood;

			// If the cache service is not registered, the row shows only its location name and no
			// image request is made.
			IResourceCacheService cacheSvr = (IResourceCacheService) DefaultServiceLocator
					.singleton().findService("RESOURCE_CACHE_SERVICE");
			if (cacheSvr != null) {
				try {
					// A final copy lets the anonymous callback capture the holder.
					final ViewHolder itemHolder = holder;
					cacheSvr.getImageFromZip(rfood.getImageId(),
							rfood.getZipUrl(), new IResourceCacheService.GetResourceCallback() {

								@Override
								public void onFail(Throwable exception) {
									// The callback can arrive after the fragment is detached.
									// getActivity() is null then, and there is no context for the
									// Toast.
									if (getActivity() == null) {
										return;
									}
									Toast.makeText(getActivity(),
											exception.getMessage(),
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(File resource) {
									// Identity check on the row's food. Example: a row built for
									// position 0 is scrolled off and reused for position 8. When
									// position 0's image arrives, holder.food is food 8, so the
									// stale file is ignored.
									if (itemHolder.food != rfood) {
										return;
									}
									ImageLoader.getInstance().displayImage(
											"file://"
													+ resource
															.getAbsolutePath(),
											itemHolder.image,
											mDisplayImageOpts,
											new SimpleImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
													// Maps each failure type to a message. For any type
													// not listed, message stays null.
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
													if (getActivity() == null) {
														return;
													}
													Toast.makeText(
															getActivity(),
															message,
															Toast.LENGTH_SHORT)
															.show();
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
												}
											});
								}
							});
				} catch (ServiceNotReadyException e) {
					// Only printed, so the row keeps its text and gets no image.
					e.printStackTrace();
				}
			}

			return view;
		}
	}

	private static class ViewHolder {
		TextView text;
		ImageView image;
		RecommendFood food;
	}
}
