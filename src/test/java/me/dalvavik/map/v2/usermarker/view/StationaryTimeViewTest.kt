/*
 * Checks the text and the progress ring StationaryTimeView shows for a marker's time since it last
 * moved. Every case goes through show, which sets new options on one shared view and reads back
 * the value text, the unit text and the ring's progress.
 */
package me.dalvavik.map.v2.usermarker.view

import android.view.View
import android.widget.TextView
import app.map.OnlineStatus
import app.map.UserMarkerOptions
import mapplugin.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StationaryTimeViewTest {
    private val view = StationaryTimeView(RuntimeEnvironment.getApplication(), null)
    private val now = System.currentTimeMillis()

    private fun show(status: OnlineStatus?, movedAgoMillis: Long, lastOnline: Long? = null): Triple<String, String, Float> {
        view.setOptions(UserMarkerOptions("anna", null, null, null, status, null, null, null, null, null, lastOnline, now - movedAgoMillis))
        return Triple(
            view.findViewById<TextView>(R.id.valueText).text.toString(),
            view.findViewById<TextView>(R.id.unitText).text.toString(),
            view.findViewById<CircularProgressView>(R.id.progressView).progress,
        )
    }

    @After
    fun stopTicker() = view.reset()

    @Test
    fun showsWholeUnitsAndTheRemainderAsProgress() {
        // 75 s is 1 minute with 15 s over, 90 minutes is 1 hour with 30 minutes over, and 51 h 1
        // min is 2 days with 3 h over. The remainder in the smaller unit becomes the progress.
        assertEquals(Triple("1", "minute", 15f), show(OnlineStatus.ONLINE, 75_000))
        assertEquals(Triple("1", "hour", 30f), show(OnlineStatus.ONLINE, 90 * 60_000L + 500))
        assertEquals(Triple("2", "days", 3f), show(OnlineStatus.INAPP, (51 * 60 + 1) * 60_000L))
    }

    @Test
    fun from99DaysShowsTheOverflowWithAFullRing() {
        show(OnlineStatus.ONLINE, 75_000)
        // At 99 days and a minute, the value and unit are blank and the ring shows 60. The
        // overflow text replaces the clock icon, and a later short time restores both.
        assertEquals(Triple("", "", 60f), show(OnlineStatus.ONLINE, 99 * 24 * 3_600_000L + 60_000))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.overflowText).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.clockIcon).visibility)
        assertEquals(Triple("1", "minute", 15f), show(OnlineStatus.ONLINE, 75_000))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.overflowText).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.clockIcon).visibility)
    }

    @Test
    fun offlineCountsOnlyUpToTheLastOnlineTime() {
        // A marker that moved 120 minutes ago but was last online 110 minutes ago shows 10
        // minutes, whether it is offline or has no status.
        assertEquals("10", show(OnlineStatus.OFFLINE, 2 * 3_600_000L, lastOnline = now - 110 * 60_000L).first)
        assertEquals("minutes", show(null, 2 * 3_600_000L, lastOnline = now - 110 * 60_000L).second)
    }
}
