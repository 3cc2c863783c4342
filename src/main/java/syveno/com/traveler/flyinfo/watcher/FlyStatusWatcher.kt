/*
 * Hourly WorkManager job that reads flight steps from the travel database and converts each
 * departure time to local time in the record's zone. It then asks FlightLookup for the live status
 * and posts a high-priority notification when a MIDDLE or HIGH status differs from the previous
 * one. enqueue and doWork share the Wrk_flg preference: enqueue sets it after scheduling the
 * unique periodic work. doWork clears it and cancels all work once no flight steps remain, which
 * lets a later enqueue start again.
 */
package syveno.com.traveler.flyinfo.watcher

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

import lookup.FlightLookup

import syveno.com.traveler.ActListSteps
import syveno.com.traveler.R

import schedule.ScheduleStateResolver

import state.ScheduleState

import status.AlertLevel

import storage.TravelDatabase
import storage.TravelRecord

class FlyStatusWatcher(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * Starts the hourly watch unless the worker flag says it runs already; doWork clears the
         * flag and cancels the work when no flights are left.
         */
        @JvmStatic
        fun enqueue(context: Context) {
            val flag = context.getSharedPreferences("Traveler.flag.worker", Context.MODE_PRIVATE)
            if (flag.getBoolean("Wrk_flg", false)) return
            // With KEEP, an existing FlyStatusWatcher request stays as it is, so even a stale
            // false flag does not start a second copy of the hourly job.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("FlyStatusWatcher",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(FlyStatusWatcher::class.java, 1, TimeUnit.HOURS).build())
            flag.edit().putBoolean("Wrk_flg", true).apply()
        }
    }

    override fun doWork(): Result {
        val context = applicationContext

        //проверяем что нужно сделать и выходим
        val notificationManager = NotificationManagerCompat.from(context)

        // Any resolved state other than ScheduleState.Nothing ends the run as a success, before
        // the database or any lookup is touched.
        if (ScheduleStateResolver.resolve(context) != ScheduleState.Nothing) return Result.success()

        TravelDatabase.open()
        val travels = ArrayList<TravelRecord>()
        val from = TravelDatabase.database.rawQuery(TravelDatabase.flightStepsQuery, null)
        travels.ensureCapacity(from.count)
        if (from.moveToFirst()) do {
            val rec = TravelRecord()
            // If reading a column throws IllegalStateException, the error is logged and the record
            // is still added. It keeps the fields set before the failure and defaults for the
            // rest.
            try {
                rec.travelId = from.getLong(from.getColumnIndex("travel_id"))
                rec.id = from.getLong(from.getColumnIndex("_id"))
                rec.dateTime = from.getLong(from.getColumnIndex("DateTime"))
                rec.moveId = from.getString(from.getColumnIndex("move_id"))
                rec.tz = from.getLong(from.getColumnIndex("TZ"))
            } catch (e: IllegalStateException) {
                Log.e("Traveler", "Can't find column", e)
            }
            travels.add(rec)
        } while (from.moveToNext())
        from.close()

        // With no flight steps left, all work on this WorkManager instance is cancelled, not only
        // this worker, and the flag is cleared so enqueue can schedule again.
        if (travels.isEmpty()) {
            // Поездок нет — сбрасываем флаг воркера и выходим.
            WorkManager.getInstance(context).cancelAllWork()
            context.getSharedPreferences("Traveler.flag.worker", Context.MODE_PRIVATE).edit()
                .putBoolean("Wrk_flg", false).apply()
            return Result.success()
        }

        // Переводим время вылета в локальное время по таймзоне записи.
        for (t in travels) {
            // TravelDatabase turns the numeric TZ value into a zone id string. A DateTimeException
            // from building the zone or converting the instant leaves localDateTime null.
            val zoneId = TravelDatabase.zoneIdOf(t.tz.toString())
            t.localDateTime = try { ZonedDateTime.ofInstant(Instant.ofEpochMilli(t.dateTime),
                ZoneId.of(zoneId ?: "")).toLocalDateTime() } catch (e: DateTimeException) { null }
        }

        // Живые статусы рейсов.
        val flightLookup = FlightLookup(context)

        // Уведомляем об изменении статуса рейса.
        for (t in travels) {
            // Steps with no lookup result or no current status are skipped; second holds the
            // previously known status and may be null.
            val result = flightLookup.find(t.moveId, t.localDateTime) ?: continue
            val statusInfo = result.first ?: continue
            val prev = result.second

            // Уровень тревоги по статусу рейса
            val alert = when (statusInfo.status.ordinal) {
                // Ordinal 7 maps to MIDDLE and ordinals 10 to 12 map to HIGH; every other ordinal
                // is LOW and never notifies.
                7 -> AlertLevel.MIDDLE
                10, 11, 12 -> AlertLevel.HIGH
                else -> AlertLevel.LOW
            }
            // Notifies only when the level is MIDDLE or above and the status differs from the
            // previous one. For example, ordinal 7 seen on two runs in a row posts nothing the
            // second time.
            if (alert >= AlertLevel.MIDDLE && prev?.status != statusInfo.status) {
                val flights = TravelDatabase.travelsFor(t.travelId)
                // The name of the first entry returned for the travel becomes the content info; a
                // null result or a null name gives an empty title.
                val title = flights?.get(0)?.name ?: ""
                val format = context.resources.getString(R.string.na_title)
                // Each ordinal from 0 to 12 selects a string resource id for the status text; any
                // other ordinal throws.
                val statusRes = when (statusInfo.status.ordinal) {
                    0 -> 2131886525
                    1 -> 2131886523
                    2 -> 2131886522
                    3 -> 2131886518
                    4 -> 2131886515
                    5 -> 2131886524
                    6 -> 2131886520
                    7 -> 2131886519
                    8 -> 2131886513
                    9 -> 2131886514
                    10 -> 2131886516
                    11 -> 2131886521
                    12 -> 2131886517
                    else -> throw NoWhenBranchMatchedException()
                }
                val text = String.format(format, t.moveId, context.resources.getString(statusRes))
                val intent = Intent(context, ActListSteps::class.java).apply {
                    putExtra("TravelID", t.travelId)
                }
                val pIntent = TaskStackBuilder.create(context).run {
                    addParentStack(ActListSteps::class.java)
                    addNextIntent(intent)
                    // The step id is the request code, so each step keeps its own PendingIntent,
                    // and FLAG_UPDATE_CURRENT refreshes the TravelID extra when one is reused.
                    getPendingIntent(t.id.toInt(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
                val builder = NotificationCompat.Builder(context, "Traveler_Alarms_Channel")
                builder.setContentTitle(context.resources.getString(R.string.na_channel))
                builder.setContentText(text)
                builder.setContentInfo(title)
                builder.setSmallIcon(R.mipmap.ic_launcher)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                builder.setCategory(NotificationCompat.CATEGORY_ALARM)
                builder.setContentIntent(pIntent)
                builder.setAutoCancel(true)
                val notification = builder.build()
                // Using the step id as the notification id replaces an earlier alert for the same
                // step instead of adding another.
                notificationManager.notify(t.id.toInt(), notification)
            }
        }
        return Result.success()
    }
}
