/*
 * Schedules, fires, reschedules and removes alarms through one IntentService that handles action
 * intents one at a time. saveAlarm writes the record to the alcl table on a worker thread and
 * waits for it. It then sends a create action, so scheduleAlarm registers an exact AlarmManager
 * wake-up whose PendingIntent sends a launch action back to this service. The launch branch posts
 * the notification and marks the row as fired, the boot-completed branch reschedules rows that are
 * still active, and the delete branch cancels pending alarms and removes their rows. The launch,
 * boot and delete branches share the AlarmStore singleton and close it when they finish.
 */
package zenvivik;

import app.alarm.AlarmRecord;
import app.alarm.AlarmStore;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;

import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class IAlService extends IntentService {

	private static final String ACTION_CREATE_ALARM = "zenvivik.action.alClock.add";
	private static final String ACTION_DELETE_ALARM = "zenvivik.action.alClock.del";
	private static final String ACTION_LAUNCH_ALARM = "zenvivik.action.launch_alarm";
	private static final String EXTRA_ALCL_ID_ARRAY = "AlClrrayID";
	private static final String EXTRA_ALCL_ID = "AlClID";
	/**
	 * The extra that carries the AlarmRecord to schedule: AlarmRecord.class.getName().
	 */
	public static final String EXTRA_ALARM = AlarmRecord.class.getName();

	public IAlService() {
		super(":IAlSevice");
	}

	// Multi
	public static void deleteAlarms(Context context, long[] alCl) {
        Intent intent = new Intent(context, IAlService.class);
        intent.setAction(ACTION_DELETE_ALARM);
        intent.putExtra(EXTRA_ALCL_ID_ARRAY, alCl);
        context.startService(intent);
    }

    // Add One zenvivik
	public static long lastSavedId;

    public static long saveAlarm(Context context, AlarmRecord alarm) {

        // Status 1 is the value the boot branch selects when it reschedules alarms.
        alarm.status = 1; // активный

	    Thread saveThread = new Thread(new Runnable() {
		    @Override
		    public void run() {

                AlarmStore store = AlarmStore.Holder.instance;
                store.context = context;

                AlarmRecord[] alarms = new AlarmRecord[] {alarm};
                long[] ids = new long[alarms.length];
                for (int i = 0; i < alarms.length; i++) {
                    AlarmRecord rec = alarms[i];
                    ContentValues values = new ContentValues();
                    values.put("alarmMilTime", rec.alarmTime);
                    values.put("travelID", rec.travelId);
                    values.put("stepID", rec.stepId);
                    values.put("flags", rec.flags);
                    values.put("period", rec.period);
                    values.put("title", rec.title);
                    values.put("mtext", rec.text);
                    values.put("status", rec.status);
                    SQLiteDatabase database = store.getDatabase();
                    // A non-zero rowId updates the existing row. update returns the count of
                    // changed rows, so 0 changed rows turns into id 0.
                    if (rec.rowId != 0) {
                        ids[i] = database.update("alcl", values, "_id=?",
                                new String[] {Long.toString(rec.rowId)});
                        ids[i] = ids[i] > 0 ? rec.rowId : 0;
                    } else {
                        // insert returns -1 on failure, and the check below copies only ids
                        // greater than 0 into rowId.
                        ids[i] = (int) database.insert("alcl", null, values);
                    }
                }
                // Only new records get their row id here, so the parceled alarm sent below carries
                // the id that scheduleAlarm uses as its request code.
                for (int i = 0; i < alarms.length; i++) {
                    if (alarms[i].rowId == 0 && ids[i] > 0) {
                        alarms[i].rowId = ids[i];
                    }
                }
                lastSavedId = ids[0];
                store.close();
            }

	    });

	    saveThread.start();
	    try {
	    	saveThread.join(); // иначе Alarm данного travel не будут в базе
	    } catch (InterruptedException e) {
	    	Log.e("IAlService.addAlCl", "Thead was interrupted. Id=" + lastSavedId);
	    }

	    // Runs after the join, so the parceled copy already has its new rowId.
	    Intent mInt = new Intent(context, IAlService.class);
	    mInt.setAction(ACTION_CREATE_ALARM);
	    mInt.putExtra(EXTRA_ALARM, alarm);
	    context.startService(mInt);
	    return lastSavedId;
    }

	public static AlarmRecord[] getAllAlarms(Context context) {
        AlarmStore store = AlarmStore.Holder.instance;
        store.context = context;
        return store.loadAlarms(0L);
    }


	// service
	@Override
	public void onCreate() {
		super.onCreate();
		// From API 26 the service may be started through getForegroundService, which requires it
		// to call startForeground soon after it starts; this notification meets that requirement.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "Traveler_Alarms_Channel";

			Notification.Builder notification = new Notification.Builder(this, CHANNEL_ID)
					.setSmallIcon(R.drawable.mark)
					.setContentText("duty")
					.setContentTitle("Duty");

			startForeground(-1, notification.build());
		}
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_LAUNCH_ALARM.equals(action)) {
				long alClId = intent.getLongExtra(EXTRA_ALCL_ID, 0);

				Context context = this.getApplicationContext();
				AlarmStore store = AlarmStore.Holder.instance;
				store.context = context;
				// Loads the current row, so title, text, flags and travel come from the database
				// rather than from the intent.
				AlarmRecord cl = store.getAlarm(alClId);

				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The row id also serves as the notification id and as the request code of the tap
				// intent, so each alarm gets its own notification and its own PendingIntent.
				int notificationId = Traveler.toInt(cl.rowId);
				String CHANNEL_ID = "Traveler_Alarms_Channel";

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
				mBuilder.setContentTitle(cl.title);
				mBuilder.setContentText(cl.text);

				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

				// setLargeIcon shrinks the bitmap to the notification's large icon size below API 27.
				mBuilder.setLargeIcon(bm);
                mBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);

                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
				mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

				Intent mInt = new Intent(context, ActListSteps.class);
				mInt.putExtra("TravelID", cl.travelId);
				PendingIntent ni = PendingIntent.getActivity(context, notificationId, mInt,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mBuilder.setContentIntent(ni);
				mBuilder.setAutoCancel(true);

				// вибро
				int defaultFlags = cl.hasFlag(128) ?
						Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : Notification.DEFAULT_SOUND;

				mBuilder.setDefaults(defaultFlags);
				SharedPreferences prefer = null;
				boolean setRingToFalse = false;
				try {
					// This file name is the one the default preference screen writes to. An empty
					// alarm_sound keeps the default sound.
					prefer = context.getSharedPreferences(context.getPackageName() + "_preferences", MODE_PRIVATE);
					String soundPref = prefer.getString("alarm_sound", "");
					if (!soundPref.isEmpty()) {
						Uri musicBox = Uri.parse(soundPref);
						mBuilder.setSound(musicBox);
						setRingToFalse = true;
					}
				} catch (NullPointerException ex) {
					Log.i(context.getPackageName(), "Cannot set alarmSound for notification");
					ex.printStackTrace();
				}

				mBuilder.setGroup(Long.toString(cl.travelId));
				mBuilder.setGroupSummary(true);

				Notification fin = mBuilder.build();

				// Clearing DEFAULT_SOUND after build keeps the default from taking precedence over
				// the custom sound set above.
				if (setRingToFalse) fin.defaults &= ~Notification.DEFAULT_SOUND;

				if (cl.hasFlag(64))
					fin.flags |= Notification.FLAG_INSISTENT; // повторение звука

				mNM.notify(notificationId, fin);

				// Status -1 marks the row as fired, so the boot branch, which reschedules only
				// status 1, skips it.
				long[] ids = new long[] {alClId};
				ContentValues values = new ContentValues(1);
				values.put("status", -1); // сработал
				store.getDatabase().update("alcl", values,
						BaseColumns._ID + " IN (" + Traveler.joinLongs(ids) + ")",
				null); // ids.join(",") - нельзя, так как long[]
				store.close();
			}
            else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				AlarmStore as = AlarmStore.Holder.instance;
				as.context = this.getApplicationContext();
				// Arrays.toString gives "[1]". Cutting off the first and last character leaves
				// "1", so the query selects rows with status 1.
				int[] params = new int[] {1};
				String joined = Arrays.toString(params);
                AlarmRecord[] alCls = as.runQuery("SELECT * FROM alcl WHERE status IN ("
                        + joined.subSequence(1, joined.length() - 1).toString() + ")");

				for (AlarmRecord alCl : alCls) {
					scheduleAlarm(alCl);
				}
				as.close();

            }
            else if (ACTION_CREATE_ALARM.equals(action)) {
				scheduleAlarm(intent.getParcelableExtra(EXTRA_ALARM));

		    } else if (ACTION_DELETE_ALARM.equals(action)) {
			    long[] alCls = intent.getLongArrayExtra(EXTRA_ALCL_ID_ARRAY);

			    AlarmStore as = AlarmStore.Holder.instance;
			    as.context = this.getApplicationContext();
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent piIntent = new Intent(getApplicationContext(), IAlService.class);
				piIntent.setAction(ACTION_LAUNCH_ALARM);

				// Request code and action match scheduleAlarm, and PendingIntent matching ignores
				// extras, so this intent without the id extra still finds the scheduled one. Ids
				// with no row are skipped.
				for (long id : alCls) {
					AlarmRecord rec = as.getAlarm(id);
					if (rec == null) {
						continue;
					}
					// The same PendingIntent type as in scheduleAlarm, or the cancel would not match.
					PendingIntent pi = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? PendingIntent.getService(getApplicationContext(),
							Traveler.toInt(rec.rowId), piIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
							: PendingIntent.getForegroundService(this,
							Traveler.toInt(rec.rowId), piIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					alarmManager.cancel(pi);
				}

			    // Rows are deleted only after all cancels, because getAlarm needs each row to get
			    // the request code.
			    for (long id : alCls) as.getDatabase().delete("alcl", "_id=" + Long.toString(id), null);

			    as.close();

		    }
	    }
    }

	/**
	 * Builds a launch intent carrying the row id and wraps it in a PendingIntent keyed by that id,
	 * so alarms of different rows do not replace each other. It then registers an exact RTC
	 * wake-up at alarmTime. Scheduling the same row again replaces its earlier alarm, because
	 * AlarmManager treats equal PendingIntents as one alarm.
	 */
	public final long scheduleAlarm(AlarmRecord alCl) {

		PendingIntent launchIntent;

		Intent piIntent = new Intent(getApplicationContext(), getClass())
				.setAction(ACTION_LAUNCH_ALARM)
				.putExtra(EXTRA_ALCL_ID, alCl.rowId);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			launchIntent = PendingIntent.getService(getApplicationContext(),
					Traveler.toInt(alCl.rowId), piIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			launchIntent = PendingIntent.getForegroundService(this,
					Traveler.toInt(alCl.rowId), piIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		long alarmTime = alCl.alarmTime;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// From API 23 the idle-allowed variant lets the alarm fire while the device is in Doze.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, launchIntent);
		else alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, launchIntent);

		return alCl.rowId;
	}




}
