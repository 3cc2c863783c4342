package syveno.com.traveler.flyinfo.watcher

import C.b_2

import E.j
import E.y_2

import K0.g
import K0.n_2

import L0.q_2
import L0.s_2

import U0.c_2

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import e6.m_2

import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

import lookup.FlightLookup

import syveno.com.traveler.ActListSteps
import syveno.com.traveler.R

import s3.a_2

import schedule.ScheduleStateResolver

import state.ScheduleState

import status.AlertLevel
import status.FlightStatusInfo

import storage.TravelDatabase
import storage.TravelRecord

/**
 * Reads all travels, converts each departure time to its record's zone, and posts a notification
 * when a flight's status changes to MIDDLE or HIGH alert.
 */
class FlyStatusWatcher(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): n_2 {
        val context = applicationContext

        //проверяем что нужно сделать и выходим
        val notificationManager = y_2(context)

        // Any schedule state other than Nothing ends the run before the database is opened.
        if (ScheduleStateResolver.resolve(context) != ScheduleState.Nothing) return n_2(g.c)

        TravelDatabase.open()
        val travels = ArrayList<TravelRecord>()
        val from = TravelDatabase.database.rawQuery(TravelDatabase.travelQuery, null)
        travels.ensureCapacity(from.count)
        if (from.moveToFirst()) do {
            val rec = TravelRecord()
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

        if (travels.isEmpty()) {
            // Поездок нет — сбрасываем флаг воркера и выходим.
            val workManager = q_2.M(context)
            val task = c_2(workManager, 0)
            workManager.e.i(task)
            context.getSharedPreferences("Traveler.flag.worker", Context.MODE_PRIVATE).edit()
                .putBoolean("Wrk_flg", false).apply()
            return n_2(g.c)
        }

        // Переводим время вылета в локальное время по таймзоне записи.
        for (t in travels) {
            // An unknown zone id or an epoch value outside Instant range leaves localDateTime
            // null. The lookup then receives null.
            val zoneId = TravelDatabase.zoneIdOf(t.tz.toString())
            t.localDateTime = try { ZonedDateTime.ofInstant(Instant.ofEpochMilli(t.dateTime),
                ZoneId.of(zoneId)).toLocalDateTime() } catch (e: DateTimeException) { null }
        }

        // Живые статусы рейсов.
        val ti = b_2(19, context)
        val flightLookup = a_2.a(m_2.h(ti).u).get() as FlightLookup

        // Уведомляем об изменении статуса рейса.
        for (t in travels) {
            // Travels with no lookup result or no current status are skipped.
            val result = flightLookup.find(t.moveId, t.localDateTime) ?: continue
            val statusInfo = result.s as FlightStatusInfo? ?: continue
            // prev may be null. A first-seen status then counts as a change.
            val prev = result.t as FlightStatusInfo?

            // Уровень тревоги по статусу рейса
            val alert = when (statusInfo.status.ordinal) {
                7 -> AlertLevel.MIDDLE
                10, 11, 12 -> AlertLevel.HIGH
                else -> AlertLevel.LOW
            }
            // The same MIDDLE or HIGH status on a later run stays silent.
            if (alert >= AlertLevel.MIDDLE && prev?.status != statusInfo.status) {
                val flights = TravelDatabase.airportsFor(t.travelId)
                // With no airports found, the title is an empty string.
                val title = flights?.get(0)?.name ?: ""
                val format = context.resources.getString(R.string.na_title)
                // Also keyed by ordinal. Every enum constant needs a branch, or else throws.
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
                // The parent stack makes Back from ActListSteps go to its parent activity.
                val pIntent = TaskStackBuilder.create(context).run {
                    addParentStack(ActListSteps::class.java)
                    addNextIntent(intent)
                    getPendingIntent(0, s_2.p(PendingIntent.FLAG_UPDATE_CURRENT))
                }
                val builder = j(context, "Traveler_Alarms_Channel")
                builder.e = j.b(context.resources.getString(R.string.na_channel))
                builder.f = j.b(text)
                builder.i = j.b(title)
                builder.t.icon = R.mipmap.ic_launcher
                builder.j = 1
                builder.p = "alarm"
                builder.g = pIntent
                builder.c()
                val notification = builder.a()
                // t.id is narrowed with toInt, so ids outside Int range lose their high bits.
                notificationManager.a(t.id.toInt(), notification)
            }
        }
        return n_2(g.c)
    }
}
