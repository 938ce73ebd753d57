/*
 * Maps camera options to and from the map's camera position; tilt is always 0 going in and is
 * dropped coming out, and doubles narrow to floats going in.
 */
package app.converters

import app.map.CameraOptions
import app.map.LatLng2
import com.google.android.gms.maps.model.CameraPosition

/**
 * Converts between the Dart side's CameraOptions and the map's CameraPosition.
 */
object CameraOptionsConverter {
	/**
	 * A missing field takes 0, and a missing target is 0,0.
	 */
	fun toCameraPosition(options: CameraOptions): CameraPosition {
		// Example: zoom 12.0 with no bearing gives zoom 12f, tilt 0f and bearing 0f.
		return CameraPosition(
			CoordinateConverter.convertToGoogle(options.latLng ?: LatLng2(0.0, 0.0)),
			options.zoom?.toFloat() ?: 0f,
			0f,
			options.bearing?.toFloat() ?: 0f
		)
	}

	/**
	 * The padding is not part of a camera position, so it stays null.
	 */
	fun fromCameraPosition(position: CameraPosition): CameraOptions {
		return CameraOptions(
			latLng = CoordinateConverter.convertFromGoogle(position.target),
			zoom = position.zoom.toDouble(),
			bearing = position.bearing.toDouble()
		)
	}
}
