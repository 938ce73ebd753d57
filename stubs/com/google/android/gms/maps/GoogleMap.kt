// Stand-in for the Google Maps SDK class GoogleMap.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions

/** Keeps the camera state of its [MapView]; camera changes take effect at once. */
class GoogleMap internal constructor(private val mapView: MapView) {

    var cameraPosition: CameraPosition = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 0f)
        private set

    /** A snapshot for the current camera and the map view's current size. */
    val projection: Projection
        get() = Projection(
            cameraPosition, mapView.width, mapView.height, mapView.context.resources.displayMetrics.density
        )

    val uiSettings: UiSettings = UiSettings()

    var mapType: Int = MAP_TYPE_NORMAL

    private var mapStyle: MapStyleOptions? = null
    private var moveStartedListener: OnCameraMoveStartedListener? = null
    private var moveListener: OnCameraMoveListener? = null
    private var clickListener: OnMapClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        moveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
        moveTo(update.position)
    }

    /** Reaches the target at once, then reports [callback]'s onFinish. */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        // onCancel is never called here, though the SDK calls it when another camera move
        // interrupts the animation.
        callback?.onFinish()
    }

    fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
        moveStartedListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        moveListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }

    /**
     * Stores the style without parsing or applying it and always returns true, whereas the SDK
     * returns false when it finds problems in the style.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    internal fun gestureStarted() {
        moveStartedListener?.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE)
    }

    internal fun moveTo(position: CameraPosition) {
        cameraPosition = position
        moveListener?.onCameraMove()
    }

    internal fun click(latLng: LatLng) {
        clickListener?.onMapClick(latLng)
    }

    fun interface OnCameraMoveStartedListener {
        fun onCameraMoveStarted(reason: Int)

        companion object {
            const val REASON_GESTURE = 1
            const val REASON_DEVELOPER_ANIMATION = 3
        }
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_HYBRID = 4
    }
}
