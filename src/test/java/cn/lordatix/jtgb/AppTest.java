package cn.lordatix.jtgb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.lordatix.jtgb.fm927.component.ResourceCacheAService;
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

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
