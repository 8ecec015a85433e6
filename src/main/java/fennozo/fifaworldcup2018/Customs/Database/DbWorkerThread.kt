/*
 * Runs posted Runnables one at a time, in order, on its own looper thread. The handler exists only
 * after onLooperPrepared runs on the new thread after start().
 */
package fennozo.fifaworldcup2018.Customs.Database

import android.os.Handler
import android.os.HandlerThread

/**
 * Background thread that runs database tasks
 */
class DbWorkerThread(threadName: String) : HandlerThread(threadName) {

    private lateinit var mWorkerHandler: Handler

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        mWorkerHandler = Handler(looper)
    }

    /**
     * If the lateinit handler is not yet set, the access throws. The catch then builds the handler
     * from looper, which waits until the looper is ready.
     */
    fun postTask(task: Runnable) {
        try {
            mWorkerHandler.post(task)
        } catch (e: Exception) {
            mWorkerHandler = Handler(looper)
            mWorkerHandler.post(task)
        }
    }
}
