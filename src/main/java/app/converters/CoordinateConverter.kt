/*
 * Copies latitude and longitude between the Dart-side LatLng2 and the map library's LatLng.
 */
package app.converters

import app.map.LatLng2
import com.google.android.gms.maps.model.LatLng

object CoordinateConverter {
	fun convertToGoogle(latLng: LatLng2): LatLng = LatLng(latLng.latitude, latLng.longitude)

	fun convertFromGoogle(latLng: LatLng): LatLng2 = LatLng2(latLng.latitude, latLng.longitude)
}
