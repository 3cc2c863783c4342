package zenvivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Passes BOOT_COMPLETED on to IAlService, which schedules the active alarms again.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// IAlService calls startForeground in onCreate from API 26 on.
			ContextCompat.startForegroundService(context,
					new Intent(context, IAlService.class).setAction(Intent.ACTION_BOOT_COMPLETED));
		}
	}
}
