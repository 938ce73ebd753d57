// Stand-in for the Google Maps SDK class Projection.
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Web Mercator snapshot of one camera on a view of [width] x [height] pixels. The world is 256 dp
 * wide at zoom 0; the camera target sits at the view centre and the bearing direction points up.
 */
class Projection internal constructor(
    camera: CameraPosition,
    private val width: Int,
    private val height: Int,
    density: Float
) {
    /**
     * The camera's tilt is never read, so points project as if seen straight down, unlike the Maps
     * SDK, whose projection accounts for tilt.
     */
    private val size = 256.0 * density * 2.0.pow(camera.zoom.toDouble())
    private val centerX = worldX(camera.target.longitude)
    private val centerY = worldY(camera.target.latitude)
    private val bearing = Math.toRadians(camera.bearing.toDouble())

    fun toScreenLocation(location: LatLng): Point {
        val dx = worldX(location.longitude) - centerX
        val dy = worldY(location.latitude) - centerY
        // Rotate by -bearing.
        val x = dx * cos(bearing) + dy * sin(bearing)
        val y = -dx * sin(bearing) + dy * cos(bearing)
        return Point((width / 2.0 + x).roundToInt(), (height / 2.0 + y).roundToInt())
    }

    /** The exact inverse of [toScreenLocation] before rounding, for fractional screen points. */
    internal fun fromScreen(screenX: Double, screenY: Double): LatLng {
        val x = screenX - width / 2.0
        val y = screenY - height / 2.0
        // Rotate back by +bearing.
        val wx = centerX + x * cos(bearing) - y * sin(bearing)
        val wy = centerY + x * sin(bearing) + y * cos(bearing)
        val longitude = wx / size * 360.0 - 180.0
        val latitude = Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * wy / size))))
        return LatLng(latitude, longitude)
    }

    private fun worldX(longitude: Double): Double = (longitude + 180.0) / 360.0 * size

    private fun worldY(latitude: Double): Double =
        (0.5 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / (2 * PI)) * size
}
