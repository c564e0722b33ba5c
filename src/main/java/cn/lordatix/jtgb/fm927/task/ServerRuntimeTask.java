/*
 * Fetches the server run-time status in the background with the current user's token and passes it
 * to a tab bar held only weakly, so a pending task does not keep the bar alive. The web result's
 * code, message and content are copied into a new ServerRuntimeResult. A null web result yields
 * null, and that null is still handed to updateTime.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.ServerRuntimeResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.view.CirculationTabBar;

import java.lang.ref.WeakReference;

/**
 * 
 * @ClassName ServerRuntimeTask
 * @Description WEB服务运行结果任务
 * 
 */
public class ServerRuntimeTask extends
		AsyncTask<String, Void, ServerRuntimeResult>
{
	private WeakReference<CirculationTabBar> mAct;

	public ServerRuntimeTask(CirculationTabBar act)
	{
		mAct = new WeakReference<CirculationTabBar>(act);
	}

	@Override
	protected ServerRuntimeResult doInBackground(String... params)
	{
		String s = params[0];

		IWebService webSvr = (IWebService) DefaultServiceLocator.singleton()
				.findService("FM927_WEB_SERVICE");
		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton()
				.findService("FM927_USER_SERVICE");

		User usr = usrSvr.getCurrentUser();
		WebServiceResult<ServerRuntimeResult, Object> result = webSvr.getServerRuntime(usr.getToken());
		ServerRuntimeResult serverRuntimeResult = null;
		if (result != null)
		{
			serverRuntimeResult = new ServerRuntimeResult();
			serverRuntimeResult.setR(result.getResult());
			serverRuntimeResult.setM(result.getMessage());
			// Fills the object's remaining fields from the response content.
			result.getContent(serverRuntimeResult);
		}
		return serverRuntimeResult;
	}

	@Override
	protected void onPostExecute(ServerRuntimeResult result)
	{
		// Null once the tab bar has been collected; the result is then dropped.
		CirculationTabBar act = mAct.get();
		if(null != act)
		{
			act.updateTime(result);
		}
		
		super.onPostExecute(result);
	}
}
