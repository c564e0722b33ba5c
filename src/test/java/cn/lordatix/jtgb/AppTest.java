package cn.lordatix.jtgb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.lordatix.jtgb.fm927.component.ResourceCacheAService;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.LoginResult;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import stubserver.StubServer;

/**
 * Base of the app's tests: the replacement server runs for each test class, with the setting pointing the
 * app at it; the application is the app's own GirandroidApplication, created by Robolectric per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The host's part: the service the home screen binds at once (the resource cache), and a media
	 * player that plays whatever source it is given (streams, downloaded clips).
	 */
	@Before
	public void host() {
		bindable(ResourceCacheAService.class, new Intent(app(), ResourceCacheAService.class));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Background tasks a test leaves running (such as the home screen's news) finish and post their
	 * results inside that test, not into the next one's start; waits 2 s at most.
	 */
	@After
	public void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(20);
		}
		idle();
	}

	protected static GirandroidApplication app() {
		return (GirandroidApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as Android would, with the intent's extras, and runs the looper. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(app(), cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c.get();
	}

	/**
	 * The host's part for services: creates and starts each service the app has asked to start
	 * (explicit, or resolved through the manifest's intent filters), as Android would.
	 */
	@SuppressWarnings("unchecked")
	protected static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			if (name == null) {
				ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
				name = info.serviceInfo.name;
			}
			Robolectric.buildService((Class<Service>) Class.forName(name), intent).create().startCommand(0, 1);
		}
		idle();
	}

	/** The host's part for a bound service: bindService calls for the intent get this service's binder. */
	protected static <S extends Service> S bindable(Class<S> cls, Intent intent) {
		S service = Robolectric.buildService(cls, intent).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app(), cls), service.onBind(intent));
		return service;
	}

	/** Runs the main looper's due messages. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running what comes due. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the condition holds (background work such as AsyncTasks and
	 * server calls runs on real threads meanwhile); fails after 20 s.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 20 s");
			}
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** The activity started next by the given one, or null. */
	protected static Intent nextStarted(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	/** Runs the looper until the activity starts another one: its intent. */
	protected static Intent waitStarted(Activity act) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(act)) != null);
		return next[0];
	}

	/** The host's part for a tab (Robolectric's TabHost starts none): its content activity, inside the tab activity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(TabActivity host, String tag) throws Exception {
		Intent i = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		shadowOf(c.get()).setParent(host);
		c.setup();
		idle();
		return c.get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** The first text view under v (v included) that shows the text, or null. */
	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The count a query of gira.db gives. */
	protected static long count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("gira.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long n = DatabaseUtils.longForQuery(db, sql, null);
		db.close();
		return n;
	}

	/** Shakes the phone: an accelerometer reading of 20 m/s² on y to the listeners of the context's sensor manager. */
	protected static void shake(Context c) {
		SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 20, 9.8f }).build());
	}

	protected static IWebService web() {
		return (IWebService) DefaultServiceLocator.singleton().findService("FM927_WEB_SERVICE");
	}

	protected static IUserService users() {
		return (IUserService) DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
	}

	/** Registers and logs in through the app's web service, then makes the account current, as the login screen does. */
	protected static User signIn(String name, String password, String email, String mobile) {
		web().register(password, name, email, mobile);
		LoginResult c = new LoginResult();
		web().login(name, password, null).getContent(c);
		User u = new User();
		u.setUserId(c.getUserId());
		u.setToken(c.getToken());
		u.setUserName(name);
		u.setNickName(name);
		u.setEmail(email);
		u.setMobile(mobile);
		users().setCurrentUser(u);
		return u;
	}

	/** The fields of the last request the server got on the path. */
	protected static Map<String, String> last(String path) {
		List<StubServer.Request> l = server.received(path);
		return l.get(l.size() - 1).fields;
	}
}
