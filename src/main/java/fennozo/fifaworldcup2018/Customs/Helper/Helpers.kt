/*
 * Parses a JSON news response and merges the items it has not seen into lists the caller owns,
 * then passes both lists to a listener. The rest are small top-level helpers. They format epoch
 * seconds as local time, read JSON strings with a default and capitalise a string. They also check
 * connectivity, show toasts for Volley errors and pick a team image key.
 */
package fennozo.fifaworldcup2018.Customs.Helper

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast

import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener
import fennozo.fifaworldcup2018.Customs.Utils.sofaTeamImages

import com.android.volley.VolleyError

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

object Helpers {
    /**
     * Fills ids and newsArray in place, so calling it again for later pages adds to the same
     * collections. The listener fires only when "success" is true, even if nothing new was added.
     * A parse failure, such as a missing "datasets" or "newsId", is only logged, and the listener
     * is not called.
     */
    fun filterNewsFromResponse(response: String, ids: ArrayList<String>, newsArray: JSONArray, taskListener: AddTaskListener) {
        try {
            val newsRoot = JSONObject(response)

            if (newsRoot.optBoolean("success")) {
                val newsDataArray = newsRoot.getJSONArray("datasets")

                val size = newsDataArray.length()

                for (i in 0 until size) {
                    val newsData = newsDataArray.getJSONObject(i)

                    val newsId = newsData.getString("newsId")

                    // ids works as the set of items already seen: with ids ["7"] and datasets
                    // holding newsId "7" and "9", only "9" is appended.
                    if (!ids.contains(newsId)) {
                        ids.add(newsId)
                        newsArray.put(newsData)
                    }
                }

                taskListener.onTaskComplete(ids, newsArray)
            }
        } catch (e: Exception) {
            Log.e("Tota", e.message)
        }

    }
}

/**
 * Seconds since epoch, read afresh on every call.
 */
fun getSystemTime() = System.currentTimeMillis() / 1000L

/**
 * startTime is in seconds and becomes milliseconds before formatting in the device's default zone.
 * For example, 0 in a UTC zone gives "Jan 01, 1970 - 12:00 AM".
 */
fun convertToLocalTime(startTime: Long, format: String = "MMM dd, yyyy - hh:mm aa"): String? {
    val cal = Calendar.getInstance()
    val tz = cal.timeZone

    val sdf = SimpleDateFormat(format)
    sdf.timeZone = tz

    return sdf.format(Date(startTime * 1000))
}

/**
 * Any exception from getString, including a missing key, returns defValue, which is "0" unless the
 * caller passes another.
 */
fun JSONObject.gString(key: String, defValue: String = "0"): String? {
    return try {
        this.getString(key)
    } catch (e: Exception) {
        defValue
    }
}

/**
 * Needs at least one character: "brazil" becomes "Brazil".
 */
fun String.upperCaseFirstLetter(): String {
    return this.substring(0, 1).toUpperCase() + this.substring(1)
}

//! Extensions
fun ClosedRange<Int>.random() =
        start + Random().nextInt(endInclusive - start + 1)


/**
 * Returns false when there is no active network, and true while it is connected or still
 * connecting.
 */
fun isConnectedToInternet(context: Context): Boolean {
    val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = conMgr.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnectedOrConnecting
}

fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/**
 * Shows the server's "message" field from the error body. If there is no response, the body is not
 * JSON or the field is missing, it shows a generic toast instead. That toast ends with the status
 * code, such as "(404)", when a response exists.
 */
fun showErrorMsg(context: Context, error: VolleyError) {
    try {
        val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
        val errors = JSONObject(responseBody)

        showToast(context, errors.getString("message"))
    } catch (e: Exception) {
        showToast(context, "Something Wrong, Couldn't reach to data.  ${
        if (error.networkResponse != null) "(${error.networkResponse.statusCode})"
        else ""}")
    }
}

fun showUnableToConnectDialogue() {

}

fun getCurrentTime() = System.currentTimeMillis() / 1000L

/**
 * Falls back to key 0 when sofaTeamImages has no entry for teamId.
 */
fun getTeamImageKey(teamId: Int): Int {
    return if (sofaTeamImages.containsKey(teamId))
        teamId else 0
}
