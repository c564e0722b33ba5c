/*
 * Shows a list of recommended foods and four buttons that switch the shared group_content
 * container between the food pages. onActivityCreated wires the buttons, finds the cate service
 * and calls load, which subclasses override to pick the data source; the listener then fills the
 * list with each location's name. onClick builds a fresh fragment for the pressed button and
 * replaces the current page with it.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.RecommendFood;
import cn.lordatix.jtgb.fm927.service.ICateService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * 按菜系推荐的美食；上方的按钮把 R.id.group_content 换成其它美食页。
 */
public class FoodTypeFgt extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fm927_fgt_food_type, container, false);
	}

	/**
	 * Hook for subclasses: the default asks for foods by food type, and ChenRecommendFgt swaps in
	 * the Chen list; both report to the same listener.
	 */
	protected void load(ICateService cateSvr, ICateService.GetRecommendFoodListener listener) {
		cateSvr.getRecommendFoodByFoodType(listener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View layout = getView();
		layout.findViewById(R.id.btn_food_type).setOnClickListener(this);
		layout.findViewById(R.id.btn_shopping_area).setOnClickListener(this);
		layout.findViewById(R.id.btn_surround).setOnClickListener(this);
		layout.findViewById(R.id.btn_chen_recommend).setOnClickListener(this);

		// Final so the listener can set the adapter once the data arrives.
		final ListView lv = (ListView) layout.findViewById(R.id.lv_content);
		ICateService cateSvr = (ICateService) DefaultServiceLocator.singleton().findService("FM927_CATE_SERVICE");
		load(cateSvr, new ICateService.GetRecommendFoodListener() {
			@Override
			public void onSuccess(List<RecommendFood> foods) {
				List<String> names = new ArrayList<String>();
				for (RecommendFood food : foods) {
					names.add(food.getLocation().getName());
				}
				// One plain text row per food, in the order the service returned them.
				lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onFail(Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Fragment fgt;
		String tag;
		if (v.getId() == R.id.btn_food_type) {
			fgt = new FoodTypeFgt();
			tag = "food_type";
		} else if (v.getId() == R.id.btn_shopping_area) {
			fgt = new ShoppingAreaFgt();
			tag = "shopping_area";
		} else if (v.getId() == R.id.btn_surround) {
			fgt = new SurroundFoodFgt();
			tag = "surround_food";
		} else {
			fgt = new ChenRecommendFgt();
			tag = "chen_recommend";
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The transaction is not added to the back stack, so Back leaves the activity instead of
		// returning to the previous food page.
		ft.replace(R.id.group_content, fgt, tag);
		ft.commit();
	}
}
