/*
 * Describes one user's map marker and converts it to and from a twelve-slot positional list that
 * toList and decode share. Only userId is required, and every other slot may be null. The online
 * status travels as its integer code and the location as a nested two-element list.
 */
package app.map

/**
 * Generated class from Pigeon that represents data sent in messages.
 * This class represents marker options for a user.
 */
data class UserMarkerOptions(
	val userId: String,
	val nickname: String?,
	val latLng: LatLng2?,
	val markerStyle: String?,
	val onlineStatus: OnlineStatus?,
	val iconUrl: String?,
	val notificationCount: Long?,
	val currentSpeed: Long?,
	val batteryLevel: Long?,
	val batteryCharging: Boolean?,
	val lastOnline: Long?,
	val lastMovement: Long?,
) {
	fun toList(): List<Any?> {
		return listOf(
			userId,
			nickname,
			latLng?.toList(),
			markerStyle,
			onlineStatus?.value,
			iconUrl,
			notificationCount,
			currentSpeed,
			batteryLevel,
			batteryCharging,
			lastOnline,
			lastMovement
		)
	}
	companion object {
		fun decode(list: List<Any?>): UserMarkerOptions {
			val userId = list[0] as String
			val nickname = list[1] as String?
			val latLng = (list[2] as List<Any?>?)?.let { LatLng2.decode(it) }
			val markerStyle = list[3] as String?
			val onlineStatus = (list[4] as Int?)?.let { OnlineStatus.fromValue(it) }
			val iconUrl = list[5] as String?
			// Integer values may arrive for small numbers and are widened to Long
			val notificationCount = list[6].let { if (it is Int) it.toLong() else it as Long? }
			val currentSpeed = list[7].let { if (it is Int) it.toLong() else it as Long? }
			val batteryLevel = list[8].let { if (it is Int) it.toLong() else it as Long? }
			val batteryCharging = list[9] as Boolean?
			val lastOnline = list[10].let { if (it is Int) it.toLong() else it as Long? }
			val lastMovement = list[11].let { if (it is Int) it.toLong() else it as Long? }
			return UserMarkerOptions(userId, nickname, latLng, markerStyle, onlineStatus, iconUrl, notificationCount, currentSpeed, batteryLevel, batteryCharging, lastOnline, lastMovement)
		}
	}
}
