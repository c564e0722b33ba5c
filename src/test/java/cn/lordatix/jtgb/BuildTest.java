package cn.lordatix.jtgb;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.lordatix.jtgb.fm927.service.impl.PreferenceServiceImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

	@Test
	public void preferenceServiceKeepsValueUnderAaptResource() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceServiceImpl prefs = new PreferenceServiceImpl();
		prefs.onCreate(app);
		String name = app.getString(R.string.app_name);
		prefs.putString("name", name);
		assertEquals("交通广播", prefs.getString("name"));
	}
}
