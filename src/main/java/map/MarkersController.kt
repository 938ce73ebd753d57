/*
 * Answers Dart's setMapStyle call. The handler reads an Int style value from the argument list,
 * applies the matching style to the map view and replies through wrapResult; unregister removes
 * the handler.
 */
package map

import app.map.MapStyle
import app.map.hostChannel
import app.map.wrapResult
import io.flutter.plugin.common.BinaryMessenger

/**
 * Serves MapHostApi for [mapView]: the map style.
 */
internal class MarkersController(
    messenger: BinaryMessenger,
    private val mapView: UserMarkerMapView,
) {
    private val setMapStyleChannel = hostChannel(messenger, "MapHostApi.setMapStyle")

    fun register() {
        setMapStyleChannel.setMessageHandler { message, reply ->
            // An unknown style value changes nothing.
            val result = runCatching<Unit> {
                // A value that is not an Int fails the cast inside runCatching and goes back to
                // Dart as an error reply.
                MapStyle.fromValue((message as List<Any?>)[0] as Int)?.let { mapView.setMapStyle(it) }
            }
            reply.reply(wrapResult(result))
        }
    }

    fun unregister() {
        setMapStyleChannel.setMessageHandler(null)
    }
}
