package cn.lordatix.jtgb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.fm927.domain.net.LoginResult;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.RegisterResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

/** The fm927 web calls' results and error codes as their callers read them, and the server setting (issues 6 and 7). */
public class WebResultsTest extends AppTest {

	private static IWebService web() {
		return (IWebService) DefaultServiceLocator.singleton().findService("FM927_WEB_SERVICE");
	}

	/** Register then log in; a taken name, a wrong password, an unknown token, no lottery on (404) and then the next one. */
	@Test
	public void registerLoginAndErrorCodes() {
		WebServiceResult<RegisterResult, Object> reg = web().register("pw", "core1", "core1@mail.example", null);
		assertEquals(0, reg.getResult());
		RegisterResult account = new RegisterResult();
		reg.getContent(account);
		assertTrue(account.getUserId() > 0 && account.getToken().length() > 0);
		reg = web().register("other", "core1", null, null);
		assertEquals(2, reg.getResult());
		assertEquals("该用户名已被注册", reg.getMessage());

		WebServiceResult<LoginResult, Object> login = web().login("core1", "wrong", null);
		assertEquals(1, login.getResult());
		assertEquals("用户名或密码错误", login.getMessage());
		login = web().login("core1", "pw", null);
		LoginResult me = new LoginResult();
		login.getContent(me);
		assertEquals(account.getUserId(), me.getUserId());

		// the shake screen's lottery call: r and m as LotteryInfoTask hands them on, pc and b as FM927ShakeAct casts them
		WebServiceResult<LotteryInfoResult, Object> lottery = web().getLotteryInfo(me.getUserId(), "not-a-token", false);
		assertEquals(401, lottery.getResult());
		assertEquals("请先登录", lottery.getMessage());
		LotteryInfoResult info = new LotteryInfoResult();
		web().getLotteryInfo(me.getUserId(), me.getToken(), false).getContent(info);
		assertEquals(1, ((Double) info.getContent().get("pc")).intValue());
		server.advance(65 * 60000);// 第一轮已结束，第二轮 25 分钟后开始
		try {
			lottery = web().getLotteryInfo(me.getUserId(), me.getToken(), false);
			assertEquals(404, lottery.getResult());
			assertEquals("当前没有抽奖活动", lottery.getMessage());
			info = new LotteryInfoResult();
			lottery.getContent(info);
			assertNull(info.getContent());
			lottery = web().getLotteryInfo(me.getUserId(), me.getToken(), true);
			assertEquals(0, lottery.getResult());
			lottery.getContent(info);
			assertEquals(2, ((Double) info.getContent().get("pc")).intValue());
			long wait = ((Double) info.getContent().get("b")).longValue() - server.now();
			assertTrue(String.valueOf(wait), wait > 24 * 60000 && wait <= 25 * 60000);
		} finally {
			server.advance(-65 * 60000);
		}
	}

	/** The setting sends the code's fixed hosts (any port) to the server, paths kept; other hosts stay; unset, all stay. */
	@Test
	public void settingPointsFixedHostsAtServer() {
		String server = System.getProperty("jtgb.server");
		String rest = "http://203.0.113.58/GiraRest927/rest/user/Login?n=a&&p=b";
		assertEquals("http://" + server + "/GiraRest927/rest/user/Login?n=a&&p=b", GirandroidConfig.toServer(rest));
		assertEquals("http://" + server + "/GiraImage/media/71001.mp3", GirandroidConfig.toServer("http://203.0.113.1:8080/GiraImage/media/71001.mp3"));
		assertEquals("http://" + server + "/page/1", GirandroidConfig.toServer("http://radio.example/page/1"));
		assertEquals("http://203.0.113.100/x", GirandroidConfig.toServer("http://203.0.113.100/x"));
		assertEquals("http://api.map.baidu.com/x", GirandroidConfig.toServer("http://api.map.baidu.com/x"));
		System.clearProperty("jtgb.server");
		try {
			assertEquals(rest, GirandroidConfig.toServer(rest));
		} finally {
			System.setProperty("jtgb.server", server);
		}
	}
}
