/*
 * Exercises the expandable match card on the schedule screen. Each test launches Schedule, taps a
 * match row and waits for the card's progress view to go away. It then reads the card header and
 * its four fragment pages: overview, highlights, stats and table. Some tests rewrite the server
 * data through ScoreApi.edit, then use idleFor to advance the main looper's clock past the card's
 * 15-second poll so it refetches. Pages are found by fragment type in the activity's fragment
 * manager. List rows are either bound by hand with boundRows or laid out with rows().
 */
package fennozo.fifaworldcup2018

import android.content.Intent
import android.graphics.Color
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import fennozo.fifaworldcup2018.Activity.Schedule
import fennozo.fifaworldcup2018.Fragments.MatchDetailHighlights
import fennozo.fifaworldcup2018.Fragments.MatchDetailOverview
import fennozo.fifaworldcup2018.Fragments.MatchDetailStats
import fennozo.fifaworldcup2018.Fragments.MatchDetailTable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MatchCardTest : AppTest() {
    /**
     * Set by openCard; card, tapRow and page all read it, so they throw if used before openCard.
     */
    private lateinit var schedule: Schedule
    /**
     * Looked up on every access, so after openCard relaunches Schedule it points at the new
     * activity's card.
     */
    private val card get() = schedule.findViewById<View>(R.id.clExpendableScheduleView)

    /** Opens the card of the match at this adapter position of the schedule and waits for its event. */
    private fun openCard(position: Int) {
        // Each call launches a fresh Schedule, so a test that opens two cards leaves both
        // activities in controllers for teardown to destroy.
        schedule = launch(Schedule::class.java)
        tapRow(position)
    }

    private fun tapRow(position: Int) {
        val list = schedule.findViewById<RecyclerView>(R.id.rvSchedules)
        // The bundled data fills 13 items; tapping earlier could hit a row that is not bound yet.
        waitFor { list.adapter!!.itemCount == 13 }
        list.scrollToPosition(position)
        // Scrolling creates the holder only after the looper runs a layout pass, so the loop waits
        // until the position has one.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The progress view is visible straight after the click, so the card starts loading
        // synchronously; the wait below ends when that load has delivered.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.progress_view).visibility)
        waitFor { card.findViewById<View>(R.id.progress_view).visibility == View.GONE }
    }

    /**
     * Returns the root view of the first attached fragment of type T; first() throws if none is
     * attached, and view!! throws if its view is not created yet.
     */
    private inline fun <reified T> page(): View = schedule.supportFragmentManager.fragments.filterIsInstance<T>().first().let {
        (it as android.support.v4.app.Fragment).view!!
    }

    /**
     * Creates and binds a fresh holder for every adapter position instead of reading laid-out
     * children, so rows that would be off screen are checked too; these views are never attached
     * to the list.
     */
    private fun RecyclerView.boundRows(): List<View> = (0 until adapter!!.itemCount).map { position ->
        adapter!!.createViewHolder(this, adapter!!.getItemViewType(position)).also {
            // bindViewHolder needs the adapter's own holder type; the unchecked cast works because
            // each holder came from this same adapter.
            @Suppress("UNCHECKED_CAST")
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(it, position)
        }.itemView
    }

    @Test
    fun cardAndOverviewShowTheFinishedMatch() {
        // A type-2 entry between the type-1 ones takes no row of its own.
        ScoreApi.edit { it.replace(Regex("(\\{\"type\": 1, \"name\": \"Both teams to score\".*?]]}),\\s*(\\{\"type\": 2.*?]]})"), "\$2, \$1") }
        // Position 1 holds the finished match Russia - Saudi Arabia.
        openCard(1)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Russia - Saudi Arabia", card.text(R.id.tvESCardTitle))
        assertEquals("Group A", card.text(R.id.tvESCardGroup))
        // A finished match shows the final score, the bracketed period score in white, and no
        // timer.
        assertEquals("3 - 0", card.text(R.id.tvEsCardCurrentScore))
        assertEquals("(2 - 0)", card.text(R.id.tvEsCardPeriodScore))
        assertEquals(Color.WHITE, card.findViewById<TextView>(R.id.tvEsCardCurrentScore).currentTextColor)
        assertEquals(View.GONE, card.findViewById<View>(R.id.tvTimer).visibility)
        val overview = page<MatchDetailOverview>()
        assertEquals("Luzhniki Stadium", overview.text(R.id.tvESCardStadium))
        assertEquals("78011", overview.text(R.id.tvESCardCapacity))
        assertEquals("Moscow, Russia", overview.text(R.id.tvESCardLocation))
        assertEquals("Nestor Pitana", overview.text(R.id.tvESCardReferee))
        assertEquals("3.9", overview.text(R.id.tvESCardAvgYellowCard))
        assertEquals("0.12", overview.text(R.id.tvESCardAvgRedCard))
        // Votes total 5120 + 1480 + 1900 = 8500, giving 60.2%, 17.4% and 22.4%, which show as 60,
        // 17 and 22; the three percents need not add up to 100.
        assertEquals(listOf("5120", "60%", "1480", "17%", "1900", "22%"), listOf(R.id.tvESCardVote1, R.id.tvESCardVote1Percent,
                R.id.tvESCardVoteX, R.id.tvESCardVoteXPercent, R.id.tvESCardVote2, R.id.tvESCardVote2Percent).map { overview.text(it) })
        // Each bar's layout weight equals its percent, so the bars split the row 60:17:22.
        assertEquals(listOf(60f, 17f, 22f), listOf(R.id.ivTeam1VoteBar, R.id.ivTeamXVoteBar, R.id.ivTeam2VoteBar).map {
            (overview.findViewById<View>(it).layoutParams as LinearLayout.LayoutParams).weight
        })
        val fullTime = overview.findViewById<View>(R.id.clOddsFullTime)
        assertEquals("Full time", fullTime.text(R.id.tvOddTypeLabel))
        assertEquals(listOf("1.53", "4.20", "7.50"), listOf(R.id.tvOddValue1, R.id.tvOddValue2, R.id.tvOddValue3).map { fullTime.text(it) })
        // Behind the arrow: one row per further type-1 entry; the two-outcome one hides its middle card.
        val more = overview.findViewById<LinearLayout>(R.id.llMoreOdds)
        // The extra odds start hidden, and the arrow opens them.
        assertEquals(View.GONE, more.visibility)
        overview.findViewById<View>(R.id.ivLabelMoreOdds).performClick()
        assertEquals(View.VISIBLE, more.visibility)
        // After the swap, the rows still keep the data's order of the type-1 entries that follow
        // the full-time one.
        assertEquals(listOf("Double chance", "Both teams to score"), (0 until more.childCount).map { more.getChildAt(it).text(R.id.tvOddTypeLabel) })
        assertEquals(View.VISIBLE, more.getChildAt(0).findViewById<View>(R.id.clMiddleOdd).visibility)
        assertEquals(View.GONE, more.getChildAt(1).findViewById<View>(R.id.clMiddleOdd).visibility)
        // The two outcomes of the two-way row sit on the outer cards.
        assertEquals(listOf("Yes", "No"), listOf(R.id.tvOddCard1Title, R.id.tvOddCard3Title).map { more.getChildAt(1).text(it) })
        // The colour ids are resolved to ints through ContextCompat so they compare directly with
        // currentTextColor; the first outer value is green and the last red.
        val colours = listOf(R.color.green1, R.color.red3).map { android.support.v4.content.ContextCompat.getColor(schedule, it) }
        assertEquals(colours, listOf(R.id.tvOddValue1, R.id.tvOddValue3).map { more.getChildAt(1).findViewById<TextView>(it).currentTextColor })
        // Tapping an odd card starts a VIEW intent for an external link, whose host is checked
        // below.
        more.getChildAt(1).findViewById<View>(R.id.clLeftOdd).performClick()
        val bet = shadowOf(schedule).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, bet.action)
        assertEquals("refpa.top", bet.data!!.host)
    }

    @Test
    fun highlightsListIncidentsNewestFirstAndToastTheirDescription() {
        openCard(1)
        val highlights = page<MatchDetailHighlights>()
        // boundRows binds all five incidents, even those a laid-out list would not show.
        val rows = highlights.findViewById<RecyclerView>(R.id.rvHighlight).boundRows()
        assertEquals(View.GONE, highlights.findViewById<View>(R.id.tvNoHighlights).visibility)
        // Minutes run newest first, and timeId reads whichever side's time view each row has, so
        // home and away rows go through one map.
        assertEquals(listOf("94'", "50'", "43'", "24'", "12'"), rows.map { it.text(it.timeId()) })
        assertEquals("Aleksandr Golovin", rows[0].text(R.id.tvHome1))
        // Row 1 is an away incident with the player on the first line and the reason on the
        // second; row 3 is a home incident with two players.
        assertEquals(listOf("Taisir Al-Jassim", "Foul"), listOf(rows[1].text(R.id.tvAway1), rows[1].text(R.id.tvAway2)))
        assertEquals(listOf("Denis Cheryshev", "Alan Dzagoev"), listOf(rows[3].text(R.id.tvHome1), rows[3].text(R.id.tvHome2)))
        // The icon stands on the scoring side: after the minute for home, before it for away.
        val homeTime = rows[0].findViewById<TextView>(R.id.tvHomeTime).compoundDrawables
        val awayTime = rows[1].findViewById<TextView>(R.id.tvAwayTime).compoundDrawables
        assertNotNull(homeTime[2]); assertNull(homeTime[0])
        assertNotNull(awayTime[0]); assertNull(awayTime[2])
        // The toast text is built from the minute, the incident class, the player and the team.
        rows[0].findViewById<View>(R.id.tvHomeTime).performClick()
        assertEquals("94' regulargoal: Aleksandr Golovin (Russia)", lastToast())
    }

    @Test
    fun penaltiesShowTheScoreAndMissedOnesNoMinute() {
        openCard(2)
        val rows = page<MatchDetailHighlights>().findViewById<RecyclerView>(R.id.rvHighlight).boundRows()
        // The empty entry is the missed penalty, which has no minute.
        assertEquals(listOf("89'", "80'", "", "30'"), rows.map { it.text(it.timeId()) })
        assertEquals("Violent conduct", rows[1].text(R.id.tvHome2))
        // Position 5 is the live match; its newest row shows a score in the time slot instead of a
        // minute.
        openCard(5)
        val live = page<MatchDetailHighlights>().findViewById<RecyclerView>(R.id.rvHighlight).boundRows()
        assertEquals(listOf("3 - 1", "62'", "59'", "47'"), live.map { it.text(it.timeId()) })
    }

    /**
     * Each row layout has only one of the two time views, so findViewById returns null for the
     * side it lacks; if a row had neither, text() on tvAwayTime would throw.
     */
    private fun View.timeId() = if (findViewById<View>(R.id.tvHomeTime) != null) R.id.tvHomeTime else R.id.tvAwayTime

    @Test
    fun statsPageListsEachGroupWithABlankRowAfterIt() {
        openCard(1)
        val stats = page<MatchDetailStats>()
        assertEquals(View.GONE, stats.findViewById<View>(R.id.tvNoStats).visibility)
        // The three groups hold 1, 2 and 2 stats, and each group is followed by a row with no
        // tvStatsName view (read as null), so 5 names and 3 blanks make 8 rows.
        val rows = stats.findViewById<RecyclerView>(R.id.rvMatchStats).boundRows()
        assertEquals(listOf("Ball possession", null, "Total shots", "Shots on target", null, "Yellow cards", "Red cards", null),
                rows.map { it.findViewById<TextView>(R.id.tvStatsName)?.text?.toString() })
        val grey = Color.parseColor("#979797")
        // In the possession row the home value is grey and the away value is white.
        assertEquals(listOf(grey, Color.WHITE), listOf(R.id.tvStatsHome, R.id.tvStatsAway).map { rows[0].findViewById<TextView>(it).currentTextColor })
        assertEquals(listOf("0", "1"), listOf(R.id.tvStatsHome, R.id.tvStatsAway).map { rows[5].text(it) })
        // The yellow-cards row has a drawable before its name, and the shots row has none.
        assertNotNull(rows[5].findViewById<TextView>(R.id.tvStatsName).compoundDrawables[0])
        assertNull(rows[2].findViewById<TextView>(R.id.tvStatsName).compoundDrawables[0])
        // Only a first period named "ALL" counts.
        val fragment = schedule.supportFragmentManager.fragments.filterIsInstance<MatchDetailStats>().first()
        // This calls the page's update directly with data whose only period is "1ST"; the page
        // then shows its empty message and empties the adapter instead of keeping the old rows.
        fragment.updateStatsData(JSONObject("""{"periods":[{"period":"1ST","groups":[{"statisticsItems":[{"name":"Corners","home":"1","away":"2"}]}]}]}"""))
        assertEquals(View.VISIBLE, stats.findViewById<View>(R.id.tvNoStats).visibility)
        assertEquals(0, stats.findViewById<RecyclerView>(R.id.rvMatchStats).adapter!!.itemCount)
    }

    @Test
    fun tablePageShowsTheGroupWithTheLiveTeamMarked() {
        openCard(1)
        val table = page<MatchDetailTable>()
        // The table page fills in asynchronously, so the test waits until the group title is set.
        waitFor { table.text(R.id.tvGroup) == "Group A" }
        // The asterisks fall on Russia and Egypt, not on the opened match's Saudi Arabia, so they
        // mark the teams playing live.
        assertEquals(listOf("Russia *", "Uruguay", "Egypt *", "Saudi Arabia"), listOf(R.id.tvTeam1, R.id.tvTeam2, R.id.tvTeam3, R.id.tvTeam4).map { table.text(it) })
        // Row one reads played, won, drawn, lost, goals for:against and points: 2 wins with no
        // draws give 6 points.
        assertEquals(listOf("2", "2", "0", "0", "6:1", "6"), listOf(R.id.tvTeam1P, R.id.tvTeam1W, R.id.tvTeam1D, R.id.tvTeam1L, R.id.tvTeam1G, R.id.tvTeam1PTS).map { table.text(it) })
        assertEquals(Color.WHITE, table.findViewById<TextView>(R.id.tvTeam1).currentTextColor)
        assertEquals(View.GONE, table.findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun matchNotStartedShowsNoHighlightsNoStatsAndNoTable() {
        // Position 3 has not started; its score reads 0 - 0 and all three data pages show their
        // empty views.
        openCard(3)
        assertEquals("0 - 0", card.text(R.id.tvEsCardCurrentScore))
        assertEquals(View.VISIBLE, page<MatchDetailHighlights>().findViewById<View>(R.id.tvNoHighlights).visibility)
        assertEquals(View.VISIBLE, page<MatchDetailStats>().findViewById<View>(R.id.tvNoStats).visibility)
        assertEquals(View.VISIBLE, page<MatchDetailTable>().findViewById<View>(R.id.tvNoData).visibility)
        assertEquals(View.GONE, page<MatchDetailTable>().findViewById<View>(R.id.viewGroupStandingTable).visibility)
    }

    @Test
    fun liveCardPollsEvery15SecondsUntilClosed() {
        openCard(5)
        val score = card.findViewById<TextView>(R.id.tvEsCardCurrentScore)
        assertEquals("3 - 1", score.text.toString())
        // The live score is red, and the timer shows the match minute.
        assertEquals(Color.parseColor("#e91b45"), score.currentTextColor)
        assertEquals("80'", card.text(R.id.tvTimer))
        val highlights = page<MatchDetailHighlights>().findViewById<RecyclerView>(R.id.rvHighlight)
        assertEquals(4, highlights.adapter!!.itemCount)
        // Moves the minute to 86 and inserts a home goal at 85 after the Salah entry; edit always
        // starts from the original file, so both changes go in one call.
        ScoreApi.edit {
            it.replace("\"minute\": 80", "\"minute\": 86").replace("\"player\": \"Mohamed Salah\"}",
                    "\"player\": \"Mohamed Salah\"},\n {\"type\": \"goal\", \"class\": \"regulargoal\", \"time\": 85, \"home\": true, \"player\": \"Aleksandr Golovin\"}")
        }
        // Advancing the clock by one poll period fires the refresh, and waitFor lets the reply be
        // delivered.
        idleFor(15000)
        waitFor { score.text.toString() == "4 - 1" }
        assertEquals("86'", card.text(R.id.tvTimer))
        // A refresh adds only the new incident, on top.
        assertEquals(5, highlights.adapter!!.itemCount)
        assertEquals("85'", highlights.boundRows()[0].text(R.id.tvHomeTime))
        // The table refetches on the same poll, so Russia's goals go from 6:1 to 7:1.
        waitFor { page<MatchDetailTable>().text(R.id.tvTeam1G) == "7:1" }
        assertEquals("Yellow cards", page<MatchDetailStats>().findViewById<RecyclerView>(R.id.rvMatchStats).boundRows()[5].text(R.id.tvStatsName))

        // Closing the card must stop polling; the check below shows that a later change never
        // reaches the timer.
        schedule.onBackPressed()
        idleFor(1000)
        assertEquals(View.INVISIBLE, card.visibility)
        // Because edit starts from the original, this drops the added goal and sets the minute to
        // 88.
        ScoreApi.edit { it.replace("\"minute\": 80", "\"minute\": 88") }
        idleFor(15000)
        // The real sleep gives any request still running on a background thread time to finish, so
        // a poll that outlived the close would show 88' before the second idle ends.
        Thread.sleep(300)
        idleFor(15000)
        assertEquals("86'", card.text(R.id.tvTimer))
    }

    /** Offline, every poll toasts: one toast per 15 s after a reopen, none once the screen is destroyed. */
    @Test
    fun reopenedCardKeepsOnePollLoopAndDestroyEndsIt() {
        // The first card is opened and closed, then a second row is tapped on the same activity,
        // so a leftover first poll loop would double the toast count.
        openCard(1)
        schedule.onBackPressed()
        idleFor(1000)
        tapRow(3)
        // Going offline after the card has loaded makes each later poll fail with a toast.
        offline()
        val toasts = ShadowToast.shownToastCount()
        idleFor(15000)
        // One period gives exactly one toast, so only one loop is running.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // Destroys the schedule and drops its controller so teardown does not destroy it again;
        // two more periods then add no toast.
        controllers.removeAt(controllers.lastIndex).pause().stop().destroy()
        idleFor(30000)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun unknownMatchIdToastsTheServersMessage() {
        openCard(5)
        // Replaces the id the card polls, so the next poll asks for an event the server no longer
        // has; the server's message is toasted and the last score stays.
        ScoreApi.edit { it.replace("\"id\": 103,", "\"id\": 903,") }
        idleFor(15000)
        waitFor { lastToast() == "Event not found" }
        assertEquals("3 - 1", card.text(R.id.tvEsCardCurrentScore))
    }

    @Test
    fun bottomNavigationAndPagerStayInStep() {
        openCard(1)
        val pager = card.findViewById<ViewPager>(R.id.vpESCard)
        val nav = card.findViewById<BottomNavigationView>(R.id.bnESCard)
        // The tabs and pager stay in step both ways: the table tab moves the pager to page 3, and
        // page 1 selects the highlights tab.
        nav.selectedItemId = R.id.nav_table
        assertEquals(3, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.nav_highlights, nav.selectedItemId)
    }
}
