/*
 * Checks how markers look, through the same channel calls Dart makes: their scale by zoom, status
 * and focus, the battery bar width and text colour, the count overflow, and the speed badge. Each
 * test adds markers, changes them with updateMarker or the camera, and reads the marker views
 * directly.
 */
package app.markers

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.map.OnlineStatus
import mapplugin.ColorRes
import mapplugin.DimenRes
import mapplugin.R
import mapplugin.camera
import mapplugin.startHost
import mapplugin.userMarker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a marker's scale and views show, as the map drives them. */
@RunWith(RobolectricTestRunner::class)
class MarkerRulesTest {
    /**
     * Created on first use; JUnit makes a new instance for each test, so each test gets its own
     * host.
     */
    private val host by lazy { startHost() }

    /**
     * Moves the camera to the given zoom over one fixed point and reads the named marker's scale
     * factor.
     */
    private fun scaleAt(zoom: Double, userId: String = "anna"): Double {
        host.call("CameraHostApi.moveCamera", listOf(camera(52.52, 13.405, zoom), 0))
        return host.marker(userId).scaleFactor
    }

    @Test
    fun scaleFollowsZoomStatusAndFocus() {
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        host.call("MarkerHostApi.addMarker", listOf(userMarker("ben", status = OnlineStatus.OFFLINE)))
        // Expected scales for the first marker: 0.8 above zoom 10, 0.6 from 10 down to 4.5, 0.4 at
        // 4 and at 2, and 0 at 1.6.
        val expected = listOf(10.5 to 0.8, 10.0 to 0.6, 4.5 to 0.6, 4.0 to 0.4, 2.0 to 0.4, 1.6 to 0.0)
        assertEquals(expected, expected.map { (zoom, _) -> zoom to scaleAt(zoom) })
        // The offline marker gets 0.4 at zoom 5, lower than the 0.6 the first marker gets between
        // zooms 4.5 and 10.
        assertEquals(0.4, scaleAt(5.0, "ben"), 0.0)
        host.call("MarkerHostApi.focusMarker", listOf("anna"))
        host.call("MarkerHostApi.focusMarker", listOf("ben"))
        // After both markers are focused in turn, the first is expected at 1.0 and the offline one
        // at 0.8 at zoom 3, where unfocused scales are 0.4 at zooms 2 and 4.
        assertEquals(1.0, scaleAt(3.0), 0.0)
        assertEquals(0.8, scaleAt(3.0, "ben"), 0.0)
    }

    @Test
    fun batteryShowsItsBucketAndLowBatteryColour() {
        host.call("MarkerHostApi.addMarker", listOf(userMarker(battery = 100, charging = false)))
        val marker = host.marker("anna")
        val bar = marker.findViewById<View>(R.id.batteryBar)
        val text = marker.findViewById<TextView>(R.id.batteryText)
        // Levels sit on the bucket edges: 75 still gets the 75 width, 74 drops to 50, and so on
        // down to 9, which gets the empty width.
        val buckets = mapOf(
            100L to DimenRes.batteryWidth100, 75L to DimenRes.batteryWidth75, 74L to DimenRes.batteryWidth50,
            49L to DimenRes.batteryWidth25, 24L to DimenRes.batteryWidth10, 9L to DimenRes.batteryWidthEmpty,
        )
        // mapOf keeps insertion order, so the last update leaves the level at 9, which the checks
        // after the loop rely on.
        for ((level, width) in buckets) {
            host.call("MarkerHostApi.updateMarker", listOf(userMarker(battery = level, charging = false)))
            assertEquals(marker.resources.getDimensionPixelSize(width), bar.layoutParams.width)
        }
        assertEquals("9%", text.text.toString())
        assertEquals(ContextCompat.getColor(marker.context, ColorRes.lowBatteryColor), text.currentTextColor)
        // Level 9 shows the low-battery colour and 21 the normal one; charging at 15 keeps the
        // normal colour, shows the charging icon and hides the bar.
        host.call("MarkerHostApi.updateMarker", listOf(userMarker(battery = 21, charging = false)))
        assertEquals(ContextCompat.getColor(marker.context, ColorRes.normalColor), text.currentTextColor)
        host.call("MarkerHostApi.updateMarker", listOf(userMarker(battery = 15, charging = true)))
        assertEquals(ContextCompat.getColor(marker.context, ColorRes.normalColor), text.currentTextColor)
        assertEquals(View.VISIBLE, marker.findViewById<View>(R.id.chargingIcon).visibility)
        assertEquals(View.INVISIBLE, bar.visibility)
    }

    @Test
    fun countsOver99ShowTheOverflowIcon() {
        // 100 is shown as the overflow icon, while 99 still shows as digits.
        host.call("MarkerHostApi.addMarker", listOf(userMarker(count = 100)))
        val marker = host.marker("anna")
        assertEquals(View.VISIBLE, marker.findViewById<View>(R.id.overflowIcon).visibility)
        assertEquals(View.INVISIBLE, marker.findViewById<View>(R.id.countText).visibility)
        host.call("MarkerHostApi.updateMarker", listOf(userMarker(count = 99)))
        assertEquals(View.INVISIBLE, marker.findViewById<View>(R.id.overflowIcon).visibility)
        assertEquals("99", marker.findViewById<TextView>(R.id.countText).text.toString())
    }

    @Test
    fun speedShowsForInAppAndOnlineOnly() {
        for (status in OnlineStatus.entries) {
            // Each status gets its own marker named after the status, so markers build up across
            // the loop and each lookup finds the one just added.
            host.call("MarkerHostApi.addMarker", listOf(userMarker(status.name, status = status, speed = 12)))
            val marker = host.marker(status.name)
            val shown = status != OnlineStatus.OFFLINE
            assertEquals(if (shown) View.VISIBLE else View.INVISIBLE, marker.findViewById<View>(R.id.speedBadge).visibility)
            assertEquals(if (shown) View.INVISIBLE else View.VISIBLE, marker.findViewById<View>(R.id.speedPlaceholder).visibility)
        }
    }
}
