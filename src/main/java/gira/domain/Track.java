/*
 * A recorded track keyed by uuid, holding its creation time in milliseconds and the owning user,
 * both marked @Expose for Gson.
 */
package gira.domain;

import com.google.gson.annotations.Expose;

/**
 * 轨迹，以 uuid 为主键
 */
@SuppressWarnings("serial")
public class Track extends GiraObject {

	@Expose
	private long createTimeMillis;
	@Expose
	private User user;

	public long getCreateTimeMillis() {
		return createTimeMillis;
	}

	public void setCreateTimeMillis(long createTimeMillis) {
		this.createTimeMillis = createTimeMillis;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
