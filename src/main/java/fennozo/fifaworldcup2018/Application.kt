/*
 * Holds the single app-wide object in a static field, set in onCreate, and lazily builds one
 * Volley request queue on the application context that every request is added to. Requests carry a
 * tag, either the caller's or the class name when the caller's is empty, so a caller can later
 * cancel a whole group with cancelPendingRequests.
 */
package fennozo.fifaworldcup2018

import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Application : android.app.Application() {

    companion object {
        private val TAG = Application::class.java.simpleName
        private var instance: Application? = null

        private fun setInstance(application: Application?) {
            instance = application
        }

        @Synchronized
        fun getInstance(): Application? {
            return instance
        }
    }

    private var requestQueue: RequestQueue? = null

    override fun onCreate() {
        super.onCreate()
        instance = this

        initOnesignal()
    }

    private fun initOnesignal() {
    }

    /**
     * The queue is created on first use and then reused, so all callers share one queue tied to
     * the application context rather than to any Activity.
     */
    fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }

        return requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        getRequestQueue()?.add(request)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        getRequestQueue()?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        if (getRequestQueue() != null) {
            getRequestQueue()!!.cancelAll(tag)
        }
    }
}
