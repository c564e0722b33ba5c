/*
 * Hosts the food pages. It lays out the screen, starts the resource cache service when the locator
 * returns one, and on first creation puts SurroundFoodFgt into group_content. The food page
 * fragments then replace one another in that container.
 */
package cn.lordatix.jtgb.fm927.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.fragment.SurroundFoodFgt;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/**
 * 美食：group_content 里先放周边美食，各页的按钮互相切换
 */
public class FM927CateMainAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_cate_main);
		// 各行的图片从地点的图片包里取，和首页一样先启动缓存服务
		IResourceCacheService svr = (IResourceCacheService) DefaultServiceLocator.singleton().findService("RESOURCE_CACHE_SERVICE");
		if (svr != null)
			svr.startService();
		// 重建时 FragmentManager 自己恢复当前页
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.group_content, new SurroundFoodFgt(), "surround_food").commit();
		}
	}
}
