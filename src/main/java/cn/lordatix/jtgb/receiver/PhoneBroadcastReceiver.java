/*
 * Forwards phone-call broadcasts and two custom audio play and pause actions to one listener. The
 * listener must be supplied through registerBroadcastService before any broadcast arrives, since
 * onReceive calls it without checking.
 */
package cn.lordatix.jtgb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
	
	private PhoneBroadcastReceiverListener onReceiveListener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveListener.onReceivePhoneBroadcast(intent);
	}
	
	public void registerBroadcastService(Context context, PhoneBroadcastReceiverListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
		IntentFilter localIntentFilter = new IntentFilter();
		// Outgoing calls, phone state changes and the app's own pause and play requests all reach
		// the same callback, so the listener has to branch on the intent's action.
		localIntentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		localIntentFilter.addAction("android.intent.action.PHONE_STATE");
		localIntentFilter.addAction("intent_action_pause_audioplay");
		localIntentFilter.addAction("intent_action_play_audioplay");
		context.registerReceiver(this, localIntentFilter);
	}
	
	public interface PhoneBroadcastReceiverListener {
		void onReceivePhoneBroadcast(Intent intent);
	}
}
