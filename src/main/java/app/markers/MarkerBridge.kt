/*
 * Connects the Flutter side of the marker feature to a native map view in both directions.
 * Incoming MarkerHostApi calls are forwarded to mapView, and click and unfocus events go back out
 * through a UserMarkerFlutterApi built on the same messenger. register must run before calls can
 * reach this object, and unregister passes null in its place.
 */
package app.markers

import app.map.MarkerHostApi
import app.map.UserMarkerFlutterApi
import app.map.UserMarkerOptions
import io.flutter.plugin.common.BinaryMessenger
import map.UserMarkerMapView

class MarkerBridge(
    private val messenger: BinaryMessenger,
    private val mapView: UserMarkerMapView
) : MarkerHostApi {

    private val channel: UserMarkerFlutterApi = UserMarkerFlutterApi(messenger)

    fun notifyMarkerClicked(marker: UserMarkerOptions) {
        channel.onClick(markerArg = marker) { /* reply is ignored */
        }
    }

    fun notifyMarkerUnfocused(marker: UserMarkerOptions) {
        channel.onUnfocus(markerArg = marker) { /* reply is ignored */
        }
    }

    /**
     * runCatching turns any exception thrown by the map view into a failed Result, so the callback
     * is called once with either success or the caught error.
     */
    override fun clearMarkerFocus(callback: (Result<Unit>) -> Unit) {
        runCatching { mapView.clearMarkerFocus() }
            .also(callback)
    }

    override fun updateMarker(options: UserMarkerOptions, callback: (Result<Unit>) -> Unit) {
        runCatching { mapView.updateMarker(options = options) }
            .also(callback)
    }

    override fun selectMarker(markerId: String, callback: (Result<Unit>) -> Unit) {
        runCatching { mapView.selectMarker(markerId = markerId) }
            .also(callback)
    }

    /**
     * Unlike the other handlers, the callback goes to the map view itself, so the map view decides
     * when and with what result it is called, and exceptions thrown here are not caught.
     */
    override fun focusMarker(markerId: String, callback: (Result<Unit>) -> Unit) {
        return mapView.focusMarker(markerId = markerId, callback = callback)
    }


    override fun removeMarker(markerId: String, callback: (Result<Unit>) -> Unit) {
        runCatching { mapView.removeMarker(markerId = markerId) }
            .also(callback)
    }

    override fun addMarker(options: UserMarkerOptions, callback: (Result<Unit>) -> Unit) {
        runCatching { mapView.addMarker(options = options) }
            .also(callback)
    }

    fun register() {
        MarkerHostApi.setUp(messenger = messenger, api = this)
    }

    fun unregister() {
        MarkerHostApi.setUp(messenger = messenger, api = null)
    }
}
