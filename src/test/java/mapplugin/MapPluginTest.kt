/*
 * Runs each plugin feature the way the Dart side would. host.call sends a channel message by name
 * and returns the decoded reply: listOf(null) is success with no value, and null means no handler
 * answered. Callbacks the plugin sends to Dart land in log as lines that start "Dart <- " and the
 * channel name. advance moves the host's clock so animations and posted work run, and tap, click
 * and drag imitate touches on a fresh host from startHost.
 */
package mapplugin

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.focus.FocusMode
import app.map.LatLng2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import example.ExampleHost
import graphics.ResizedDrawable
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 to 15: each through MapPlugin, the view factory and the channels, as Dart drives them. */
@RunWith(RobolectricTestRunner::class)
class MapPluginTest {
    private val log = mutableListOf<String>()

    /**
     * getMapAsync may deliver the map only once the host advances, so the host runs a 16 ms frame
     * before the map is read; a map that never arrives fails at !!.
     */
    private fun ExampleHost.googleMap(): GoogleMap {
        var map: GoogleMap? = null
        view.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        advance(16)
        return map!!
    }

    /**
     * Projects through the map's current camera, so the point can only be compared with anchors
     * taken under the same camera.
     */
    private fun ExampleHost.screenPoint(latLng: LatLng2) =
        googleMap().projection.toScreenLocation(LatLng(latLng.latitude, latLng.longitude))

    /**
     * The reply wraps the camera options list. Its slots are the target [lat, lng], the zoom, the
     * bearing and the padding of four values, where the third value is the bottom.
     */
    private fun cameraReply(host: ExampleHost) =
        ((host.call("CameraHostApi.getCameraPosition", listOf()) as List<*>)[0]) as List<*>

    private fun dartCalls(name: String) = log.filter { it.startsWith("Dart <- $name") }

    @Test
    fun createsTheViewWithItsCreationParameters() {
        // mapStyle 2 should give the hybrid map type, and the 30 in the camera's third slot should
        // become the bearing.
        val host = startHost(log, mapOf("mapStyle" to 2, "cameraPosition" to listOf(listOf(10.0, 20.0), 5.0, 30.0, null)))
        val position = host.googleMap().cameraPosition
        assertEquals(10.0, position.target.latitude, 1e-9)
        assertEquals(20.0, position.target.longitude, 1e-9)
        assertEquals(5f, position.zoom)
        assertEquals(30f, position.bearing)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, host.googleMap().mapType)
    }

    @Test
    fun addsAMarkerWithItsFieldsAndPhoto() {
        val host = startHost(log)
        val photo = File.createTempFile("photo", ".png")
        // A packaged drawable is copied to a temp file so the marker loads a real image from a
        // file URI.
        File("src/main/res/drawable/um_bubble_pre_order.png").copyTo(photo, overwrite = true)
        val reply = host.call("MarkerHostApi.addMarker", listOf(userMarker(count = 3, speed = 12, iconUrl = photo.toURI().toString())))
        assertEquals(listOf(null), reply)
        val marker = host.marker("anna")
        assertEquals("A", marker.findViewById<TextView>(R.id.umInitial).text.toString())
        assertEquals("3", marker.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals("12", marker.findViewById<TextView>(R.id.speedText).text.toString())
        assertEquals(host.screenPoint(LatLng2(52.52, 13.405)), host.anchorOf(marker))
        val icon = marker.findViewById<ImageView>(R.id.umIcon)
        // Waits up to 250 rounds of 20 ms of real time, advancing the host each round, until the
        // icon holds a drawable that isn't a ResizedDrawable, which the assertion takes as the
        // loaded photo.
        repeat(250) { if (icon.drawable is ResizedDrawable || icon.drawable == null) { Thread.sleep(20); host.advance(16) } }
        assertTrue("photo loaded: ${icon.drawable}", icon.drawable != null && icon.drawable !is ResizedDrawable)
    }

    @Test
    fun updatesAMarkerAndMovesItOverThreeSeconds() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker(count = 3)))
        val end = LatLng2(52.519, 13.403)
        // The update carries no nickname, yet the marker keeps Anna, so absent fields don't
        // overwrite earlier ones.
        host.call("MarkerHostApi.updateMarker", listOf(userMarker(latLng = end, count = 5).copy(nickname = null)))
        val marker = host.marker("anna")
        assertEquals("5", marker.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals("Anna", marker.options!!.nickname)
        // Halfway through the three-second move, the anchor must lie strictly between start and
        // end. The end is slightly south, so its y is larger. After 3.5 s in all, the anchor and
        // the stored position equal the end.
        host.advance(1500)
        val start = host.screenPoint(LatLng2(52.52, 13.405))
        val target = host.screenPoint(end)
        val halfway = host.anchorOf(marker)
        assertTrue(halfway.y in (start.y + 1) until target.y)
        host.advance(2000)
        assertEquals(target, host.anchorOf(marker))
        assertEquals(end, marker.options!!.latLng)
    }

    @Test
    fun removesAMarker() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        assertEquals(listOf(null), host.call("MarkerHostApi.removeMarker", listOf("anna")))
        assertTrue(host.markers().isEmpty())
    }

    @Test
    fun selectingAMarkerBouncesIt() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        val marker = host.marker("anna")
        host.advance(500)
        // After 500 ms at the start zoom the marker rests at scale 0.8; selecting it must change
        // that scale within 300 ms.
        assertEquals(0.8f, marker.scaleX)
        host.call("MarkerHostApi.selectMarker", listOf("anna"))
        host.advance(300)
        assertNotEquals(0.8f, marker.scaleX)
    }

    @Test
    fun aFocusedMarkerIsFollowedByTheCameraAboveThePadding() {
        val host = startHost(log)
        // Duration 0 moves at once, and the 200 dp bottom padding stays in force for the focus
        // that follows.
        host.call("CameraHostApi.moveCamera", listOf(camera(52.52, 13.405, 14.0, bottomPadding = 200.0), 0))
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        assertEquals(listOf(null), host.call("MarkerHostApi.focusMarker", listOf("anna")))
        assertEquals(FocusMode.Focus, host.marker("anna").focusMode)
        assertEquals(listOf(null), host.call("MarkerHostApi.focusMarker", listOf("nobody")))
        host.call("MarkerHostApi.updateMarker", listOf(userMarker(latLng = LatLng2(52.53, 13.41))))
        val raw = host.googleMap().cameraPosition
        // After the focused marker moves, the map sits at zoom 15 with its target south of the
        // marker because of the padding. The reported camera has the padding removed, so it lies
        // on the marker.
        assertEquals(15f, raw.zoom)
        assertTrue(raw.target.latitude < 52.53)
        val reported = cameraReply(host)[0] as List<*>
        assertEquals(52.53, reported[0] as Double, 1e-9)
        assertEquals(13.41, reported[1] as Double, 1e-9)
    }

    @Test
    fun clearingFocusLeavesNoMarkerFocused() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        host.call("MarkerHostApi.focusMarker", listOf("anna"))
        assertEquals(listOf(null), host.call("MarkerHostApi.clearMarkerFocus", listOf()))
        assertEquals(FocusMode.None, host.marker("anna").focusMode)
    }

    @Test
    fun aTapOnTheBubbleReachesDartAsOnClick() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        host.tap("anna")
        assertEquals(1, dartCalls("UserMarkerCallbacks.onClick").size)
        assertTrue("userId=anna" in dartCalls("UserMarkerCallbacks.onClick")[0])
        assertEquals(1, host.markers().size)
    }

    @Test
    fun aMarkerLosingFocusOnAMapClickReachesDartAsOnUnfocus() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        host.call("MarkerHostApi.focusMarker", listOf("anna"))
        // A map click at screen point (10, 10) clears the focus and tells Dart once.
        host.click(10f, 10f)
        assertEquals(FocusMode.None, host.marker("anna").focusMode)
        assertTrue("userId=anna" in dartCalls("UserMarkerCallbacks.onUnfocus").single())
    }

    @Test
    fun movesTheCameraAtOnceOrAnimatedKeepingThePadding() {
        val host = startHost(log)
        host.call("CameraHostApi.moveCamera", listOf(camera(40.0, 10.0, 3.0, bottomPadding = 200.0), 0))
        val padded = host.googleMap().cameraPosition.target
        assertTrue(padded.latitude < 40.0)
        assertEquals(10.0, padded.longitude, 1e-9)
        // This move carries no padding and animates for 300 ms, yet the target still lands south
        // of 20°, so the earlier padding is kept.
        host.call("CameraHostApi.moveCamera", listOf(camera(20.0, 10.0, 3.0), 300))
        assertTrue(host.googleMap().cameraPosition.target.latitude < 20.0)
    }

    @Test
    fun fetchesTheCameraPositionWithoutPadding() {
        val host = startHost(log)
        host.call("CameraHostApi.moveCamera", listOf(camera(40.0, 10.0, 3.0, bottomPadding = 200.0), 0))
        val reply = cameraReply(host)
        assertEquals(40.0, (reply[0] as List<*>)[0] as Double, 1e-9)
        // reply[1] is the zoom as a Double and reply[3] the four padding sides; reply[0] gives
        // back the unpadded latitude 40.
        assertEquals(3.0, reply[1])
        assertEquals(listOf(0.0, 0.0, 200.0, 0.0), reply[3])
    }

    @Test
    fun cameraMovesReachDartAsCameraOptions() {
        val host = startHost(log)
        // Drops the callbacks sent while the host started, so only the drag's callbacks remain.
        log.clear()
        // Dragging 100 px down pulls the map north of the start target, and Dart receives camera
        // moves whose latitude starts with 52.5.
        host.drag(0f, 100f)
        val moves = dartCalls("CameraCallbacks.onCameraMove")
        assertTrue(moves.isNotEmpty())
        assertTrue(moves.last().startsWith("Dart <- CameraCallbacks.onCameraMove [[[52.5"))
        assertTrue(host.googleMap().cameraPosition.target.latitude > 52.52)
    }

    @Test
    fun setsTheMapStyle() {
        val host = startHost(log)
        assertEquals(listOf(null), host.call("MapHostApi.setMapStyle", listOf(2)))
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, host.googleMap().mapType)
        host.call("MapHostApi.setMapStyle", listOf(1))
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, host.googleMap().mapType)
        assertEquals(listOf(null), host.call("MapHostApi.setMapStyle", listOf(7)))
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, host.googleMap().mapType)
    }

    @Test
    fun eachCameraMovePlacesScalesHidesAndPreviewsMarkers() {
        val host = startHost(log)
        host.call("MarkerHostApi.addMarker", listOf(userMarker()))
        host.call("MarkerHostApi.addMarker", listOf(userMarker("ben", LatLng2(52.5205, 13.4065))))
        // ben is 0.0005° north and 0.0015° east of anna. At zoom 5, anna is scaled to 0.6 and
        // stays anchored on her own position.
        host.call("CameraHostApi.moveCamera", listOf(camera(52.5201, 13.405, 5.0), 0))
        val anna = host.marker("anna")
        assertEquals(0.6, anna.scaleFactor, 0.0)
        assertEquals(host.screenPoint(LatLng2(52.52, 13.405)), host.anchorOf(anna))
        host.call("CameraHostApi.moveCamera", listOf(camera(52.52, 13.405, 1.0), 0))
        // At zoom 1 anna is gone after 500 ms. Back at zoom 17 with ben focused, a 30 px drag
        // shows her again in Preview and ends ben's focus, and dragging back leaves her at scale
        // 0.9.
        host.advance(500)
        assertEquals(View.GONE, anna.visibility)
        host.call("CameraHostApi.moveCamera", listOf(camera(52.52, 13.405, 17.0), 0))
        host.advance(500)
        host.call("MarkerHostApi.focusMarker", listOf("ben"))
        host.drag(30f, 0f)
        assertEquals(View.VISIBLE, anna.visibility)
        assertEquals(FocusMode.Preview, anna.focusMode)
        assertEquals(FocusMode.None, host.marker("ben").focusMode)
        host.drag(-30f, 0f)
        assertEquals(0.9, anna.scaleFactor, 0.0)
    }

    @Test
    fun disposingRemovesTheHandlers() {
        val host = startHost(log)
        host.dispose()
        // After dispose no handler answers, so each call returns null instead of a reply list, the
        // markers are gone, and drags send Dart nothing.
        assertNull(host.call("MarkerHostApi.addMarker", listOf(userMarker())))
        assertNull(host.call("CameraHostApi.getCameraPosition", listOf()))
        assertNull(host.call("MapHostApi.setMapStyle", listOf(1)))
        assertTrue(host.markers().isEmpty())
        log.clear()
        host.drag(0f, 100f)
        assertTrue(dartCalls("CameraCallbacks.onCameraMove").isEmpty())
    }
}
