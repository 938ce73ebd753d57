/*
 * Shifts a camera target along the screen's vertical axis to allow for bottom map padding.
 * shiftDown projects the target to Web Mercator dp at the camera's zoom, moves it by the offset
 * along the screen's downward direction as turned by the bearing, and projects it back. Zoom, tilt
 * and bearing stay as they were.
 */
package map

import app.map.Padding
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.tan

/**
 * Camera shifts for map padding, in Web Mercator with a 256 dp wide world at zoom 0.
 */
internal object CameraUtils {
    private const val WORLD_SIZE_DP = 256.0

    /**
     * Moves the target half the [bottom] padding (dp) down the screen, so that it shows in the
     * middle of the area above the padding.
     */
    fun applyPadding(position: CameraPosition, bottom: Double): CameraPosition =
        shiftDown(position, bottom / 2)

    /**
     * The inverse of [applyPadding].
     */
    fun removePadding(position: CameraPosition, bottom: Double): CameraPosition =
        shiftDown(position, -bottom / 2)

    fun hasPadding(padding: Padding): Boolean =
        padding.top != 0.0 || padding.start != 0.0 || padding.bottom != 0.0 || padding.end != 0.0

    private fun shiftDown(position: CameraPosition, offset: Double): CameraPosition {
        // The world doubles in size with each zoom level: 256 dp at zoom 0 and 1024 dp at zoom 2.
        val worldSize = WORLD_SIZE_DP * 2.0.pow(position.zoom.toDouble())
        val bearing = Math.toRadians(position.bearing.toDouble())
        val latitude = Math.toRadians(position.target.latitude)
        // The screen's downward direction, rotated into the world by the bearing.
        val x = (position.target.longitude + 180) / 360 * worldSize - offset * sin(bearing)
        // At zoom 0, with target 0,0, bearing 0 and an offset of 128 dp, y goes from 128 to 256,
        // the world's bottom edge, which maps back to about -85.05 degrees latitude; with bearing
        // 0, the longitude does not change.
        val y = (0.5 - ln(tan(PI / 4 + latitude / 2)) / (2 * PI)) * worldSize + offset * cos(bearing)
        val target = LatLng(
            Math.toDegrees(2 * atan(exp((0.5 - y / worldSize) * 2 * PI)) - PI / 2),
            x / worldSize * 360 - 180
        )
        return CameraPosition(target, position.zoom, position.tilt, position.bearing)
    }
}
