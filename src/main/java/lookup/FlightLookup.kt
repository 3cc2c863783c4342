package lookup

import android.content.Context
import android.util.Log

import androidx.room.Room

import cachedb.FlyItemCache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDateTime

import status.FlightStatusInfo

import syveno.com.traveler.R
import syveno.com.traveler.flyinfo.db.CacheDB
import syveno.com.traveler.flyinfo.provider.LocalDateTimeAdapter
import syveno.com.traveler.flyinfo.provider.aerodatabox.model.AdbStatus
import syveno.com.traveler.flyinfo.provider.aerodatabox.model.FlightResponseItem

/**
 * Asks the flight information service for a flight's status on its departure day and keeps the
 * status seen, so that the next lookup also gives the one seen before.
 *
 * The service's base address is the preference "flight_service_url" (default preferences file),
 * by default the string resource R.string.flight_service_url. The request is
 * GET <base>/flights/number/<flight number>/<yyyy-MM-dd>; the answer is a JSON array of
 * FlightResponseItem.
 */
class FlightLookup(context: Context) {

    private val context: Context = context.applicationContext

    private val adapter: JsonAdapter<List<FlightResponseItem>> = Moshi.Builder()
        .add(LocalDateTimeAdapter())
        .build()
        .adapter(Types.newParameterizedType(List::class.java, FlightResponseItem::class.java))

    /**
     * Pair of the current status (first) and the status stored by the previous lookup of this
     * flight and day (second, null the first time); null when the service gives no status.
     */
    fun find(moveId: String?, localDateTime: LocalDateTime?): Pair<FlightStatusInfo?, FlightStatusInfo?>? {
        if (moveId.isNullOrBlank() || localDateTime == null) return null
        val number = moveId.replace(" ", "").uppercase()
        val date = localDateTime.toLocalDate().toString()
        val item = fetch(number, date) ?: return null
        val current = FlightStatusInfo(item.adbStatus)

        // The worker may run on the main thread under a test driver.
        val cacheDb = Room.databaseBuilder(context, CacheDB::class.java, "flycache.db")
            .allowMainThreadQueries()
            .build()
        try {
            val dao = cacheDb.cacheDao()
            val prevName = dao.getStatus(number, date)
            val prev = prevName?.let { name -> AdbStatus.values().firstOrNull { it.name == name } }
            dao.put(FlyItemCache(number, date, current.status.name))
            return Pair(current, prev?.let { FlightStatusInfo(it) })
        } finally {
            cacheDb.close()
        }
    }

    private fun fetch(number: String, date: String): FlightResponseItem? {
        val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val base = prefs.getString("flight_service_url", null)
            ?: context.getString(R.string.flight_service_url)
        val url = URL(base.trimEnd('/') + "/flights/number/" + URLEncoder.encode(number, "UTF-8") + "/" + date)
        var connection: HttpURLConnection? = null
        return try {
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.setRequestProperty("Accept", "application/json")
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.w("Traveler", "Flight service: HTTP " + connection.responseCode + " for " + url)
                null
            } else {
                val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                adapter.fromJson(body)?.firstOrNull()
            }
        } catch (e: IOException) {
            Log.w("Traveler", "Flight service unreachable: $url", e)
            null
        } catch (e: JsonDataException) {
            Log.w("Traveler", "Flight service answer not understood: $url", e)
            null
        } finally {
            connection?.disconnect()
        }
    }
}
