/*
 * Tests the Standings screen. It checks one table per group with flag images, an interstitial on
 * the first back press, whether cached tables are kept or refetched by their age, pull-to-refresh,
 * and DBManager keeping one cached row per URL. Cached rows are written with cache(), and server
 * data is changed with ScoreApi.edit.
 */
package fennozo.fifaworldcup2018

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.google.android.gms.ads.InterstitialAd
import fennozo.fifaworldcup2018.Activity.Standings
import fennozo.fifaworldcup2018.Customs.Database.DBManager
import fennozo.fifaworldcup2018.Customs.Database.FifaDataBase
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Utils.AddTaskListener
import fennozo.fifaworldcup2018.Customs.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StandingsTest : AppTest() {
    /**
     * One empty group, so an adapter count of 1 means the cached copy is shown and 2 means the
     * server's.
     */
    private val cachedTables = """[{"name":"Group Z","tableRows":[]}]"""

    private fun open(): Pair<Standings, RecyclerView> {
        val standings = launch(Standings::class.java)
        return standings to standings.findViewById(R.id.rvStandings)
    }

    private fun RecyclerView.groups() = rows().map { it.text(R.id.tvGroup) }

    @Test
    fun oneTablePerGroupWithFlagsAndBackShowsTheLoadedInterstitial() {
        val (standings, list) = open()
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Group A", "Group B"), list.groups())
        val groupA = list.rows()[0]
        assertEquals(listOf("Russia", "Uruguay", "Egypt", "Saudi Arabia"), listOf(R.id.tvTeam1, R.id.tvTeam2, R.id.tvTeam3, R.id.tvTeam4).map { groupA.text(it) })
        assertEquals(listOf("2", "2", "0", "0", "6:1", "6"), listOf(R.id.tvTeam1P, R.id.tvTeam1W, R.id.tvTeam1D, R.id.tvTeam1L, R.id.tvTeam1G, R.id.tvTeam1PTS).map { groupA.text(it) })
        // Flags load asynchronously; the wait ends when the fourth team's image is set.
        waitFor { groupA.findViewById<ImageView>(R.id.ivTeam4).drawable != null }
        assertFalse(standings.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing)

        val shown = InterstitialAd.shownCount
        // The first back shows the interstitial and keeps the screen; the second back finishes it.
        standings.onBackPressed()
        assertEquals(shown + 1, InterstitialAd.shownCount)
        assertFalse(standings.isFinishing)
        standings.onBackPressed()
        assertTrue(standings.isFinishing)
    }

    @Test
    fun freshCacheIsKeptAndStaleCacheRefetched() {
        // A copy 1700 s old is kept and one 1900 s old is refetched, so the freshness limit lies
        // between those two ages.
        cache({ Constant.SOFA_ALL_STANDINGS_URL }, cachedTables, ageSeconds = 1700)
        val (_, fresh) = open()
        waitFor { fresh.adapter?.itemCount == 1 }
        // The sleep and idle give any background refetch time to land; "Group Z" still showing
        // means none replaced it.
        Thread.sleep(300)
        idleFor(100)
        assertEquals(listOf("Group Z"), fresh.groups())
        // This destroys the first activity and restores the data so the second launch starts
        // clean; the @After run later finds an empty list.
        closeActivities()

        cache({ Constant.SOFA_ALL_STANDINGS_URL }, cachedTables, ageSeconds = 1900)
        val (_, stale) = open()
        waitFor { stale.adapter?.itemCount == 2 }
        assertEquals(listOf("Group A", "Group B"), stale.groups())
    }

    @Test
    fun pullToRefreshRefetchesTheTables() {
        cache({ Constant.SOFA_ALL_STANDINGS_URL }, cachedTables)
        val (standings, list) = open()
        waitFor { list.adapter?.itemCount == 1 }
        // The server's Group B is renamed, then the refresh listener is called directly, as a pull
        // would call it.
        ScoreApi.edit { it.replace("\"Group B\"", "\"Group Beta\"") }
        pull(standings.findViewById(R.id.srl))
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Group A", "Group Beta"), list.groups())
    }

    @Test
    fun cacheKeepsOneRowPerUrl() {
        // Reading dataFile runs ScoreApi's initializer, which starts the server and sets
        // score.api.base before any app code runs.
        ScoreApi.dataFile
        val app = RuntimeEnvironment.getApplication()
        DBManager.initDB(app)
        DBManager.insertApiResponseInDb("a", "first")
        // A second insert for "a" replaces the first, so "a" keeps only "second".
        DBManager.insertApiResponseInDb("a", "second")
        DBManager.insertApiResponseInDb("b", "other")
        var found: List<ApiResponse>? = null
        // The fetch reports through the listener, so waitFor polls until it has been called.
        DBManager.fetchApiResponseFromDb("a", object : AddTaskListener {
            @Suppress("UNCHECKED_CAST")
            override fun onTaskComplete(result: Any?, source: Any?) {
                found = result as List<ApiResponse>
            }
        })
        waitFor { found != null }
        assertEquals(listOf("second"), found!!.map { it.response })
        var all: List<ApiResponse>? = null
        // Room rejects main-thread queries unless told otherwise, so getAll runs on a plain thread
        // that is joined before the checks.
        Thread { all = FifaDataBase.getInstance(app)!!.apiResponseDao().getAll() }.apply { start(); join() }
        assertEquals(listOf("a", "b"), all!!.map { it.apiUrl }.sorted())
    }
}
