/*
 * Drives the About Us screen under Robolectric: it clicks each contact view in turn and checks the
 * intent that click starts, then checks that the toolbar's up arrow finishes the activity.
 * Launching and teardown come from AppTest.
 */
package fennozo.fifaworldcup2018

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import fennozo.fifaworldcup2018.Activity.AboutUs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutUsTest : AppTest() {
    @Test
    fun contactsOpenMailDialerAndStoreAndBackArrowLeaves() {
        val about = launch(AboutUs::class.java)
        about.findViewById<View>(R.id.txtemail).performClick()
        // nextStartedActivity removes and returns the next intent the shadow recorded, so each
        // click is followed by exactly one read in the same order; an extra or missing read would
        // shift every later check.
        val chooser = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail intent arrives wrapped in a chooser, so the SEND intent is read back out of the
        // chooser's EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("ENews", mail.getStringExtra(Intent.EXTRA_TEXT))

        about.findViewById<View>(R.id.txtcontactno).performClick()
        val dial = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel", dial.data!!.scheme)

        about.findViewById<View>(R.id.btnotheraps).performClick()
        assertEquals("play.google.com", shadowOf(about).nextStartedActivity.data!!.host)

        // The arrow must exist before onSupportNavigateUp is called directly in place of a tap on
        // it.
        assertNotNull(about.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        about.onSupportNavigateUp()
        assertTrue(about.isFinishing)
    }
}
