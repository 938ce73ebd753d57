/*
 * Checks that CameraUtils shifts a camera target by half the bottom padding toward the bottom of
 * the screen and shifts it back, and when a Padding counts as set.
 */
package map

import app.map.Padding
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CameraUtilsTest {
    @Test
    fun paddingMovesTheTargetHalfItDownTheScreenAndBack() {
        val position = CameraPosition(LatLng(52.52, 13.405), 2f, 10f, 0f)
        val padded = CameraUtils.applyPadding(position, 200.0)
        assertTrue(padded.target.latitude < 52.52)
        assertEquals(13.405, padded.target.longitude, 1e-9)
        // Only the target changes; zoom, tilt and bearing come through as they were.
        assertEquals(position.copy(target = padded.target), padded)
        val back = CameraUtils.removePadding(padded, 200.0)
        assertEquals(52.52, back.target.latitude, 1e-9)
        assertEquals(13.405, back.target.longitude, 1e-9)
        // Facing east, down the screen is west: 100 dp of a 1024 dp world.
        val east = CameraUtils.applyPadding(CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 90f), 200.0)
        assertEquals(-100.0 / 1024 * 360, east.target.longitude, 1e-9)
        assertEquals(0.0, east.target.latitude, 1e-9)
    }

    @Test
    fun hasPaddingWhenAnySideIsSet() {
        assertFalse(CameraUtils.hasPadding(Padding(0.0, 0.0, 0.0, 0.0)))
        assertTrue(CameraUtils.hasPadding(Padding(0.0, 0.0, 0.0, 1.0)))
        assertTrue(CameraUtils.hasPadding(Padding(1.0, 0.0, 0.0, 0.0)))
    }
}
