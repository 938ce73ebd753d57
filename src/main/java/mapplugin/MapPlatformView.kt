/*
 * Hosts a native map view inside a Flutter platform view and connects three channel controllers to
 * it. Construction builds the view, registers the controllers, applies any initial style and
 * camera from the creation parameters, and installs callbacks that send camera moves and
 * user-marker click and unfocus events back through the controllers. Dispose undoes the
 * registrations before destroying the view.
 */
package mapplugin

import android.content.Context
import camera.CameraController
import app.converters.CameraOptionsConverter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import map.MarkersController
import map.UserMarkerMapView
import app.markers.MarkerBridge
import params.MapCreationParams

internal class MapPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    creationParameters: MapCreationParams,
) : PlatformView {
    private val mapView = UserMarkerMapView(context)
    /**
     * All three controllers share this one mapView instance, so calls from any of them act on the
     * same map.
     */
    private val markersController = MarkersController(messenger, mapView)
    private val cameraController = CameraController(messenger, mapView)
    private val userMarkerController = MarkerBridge(messenger, mapView)

    init {
        markersController.register()
        cameraController.register()
        userMarkerController.register()

        // pass initial map style
        creationParameters.mapStyle?.let {
            mapView.initialMapStyle = it
        }

        // pass initial camera position
        creationParameters.cameraPosition?.let {
            // The channel's camera options are converted into the view's camera-position type
            // before assignment.
            mapView.initialCameraPosition = CameraOptionsConverter.toCameraPosition(it)
        }

        // subscribe on map updates
        mapView.onCameraUpdate = {
            cameraController.onCameraMove(CameraOptionsConverter.fromCameraPosition(it))
        }

        // forward user marker clicks and unfocus events
        mapView.onUserMarkerClick = { marker ->
            userMarkerController.notifyMarkerClicked(marker)
        }
        // Unfocus events go through the same bridge as clicks, so the Dart side hears both from
        // one controller.
        mapView.onUserMarkerUnfocus = { marker ->
            userMarkerController.notifyMarkerUnfocused(marker)
        }
    }

    /**
     * The same view instance is returned on every call.
     */
    override fun getView(): UserMarkerMapView {
        return mapView
    }

    /**
     * Unregisters the same three controllers registered in init, then destroys the map view.
     */
    override fun dispose() {
        markersController.unregister()
        cameraController.unregister()
        userMarkerController.unregister()
        mapView.destroy()
    }
}
