package cn.lordatix.jtgb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.RegisterResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;

/** The fm927 web calls' results and error codes as their callers read them (issues 6 and 7). */
public class WebResultsTest extends AppTest {

	/** Register: the new account, then the same name taken; a call with an unknown token is turned away. */
	@Test
	public void registerAndErrorCodes() {
		WebServiceResult<RegisterResult, Object> reg = web().register("pw", "core1", "core1@mail.example", null);
		assertEquals(0, reg.getResult());
		RegisterResult account = new RegisterResult();
		reg.getContent(account);
		assertTrue(account.getUserId() > 0 && account.getToken().length() > 0);
		reg = web().register("other", "core1", null, null);
		assertEquals(2, reg.getResult());
		assertEquals("该用户名已被注册", reg.getMessage());

		// the shake screen's lottery call
		WebServiceResult<LotteryInfoResult, Object> lottery = web().getLotteryInfo(account.getUserId(), "not-a-token", false);
		assertEquals(401, lottery.getResult());
		assertEquals("请先登录", lottery.getMessage());
	}
}
