package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.User;

/**
 * 操作当前用户服务,这里所说的动作，均为对当前用户信息的持久化
 *
 */
public interface IUserService {
	/**
	 * 获取当前用户
	 */
	public User getCurrentUser();
	/**
	 * 设置当前用户（覆盖）
	 * @param user
	 */
	public void setCurrentUser(User user);
}
