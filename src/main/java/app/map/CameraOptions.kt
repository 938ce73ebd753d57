/*
 * Carries optional camera target, zoom, bearing and padding, converting them to and from a
 * four-slot positional list.
 */
package app.map

data class CameraOptions(
	val latLng: LatLng2? = null,
	val zoom: Double? = null,
	val bearing: Double? = null,
	val padding: Padding? = null,
) {
	fun toList(): List<Any?> {
		return listOf(
			latLng?.toList(),
			zoom,
			bearing,
			padding?.toList()
		)
	}
	companion object {
		fun decode(list: List<Any?>): CameraOptions {
			// Slot order must match toList; a null slot yields null rather than a nested decode.
			val latLng = (list[0] as List<Any?>?)?.let { LatLng2.decode(it) }
			val zoom = list[1] as Double?
			val bearing = list[2] as Double?
			val padding = (list[3] as List<Any?>?)?.let { Padding.decode(it) }
			return CameraOptions(latLng, zoom, bearing, padding)
		}
	}
}
