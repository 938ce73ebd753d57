/*
 * Hosts a Google Maps MapView and draws user markers as Android views in an overlay container,
 * placing each by projecting its coordinates to a screen point on every camera move. Public calls
 * reach the map through getMapAsync, so their map work runs only once the map is ready, while the
 * marker list and mapPadding are shared state that later camera callbacks read. Each camera move
 * repositions and rescales markers, shows or hides them by whether they lie near the viewport,
 * and, at zoom 16 or more, gives Preview focus to the visible marker nearest the center.
 * focusMarker makes the camera follow one marker until a gesture, a map tap or clearMarkerFocus
 * ends it. The MapView lifecycle starts in init and ends in destroy.
 */
package map

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.converters.CameraOptionsConverter
import app.converters.CoordinateConverter
import app.databinding.MapViewBinding
import app.focus.FocusMode
import app.map.CameraOptions
import app.map.MapStyle
import app.map.Padding
import app.map.UserMarkerOptions
import app.markers.UserMarkerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import kotlin.math.abs
import kotlin.math.sqrt
import mapplugin.DimenRes
import mapplugin.RawRes

class UserMarkerMapView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    private val binding = MapViewBinding.inflate(inflater, this, true)

    /**
     * Kept in insertion order; updateMarkerFocus relies on getVisibleMarkers returning the same
     * order on successive calls to match indices to markers.
     */
    private val markers = mutableListOf<UserMarkerView>()

    /**
     * Written only by moveCamera and read by focusMarker, moveCameraTo and reportCameraPosition;
     * only its bottom value is read directly here, while CameraUtils.hasPadding receives the whole
     * value.
     */
    private var mapPadding: Padding = Padding(0.0, 0.0, 0.0, 0.0)

    /**
     * The map style set on first load
     */
    var initialMapStyle: MapStyle = MapStyle.LIGHT

    /**
     * The camera position from which the first frame starts
     */
    var initialCameraPosition: CameraPosition = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 0f)

    /**
     * The reason of the latest camera move start, read by updateMarkerFocus to skip preview during
     * app-driven animations.
     */
    private var cameraMoveReason: Int = GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE

    /**
     * Called on every camera move with the map's own position, which still includes any padding
     * offset, unlike fetchCameraPosition.
     */
    var onCameraUpdate: (CameraPosition) -> Unit = {}
    var onUserMarkerClick: (UserMarkerOptions) -> Unit = {}
    var onUserMarkerUnfocus: (UserMarkerOptions) -> Unit = {}

    /**
     * Add a new user marker to the map. If a marker with the same user id already exists, nothing is added
     */
    fun addMarker(options: UserMarkerOptions) {
        // The check is repeated in addMarkerToMap because two calls made before the map is ready
        // both pass here and run later.
        if (markers.any { it.options?.userId == options.userId }) {
            Log.e("ExampleMapView", "MapView: AZAZAZA  - duplicate marker!!! [${options.userId}]")
            return
        }

        binding.mapView.getMapAsync { googleMap ->
            addMarkerToMap(options, googleMap)
        }
    }

    fun updateMarker(options: UserMarkerOptions) {
        binding.mapView.getMapAsync { googleMap ->
            updateMarkerOptions(options, googleMap)
        }
    }

    /**
     * Remove the marker with the given [markerId] from the map
     */
    fun removeMarker(markerId: String) {
        // Only the first marker with this user id is removed; an unknown id does nothing.
        val markerIndex = markers.indexOfFirst { it.options?.userId == markerId }

        if (markerIndex == -1) return

        val marker = markers.removeAt(markerIndex)
        binding.container.removeView(marker)
    }

    fun selectMarker(markerId: String) {
        val marker = markers.find { it.options?.userId == markerId } ?: return
        // Only animates; the marker's focus mode is left as it is.
        marker.playBounceAnimation()
    }

    /**
     * Focus the view over the specified marker.
     */
    fun focusMarker(markerId: String, callback: (Result<Unit>) -> Unit) {
        val marker = markers.find { it.options?.userId == markerId } ?: return callback(Result.success(Unit))
        marker.focusMode = FocusMode.Focus
        marker.bringToFront()

        // While focused, the camera follows the marker at zoom 15, shifted by the bottom padding,
        // over the marker's own move duration. Zoom 15 is below 16, so updateMarkerFocus returns
        // early and does not take this focus away.
        marker.onMarkerMoved = { pos, duration ->
            binding.mapView.getMapAsync { googleMap ->
                val newPoint =
                    CameraPosition.fromLatLngZoom(CoordinateConverter.convertToGoogle(pos), 15f)


                googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraUtils.applyPadding(
                            newPoint,
                            mapPadding.bottom
                        )
                    ), duration.toInt(), null
                )
            }
        }

        // Success means focus was set, not that the camera has arrived. When no marker matches the
        // id, success is reported and nothing is focused.
        callback(Result.success(Unit))
    }

    /**
     * Move the camera to [options], animated over [duration] milliseconds, or at once when [duration] is 0.
     */
    fun moveCamera(options: CameraOptions, duration: Int) {
        val newPoint = CameraOptionsConverter.toCameraPosition(options)
        // Stored at once, before the map is ready, so a later fetchCameraPosition removes the same
        // padding.
        options.padding?.let { mapPadding = it }

        binding.mapView.getMapAsync { googleMap ->
            moveCameraTo(newPoint, duration, googleMap)
        }
    }

    /**
     * Set the map visual style to the given [style]
     */
    fun setMapStyle(style: MapStyle) {
        binding.mapView.getMapAsync { googleMap ->
            applyStyleOnMap(style, googleMap)
        }
    }

    /**
     * Report the current camera position, without the map padding, to [callback]
     */
    fun fetchCameraPosition(callback: (Result<CameraOptions>) -> Unit) {
        binding.mapView.getMapAsync { googleMap ->
            reportCameraPosition(callback, googleMap)
        }
    }

    /**
     * Clear any user marker selection
     */
    fun clearMarkerFocus() {
        for (marker in markers) {
            if (marker.focusMode == FocusMode.Focus) {
                // Replacing the handler stops the camera from following the marker after it loses
                // focus.
                marker.onMarkerMoved = { _, _ -> }
                marker.focusMode = FocusMode.None
            }
        }
    }

    private fun onCameraMoved(googleMap: GoogleMap) {
        // The position is read once and shared by every step below.
        val position = googleMap.cameraPosition
        onCameraUpdate(position)

        // Zoom is passed to markers before visibility is checked, because isMarkerInView rejects
        // markers whose scaleFactor is below 0.4.
        refreshMarkerPositions()
        notifyMarkersZoom(position)
        updateMarkerVisibility(googleMap)
        updateMarkerFocus(googleMap, position)
    }

    private fun onCameraMoveStarted(reason: Int) {
        cameraMoveReason = reason

        // A user drag or pinch ends marker focus, so the camera stops following a marker the user
        // moved away from.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            clearMarkerFocus()
        }
    }

    /**
     * Any tap on the map outside a marker view clears focus.
     */
    private fun onMapClicked(latLng: LatLng) {
        clearMarkerFocus()
    }

    private fun moveCameraTo(position: CameraPosition, duration: Int, googleMap: GoogleMap) {
        // apply map padding to the camera
        val newPosition = if (CameraUtils.hasPadding(mapPadding)) {
            CameraUtils.applyPadding(position, mapPadding.bottom)
        } else {
            position
        }

        val cameraUpdate = CameraUpdateFactory.newCameraPosition(newPosition)
        // A duration of 0 jumps at once; any other value animates for that many milliseconds with
        // a callback that ignores both finish and cancel.
        if (duration == 0) {
            googleMap.moveCamera(cameraUpdate)
        } else {
            googleMap.animateCamera(cameraUpdate, duration, object : GoogleMap.CancelableCallback {
                override fun onCancel() {}
                override fun onFinish() {}
            })
        }
    }

    private fun applyStyleOnMap(style: MapStyle, googleMap: GoogleMap) {
        applyMapStyle(googleMap, style)
    }

    private fun addMarkerToMap(options: UserMarkerOptions, googleMap: GoogleMap) {
        UserMarkerView(context).apply {
            bindOptions(
                options = options,
                cameraProjection = googleMap.projection,
                zoom = googleMap.cameraPosition.zoom
            )

            onClick = {
                runCatching { this@apply.options!! }
                    .onSuccess { userMarkerOptionsClicked ->
                        onUserMarkerClick(
                            userMarkerOptionsClicked
                        )
                    }
                    .onFailure { Log.w("UserMarkerUtility", "requireOptions: Options are null", it) }
            }

            onUnfocus = {
                runCatching { this@apply.options!! }
                    .onSuccess { optionsUnfocused -> onUserMarkerUnfocus(optionsUnfocused) }
                    .onFailure { Log.w("UserMarkerUtility", "requireOptions: Options are null", it) }
            }

            // Checked again here because the list may have changed between addMarker and this map
            // callback. On a duplicate, the new view is dropped before it is added to the list or
            // the container.
            if (markers.any { it.options?.userId == options.userId }) {
                Log.e("ExampleMapView", "MapView: AZAZAZA  - duplicate marker on add!!! [${options.userId}]")
                return@apply
            }

            markers.add(this@apply)
            binding.container.addView(this@apply)
        }
    }

    private fun applyMapStyle(map: GoogleMap, style: MapStyle) {
        // LIGHT and DARK both use the normal map type with their own raw style resource; SATELLITE
        // switches to the hybrid type. Any other value leaves the map unchanged.
        when (style) {
            MapStyle.LIGHT -> {
                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context, RawRes.lightMapStyle
                    )
                )
            }
            MapStyle.DARK -> {
                map.mapType = GoogleMap.MAP_TYPE_NORMAL
                map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context, RawRes.darkMapStyle
                    )
                )
            }
            MapStyle.SATELLITE -> {
                map.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            else -> {}
        }
    }

    private fun updateMarkerOptions(options: UserMarkerOptions, googleMap: GoogleMap) {
        val markerIndex = markers.indexOfFirst { it.options?.userId == options.userId }

        // An unknown user id is ignored without a log.
        if (markerIndex == -1) return

        val marker = markers[markerIndex]
        marker.updateFromOptions(options, googleMap.projection)
    }

    /**
     * Runs once, from the getMapAsync queued in init. initialMapStyle and initialCameraPosition
     * are read only here, so they must be set before the map is ready; later changes go through
     * setMapStyle or moveCamera.
     */
    private fun onMapReady(googleMap: GoogleMap) {
        googleMap.setOnCameraMoveListener { onCameraMoved(googleMap) }
        googleMap.setOnCameraMoveStartedListener { onCameraMoveStarted(it) }
        googleMap.setOnMapClickListener { onMapClicked(it) }
        googleMap.uiSettings.isCompassEnabled = false

        applyMapStyle(googleMap, initialMapStyle)
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(initialCameraPosition))

        // The MapView is resumed only after the listeners, style and first camera are in place.
        binding.mapView.onResume()
    }

    private fun reportCameraPosition(
        callback: (Result<CameraOptions>) -> Unit,
        googleMap: GoogleMap
    ) {
        val position = googleMap.cameraPosition
        // Undoes the bottom padding shift that moveCameraTo applies, so the reported target is the
        // point that was requested rather than the padded camera center.
        val unpadPosition = CameraUtils.removePadding(position, mapPadding.bottom)
        val coordinates = CoordinateConverter.convertFromGoogle(unpadPosition.target)

        callback(
            Result.success(
                CameraOptions(
                    latLng = coordinates,
                    zoom = unpadPosition.zoom.toDouble(),
                    bearing = unpadPosition.bearing.toDouble(),
                    padding = mapPadding
                )
            )
        )
    }

    private fun isMarkerInView(
        googleMap: GoogleMap,
        marker: UserMarkerView
    ): Boolean {
        val markerOptions = marker.options ?: return false
        // Markers scaled below 0.4 count as out of view whatever their position.
        if (marker.scaleFactor < 0.4) return false

        markerOptions.latLng?.let { latLng ->
            val markerWidth = resources.getDimensionPixelSize(DimenRes.markerWidth)
            val markerHeight = resources.getDimensionPixelSize(DimenRes.markerHeight)

            val markerPosition =
                googleMap.projection.toScreenLocation(CoordinateConverter.convertToGoogle(latLng))
            // The screen rect is grown by one marker size on every side so markers partly off
            // screen stay shown. With a 1080 by 1920 container and a 100 by 120 marker, the rect
            // runs from -100 to 1180 across and -120 to 2040 down, so a point at x 1150 is still
            // inside.
            val innerBounds =
                Rect(
                    0 - markerWidth,
                    0 - markerHeight,
                    binding.container.width + markerWidth,
                    binding.container.height + markerHeight
                )

            // Rect.contains includes the left and top edges but excludes the right and bottom
            // ones.
            return innerBounds.contains(markerPosition.x, markerPosition.y)
        } ?: return false
    }

    private fun getVisibleMarkers(): List<UserMarkerView> {
        // Uses the current View visibility of each marker, not whether isMarkerInView would accept
        // it.
        return markers.filter { it.visibility == View.VISIBLE }
    }

    private fun refreshMarkerPositions() {
        binding.mapView.getMapAsync { googleMap ->
            refreshMarkerPositionsOnMap(googleMap)
        }
    }

    private fun updateMarkerVisibility(googleMap: GoogleMap) {
        // Every marker is shown or hidden on every camera move.
        for (marker in markers) {
            if (isMarkerInView(googleMap = googleMap, marker = marker)) {
                marker.animateShow()
            } else {
                marker.animateHide()
            }
        }
    }

    private fun notifyMarkersZoom(position: CameraPosition) {
        for (marker in markers) {
            marker.updateScale(position.zoom)
        }
    }

    private fun updateMarkerFocus(googleMap: GoogleMap, position: CameraPosition) {
        // Keeps minBy below from running on an empty list, which would throw.
        if (getVisibleMarkers().isEmpty()) return

        // disable preview when zoomed out
        if (position.zoom < 16f) {
            // Only Preview is cleared when zoomed out; a Focus marker keeps its focus.
            for (marker in getVisibleMarkers()) {
                if (marker.focusMode == FocusMode.Preview) {
                    marker.focusMode = FocusMode.None
                }
            }
            return
        }

        // no preview while the camera is moved by the app
        if (cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) return

        // hit-test rect of one marker size around the viewport center
        val markerWidth = resources.getDimensionPixelSize(DimenRes.markerWidth)
        val markerHeight = resources.getDimensionPixelSize(DimenRes.markerHeight)
        // With a 1080 by 1920 container and a 100 by 120 marker, the center is (540, 960) and the
        // hit-test rect covers x 490 to 590 and y 900 to 1020, both ends included.
        val viewportCenterX = binding.container.width / 2
        val viewportCenterY = binding.container.height / 2
        val hitTestRectLeft = viewportCenterX - (markerWidth / 2)
        val hitTestRectRight = viewportCenterX + (markerWidth / 2)
        val hitTestRectTop = viewportCenterY - (markerHeight / 2)
        val hitTestRectBottom = viewportCenterY + (markerHeight / 2)

        // find the closest one to the center
        val distances = getVisibleMarkers().map { marker ->
            var distance = Double.POSITIVE_INFINITY

            marker.options?.latLng?.let { latLng ->
                val markerPos = googleMap.projection.toScreenLocation(CoordinateConverter.convertToGoogle(latLng))

                // Markers outside the rect keep an infinite distance. Example: a marker at (560,
                // 1000) gives dx 20 and dy 40, so its distance is the square root of 2000, about
                // 44.7.
                if (markerPos.x in hitTestRectLeft..hitTestRectRight && markerPos.y in hitTestRectTop..hitTestRectBottom) {
                    val dx = abs((markerPos.x - viewportCenterX))
                    val dy = abs((markerPos.y - viewportCenterY))
                    distance = sqrt((dx * dx + dy * dy).toDouble())
                }
            }
            distance
        }

        // On equal distances the first marker in list order wins.
        val closestMarkerIndex = distances.withIndex().minBy { it.value }

        // Exactly one visible marker gets Preview and is drawn on top. Every other visible marker,
        // including one in Focus, is set to None.
        if (closestMarkerIndex.value != Double.POSITIVE_INFINITY) {
            getVisibleMarkers().forEachIndexed { index, marker ->
                if (index == closestMarkerIndex.index) {
                    marker.focusMode = FocusMode.Preview
                    marker.bringToFront()
                } else {
                    marker.focusMode = FocusMode.None
                }
            }
        } else {
            // No visible marker lies inside the hit-test rect, so all visible markers lose focus.
            for (marker in getVisibleMarkers()) {
                marker.focusMode = FocusMode.None
            }
        }
    }

    private fun refreshMarkerPositionsOnMap(googleMap: GoogleMap) {
        for (marker in markers) {
            // Markers without options are logged and skipped, and those without a coordinate are
            // left where they are.
            runCatching { marker.options!! }
                .onSuccess { markerOptions ->
                    markerOptions.latLng?.let { latLng ->
                        marker.moveToScreenPosition(latLng, googleMap.projection)
                    }
                }
                .onFailure { Log.w("UserMarkerUtility", "requireOptions: Options are null", it) }
        }
    }

    /**
     * Ends the MapView lifecycle begun in init, releasing its map and listeners; the view is not
     * used again.
     */
    fun destroy() {
        // Pause runs before destroy, matching the resume done in onMapReady.
        binding.mapView.onPause()
        binding.mapView.onDestroy()
    }

    /**
     * Placed after all property initializers, so binding and the initial properties already exist
     * when the map work is queued.
     */
    init {
        // No saved state is restored. The MapView gets onResume only after the map is ready, in
        // onMapReady, and onPause and onDestroy in destroy.
        binding.mapView.onCreate(Bundle.EMPTY)
        binding.mapView.getMapAsync { googleMap ->
            onMapReady(googleMap)
        }
    }
}
