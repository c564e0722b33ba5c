/*
 * Relays an external activity's result to a named service: it launches the Intent carried in its
 * extras for a result, forwards a matching result to the service found in the locator, then
 * closes.
 */
package cn.lordatix.jtgb.fm927.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lordatix.jtgb.fm927.config.ServiceConfig;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/**
 * 为外部Activity提供的服务代理
 */
public class ServiceAgentAct extends Activity {

	private int mRequestCode; 
	private String mRequestServiceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent serviceIntent = getIntent();
		Bundle data = serviceIntent.getExtras();
		int requestCode = data.getInt(ServiceConfig.EXTERNAL_REQUESTCODE);//获取请求码
		String requestServName = data.getString(ServiceConfig.EXTERNAL_REQUEST_SERVICE);//获取服务名称
		mRequestServiceName = requestServName; 
		mRequestCode = requestCode;
		//启动
		Intent requestIntent = data.getParcelable(ServiceConfig.PENDING_INTENT);
		// Launched only on first creation, so a recreated activity waits for the pending result
		// instead of starting the request twice.
		if (savedInstanceState == null) {
			startActivityForResult(requestIntent, requestCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mRequestCode == requestCode){
			BaseService service = DefaultServiceLocator.singleton().findService(mRequestServiceName);
			service.onExternalActivityResult(requestCode, resultCode, data);
		}
		// Finishes even when the request code doesn't match.
		finish();
	}

}
