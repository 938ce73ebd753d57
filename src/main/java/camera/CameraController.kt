/*
 * Answers Dart's camera calls and sends camera moves back. register installs two handlers.
 * moveCamera decodes the options and an Int from the argument list and applies them at once.
 * getCameraPosition replies only when the map view hands over its position. unregister removes
 * both handlers; the callback channel gets no handler here, because onCameraMove only sends on it.
 */
package camera

import app.map.CameraOptions
import app.map.hostChannel
import app.map.wrapResult
import io.flutter.plugin.common.BinaryMessenger
import map.UserMarkerMapView

/**
 * Serves CameraHostApi for [mapView] and reports camera moves to Dart through CameraCallbacks.
 */
internal class CameraController(
    messenger: BinaryMessenger,
    private val mapView: UserMarkerMapView,
) {
    private val moveCameraChannel = hostChannel(messenger, "CameraHostApi.moveCamera")
    private val getCameraPositionChannel = hostChannel(messenger, "CameraHostApi.getCameraPosition")
    private val onCameraMoveChannel = hostChannel(messenger, "CameraCallbacks.onCameraMove")

    fun register() {
        moveCameraChannel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Errors from decoding the options or casting the second argument are caught, so they
            // go back to Dart as an error reply.
            val result = runCatching {
                mapView.moveCamera(CameraOptions.decode(args[0] as List<Any?>), args[1] as Int)
            }
            reply.reply(wrapResult(result))
        }
        getCameraPositionChannel.setMessageHandler { _, reply ->
            mapView.fetchCameraPosition { result ->
                reply.reply(wrapResult(result.map { it.toList() }))
            }
        }
    }

    fun unregister() {
        moveCameraChannel.setMessageHandler(null)
        getCameraPositionChannel.setMessageHandler(null)
    }

    /**
     * Sends the camera [options] to Dart.
     */
    fun onCameraMove(options: CameraOptions) {
        // The message is the argument list, with the options list as its only element.
        onCameraMoveChannel.send(listOf(options.toList()))
    }
}
