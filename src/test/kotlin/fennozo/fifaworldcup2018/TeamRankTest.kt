/*
 * Checks the TeamRank screen. It covers ranking rows of rank, team and points with flags, an
 * interstitial on up navigation, refetching a stale cache and refetching on pull, falling back to
 * the cache offline, and the generic error toast with its HTTP status.
 */
package fennozo.fifaworldcup2018

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.google.android.gms.ads.InterstitialAd
import fennozo.fifaworldcup2018.Activity.TeamRank
import fennozo.fifaworldcup2018.Customs.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamRankTest : AppTest() {
    /**
     * One cached entry, so an adapter count of 1 means the cache is shown and 8 means the server's
     * list.
     */
    private val cachedRanks = """{"powerRankings":[{"ranking":1,"points":"99","team":{"id":0,"name":"Cached"}}]}"""

    private fun RecyclerView.ranks() = rows().map { listOf(it.text(R.id.tvRank), it.text(R.id.tvTeam), it.text(R.id.tvPoints)) }

    @Test
    fun powerRankingRowsShowRankTeamPointsAndFlag() {
        val rank = launch(TeamRank::class.java)
        val list = rank.findViewById<RecyclerView>(R.id.rvTeamRank)
        waitFor { list.adapter?.itemCount == 8 }
        assertEquals(listOf(listOf("1", "Russia", "65"), listOf("2", "Uruguay", "31")), list.ranks().take(2))
        assertEquals(listOf("Egypt", "Saudi Arabia"), list.ranks().takeLast(2).map { it[1] })
        waitFor { list.rows()[0].findViewById<ImageView>(R.id.ivTeam).drawable != null }
        val shown = InterstitialAd.shownCount
        // Up navigation first shows the interstitial instead of finishing.
        rank.onSupportNavigateUp()
        assertEquals(shown + 1, InterstitialAd.shownCount)
        assertFalse(rank.isFinishing)
    }

    @Test
    fun staleCacheIsRefetchedAndPullRefetchesAgain() {
        // A cache 3600 s old is stale, so launch still fetches the server's 8 rows.
        cache({ Constant.SOFA_POWER_RANK_URL }, cachedRanks, ageSeconds = 3600)
        val rank = launch(TeamRank::class.java)
        val list = rank.findViewById<RecyclerView>(R.id.rvTeamRank)
        waitFor { list.adapter?.itemCount == 8 }
        // Renames Egypt in the server data; only the pull below brings the new name into row 6.
        ScoreApi.edit { it.replace("\"4758\": \"Egypt\"", "\"4758\": \"Misr\"") }
        pull(rank.findViewById(R.id.srl))
        waitFor { list.ranks()[6][1] == "Misr" }
    }

    @Test
    fun offlineKeepsTheCacheAndServerErrorsToastTheStatus() {
        cache({ Constant.SOFA_POWER_RANK_URL }, cachedRanks, ageSeconds = 3600)
        offline()
        val list = launch(TeamRank::class.java).findViewById<RecyclerView>(R.id.rvTeamRank)
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals("Please Connect to the internet", lastToast())
        assertEquals(listOf(listOf("1", "Cached", "99")), list.ranks())
    }

    @Test
    fun aServerErrorWithoutMessageToastsTheGenericTextWithItsStatus() {
        // Starts the server so score.api.base is set before it is read below.
        ScoreApi.dataFile
        val url = Constant.SOFA_POWER_RANK_URL
        // Points the ranking URL at a path the server answers with 404; finally restores it
        // because Constant is shared by the tests that follow.
        Constant.SOFA_POWER_RANK_URL = System.getProperty("score.api.base") + "nowhere"
        try {
            launch(TeamRank::class.java)
            waitFor { lastToast() != null }
            assertEquals("Something Wrong, Couldn't reach to data.  (404)", lastToast())
        } finally {
            Constant.SOFA_POWER_RANK_URL = url
        }
    }
}
