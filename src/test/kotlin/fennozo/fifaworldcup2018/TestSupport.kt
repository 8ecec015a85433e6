/*
 * Shared harness for the screen tests. ScoreApi runs one local score server per JVM on a temp copy
 * of the stub data. AppTest launches activities, keeps their controllers for teardown, writes
 * cached rows into Room and runs the main looper until asynchronous work delivers.
 * ScoreApi.dataFile must be read before app code reads score.api.base. After each test, activities
 * are destroyed, DBManager is told, and the data file is reset.
 */
package fennozo.fifaworldcup2018

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import fennozo.fifaworldcup2018.Customs.Database.DBManager
import fennozo.fifaworldcup2018.Customs.Database.FifaDataBase
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Helper.getSystemTime
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import scoreapi.ScoreApiServer
import java.io.File
import java.time.Duration

/** One score API stand-in for the whole run, on a copy of the data that a test may change. */
object ScoreApi {
    private val original = File("stubs/api/worldcup.json")
    val dataFile: File

    init {
        // If score.api.data is already set, this reuses that file and its server instead of
        // starting another.
        if (System.getProperty("score.api.data") == null) {
            val copy = File.createTempFile("worldcup", ".json").apply { deleteOnExit() }
            original.copyTo(copy, overwrite = true)
            System.setProperty("score.api.base", ScoreApiServer(copy).start().baseUrl)
            System.setProperty("score.api.data", copy.path)
        }
        dataFile = File(System.getProperty("score.api.data"))
    }

    /**
     * Each edit starts from the untouched original, not the current file, so edits do not stack;
     * several changes must go in one lambda.
     */
    fun edit(change: (String) -> String) = dataFile.writeText(change(original.readText()))

    fun restore() = original.copyTo(dataFile, overwrite = true)
}

abstract class AppTest {
    protected val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>): T {
        // Ensures the server and its base URL exist before the activity starts fetching.
        ScoreApi.dataFile
        return Robolectric.buildActivity(type).also { controllers.add(it) }.setup().get()
    }

    @After
    fun closeActivities() {
        // Each controller runs through pause, stop and destroy, and the list is emptied so a
        // second call does nothing to these activities.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        DBManager.activityDestroy()
        ScoreApi.restore()
    }

    /** Stores a cached response for the URL that Constant gives, as old as asked. */
    fun cache(url: () -> String, response: String, ageSeconds: Long = 0) {
        ScoreApi.dataFile
        // The row is stamped ageSeconds before getSystemTime(), so the app's freshness check sees
        // it as that old.
        val row = ApiResponse(null, url(), response, getSystemTime() - ageSeconds)
        // The DAO call runs on a separate thread joined at once, keeping Room off the main thread.
        Thread { FifaDataBase.getInstance(RuntimeEnvironment.getApplication())!!.apiResponseDao().deleteInsert(row) }.apply { start(); join() }
    }

    /** Runs the main looper, letting Volley, Room and Glide deliver, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    /** What a pull on the SwipeRefreshLayout does: tells its listener. */
    fun pull(layout: SwipeRefreshLayout) {
        // Reads the private mListener field by reflection, so this relies on that field name in
        // SwipeRefreshLayout.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun offline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network is what the app's connectivity check reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due, such as the 15-second
     * polls.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun RecyclerView.rows(): List<View> {
        // The list is laid out at 1080 by 20000 px so every row of these short lists becomes a
        // child; only rows that fit in that height are returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
