/*
 * Runs one shake screen through four draws in a row and checks what each one shows: a prize with
 * its pickup text, a loss, sold out, and the round having ended. setUp makes every media source a
 * one-second clip and records each source as the player asks for it, so the test can check which
 * sounds the first shake played and in what order. Seeding the server's random generator fixes the
 * first two outcomes. The last two are forced by drawing through direct web calls and by moving
 * the server clock.
 */
package cn.lordatix.jtgb.shake;

import static cn.lordatix.jtgb.shake.ShakeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.domain.User;

/** J13: a shake draws against the server; the screen shows a win, a loss, sold out and an ended round. */
public class ShakeDrawTest extends AppTest {

	/** The sounds the media players were given, in order. */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		// 每个音源是 1 s 的短片，记下播放的顺序
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			// Gives a 1000 ms duration with no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	@Test
	public void drawOutcomes() throws Exception {
		User me = signIn("draw1", "pw", null, null);
		FM927ShakeAct act = ShakeTest.open().get();
		View root = act.getWindow().getDecorView();
		server.random.setSeed(7977);// 第一次抽中（第二件奖品），第二次未中

		shake(act);
		waitFor(() -> shown(act, R.id.maskView2));
		assertEquals("美食代金券", text(root, R.id.awardName2));
		assertEquals("汉口建设大道927号领取", text(root, R.id.awardName22));
		String raw = "android.resource://" + act.getPackageName() + "/";
		assertEquals(Arrays.asList(DataSource.toDataSource(raw + R.raw.shake_sound_male), DataSource.toDataSource(raw + R.raw.shake_match)),
				played);// 摇动声，然后开奖声
		act.findViewById(R.id.shake_mask_btn_confirm22).performClick();// 分享（替身）
		act.findViewById(R.id.shake_mask_btn_confirm2).performClick();
		assertEquals(View.INVISIBLE, act.findViewById(R.id.maskView2).getVisibility());

		shake(act);
		waitFor(() -> shown(act, R.id.maskView1));
		assertEquals("别灰心,下次再来吧~", text(root, R.id.awardName1));
		act.findViewById(R.id.shake_mask_btn_confirm1).performClick();

		// Keeps drawing outside the screen until the server answers 205. The next shake is then
		// expected to show the sold-out text.
		while (web().getLuckyDraw(me.getUserId(), me.getToken()).getResult() != 205) {
		}
		shake(act);
		waitFor(() -> shown(act, R.id.maskView1));
		assertEquals("抢光了，下次赶早吧~", text(root, R.id.awardName1));
		act.findViewById(R.id.close1).performClick();

		server.advance(31 * 60000);// 本轮在第 30 分钟结束
		shake(act);
		waitFor(() -> shown(act, R.id.group_content3));
		assertEquals("当前抽奖已结束，下次再来吧~", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(act, R.id.c2));
		assertTrue(text(root, R.id.programTitle).startsWith("交通早高峰"));
	}
}
