/*
 * Checks the start of the app: what the application sets up before any screen, the splash screen's
 * init work and database update, the one-time tutorial, the home screen's news, slides and tab
 * bar, and the web page screen. Started services are run by hand with runStartedServices. waitFor
 * then polls until their downloads leave their marks in preferences and files. The splash screen
 * picks its next screen after five seconds, so each splash test idles 5000 ms before reading the
 * started intent.
 */
package cn.lordatix.jtgb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.SplashActivity;
import cn.lordatix.jtgb.activity.TutorialAct;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

public class LaunchTest extends AppTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** J1: application set-up, splash, init service, newer db applied after 5 s, tutorial first. */
	@Test
	public void launchAppliesNewerDatabaseAndOpensTutorial() throws Exception {
		// These three hold before any activity runs, so they come from the application's own
		// start-up.
		assertTrue(new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "media").isDirectory());
		assertEquals(6, count("select count(*) from LOCATION where LOCATION_TYPE=927"));
		assertTrue(DefaultServiceLocator.singleton().findService("RECORD_SERVICE") != null);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the services the splash screen started, so their requests reach the server.
		runStartedServices();
		waitFor(() -> !prefs().getString("gira_db_zip_timestamp", "").isEmpty()
				&& new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "gira.db").exists());
		assertTrue(server.received("getRegionJson").size() >= 2);
		assertTrue(app().getLastKnownLocation() != null);
		// The new db is on disk but not yet applied. Location 1009 appears only after the 5 s
		// delay.
		assertEquals(0, count("select count(*) from LOCATION where LOCATION_ID=1009"));

		idleFor(5000);
		assertEquals(1, count("select count(*) from LOCATION where LOCATION_ID=1009"));
		Intent next = nextStarted(splash);
		assertEquals(TutorialAct.class.getName(), next.getComponent().getClassName());
		// Four tutorial images are passed in resIds. The next test builds the same list by hand.
		assertEquals(4, next.getIntegerArrayListExtra("resIds").size());
		assertTrue(splash.isFinishing());
	}

	/** J2: swipe to the last page, Enter opens home; the next launch goes straight home. */
	@Test
	public void tutorialShownOnceForThisVersion() throws Exception {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("resIds", new java.util.ArrayList<Integer>(java.util.Arrays.asList(
				R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4)));
		TutorialAct tutorial = start(TutorialAct.class, intent);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.vpContent);
		assertEquals(4, pager.getAdapter().getCount());
		Button enter = (Button) tutorial.findViewById(R.id.btnSkip);
		assertEquals(tutorial.getString(R.string.skip), enter.getText().toString());
		// Index 3 is the last of four pages, where the button text changes from skip to enter.
		pager.setCurrentItem(3);
		idle();
		assertEquals(tutorial.getString(R.string.entrance), enter.getText().toString());
		enter.performClick();
		assertEquals(FM927MainAct.class.getName(), nextStarted(tutorial).getComponent().getClassName());

		// A second splash, after Enter was tapped, is expected to go straight home without the
		// tutorial.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(5000);
		assertEquals(FM927MainAct.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	/** J3: home with news ticker from the server (tap opens the page), region slides, tab bar, drawer. */
	@Test
	public void homeShowsNewsSlidesAndTabs() throws Exception {
		app().startService(new Intent("cn.lordatix.jtgb.intent.action.APP_INIT"));
		runStartedServices();
		// Home is opened only after the init service has saved the region JSON and fetched the
		// media, so it starts with that data.
		waitFor(() -> !prefs().getString("json_region", "").isEmpty()
				&& new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "media/80103").exists());

		FM927MainAct home = start(FM927MainAct.class, null);
		ViewGroup board = (ViewGroup) home.findViewById(R.id.vf_news);
		ViewGroup news = (ViewGroup) board.getChildAt(0);
		waitFor(() -> news.getChildCount() > 0);
		assertEquals(1, server.received("MainNewsList").size());
		home.findViewById(R.id.btn_wheel).performClick();
		assertEquals(View.VISIBLE, board.getVisibility());
		TextView first = (TextView) news.getChildAt(0);
		assertFalse(first.getText().toString().isEmpty());
		first.performClick();
		Intent page = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getData() != null);

		ViewPager slides = (ViewPager) home.findViewById(R.id.vpImages);
		assertTrue(slides.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_adv).getVisibility());

		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabbar_main);
		assertTrue(tabs.getChildCount() > 0);
		// the endless bar starts mid-way, so it scrolls left as well
		assertTrue(((com.jess.ui.TwoWayGridView) tabs.getChildAt(0)).getFirstVisiblePosition() > 0);
		// Opening the drawer is only required not to throw.
		home.findViewById(R.id.btn_show_drawer).performClick();
		idle();
	}

	/** J4: the web page of the Uri it is given. */
	@Test
	public void webViewShowsGivenPage() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("http://radio.example/page/1"));
		WebViewActivity act = start(WebViewActivity.class, intent);
		WebView web = (WebView) act.findViewById(R.id.webView);
		// Robolectric's WebView shadow records the URL instead of loading it, so the comparison is
		// exact.
		assertEquals("http://radio.example/page/1", shadowOf(web).getLastLoadedUrl());
	}
}
