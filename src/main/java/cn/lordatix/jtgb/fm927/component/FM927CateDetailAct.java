/*
 * Opens a detail screen and, when the launching intent carries a nonzero location_id extra, asks
 * the cate service from the service locator for that location.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.service.ICateService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

public class FM927CateDetailAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_cate_detail);
		
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			long locationId = intent.getLongExtra("location_id", 0);
			// A missing extra reads as the default 0, so 0 means no location and no service call
			// is made.
			if (locationId != 0) {
				this.initUIByLocationId(locationId);
			}
		}
	}
	
	private void initUIByLocationId(long locationId) {
		ICateService cateSvr = (ICateService)DefaultServiceLocator.singleton()
				.findService("FM927_CATE_SERVICE");
		cateSvr.getCateLocation(locationId);
	}

}
