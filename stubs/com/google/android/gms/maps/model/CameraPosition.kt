// Stand-in for the Google Maps SDK class CameraPosition.
package com.google.android.gms.maps.model

/**
 * No range check on tilt, unlike the Maps SDK, which throws IllegalArgumentException for tilt
 * outside 0 to 90.
 */
data class CameraPosition(val target: LatLng, val zoom: Float, val tilt: Float, val bearing: Float) {
    companion object {
        @JvmStatic
        fun fromLatLngZoom(target: LatLng, zoom: Float): CameraPosition = CameraPosition(target, zoom, 0f, 0f)
    }
}
