/*
 * Success callback is required; onError defaults to doing nothing.
 */
package fennozo.fifaworldcup2018.Customs.Utils

import com.android.volley.VolleyError

interface VolleyCallbacks {
    fun onSuccess(result: String)

    fun onError(error: VolleyError) {}
}
