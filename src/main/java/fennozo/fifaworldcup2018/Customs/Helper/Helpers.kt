package fennozo.fifaworldcup2018.Customs.Helper

import android.util.Log

import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener

import org.json.JSONArray
import org.json.JSONObject

object Helpers {
    /**
     * Appends each dataset whose newsId is not yet in ids to newsArray, mutating both, then
     * reports them; ids is what keeps repeated pages free of duplicates.
     */
    fun filterNewsFromResponse(response: String, ids: ArrayList<String>, newsArray: JSONArray, taskListener: AddTaskListener) {
        try {
            val newsROott = JSONObject(response)

            // A missing or false "success" flag skips the callback entirely, so the listener is
            // never told.
            if (newsROott.optBoolean("success")) {
                val newsDataArray = newsROott.getJSONArray("datasets")

                val size = newsDataArray.length()

                for (i in 0 until size) {
                    val newsData = newsDataArray.getJSONObject(i)

                    val newsId = newsData.getString("newsId")

                    if (!ids.contains(newsId)) {
                        ids.add(newsId)
                        newsArray.put(newsData)
                    }
                }

                taskListener.onTaskComplete(ids, newsArray)
            }
        } catch (e: Exception) {
            // Any parse error, including an entry without newsId, drops the callback and entries
            // already added stay in ids and newsArray.
            Log.e("Tota", e.message)
        }

    }
}
