package cn.lordatix.jtgb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.lordatix.jtgb.activity.SplashActivity;

/**
 * The start (not a test): the host's part of launching the app under Robolectric with the replacement
 * server running. Application, launcher SplashActivity, the init service, the 5 s delay, then each screen
 * it opens (the tutorial on a first run: Enter), until the home screen shows the server's news. Each
 * screen reached is written to target/start-N-Name.png with its texts in target/start-N-Name.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	private int shot;

	@Test
	public void start() throws Exception {
		Activity act = Robolectric.buildActivity(SplashActivity.class).setup().get();
		save(act);
		runStartedServices();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
		try {
			waitFor(() -> !sp.getString("gira_db_zip_timestamp", "").isEmpty());
		} catch (AssertionError e) {
			System.out.println("start: no newer database was fetched");
		}
		idleFor(5000);
		Intent next;
		while ((next = nextStarted(act)) != null) {
			act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			idleFor(3000);
			final ViewGroup board = (ViewGroup) act.findViewById(R.id.vf_news);
			save(act);
			if (board != null) {
				// the home screen: its wheel button turns the tab bar into the news ticker
				waitFor(() -> ((ViewGroup) board.getChildAt(0)).getChildCount() > 0);
				act.findViewById(R.id.btn_wheel).performClick();
				idleFor(1000);
				save(act);
			}
			View enter = act.findViewById(R.id.btnSkip);
			if (enter != null) {
				enter.performClick();
			}
		}
	}

	private void save(Activity act) throws Exception {
		View root = act.getWindow().getDecorView();
		String name = "target/start-" + (++shot) + "-" + act.getClass().getSimpleName();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PrintWriter texts = new PrintWriter(new File(name + ".txt"), "UTF-8");
		collect(root, texts);
		texts.close();
		System.out.println("start: " + name + ".png");
	}

	private static void collect(View v, PrintWriter out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
