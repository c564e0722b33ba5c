/*
 * Drives the news list, a news page's offline panel, the three-step tip-off form, a news detail
 * and the inquiry form, checking the screens and the requests the stub server recorded. In the
 * tip-off test, pickPhoto taps a photo slot and builds the agent activity, keeping it in lastAgent
 * so that photoResult can deliver the camera or gallery answer to it. MediaStoreProvider answers
 * the media store's scan call when the camera output needs a content Uri. bytes and write make the
 * files whose exact bytes must arrive at the server.
 */
package cn.lordatix.jtgb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.InquireAct;
import cn.lordatix.jtgb.activity.NewsDetailsAct;
import cn.lordatix.jtgb.activity.NewsListAct;
import cn.lordatix.jtgb.fm927.component.FM927SubmitTipOffAct;
import cn.lordatix.jtgb.fm927.component.FM927TipOffAct;
import cn.lordatix.jtgb.fm927.component.ServiceAgentAct;
import cn.lordatix.jtgb.fm927.config.ErrorCodeConfig;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IMediaService;
import cn.lordatix.jtgb.fm927.service.IRecordService;
import cn.lordatix.jtgb.fm927.service.impl.BaiduMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.view.LabelEditText;
import cn.lordatix.jtgb.view.NewsListAdapter;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J15-J18: the news list, a news page, a tip-off, a news detail and an inquiry. */
public class NewsTest extends AppTest {

	/** The agent activity of the last photo request. */
	private ServiceAgentAct lastAgent;

	/** J15: the news list pages through StoryNewsList; a category tab shows its own list; an item opens its page. */
	@Test
	public void newsListPagesAndOpensItem() throws Exception {
		// The news list opens on page 0, which lists all categories.
		NewsListAct act = start(NewsListAct.class, null);
		ViewPager vp = (ViewPager) act.findViewById(R.id.vpNews);
		ListView all = list(vp, 0);
		waitFor(() -> all.getCount() == 21);// 第一页 20 条加上尾行
		all.setSelection(20);// 滚到尾行: 下一页
		// Selecting the footer loads the next page and adds two rows, making 23. Selecting the new
		// footer asks for a third page, which is empty, so the footer shows the no-more text and
		// the count stays 23.
		waitFor(() -> all.getCount() == 23);
		all.setSelection(22);// 第三页为空: 没有更多了
		waitFor(() -> act.getString(R.string.no_more_resultset).equals(text(all.getChildAt(all.getChildCount() - 1), R.id.tvGetMore)));
		assertEquals(23, all.getCount());

		// The traffic button moves the pager to item 4. list finds that page by its adapter's type
		// id rather than its child index.
		act.findViewById(R.id.btnTraffic).performClick();
		idle();
		assertEquals(4, vp.getCurrentItem());
		ListView traffic = list(vp, 4);
		// Eight traffic items plus the footer row.
		waitFor(() -> traffic.getCount() == 8 + 1);
		assertEquals("二环线长江隧道入口车多缓行", text(traffic.getChildAt(0), R.id.tvTitle));

		// Clicking an item starts FM927TipOffAct with the news page url.
		traffic.performItemClick(traffic.getChildAt(0), 0, 0);
		Intent page = nextStarted(act);
		assertEquals(FM927TipOffAct.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/page/news/1"));
	}

	/** J15: a news page shows the no-network panel while offline and loads its page when the network comes back. */
	@Test
	public void newsPageWaitsForNetwork() {
		// Clears both network types and the active network so the page starts offline: the
		// no-network panel shows and nothing is loaded.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		String url = "http://" + System.getProperty("jtgb.server") + "/page/news/1";
		FM927TipOffAct act = start(FM927TipOffAct.class, new Intent().putExtra("url", url));
		WebView web = (WebView) act.findViewById(R.id.webView1);
		assertEquals(View.VISIBLE, act.findViewById(R.id.group_nonet).getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());

		// Installs a connected Wi-Fi network and sends the connectivity broadcast. The page then
		// hides the panel, shows the web view and loads the same url.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, act.findViewById(R.id.group_nonet).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	/** J16: a tip-off with a camera photo, a gallery photo and a voice note reaches cp.cp whole; step three shows. */
	@Test
	public void tipoffReachesServerWhole() throws Exception {
		// The signed-in user's name, mobile and email fill in step one.
		User user = signIn("tipster", "secret", "tip@example.com", "13800138000");
		// 地图上定过的位置
		((BaiduMapService) DefaultServiceLocator.singleton().findService("BAIDU_MAP_SERVICE")).setMyPosition(new GeoPoint(30569958, 114276219));
		// Every media source reports 2000 ms, which the record row shows as 2s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		FM927SubmitTipOffAct act = start(FM927SubmitTipOffAct.class, null);

		View one = fragment(act, "step_one").getView();
		assertEquals("tipster", field(one, R.id.et_user_name).getText().toString());
		assertEquals("13800138000", field(one, R.id.et_mobile).getText().toString());
		assertEquals("tip@example.com", field(one, R.id.et_email).getText().toString());
		field(one, R.id.et_phone).setText("027-85551234");
		one.findViewById(R.id.btn_next).performClick();
		idle();

		View two = fragment(act, "step_two").getView();
		field(two, R.id.et_tipoff_title).setText("解放大道积水");
		((EditText) two.findViewById(R.id.et_tipoff_content)).setText("解放大道循礼门路段积水半米深");
		two.findViewById(R.id.tv_tipoff_type).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		assertEquals("报料类型：违章", text(two, R.id.tv_tipoff_type));

		// 拍照: 相机把照片写到它得到的文件 (targetSdk < 30 时 Android 先经媒体库把文件 Uri 换成 content Uri)
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The camera request's output may be a file Uri or a content Uri, and the photo bytes are
		// written wherever it points.
		Intent camera = pickPhoto(two, R.id.btn_capture, 0);
		Uri output = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = bytes("photo.jpg");
		// For a content Uri, the target is the file the provider last scanned.
		write("file".equals(output.getScheme()) ? new File(output.getPath()) : MediaStoreProvider.scanned, photo);
		photoResult(two, R.id.img_capture, camera, null);
		// 选图片: 图库回一个文件 Uri
		Intent gallery = pickPhoto(two, R.id.btn_pic1, 1);
		byte[] picture = bytes("gallery.png");
		// The gallery answer is a file Uri to a picture written into the cache folder.
		File picked = write(new File(app().getCacheDir(), "gallery.png"), picture);
		photoResult(two, R.id.img_pic1, gallery, new Intent().setData(Uri.fromFile(picked)));

		// 按住录音, 松开; 录音文件由测试写在录音机会写的地方
		IRecordService recorder = (IRecordService) DefaultServiceLocator.singleton().findService("RECORD_SERVICE");
		View btnRecord = two.findViewById(R.id.btn_record);
		// Pressing the button starts the recorder. The test waits until it reports running, holds
		// for 1600 ms, then releases.
		btnRecord.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> recorder.getAudioRecorderStatus() == ErrorCodeConfig.CODE_RECORD_RUNNING);
		Thread.sleep(1600);
		btnRecord.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ListView records = (ListView) two.findViewById(R.id.lv_records);
		waitFor(() -> records.getChildCount() == 1);
		byte[] voice = bytes("voice.amr");
		// The row item is a path with a seven-character prefix. Cutting the prefix gives the
		// recorder's file, and the voice bytes are written there before submit.
		write(new File(((String) records.getAdapter().getItem(0)).substring(7)), voice);
		assertEquals("2s", text(records.getChildAt(0), R.id.tv_record_duration));
		// 点一下回放
		records.performItemClick(records.getChildAt(0), 0, 0);
		idle();
		IMediaService media = (IMediaService) DefaultServiceLocator.singleton().findService("MEDIA_SERVICE");
		assertEquals(IMediaService.A_STATE.playing.ordinal(), media.getPlayerStatus());

		// Submitting shows step three once its view exists.
		two.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> fragment(act, "step_three") != null && fragment(act, "step_three").getView() != null);
		assertEquals(act.getString(R.string.tipoff_done), text(fragment(act, "step_three").getView(), R.id.tv_tipoff_done));

		// Exactly one cp.cp request was sent.
		List<StubServer.Request> sent = server.received("/service/cp.cp");
		assertEquals(1, sent.size());
		Map<String, String> f = sent.get(0).fields;
		assertEquals(String.valueOf(user.getUserId()), f.get("uid"));
		assertEquals("解放大道积水", f.get("title"));
		assertEquals("解放大道循礼门路段积水半米深", f.get("content"));
		// Dialog item 2, shown as 违章, is sent as type 3.
		assertEquals("3", f.get("type"));
		assertEquals("tipster", f.get("nickname"));
		assertEquals("027-85551234", f.get("telephone"));
		assertEquals("13800138000", f.get("mobile"));
		assertEquals("tip@example.com", f.get("email"));
		assertEquals(114.276219, Double.parseDouble(f.get("longitude")), 1e-6);
		assertEquals(30.569958, Double.parseDouble(f.get("latitude")), 1e-6);
		assertEquals("0", f.get("altitude"));
		Map<String, byte[]> files = sent.get(0).files;
		// Three files arrive. The gallery picture is matched by its name; the photo and the voice
		// note are matched by content.
		assertEquals(3, files.size());
		assertTrue(Arrays.equals(picture, files.get("gallery.png")));
		for (byte[] b : new byte[][] { photo, voice }) {
			assertTrue(files.values().stream().anyMatch(v -> Arrays.equals(b, v)));
		}
	}

	/** J16: step one stops at the first bad contact field with its message, and goes on when all are right. */
	@Test
	public void tipoffStepOneChecksContact() {
		FM927SubmitTipOffAct act = start(FM927SubmitTipOffAct.class, null);
		View one = fragment(act, "step_one").getView();
		// Each row sets the four fields and expects the toast of the first bad field. The last row
		// is valid, so there is no toast and step two appears.
		String[][] cases = { // 名字, 电话, 手机, 邮箱, 提示
				{ "", "", "13800138000", "", "请输入名字" },
				{ "张三", "", "", "", "请输入手机号" },
				{ "张三", "", "12345", "", "请输入正确的手机号码" },
				{ "张三", "85551234x", "13800138000", "", "请输入正确的电话号码" },
				{ "张三", "", "13800138000", "zhang@", "请输入正确的邮箱" },
				{ "张三", "85551234", "13800138000", "zhang@example.com", null } };
		for (String[] c : cases) {
			// Resetting keeps the toast from the previous case from being read as this one's.
			ShadowToast.reset();
			field(one, R.id.et_user_name).setText(c[0]);
			field(one, R.id.et_phone).setText(c[1]);
			field(one, R.id.et_mobile).setText(c[2]);
			field(one, R.id.et_email).setText(c[3]);
			one.findViewById(R.id.btn_next).performClick();
			idle();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// Step two exists only when no message was shown.
			assertEquals(c[4] == null, fragment(act, "step_two") != null);
		}
	}

	/** J17: a news detail by news_id shows title, source, date and body. */
	@Test
	public void newsDetailsShowsNews() throws Exception {
		// The font-size offset is stored before the screen starts.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("gira_fontsize_offset", 2).commit();
		NewsDetailsAct act = start(NewsDetailsAct.class, new Intent().putExtra("news_id", 3));
		View root = act.getWindow().getDecorView();
		// Waits until the title has loaded.
		waitFor(() -> text(root, R.id.tvNewsTitle).length() > 0);
		assertEquals("雄楚大道高架今晚封闭施工", text(root, R.id.tvNewsTitle));
		assertEquals("交通台", text(root, R.id.tvSource));
		assertTrue(text(root, R.id.tvSendDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The body is checked in the HTML the web view loaded with a base URL.
		String html = shadowOf((WebView) act.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body class=\"content\"> <p>雄楚大道高架今晚封闭施工</p></body>"));
	}

	/** J18: the inquiry form asks for a missing field, then posts the form with the chosen type. */
	@Test
	public void inquirySubmits() throws Exception {
		InquireAct act = start(InquireAct.class, null);
		EditText content = (EditText) act.findViewById(R.id.etContent);
		ViewGroup form = (ViewGroup) content.getParent();
		// The submit control is the last child of the form that holds the content field.
		View submit = form.getChildAt(form.getChildCount() - 1);
		// With the form empty, submit shows the missing-name alert and sends no request.
		submit.performClick();
		idle();
		assertEquals(act.getString(R.string.prompt_inquire_name_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(server.received("/gs_android_submit.php").isEmpty());

		((EditText) act.findViewById(R.id.etName)).setText("李四");
		((EditText) act.findViewById(R.id.etTelephone)).setText("13900139000");
		((EditText) act.findViewById(R.id.etTitle)).setText("公交线路调整");
		content.setText("希望延长 540 路末班车时间");
		((View) act.findViewById(R.id.tvType).getParent()).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		submit.performClick();
		waitFor(() -> act.getString(R.string.prompt_inquire_submit_ok).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		Map<String, String> f = server.received("/gs_android_submit.php").get(0).fields;
		assertEquals("李四", f.get("utruename"));
		assertEquals("13900139000", f.get("utel"));
		assertEquals("投诉", f.get("typess"));
		assertEquals("公交线路调整", f.get("title"));
		assertEquals("希望延长 540 路末班车时间", f.get("content"));
		// towho is sent as 31 for this form.
		assertEquals("31", f.get("towho"));
		// The alert's positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
	}

	/** The list of the given category among the pager's pages. */
	private static ListView list(ViewPager vp, int type) {
		// Matches pages by the adapter's type id, so the pager's child order does not matter; it
		// returns null if no page has that type.
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = (ListView) vp.getChildAt(i);
			if (((NewsListAdapter) lv.getAdapter()).getTypeId() == type) {
				return lv;
			}
		}
		return null;
	}

	/**
	 * Finds a step fragment by its tag, or gets null before that step is added.
	 */
	private static Fragment fragment(FM927SubmitTipOffAct act, String tag) {
		return act.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static LabelEditText field(View root, int id) {
		return (LabelEditText) root.findViewById(id);
	}

	/** Taps a picture slot, picks the dialog's item; the agent activity starts the camera or gallery: its intent. */
	private Intent pickPhoto(View two, int slot, int item) {
		two.findViewById(slot).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
		// The dialog's choice starts the agent activity. It is built and set up here, and the
		// camera or gallery request it starts for a result is returned.
		Intent agent = shadowOf(app()).getNextStartedActivity();
		// Kept so that photoResult can deliver the answer to this same agent.
		lastAgent = Robolectric.buildActivity(ServiceAgentAct.class, agent).setup().get();
		return shadowOf(lastAgent).getNextStartedActivityForResult().intent;
	}

	/** The camera or gallery answers; waits until the slot's image has loaded. */
	private void photoResult(View two, int image, Intent request, Intent data) throws Exception {
		// Delivering the result to the agent fills the slot. The wait lasts until the image is
		// visible and ImageLoader has no pending uri for it.
		shadowOf(lastAgent).receiveResult(request, Activity.RESULT_OK, data);
		ImageView img = (ImageView) two.findViewById(image);
		waitFor(() -> img.getVisibility() == View.VISIBLE && ImageLoader.getInstance().getLoadingUriForView(img) == null);
		assertNotNull(img.getDrawable());
	}

	/** The device's media store, as far as the camera intent needs it: it scans a file and gives its content Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can read the path after the provider handles the call.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The call's arg is the file path, and the reply holds a fixed content Uri under
			// EXTRA_STREAM.
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The remaining operations return null or 0, because the camera intent needs only
			// call.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small image (by the name's ending) or some bytes. */
	private static byte[] bytes(String name) throws IOException {
		// An .amr name gives text bytes. Any other name gives a blank 64 by 48 RGB image, encoded
		// as png for .png and as jpg otherwise.
		if (name.endsWith(".amr")) {
			return "#!AMR\n voice note".getBytes("UTF-8");
		}
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private static File write(File file, byte[] content) throws IOException {
		// Creates the parent folders, writes the bytes and returns the file so callers can use it
		// directly.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}
}
