/*
 * Reuses FoodTypeFgt's screen and buttons, overriding only load so the list comes from
 * getRecommendFoodByChen.
 */
package cn.lordatix.jtgb.fm927.fragment;

import cn.lordatix.jtgb.fm927.service.ICateService;

/**
 * 陈哥推荐的美食；页面同按菜系推荐页。
 */
public class ChenRecommendFgt extends FoodTypeFgt {

	@Override
	protected void load(ICateService cateSvr, ICateService.GetRecommendFoodListener listener) {
		cateSvr.getRecommendFoodByChen(listener);
	}
}
