/*
 * Plain bean for the signed-in user: numeric userId and session token, plus name, nickname, email,
 * mobile and third-party login info. It has no behaviour; each field is read and written only
 * through its getter and setter.
 */
package cn.lordatix.jtgb.fm927.domain;

import cn.lordatix.jtgb.fm927.domain.net.ThirdPartyLoginInfo;

/**
 * 当前登录用户, 与 TB_USER 的列一一对应
 */
public class User {

	private long userId;
	private String token;
	private String userName;
	private String nickName;
	private String email;
	private String mobile;
	private ThirdPartyLoginInfo thirdPartyLoginInfo;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public ThirdPartyLoginInfo getThirdPartyLoginInfo() {
		return thirdPartyLoginInfo;
	}

	public void setThirdPartyLoginInfo(ThirdPartyLoginInfo thirdPartyLoginInfo) {
		this.thirdPartyLoginInfo = thirdPartyLoginInfo;
	}
}
