/*
 * Declares catering lookups: a location by cate id, and several recommended-food queries that
 * return nothing directly but report a food list or an error through GetRecommendFoodListener.
 */
package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.RecommendFood;

import gira.domain.Location;

import java.util.List;

/**
 * 餐饮服务
 *
 */
public interface ICateService {
	/**
	 * 获取餐饮信息
	 * @param cateId
	 * @return
	 */
	public Location getCateLocation(long cateId);
	
	public void getRecommendFood(GetRecommendFoodListener listener);
	
	/**
	 * These variants take the same listener type as getRecommendFood, so results arrive the same
	 * way.
	 */
	public void getRecommendFoodBySurround(GetRecommendFoodListener listener);
	public void getRecommendFoodByFoodType(GetRecommendFoodListener listener);
	public void getRecommendFoodByShoppingArea(GetRecommendFoodListener listener);
	public void getRecommendFoodByChen(GetRecommendFoodListener listener);
	
	/**
	 * 获取今日推荐监听器
	 *
	 */
	public interface GetRecommendFoodListener {
		public void onSuccess(List<RecommendFood> foodList);
		public void onFail(Throwable error);
	}
	
}
