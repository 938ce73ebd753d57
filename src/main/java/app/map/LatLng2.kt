/*
 * Holds a latitude/longitude pair, serialized as a two-element list in that order.
 */
package app.map

data class LatLng2(
	val latitude: Double,
	val longitude: Double,
) {
	fun toList(): List<Any?> {
		return listOf(
			latitude,
			longitude
		)
	}
	companion object {
		fun decode(list: List<Any?>): LatLng2 {
			val latitude = list[0] as Double
			val longitude = list[1] as Double
			return LatLng2(latitude, longitude)
		}
	}
}
