/*
 * Reads a view's creation arguments into a typed value; absent keys and unknown style values
 * become null.
 */
package params

import app.map.CameraOptions
import app.map.MapStyle

/**
 * The creation parameters of a map view: {"mapStyle": Int?, "cameraPosition": CameraOptions list?}.
 */
internal data class MapCreationParams(
    val mapStyle: MapStyle?,
    val cameraPosition: CameraOptions?,
) {
    companion object {
        fun fromArgs(args: Any): MapCreationParams {
            // Arguments that are not a map, or a key that holds the wrong type, throw
            // ClassCastException.
            val map = args as Map<*, *>
            return MapCreationParams(
                mapStyle = (map["mapStyle"] as Int?)?.let { MapStyle.fromValue(it) },
                cameraPosition = (map["cameraPosition"] as List<Any?>?)?.let { CameraOptions.decode(it) },
            )
        }
    }
}
