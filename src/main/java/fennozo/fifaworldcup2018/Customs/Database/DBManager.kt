/*
 * Keeps one Room database and one HandlerThread as process-wide state for caching API responses by
 * URL. initDB must run first: until then the fetch and insert calls silently do nothing, because
 * both references are null. Reads run on the worker thread, and their results are posted back
 * through mUiHandler. activityDestroy closes and clears both, so a later initDB builds them again.
 */
package fennozo.fifaworldcup2018.Customs.Database

import android.content.Context
import android.os.Handler
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Helper.getSystemTime
import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener

object DBManager {
    private var mDb: FifaDataBase? = null
    private var mDbWorkerThread: DbWorkerThread? = null
    /**
     * Handler() binds to the looper of the thread that first touches this object, so the fetch
     * callbacks run on that thread.
     */
    private val mUiHandler = Handler()


    fun initDB(context: Context) {
        if (mDbWorkerThread == null) {
            mDbWorkerThread = DbWorkerThread("dbWorkerThread")
            mDbWorkerThread!!.start()
        }

        if (mDb == null) {
            mDb = FifaDataBase.getInstance(context)
        }
    }

    fun fetchApiResponseFromDb(url: String, addTaskListener: AddTaskListener) {
        val task = Runnable {
            val response = mDb?.apiResponseDao()?.getOne(url)
            // The listener always gets called: with a list of at most one row, or with null when
            // the database was never opened.
            mUiHandler.post { addTaskListener.onTaskComplete(response) }
        }
        mDbWorkerThread?.postTask(task)
    }

    fun insertApiResponseInDb(url: String, response: String) {
        val responseData = ApiResponse(null, url, response, getSystemTime())
        val task = Runnable {
            mDb?.apiResponseDao()?.deleteInsert(responseData)
        }
        mDbWorkerThread?.postTask(task)
    }

    fun activityDestroy() {
        FifaDataBase.destroyInstance()
        mDbWorkerThread?.quit()
        mDbWorkerThread = null
        mDb = null
    }
}
