/*
 * Covers the Schedule activity's week list, its cached copy, its drawer entries and the order of
 * back-button steps, all against the local score server. The default time zone is set to UTC
 * before each test so the formatted start times do not depend on the machine. Rows are read
 * through AppTest.rows(), which lays the list out tall enough to hold every row. Cached responses
 * are written to Room with cache() before launch.
 */
package fennozo.fifaworldcup2018

import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import fennozo.fifaworldcup2018.Activity.AboutUs
import fennozo.fifaworldcup2018.Activity.Schedule
import fennozo.fifaworldcup2018.Activity.Standings
import fennozo.fifaworldcup2018.Activity.TeamRank
import fennozo.fifaworldcup2018.Customs.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ScheduleTest : AppTest() {

    @Before
    fun utc() = TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    @Test
    fun weekScheduleListsEveryMatchInStartOrderAndScrollsToTheLatestScored() {
        val schedule = launch(Schedule::class.java)
        val list = schedule.findViewById<RecyclerView>(R.id.rvSchedules)
        waitFor { list.adapter!!.itemCount == 13 }
        // A short idle lets the posted scroll to the latest scored match be laid out.
        idleFor(100)
        val manager = list.layoutManager as LinearLayoutManager
        // The latest match with a score sits at position 5, so the visible range must include it.
        assertTrue(manager.findLastVisibleItemPosition() >= 5 && manager.findFirstVisibleItemPosition() <= 5)
        val rows = list.rows()
        val first = rows[1]
        // The start time is formatted in UTC as month, day, year and a 12-hour clock.
        assertEquals("Jun 14, 2018 - 03:00 PM", first.text(R.id.tvTime))
        assertEquals("Russia", first.text(R.id.tvTeam1))
        assertEquals("Saudi Arabia", first.text(R.id.tvTeam2))
        assertEquals("Group A", first.text(R.id.tvGroup))
        assertEquals("3", first.text(R.id.tvHomeScore))
        assertEquals("0", first.text(R.id.tvAwayScore))
        // Positions 1 to 5 follow start order; row 0 is not a match.
        assertEquals(listOf("Russia", "Egypt", "Morocco", "Portugal", "Russia"), rows.subList(1, 6).map { it.text(R.id.tvTeam1) })
        // Only the match in progress takes the live row layout.
        assertEquals(listOf(5), (1 until 13).filter { list.adapter!!.getItemViewType(it) == 1 })
        // Two matches at the same start time are both listed, in the order the response gives them.
        assertEquals(listOf("Uruguay", "Saudi Arabia", "Iran", "Spain"), rows.subList(9, 13).map { it.text(R.id.tvTeam1) })
    }

    /**
     * A one-event week in the server's JSON shape; the group cell shows "Group Z", so only the
     * part of the tournament name after its comma is used.
     */
    private val cachedWeek = """{"weekMatches":{"tournaments":[{"tournament":{"name":"World Cup, Group Z"},"events":[
        {"id":1,"startTimestamp":1528988400,"homeTeam":{"id":1,"name":"Cached"},"awayTeam":{"id":2,"name":"Copy"},"status":{"type":"notstarted"},"homeScore":{},"awayScore":{}}]}]}}"""

    @Test
    fun networkCopyReplacesTheCachedSchedule() {
        // The cached copy is fresh (age 0), yet the network reply still replaces it, giving 13
        // items.
        cache({ Constant.SOFA_SCHEDULE_DATE_URL }, cachedWeek)
        val list = launch(Schedule::class.java).findViewById<RecyclerView>(R.id.rvSchedules)
        waitFor { list.adapter!!.itemCount == 13 }
        assertEquals("Russia", list.rows()[1].text(R.id.tvTeam1))
    }

    @Test
    fun offlineKeepsTheCachedScheduleAndToasts() {
        cache({ Constant.SOFA_SCHEDULE_DATE_URL }, cachedWeek)
        offline()
        val list = launch(Schedule::class.java).findViewById<RecyclerView>(R.id.rvSchedules)
        // Offline, the cached week gives 2 items: row 0 plus its single event.
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("Please Connect to the internet", lastToast())
        assertEquals(listOf("Cached", "Copy", "Group Z"), listOf(R.id.tvTeam1, R.id.tvTeam2, R.id.tvGroup).map { list.rows()[1].text(it) })
    }

    @Test
    fun drawerEntriesOpenTheirScreensAndCloseTheDrawer() {
        val schedule = launch(Schedule::class.java)
        val drawer = schedule.findViewById<DrawerLayout>(R.id.drawer_layout)
        // For each entry the test opens the drawer, idles through the animation, clicks, idles
        // again, checks that the drawer closed and takes the started intent; the order of this
        // list matches the indices checked below.
        val started = listOf(R.id.llNavStandings, R.id.llNavTeamRank, R.id.llNavAboutUs, R.id.llNavRate, R.id.llNavMoreApps).map {
            drawer.openDrawer(GravityCompat.START)
            idleFor(1000)
            schedule.findViewById<View>(it).performClick()
            idleFor(1000)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            shadowOf(schedule).nextStartedActivity
        }
        assertEquals(listOf(Standings::class.java.name, TeamRank::class.java.name, AboutUs::class.java.name), started.take(3).map { it.component!!.className })
        assertEquals(Intent.ACTION_VIEW, started[3].action)
        assertEquals("market://details?id=fennozo.fifaworldcup2018", started[3].dataString)
        assertEquals("play.google.com", started[4].data!!.host)
    }

    @Test
    fun backClosesDrawerThenCardThenAsksTwiceWithinTwoSeconds() {
        val schedule = launch(Schedule::class.java)
        val list = schedule.findViewById<RecyclerView>(R.id.rvSchedules)
        waitFor { list.adapter!!.itemCount == 13 }
        val drawer = schedule.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        idleFor(1000)
        // With the drawer open, back only closes the drawer.
        schedule.onBackPressed()
        idleFor(1000)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        list.rows()[1].performClick()
        val card = schedule.findViewById<View>(R.id.clExpendableScheduleView)
        val pager = card.findViewById<ViewPager>(R.id.vpESCard)
        // Moving to page 2 first lets the test check that closing the card resets the pager to 0.
        pager.currentItem = 2
        val shown = InterstitialAd.shownCount
        schedule.onBackPressed()
        idleFor(1000)
        assertEquals(View.INVISIBLE, card.visibility)
        assertEquals(0, pager.currentItem)
        // The first close shows an interstitial; another within 20 s does not.
        assertEquals(shown + 1, InterstitialAd.shownCount)
        // Reopened and closed again at once, the card shows no second interstitial.
        list.rows()[1].performClick()
        schedule.onBackPressed()
        idleFor(1000)
        assertEquals(shown + 1, InterstitialAd.shownCount)
        // The banner ad has sent a request.
        assertNotNull(schedule.findViewById<AdView>(R.id.adView).lastRequest)

        // With nothing open, back toasts and waits for a second press; 2100 ms is past the
        // two-second window, so the next press only asks again and the press after it finishes.
        schedule.onBackPressed()
        assertEquals("Please click BACK again to exit.", lastToast())
        idleFor(2100)
        schedule.onBackPressed()
        assertFalse(schedule.isFinishing)
        schedule.onBackPressed()
        assertTrue(schedule.isFinishing)
    }
}
