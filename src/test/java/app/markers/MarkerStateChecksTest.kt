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
    private val marker = UserMarkerOptions("anna", null, null, null, null, null, null, null, null, null, null, null)

    @Test
    fun needsRefreshOnlyForAStaleStandingMarker() {
        val stale = marker.copy(lastMovement = now - 10 * minute, onlineStatus = OnlineStatus.ONLINE)
        assertFalse(needsRefresh(null))
        assertTrue(needsRefresh(stale))
        assertTrue(needsRefresh(stale.copy(onlineStatus = null)))
        assertFalse(needsRefresh(stale.copy(currentSpeed = 5)))
        assertFalse(needsRefresh(stale.copy(lastMovement = null)))
        assertFalse(needsRefresh(stale.copy(lastMovement = now - 2 * minute)))
        val offline = stale.copy(onlineStatus = OnlineStatus.OFFLINE, lastMovement = now - 40 * minute)
        assertTrue(needsRefresh(offline.copy(lastOnline = now - 10 * minute)))
        assertFalse(needsRefresh(offline))
        assertFalse(needsRefresh(offline.copy(lastOnline = now - 30 * minute)))
        assertFalse(needsRefresh(offline.copy(lastMovement = now - 100 * minute, lastOnline = now - 70 * minute)))
    }

    @Test
    fun isStaleMarkerWantsAPositiveTimestampOverThreeMinutesOld() {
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
        val checks = listOf<UserMarkerOptions.(UserMarkerOptions) -> Boolean>(
            { locationChanged(it) }, { timeoutChanged(it) }, { typeChanged(it) }, { titleChanged(it) },
            { positionChanged(it) }, { delayChanged(it) }, { timestampChanged(it) },
        )
        for (check in checks) {
            assertFalse(marker.check(full))
            assertTrue(full.check(marker))
            assertFalse(full.check(full))
        }
        assertTrue(full.locationChanged(full.copy(batteryCharging = true)))
        assertTrue(full.positionChanged(full.copy(markerStyle = "pre_order")))
    }

    @Test
    fun fieldChecks() {
        assertTrue(hasCoordinates(marker.copy(batteryLevel = 5, batteryCharging = false)))
        assertFalse(hasCoordinates(marker.copy(batteryLevel = 5)))
        assertTrue(hasPositiveTimeout(marker.copy(notificationCount = 1)))
        assertFalse(hasPositiveTimeout(marker.copy(notificationCount = 0)))
        assertTrue(hasPositiveDelay(marker.copy(currentSpeed = 1)))
        assertFalse(hasPositiveDelay(marker.copy(currentSpeed = 0)))
        assertTrue(isOfflineWithTimestamp(marker.copy(onlineStatus = OnlineStatus.OFFLINE, lastOnline = 1)))
        assertFalse(isOfflineWithTimestamp(marker.copy(onlineStatus = OnlineStatus.OFFLINE)))
        assertTrue(isInAppType(marker.copy(onlineStatus = OnlineStatus.INAPP)))
        assertFalse(isInAppType(null))
    }
}
