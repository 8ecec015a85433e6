package fennozo.fifaworldcup2018

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import fennozo.fifaworldcup2018.Activity.Schedule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        idleFor(100)
        val manager = list.layoutManager as LinearLayoutManager
        assertTrue(manager.findLastVisibleItemPosition() >= 5 && manager.findFirstVisibleItemPosition() <= 5)
        val rows = list.rows()
        val first = rows[1]
        assertEquals("Jun 14, 2018 - 03:00 PM", first.text(R.id.tvTime))
        assertEquals("Russia", first.text(R.id.tvTeam1))
        assertEquals("Saudi Arabia", first.text(R.id.tvTeam2))
        assertEquals("Group A", first.text(R.id.tvGroup))
        assertEquals("3", first.text(R.id.tvHomeScore))
        assertEquals("0", first.text(R.id.tvAwayScore))
        assertEquals(listOf("Russia", "Egypt", "Morocco", "Portugal", "Russia"), rows.subList(1, 6).map { it.text(R.id.tvTeam1) })
        // Only the match in progress takes the live row layout.
        assertEquals(listOf(5), (1 until 13).filter { list.adapter!!.getItemViewType(it) == 1 })
    }
}
