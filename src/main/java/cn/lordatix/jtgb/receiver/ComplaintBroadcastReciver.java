/*
 * Relays one custom complaint broadcast action to a single listener. registerBroadcastService
 * stores the listener and registers this receiver for that action, and each matching intent is
 * then handed to the listener.
 */
package cn.lordatix.jtgb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ComplaintBroadcastReciver extends BroadcastReceiver {
	
	private ComplaintBroadcastReciverListener onReceiveListener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Requires registerBroadcastService to have run first, because the listener field starts
		// as null and is called here without a check.
		onReceiveListener.onReceiveComplaintBroadcast(intent);
	}
	
	public void registerBroadcastService(Context context, ComplaintBroadcastReciverListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("gira.android.broadcastreceiver.ComplaintBroadcastReciver");
		context.registerReceiver(this, localIntentFilter);
	}
	
	public interface ComplaintBroadcastReciverListener {
		void onReceiveComplaintBroadcast(Intent intent);
	}
}
