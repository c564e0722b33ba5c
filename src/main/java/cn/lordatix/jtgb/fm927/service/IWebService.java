package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.domain.net.AwardListResult;
import cn.lordatix.jtgb.fm927.domain.net.LoginResult;
import cn.lordatix.jtgb.fm927.domain.net.LogoutResult;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.LuckyDrawResult;
import cn.lordatix.jtgb.fm927.domain.net.MainNewsListResult;
import cn.lordatix.jtgb.fm927.domain.net.ProgramInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.RegisterResult;
import cn.lordatix.jtgb.fm927.domain.net.ServerRuntimeResult;
import cn.lordatix.jtgb.fm927.domain.net.ThirdPartyLoginInfo;
import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaResult;
import cn.lordatix.jtgb.fm927.domain.net.UpdatePasswordResult;
import cn.lordatix.jtgb.fm927.domain.net.UpdateUserResult;
import cn.lordatix.jtgb.fm927.domain.net.UserProfileResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.domain.net.WinningListResult;

/**
 * 网络 Web 服务，客户端可以直接使用的服务请求动作集合。
 *
 */
public interface IWebService {
	/**
	 * 用户注册
	 * @param userName   用户名号码
	 * @param passWord   用户密码
	 * @param cellPhoneNum  手机号码
	 * @param validCode 验证码
	 * @return
	 */
	public WebServiceResult<RegisterResult, Object> register(String userName, String passWord,
                                                             String cellPhoneNum, String validCode);
	/**
	 * 用户登录
	 * @param userName  用户名/手机号/邮箱（暂仅用户名）
	 * @param passWord  用户密码
	 * @param thirdPartyLoginInfo (可null) 三方登录需传入此数据
	 * @return
	 */
	public WebServiceResult<LoginResult, Object> login(String userName, String passWord,
                                                       ThirdPartyLoginInfo thirdPartyLoginInfo);
	/**
	 * 用户注销
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)     
	 * @return
	 */
	public WebServiceResult<LogoutResult, Object> logout(long userId, String sessionToken);
	
	/**
	 * 用户成功登录后的token校验、交通增量信息请求
	 * @param sessionToken (string, 会话Token)
	 * @param userId (int, 可选, 登录用户ID)
	 * @param trafficVersion (int, 交通信息增量id，若本地没有默认填-1)
	 * @param currentLatitude (float, 登陆用户的当前纬度,用于请求附件交通信息)
	 * @param currentLongitude (float, 登陆用户的当前经度,用于请求附件交通信息)
	 * @param searchRadius (int, 单位：m,要搜索的经纬度坐标周围一定范围内的交通流量信息)
	 * @return
	 */
	public WebServiceResult<TrafficDeltaResult, Object> getLatestTrafficDelta(String sessionToken,
                                                                              long userId, long trafficVersion, double currentLatitude, double currentLongitude, double searchRadius);
	
	/**
	 * 更新服务器时间
	 * @param sessionToken (string, 会话Token)
	 * @return
	 */
	public WebServiceResult<ServerRuntimeResult, Object> getServerRuntime(String sessionToken);
	
	/**
	 * 获得新闻列表
	 * @return
	 */
	public WebServiceResult<MainNewsListResult, Object> getMainNewsList();
	
	/**
	 * 修改用户信息
	 *
	 * @param userId       登录用户ID
	 * @param sessionToken 会话Token
	 * @param nickName     (string, 可选, 昵称)
	 * @param profileUrl   (string, 可选, 文件URL,头像)
	 * @param motto        (string, 可选, 个人签名)
	 */
	public WebServiceResult<UpdateUserResult, Object> updateUser(long userId, String sessionToken,
																 String nickName, String profileUrl, String motto);
	
	/**
	 * 获取当前用户个人信息
	 *
	 * @param userId       登录用户ID
	 * @param sessionToken 会话Token
	 */
	public WebServiceResult<UserProfileResult, Object> userProfile(long userId, String sessionToken);
	
	/**
	 * 密码修改
	 *
	 * @param userId       登录用户ID
	 * @param sessionToken 会话Token
	 * @param oldPassword  (string, 明文，老密码)
	 * @param newPassword  (string, 明文，新密码)
	 */
	public WebServiceResult<UpdatePasswordResult, Object> updatePassword(long userId, String sessionToken,
																		 String oldPassword, String newPassword);
	
	/**
	 * 期号查询
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)
	 * @param programType (string,栏目类型)
	 * @return
	 */
	public WebServiceResult<ProgramInfoResult, Object> getProgramInfo(long userId, String sessionToken,
																	   String programType);
	
	/**
	 * 游戏信息查询
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)
	 * @return
	 */
	public WebServiceResult<LotteryInfoResult, Object> getLotteryInfo(long userId, String sessionToken,
																	   boolean isBetaRoot);
	
	/**
	 * 抽奖
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)
	 * @return
	 */
	public WebServiceResult<LuckyDrawResult, Object> getLuckyDraw(long userId, String sessionToken);
	/**
	 * 获取活动奖品
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)
	 * @param drawId (string,抽奖期数ID)
	 */
	
	public WebServiceResult<AwardListResult, Object> getAwardList(long userId, String sessionToken,String drawId);

	
	/**
	 * 获取中奖名单
	 * @param userId (int, 可选, 登录用户ID)
	 * @param sessionToken (string, 可选, 会话Token)
	 */
	
	public WebServiceResult<WinningListResult, Object> getWinningList(long userId, String sessionToken);
	
}
