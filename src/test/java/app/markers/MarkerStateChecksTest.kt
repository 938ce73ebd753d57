/*
 * Checks the marker-state helpers against UserMarkerOptions values made by copying one bare
 * marker. Each copy sets only the fields a helper reads, and all times are offsets from one
 * captured now, so neighbouring cases differ in a single field.
 */
package app.markers

import app.map.LatLng2
import app.map.OnlineStatus
import app.map.UserMarkerOptions
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MarkerStateChecksTest {
    private val now = System.currentTimeMillis()
    private val minute = 60_000L
    /**
     * Only userId is set and the other eleven fields are null, so any field a case doesn't copy in
     * stays absent.
     */
    private val marker = UserMarkerOptions("anna", null, null, null, null, null, null, null, null, null, null, null)

    @Test
    fun showsStationaryTimeOnlyForAStaleStandingMarker() {
        // Ten minutes without movement while online is the base true case; each following line
        // changes one field of it.
        val stale = marker.copy(lastMovement = now - 10 * minute, onlineStatus = OnlineStatus.ONLINE)
        assertFalse(showsStationaryTime(null))
        assertTrue(showsStationaryTime(stale))
        assertTrue(showsStationaryTime(stale.copy(onlineStatus = null)))
        assertFalse(showsStationaryTime(stale.copy(currentSpeed = 5)))
        assertFalse(showsStationaryTime(stale.copy(lastMovement = null)))
        assertFalse(showsStationaryTime(stale.copy(lastMovement = now - 2 * minute)))
        // Offline cases put the last movement 40 minutes back. With lastOnline 10 minutes ago the
        // time shows. It doesn't show with no lastOnline, with lastOnline 30 minutes ago, or with
        // movement 100 and lastOnline 70 minutes ago.
        val offline = stale.copy(onlineStatus = OnlineStatus.OFFLINE, lastMovement = now - 40 * minute)
        assertTrue(showsStationaryTime(offline.copy(lastOnline = now - 10 * minute)))
        assertFalse(showsStationaryTime(offline))
        assertFalse(showsStationaryTime(offline.copy(lastOnline = now - 30 * minute)))
        assertFalse(showsStationaryTime(offline.copy(lastMovement = now - 100 * minute, lastOnline = now - 70 * minute)))
    }

    @Test
    fun isStaleMarkerWantsAPositiveTimestampOverThreeMinutesOld() {
        // Four and two minutes ago each sit a full minute from the three-minute threshold in the
        // test name; a zero timestamp and a null one both count as not stale.
        assertTrue(marker.copy(lastMovement = now - 4 * minute).isStaleMarker())
        assertFalse(marker.copy(lastMovement = now - 2 * minute).isStaleMarker())
        assertFalse(marker.copy(lastMovement = 0).isStaleMarker())
        assertFalse(marker.isStaleMarker())
    }

    @Test
    fun changeChecksSeeOnlyFieldsTheReceiverCarries() {
        val full = marker.copy(
            nickname = "Anna", latLng = LatLng2(1.0, 2.0), markerStyle = "default", onlineStatus = OnlineStatus.ONLINE,
            iconUrl = "u", notificationCount = 1, currentSpeed = 2, batteryLevel = 3, batteryCharging = false, lastMovement = 4
        )
        // Each check is an extension lambda, so one loop runs the same three cases for all seven.
        // A bare receiver never reports a change, the full receiver against the bare argument
        // always does, and equal values never do.
        val checks = listOf<UserMarkerOptions.(UserMarkerOptions) -> Boolean>(
            { batteryChanged(it) }, { notificationCountChanged(it) }, { onlineStatusChanged(it) }, { positionChanged(it) },
            { bubbleChanged(it) }, { speedChanged(it) }, { lastMovementChanged(it) },
        )
        for (check in checks) {
            assertFalse(marker.check(full))
            assertTrue(full.check(marker))
            assertFalse(full.check(full))
        }
        // These cover a second field the checks compare: the charging state for batteryChanged and
        // markerStyle for bubbleChanged.
        assertTrue(full.batteryChanged(full.copy(batteryCharging = true)))
        assertTrue(full.bubbleChanged(full.copy(markerStyle = "pre_order")))
    }

    @Test
    fun fieldChecks() {
        assertTrue(hasBattery(marker.copy(batteryLevel = 5, batteryCharging = false)))
        // A level without a charging flag doesn't count as having a battery.
        assertFalse(hasBattery(marker.copy(batteryLevel = 5)))
        assertTrue(hasNotifications(marker.copy(notificationCount = 1)))
        assertFalse(hasNotifications(marker.copy(notificationCount = 0)))
        assertTrue(isMoving(marker.copy(currentSpeed = 1)))
        assertFalse(isMoving(marker.copy(currentSpeed = 0)))
        assertTrue(isOfflineWithTimestamp(marker.copy(onlineStatus = OnlineStatus.OFFLINE, lastOnline = 1)))
        assertFalse(isOfflineWithTimestamp(marker.copy(onlineStatus = OnlineStatus.OFFLINE)))
        assertTrue(isInAppType(marker.copy(onlineStatus = OnlineStatus.INAPP)))
        assertFalse(isInAppType(null))
    }
}
