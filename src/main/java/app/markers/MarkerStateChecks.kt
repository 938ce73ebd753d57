/*
 * Predicates over UserMarkerOptions decide which marker details apply, and pairwise checks compare
 * one options object with another field by field. The time-based checks read
 * System.currentTimeMillis on each call and treat lastMovement and lastOnline as millisecond
 * timestamps, so their results change as time passes even when the marker does not.
 */
package app.markers

import app.map.OnlineStatus
import app.map.UserMarkerOptions

fun hasBattery(marker: UserMarkerOptions?): Boolean {
	return marker?.batteryLevel != null && marker.batteryCharging != null
}

fun isInAppType(marker: UserMarkerOptions?): Boolean {
	return marker?.onlineStatus == OnlineStatus.INAPP
}

fun hasNotifications(marker: UserMarkerOptions?): Boolean {
	return marker?.notificationCount != null && marker.notificationCount > 0
}

fun isOfflineWithTimestamp(marker: UserMarkerOptions?): Boolean {
	return marker?.onlineStatus == OnlineStatus.OFFLINE && marker.lastOnline != null
}

fun isMoving(marker: UserMarkerOptions?): Boolean {
	return marker?.currentSpeed != null && marker.currentSpeed > 0
}

/**
 * Example: an offline marker that last moved 40 minutes ago and was last online 10 minutes ago
 * gives a difference of 30 minutes, which is above 15, with activity under an hour, so it returns
 * true. A marker that is not offline only needs its last movement to be more than 3 minutes old.
 */
fun showsStationaryTime(marker: UserMarkerOptions?): Boolean {
	if (marker == null) return false
	
	// A marker with positive speed never shows stationary time.
	if (marker.currentSpeed != null && marker.currentSpeed > 0) return false
	
	val timeSinceLastMovement = marker.lastMovement?.let {
		System.currentTimeMillis() - it
	} ?: return false
	
	if (marker.lastMovement == null || marker.lastMovement <= 0 || timeSinceLastMovement <= 3 * 60 * 1000L) {
		return false
	}
	
	if (marker.onlineStatus != OnlineStatus.OFFLINE) {
		return true
	}
	
	val timeSinceLastActivity = marker.lastOnline?.let {
		System.currentTimeMillis() - it
	} ?: return false
	
	val timeDifference = timeSinceLastMovement - timeSinceLastActivity
	return timeDifference > 15 * 60 * 1000L && timeSinceLastActivity < 60 * 60 * 1000L
}

/**
 * Each change check returns false when the receiver's field is null, so a missing value on the
 * receiver never counts as a change, whatever other holds.
 */
fun UserMarkerOptions.batteryChanged(other: UserMarkerOptions): Boolean {
	return batteryLevel != null && batteryCharging != null &&
			(batteryLevel != other.batteryLevel || batteryCharging != other.batteryCharging)
}

fun UserMarkerOptions.notificationCountChanged(other: UserMarkerOptions): Boolean {
	return notificationCount != null && notificationCount != other.notificationCount
}

fun UserMarkerOptions.onlineStatusChanged(other: UserMarkerOptions): Boolean {
	return onlineStatus != null && onlineStatus != other.onlineStatus
}

fun UserMarkerOptions.positionChanged(other: UserMarkerOptions): Boolean {
	return latLng != null && latLng != other.latLng
}

fun UserMarkerOptions.bubbleChanged(other: UserMarkerOptions): Boolean {
	return iconUrl != null && nickname != null && markerStyle != null &&
			(iconUrl != other.iconUrl || nickname != other.nickname || markerStyle != other.markerStyle)
}

fun UserMarkerOptions.speedChanged(other: UserMarkerOptions): Boolean {
	return currentSpeed != null && currentSpeed != other.currentSpeed
}

/**
 * Uses the same 3-minute threshold as showsStationaryTime but ignores speed and online status.
 */
fun UserMarkerOptions.isStaleMarker(): Boolean {
	val timeSinceLastMovement = lastMovement?.let {
		System.currentTimeMillis() - it
	} ?: return false
	
	return lastMovement > 0 && timeSinceLastMovement > 3 * 60 * 1000L
}

fun UserMarkerOptions.lastMovementChanged(other: UserMarkerOptions): Boolean {
	return lastMovement != null && lastMovement != other.lastMovement
}
