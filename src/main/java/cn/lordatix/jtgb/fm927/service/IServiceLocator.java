package cn.lordatix.jtgb.fm927.service;

import android.app.Application;

/**
 * 加载一切服务.
 * 在{@link #loadServices(Application)}和{@link #unloadServices()}期间，CMC软件是无效的<br>
 * 服务可通过{@link IServiceLocator#findService(String)}方法取得
 *
 */
public interface IServiceLocator {
	/**
	 * 加载服务
	 */
	public void loadServices(Application application);
	
	/**
	 * 卸载服务
	 */
	public void unloadServices();
	
	/**
	 * 按照名称查找服务。 
	 * 已加载服务，才会返回。
	 * @param serviceName 服务名
	 * @return 服务接口的实现者
	 */
	public BaseService findService(String serviceName);
}
