package cn.lordatix.jtgb;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android lets an app that targets an SDK below 21 (as this manifest does) start and
 * bind services by implicit intents; Robolectric refuses them whatever the target. This keeps Android's
 * rule: an implicit service intent is refused only when the app targets 21 or later.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
