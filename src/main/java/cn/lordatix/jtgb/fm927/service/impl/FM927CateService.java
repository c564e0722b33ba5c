/*
 * Builds recommended-food entries from stored locations and hands them to a listener, and also
 * fetches a single location by id. Each query first creates the LocationDataHelper on demand. It
 * then keeps locations of the queried type whose recommend rank is high enough and that have both
 * an image id and a ZIP property. Every category-specific variant delegates to getRecommendFood,
 * so all of them return the same list.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.datahelper.LocationDataHelper;
import cn.lordatix.jtgb.fm927.domain.RecommendFood;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.ICateService;

import gira.domain.Location;

import java.util.ArrayList;

public class FM927CateService extends BaseService implements ICateService {

	/**
	 * Inclusive lower bound: a location with rank 5 qualifies, and one with rank 4 is skipped.
	 */
	private static final int RECOMMEND_FOOD_MIN_RANK = 5;
	private GirandroidApplication mGiraApp;
	private LocationDataHelper mLocationDataHelper;
	
	public FM927CateService(GirandroidApplication application){
		this.mGiraApp = application;
	}
	
	@Override
	public void getRecommendFood(GetRecommendFoodListener listener) {
		// The helper is built on first use, so it is never null below; the listener is called
		// synchronously on the caller's thread, and gets an empty list when nothing qualifies.
		this.initLazy();
		LocationCriteria criteria = new LocationCriteria();
		criteria.types = new int[]{1};
		
		ArrayList<Location> locations = this.mLocationDataHelper.findByCriteria(criteria);		
		ArrayList<RecommendFood> result = new ArrayList<RecommendFood>();
		for (int i = 0; i < locations.size(); i++){
			Location location = locations.get(i);
			if (location.getRecommendRank() >= RECOMMEND_FOOD_MIN_RANK){
				String imgId = (String) location.getProp("imageId");
				// A location missing either property is dropped even when its rank qualifies.
				if (TextUtils.isEmpty(imgId))
					continue;
				String zip = (String) location.getProp("ZIP");
				if (TextUtils.isEmpty(zip))
					continue;
				RecommendFood food = new RecommendFood();
				food.setZipUrl(zip);
				food.setImageId(imgId);
				food.setLocation(location);
				result.add(food);
			}
		}
		
		listener.onSuccess(result);
	}

	private void initLazy(){
		if (this.mLocationDataHelper == null)
			this.mLocationDataHelper = new LocationDataHelper(mGiraApp);
	}

	@Override
	public void getRecommendFoodByFoodType(GetRecommendFoodListener listener) {
		this.getRecommendFood(listener);
	}

	@Override
	public void getRecommendFoodByShoppingArea(GetRecommendFoodListener listener) {
		this.getRecommendFood(listener);
	}

	@Override
	public void getRecommendFoodByChen(GetRecommendFoodListener listener) {
		this.getRecommendFood(listener);
	}

	@Override
	public void getRecommendFoodBySurround(GetRecommendFoodListener listener) {
		this.getRecommendFood(listener);
	}

	@Override
	public Location getCateLocation(long locationId) {
		this.initLazy();
		return this.mLocationDataHelper.findById(locationId);
	}
	
}
