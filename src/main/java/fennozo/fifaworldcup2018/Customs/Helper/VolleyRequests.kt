/*
 * Wraps Volley StringRequests for GET, POST, PUT and DELETE. Each one sends the response or error
 * to the caller's VolleyCallbacks and goes onto the shared queue that VolleyEngine returns for the
 * context. Only GET can save the raw response body through DBManager, keyed by URL, before
 * reporting success. GET and POST get a 60-second timeout and no retries, while PUT and DELETE
 * keep Volley's default policy.
 */
package fennozo.fifaworldcup2018.Customs.Helper

import android.content.Context

import fennozo.fifaworldcup2018.Customs.Database.DBManager
import fennozo.fifaworldcup2018.Customs.Utils.VolleyCallbacks
import fennozo.fifaworldcup2018.Customs.Utils.VolleyEngine

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

open class VolleyRequests(val context: Context) {

    /**
     * When saveInDB is true, the body is written to the database under url before
     * callbacks.onSuccess is invoked.
     */
    fun getRequest(url: String, callbacks: VolleyCallbacks, saveInDB: Boolean = false) {
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (saveInDB)
                        DBManager.insertApiResponseInDb(url, response)
                    callbacks.onSuccess(response)
                },
                Response.ErrorListener { error -> callbacks.onError(error) }) {
            // Returns an empty map, so the request carries no custom headers.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return HashMap()
            }
        }

        // A 60000 ms timeout, 0 retries and a backoff multiplier of 1 mean a single attempt.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        // Turns off Volley's response cache, so each call goes to the network.
        stringRequest.setShouldCache(false)
        VolleyEngine.getInstance(context).addToRequestQueue(stringRequest)
    }

    fun postRequest(url: String, params: HashMap<String, String>, callbacks: VolleyCallbacks) {
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url,
                Response.Listener<String> { response -> callbacks.onSuccess(response) },
                Response.ErrorListener { error -> callbacks.onError(error) }) {
            // For POST, StringRequest sends these params form-encoded as the body.
            override fun getParams(): Map<String, String> {
                return params
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        VolleyEngine.getInstance(context).addToRequestQueue(stringRequest)
    }

    /**
     * No retry policy is set here, so Volley's default timeout and retries apply.
     */
    fun putRequest(url: String, params: HashMap<String, String>, callbacks: VolleyCallbacks) {
        val stringRequest: StringRequest = object : StringRequest(Method.PUT, url,
                Response.Listener<String> { response -> callbacks.onSuccess(response) },
                Response.ErrorListener { error -> callbacks.onError(error) }) {
            override fun getParams(): Map<String, String> {
                return params
            }
        }
        VolleyEngine.getInstance(context).addToRequestQueue(stringRequest)
    }

    fun deleteRequest(url: String, callbacks: VolleyCallbacks) {
        val stringRequest: StringRequest = object : StringRequest(Method.DELETE, url,
                Response.Listener<String> { response -> callbacks.onSuccess(response) },
                Response.ErrorListener { error -> callbacks.onError(error) }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return HashMap()
            }
        }
        VolleyEngine.getInstance(context).addToRequestQueue(stringRequest)
    }
}
