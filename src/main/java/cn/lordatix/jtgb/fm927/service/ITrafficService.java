package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.TrafficInfo;

import gira.domain.Location;

import java.util.List;

/**
 * 交通信息相关服务
 *
 */
public interface ITrafficService {
	/**
	 * 停止实时交通信息监听
	 */
	public void stopTrackTrafficInfo();
	/**
	 * 开始实时交通信息监听
	 */
	public void startTrackTrafficInfo();
	/**
	 * 注册交通信息变化监听器
	 * @param listener
	 */
	public void registerTrafficInfoUpdateListener(TrafficInfoUpdateListener listener);
	/**
	 * 注销交通信息变化监听器
	 * @param listener
	 */
	public void unregisterTrafficInfoUpdateListener(TrafficInfoUpdateListener listener);
	/**
	 * 获取交通信息（获取到的交通信息唯一）
	 * @return
	 */
	public List<TrafficInfo> getTrafficInfo();
	/**
	 * 获取指定地点周边的交通信息
	 * @param loc
	 * @return
	 */
	public List<TrafficInfo> getTrafficInfoByLocation(List<Location> loc);
	
	/**
	 * 清除所有交通信息
	 */
	public void clearAllInfo();
	/**
	 * 交通信息变化监听器
	 *
	 */
	public static interface TrafficInfoUpdateListener {
		/**
		 * 交通信息更新
		 * @param info 该地区最新的交通信息
		 */
		public void onUpdate(List<TrafficInfo> info);
	}
		
}
