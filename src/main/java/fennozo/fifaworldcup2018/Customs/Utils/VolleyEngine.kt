/*
 * Process-wide holder for one Volley request queue, created on first use through getInstance and
 * built on the application context. Callers submit requests with addToRequestQueue.
 */
package fennozo.fifaworldcup2018.Customs.Utils

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyEngine private constructor(context: Context){
    private var mRequestQueue: RequestQueue? = null

    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mCtx.applicationContext)
            }
            return mRequestQueue!!
        }

    /**
     * mCtx must be assigned before requestQueue is read, because the getter uses it.
     */
    init {
        mCtx = context
        mRequestQueue = requestQueue
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    companion object {
        private var mInstance: VolleyEngine? = null
        private lateinit var mCtx: Context

        /**
         * Synchronized so concurrent first calls create one instance; contexts passed after that
         * are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): VolleyEngine {
            if (mInstance == null) {
                mInstance = VolleyEngine(context)
            }
            return mInstance as VolleyEngine
        }
    }
}
