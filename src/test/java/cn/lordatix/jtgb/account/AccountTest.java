/*
 * Drives the account screens against the replacement server: sign-up, password login, third-party
 * login, logout, profile edit, password change and form checks. A test typically starts the home
 * screen, and open clicks a drawer entry and starts the screen that the click asked for. type
 * fills the LabelEditText fields and a submit is clicked; finish then waits for the screen to end
 * and delivers its result to home so the drawer can refresh. Assertions read the requests the
 * server recorded (last, received), the current user from users(), and the drawer's views and
 * their visibility.
 */
package cn.lordatix.jtgb.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927LoginUserAct;
import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.component.FM927RegisterUserAct;
import cn.lordatix.jtgb.fm927.component.FM927UpdatePasswordAct;
import cn.lordatix.jtgb.fm927.component.FM927UserProfileAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

/** J5–J10: the account screens of the home screen's drawer against the replacement server. */
public class AccountTest extends AppTest {

	/** Clicks a drawer entry of home and starts the screen it asks for, as Android would. */
	private static <T extends Activity> T open(FM927MainAct home, int id, Class<T> cls) {
		// The click must come first: nextStarted reads the intent this click started, and the
		// assertion fails the test if the entry opens a different screen.
		home.findViewById(id).performClick();
		Intent intent = nextStarted(home);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Waits until the screen finishes and hands its result back to home. */
	private static void finish(FM927MainAct home, Activity act) throws Exception {
		// Result code and result intent are delivered under the screen's own starting intent, as
		// Android does, so home's result handling runs. The idle afterwards lets the drawer update
		// before callers assert on tv_usr_name or group visibility.
		waitFor(act::isFinishing);
		shadowOf(home).receiveResult(act.getIntent(), shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		idle();
	}

	/**
	 * The cast holds only while these ids point at LabelEditText views; any other view type throws
	 * ClassCastException.
	 */
	private static void type(Activity act, int id, String text) {
		((LabelEditText) act.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) throws Exception {
		// Only the most recent toast is compared, so a matching toast that a later one has
		// replaced is not counted.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static User signIn(String name, String password) {
		return signIn(name, password, name + "@mail.example", "13800000000");
	}

	private static void register(Activity reg, String nick, String email, String pwd, String phone) {
		// The same password goes into both password fields so the confirm check passes; submit is
		// clicked only after every field is set.
		type(reg, R.id.et_nick_name, nick);
		type(reg, R.id.et_email, email);
		type(reg, R.id.et_password, pwd);
		type(reg, R.id.et_confirm_pwd, pwd);
		type(reg, R.id.et_phone_number, phone);
		reg.findViewById(R.id.btn_submit).performClick();
	}

	/** J5: the form's fields go to Register (phone included); the new user is current and in the drawer. */
	@Test
	public void registerMakesCurrentUser() throws Exception {
		FM927MainAct home = start(FM927MainAct.class, null);
		Activity reg = open(home, R.id.btn_register, FM927RegisterUserAct.class);
		register(reg, "小明", "xm@mail.example", "secret", "13912345678");
		finish(home, reg);

		assertEquals(FM927MainAct.REGISTER_SUCCESS_CODE, shadowOf(reg).getResultCode());
		// The Register request carries the phone number in its "m" parameter.
		assertEquals("13912345678", last("user/Register").get("m"));
		User u = users().getCurrentUser();
		assertEquals("13912345678", u.getMobile());
		assertEquals("小明", text(home, R.id.tv_usr_name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.group_change_pwd).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.group_login).getVisibility());
	}

	/** J6: name and password → Login + UserProfile → current user with the server's profile, in the drawer. */
	@Test
	public void loginWithPassword() throws Exception {
		User me = signIn("user6", "pw6");
		// The profile is changed on the server and the current user is cleared. The drawer can
		// then show "六号" only if the login fetched the server's profile.
		web().updateUser(me.getUserId(), me.getToken(), "u6@mail.example", "13800000006", "六号");
		users().setCurrentUser(null);
		FM927MainAct home = start(FM927MainAct.class, null);
		Activity login = open(home, R.id.btn_login, FM927LoginUserAct.class);
		type(login, R.id.et_nick_name, "user6");
		type(login, R.id.et_password, "pw6");
		login.findViewById(R.id.btn_submit).performClick();
		finish(home, login);

		assertEquals(FM927MainAct.LOGIN_SUCCESS_CODE, shadowOf(login).getResultCode());
		User u = users().getCurrentUser();
		assertEquals("u6@mail.example", u.getEmail());
		assertEquals("13800000006", u.getMobile());
		assertEquals("六号", text(home, R.id.tv_usr_name));
	}

	/** J7: Weibo (and QQ) through the sign-in stand-in → third-party Login; no password change for them. */
	@Test
	public void loginWithWeiboAndQQ() throws Exception {
		FM927MainAct home = start(FM927MainAct.class, null);
		Activity login = open(home, R.id.btn_login, FM927LoginUserAct.class);
		login.findViewById(R.id.btn_sina_login).performClick();
		finish(home, login);

		// The third-party Login puts its provider in the JSON of the "s" parameter, here "wb" for
		// Weibo.
		assertTrue(last("user/Login").get("s").contains("\"p\":\"wb\""));
		assertEquals("wb", users().getCurrentUser().getThirdPartyLoginInfo().getThirdPartyType());
		assertEquals("sina网友", text(home, R.id.tv_usr_name));
		assertEquals(View.GONE, home.findViewById(R.id.group_change_pwd).getVisibility());

		// The QQ login is started without home, so only the finishing and the stored provider type
		// are checked.
		login = start(FM927LoginUserAct.class, null);
		login.findViewById(R.id.btn_qq_login).performClick();
		waitFor(login::isFinishing);
		assertEquals("qq", users().getCurrentUser().getThirdPartyLoginInfo().getThirdPartyType());
	}

	/** J8: log out clears the current user locally and shows the login entries again. */
	@Test
	public void logoutIsLocal() throws Exception {
		signIn("user8", "pw8");
		FM927MainAct home = start(FM927MainAct.class, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.group_logout).getVisibility());
		home.findViewById(R.id.btn_logout).performClick();

		assertNull(users().getCurrentUser());
		assertEquals(View.VISIBLE, home.findViewById(R.id.group_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.group_usr_info).getVisibility());
		// Logging out sends no request: the Logout path receives nothing.
		assertTrue(server.received("user/Logout").isEmpty());
	}

	/** J9: the profile's edit toggles, then save → UpdateUser; the drawer shows the new nick. */
	@Test
	public void editProfile() throws Exception {
		signIn("user9", "pw9");
		FM927MainAct home = start(FM927MainAct.class, null);
		Activity profile = open(home, R.id.group_usr_info, FM927UserProfileAct.class);
		LabelEditText nick = (LabelEditText) profile.findViewById(R.id.et_user_name);
		LabelEditText email = (LabelEditText) profile.findViewById(R.id.et_email);
		assertEquals("user9", nick.getText().toString());
		assertFalse(nick.isEditTextEnabled());
		nick.findViewById(R.id.btn_edit).performClick();
		email.findViewById(R.id.btn_edit).performClick();
		assertTrue(nick.isEditTextEnabled());
		nick.setText("九号");
		email.setText("nine@mail.example");
		profile.findViewById(R.id.btn_submit).performClick();
		waitToast("修改用户信息成功！");

		assertFalse(nick.isEditTextEnabled());
		assertEquals("九号", users().getCurrentUser().getNickName());
		// 保存后再点编辑：开始新的编辑，保存过的名字不被换回
		nick.findViewById(R.id.btn_edit).performClick();
		assertTrue(nick.isEditTextEnabled());
		assertEquals("九号", nick.getText().toString());
		// UpdateUser sends the email as "e" and the nick as "a".
		assertEquals("nine@mail.example", last("user/UpdateUser").get("e"));
		assertEquals("九号", last("user/UpdateUser").get("a"));
		profile.findViewById(R.id.btn_back).performClick();
		finish(home, profile);
		assertEquals("九号", text(home, R.id.tv_usr_name));
	}

	/** J10: old, new and confirm → UpdatePassword; the new password logs in. */
	@Test
	public void changePassword() throws Exception {
		signIn("user10", "old10");
		FM927MainAct home = start(FM927MainAct.class, null);
		Activity act = open(home, R.id.group_change_pwd, FM927UpdatePasswordAct.class);
		type(act, R.id.et_old_password, "old10");
		type(act, R.id.et_new_password, "new10");
		type(act, R.id.et_confirm_pwd, "new10");
		act.findViewById(R.id.btn_submit).performClick();
		waitToast("修改密码成功！");

		// A successful change empties the old-password field.
		assertEquals("", ((LabelEditText) act.findViewById(R.id.et_old_password)).getText().toString());
		// A result of 0 means the login succeeded and 1 that it was refused, so the new password
		// works and the old one no longer does.
		assertEquals(0, web().login("user10", "new10", null).getResult());
		assertEquals(1, web().login("user10", "old10", null).getResult());
	}

	/** The form checks stop at the first bad field and send nothing. */
	@Test
	public void fieldChecks() throws Exception {
		// Counting before the screens run means the final comparison sees only requests made in
		// this test.
		int sent = server.received("user/Register").size() + server.received("user/Login").size();
		Activity reg = start(FM927RegisterUserAct.class, null);
		// Every call fills all fields but makes one of them bad, so each toast names the check
		// that rejected that field.
		register(reg, "", "a@mail.example", "pw", "13900000000");
		assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
		register(reg, "nick", "not-an-email", "pw", "13900000000");
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		register(reg, "nick", "a@mail.example", "pw", "1390000");
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

		Activity login = start(FM927LoginUserAct.class, null);
		type(login, R.id.et_nick_name, "nick");
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入用户密码！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.received("user/Register").size() + server.received("user/Login").size());
	}

	/** A wrong password: the server's message is shown and nothing changes. */
	@Test
	public void wrongPassword() throws Exception {
		signIn("user11", "pw11");
		Activity login = start(FM927LoginUserAct.class, null);
		type(login, R.id.et_nick_name, "user11");
		type(login, R.id.et_password, "bad");
		login.findViewById(R.id.btn_submit).performClick();
		waitToast("用户名或密码错误");
		// A refused login keeps the screen open.
		assertFalse(login.isFinishing());

		Activity act = start(FM927UpdatePasswordAct.class, null);
		type(act, R.id.et_old_password, "bad");
		type(act, R.id.et_new_password, "x");
		type(act, R.id.et_confirm_pwd, "x");
		act.findViewById(R.id.btn_submit).performClick();
		waitToast("原密码不正确");
		// The failed change left the password as it was: the original one still logs in.
		assertEquals(0, web().login("user11", "pw11", null).getResult());
	}
}
