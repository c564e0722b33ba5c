/*
 * Drives several place screens end to end under Robolectric and checks what each shows, starts and
 * sends to the stub server: the shake picker, a place's promotion, the toolbox lists and dialler,
 * and writing and reading comments. Each test starts an activity, acts on its views, then reads
 * back the intent it started or the adapter it filled. The place-list helpers of PlacesTest supply
 * the current position and open listed places, and the shared server records the requests checked
 * here.
 */
package cn.lordatix.jtgb.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.LocationCommentActivity;
import cn.lordatix.jtgb.activity.LocationCommentShowActivity;
import cn.lordatix.jtgb.activity.LocationPromotionAct;
import cn.lordatix.jtgb.activity.ToolboxAct;
import cn.lordatix.jtgb.activity.ToolboxDetailsAct;
import cn.lordatix.jtgb.activity.YaoYaoAct;
import cn.lordatix.jtgb.fm927.domain.User;
import gira.domain.Location;
import stubserver.StubServer;

/** J28–J31: shake for a place, a promotion, the toolbox and a place's comments. */
public class PlaceExtrasTest extends AppTest {

	@Before
	public void setUp() {
		// Sets the same fix that PlacesTest.distance measures from, so the 3 km check in
		// shakeForAPlace is relative to the point the activity sees.
		PlacesTest.here();
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer with the shadowed SensorManager so the shake tests have a
		// sensor to drive.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** J28: a shake picks a food place within 3 km of me and opens it. */
	@Test
	public void shakeForAPlace() throws Exception {
		YaoYaoAct act = start(YaoYaoAct.class, new Intent().putExtra("type", 1));
		// Intent type 1 is expected to preselect the food icon.
		assertTrue(act.findViewById(R.id.ivYaoEat).isSelected());
		shake(app());
		// The shake screen finishes itself once it has launched the chosen place, so its finishing
		// marks the end of the search.
		waitFor(act::isFinishing);
		Location l = (Location) nextStarted(act).getSerializableExtra("location");
		assertEquals(1, l.getPlace().getType());
		assertTrue(PlacesTest.distance(l) <= 3000);
	}

	/** Nothing of the type is found: the empty result's message, and shaking works again. */
	@Test
	public void shakeFindsNothing() throws Exception {
		// No place carries type 30, so the search comes back empty.
		YaoYaoAct act = start(YaoYaoAct.class, new Intent().putExtra("type", 30));
		shake(app());
		// isWip turns false when the search ends, so the toast can be checked.
		waitFor(() -> !act.isWip());
		assertEquals("附近没有找到", ShadowToast.getTextOfLatestToast());
		// A null next intent means nothing was started.
		assertEquals(null, nextStarted(act));
	}

	/** J29: a place's promotion row opens the promotion: name, dates, html; favourite; comments. */
	@Test
	public void promotion() throws Exception {
		LocationAct place = PlacesTest.open(PlacesTest.food(), 1003, LocationAct.class);
		View row = find(place.findViewById(R.id.fragIntro), "优惠：汤包第二笼半价");
		// find returns the labelled view, but the click handler may sit on an ancestor, so this
		// climbs parents until one has a listener.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		LocationPromotionAct act = start(LocationPromotionAct.class, nextStarted(place));
		View root = act.getWindow().getDecorView();
		assertEquals("汤包第二笼半价", text(root, R.id.tvPromotionTitle));
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		// Both ends are formatted with the same pattern in the default time zone, so the
		// expectation matches the screen whatever zone the test runs in.
		assertEquals(f.format(1735660800000L) + "至" + f.format(4102329600000L), text(root, R.id.tvSendDate));
		assertTrue(shadowOf((android.webkit.WebView) act.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("半价"));
		act.findViewById(R.id.tvFavorite).performClick();
		// The favourite is saved asynchronously; the label flips only when saving ends.
		waitFor(() -> act.getString(R.string.collect_remove_prompt).equals(text(root, R.id.tvFavorite)));
		act.findViewById(R.id.tvComments).performClick();
		Intent i = nextStarted(act);
		assertEquals(LocationCommentShowActivity.class.getName(), i.getComponent().getClassName());
		// The promotion's comment button carries the place id as a long extra.
		assertEquals(1003, i.getLongExtra("locationid", 0));
	}

	/** J30: the toolbox menu opens each list; a row dials its number. */
	@Test
	public void toolbox() {
		ToolboxAct act = start(ToolboxAct.class, null);
		ListView menu = (ListView) act.findViewById(R.id.lvToolbox);
		assertEquals(5, menu.getAdapter().getCount());
		// Position 4 is the last of the five menu entries.
		menu.performItemClick(null, 4, 4);
		assertEquals(ToolboxDetailsAct.TYPE_CAR, nextStarted(act).getIntExtra("type", 0));
		// Position 0, the first entry, is expected to open the list titled 常用电话.
		menu.performItemClick(null, 0, 0);
		ToolboxDetailsAct details = start(ToolboxDetailsAct.class, nextStarted(act));
		assertEquals("常用电话", text(details, R.id.tvTitle));
		((ListView) details.findViewById(R.id.lvDetails)).performItemClick(null, 0, 0);
		Intent dial = nextStarted(details);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:110", dial.getDataString());
	}

	/** J31: comments need a login; then the place's comments from the server, a comment written (not an empty one), all comments, and back. */
	@Test
	public void comments() throws Exception {
		LocationAct place = PlacesTest.open(PlacesTest.food(), 1001, LocationAct.class);
		// No user is signed in yet, so this press should only toast and start nothing.
		place.findViewById(R.id.tvComments).performClick();
		assertEquals(place.getString(R.string.no_active_user_suggestion), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(place));

		User u = signIn("阿强", "secret", "aq@mail.example", "13800000000");

		place.findViewById(R.id.tvComments).performClick();
		LocationCommentActivity act = start(LocationCommentActivity.class, nextStarted(place));
		ListView lv = (ListView) act.findViewById(R.id.lvComments);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("热干面很正宗", text(lv.getAdapter().getView(0, null, lv), android.R.id.text2));
		// The comment fetch sends the signed-in user's id as arg0.
		assertEquals(String.valueOf(u.getUserId()), last("/LocationWS").get("arg0"));

		act.findViewById(R.id.btnlocationcomment).performClick();
		// Submitting before any rating is set only shows the rating prompt.
		assertEquals(act.getString(R.string.rating_ts), ShadowToast.getTextOfLatestToast());
		act.<RatingBar> findViewById(R.id.location_comment_ratingbar).setRating(4);
		act.<EditText> findViewById(R.id.etComment).setText("豆皮真香");
		act.findViewById(R.id.btnlocationcomment).performClick();
		// The posted comment is appended after the two loaded from the server, hence index 2
		// below.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("阿强", text(lv.getAdapter().getView(2, null, lv), android.R.id.text1));
		List<StubServer.Request> sent = server.received("/LocationWS").stream().filter(r -> "commentLocationJson".equals(r.fields.get("method"))).collect(Collectors.toList());
		assertEquals(1, sent.size());// 空的点评没有发出
		// The rating travels as the string in arg2.
		assertEquals("4", sent.get(0).fields.get("arg2"));

		act.findViewById(R.id.btnComment).performClick();
		LocationCommentShowActivity all = start(LocationCommentShowActivity.class, nextStarted(act));
		assertEquals("老通城豆皮", text(all, R.id.tvTitle));
		ListView shown = (ListView) all.findViewById(R.id.lvComments);
		waitFor(() -> shown.getAdapter() != null);
		// The all-comments screen lists the new comment third, after the two earlier ones.
		assertEquals("豆皮真香", text(shown.getAdapter().getView(2, null, shown), android.R.id.text2));
		all.findViewById(R.id.btnComment).performClick();
		LocationCommentActivity write = start(LocationCommentActivity.class, nextStarted(all));
		write.findViewById(R.id.btnComment).performClick();
		// From the writing screen reached via all comments, the same button finishes it rather
		// than starting another screen.
		assertTrue(write.isFinishing());
	}

	/** A place nobody has commented on says so. */
	@Test
	public void noComments() throws Exception {
		LocationCommentShowActivity act = start(LocationCommentShowActivity.class,
				new Intent().putExtra("locationid", 1003L).putExtra("locationName", "四季美汤包"));
		// Comments load asynchronously; the empty label shows only after the result arrives.
		waitFor(() -> act.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
		assertEquals("还没有点评", text(act, R.id.tvEmpty));
	}
}
