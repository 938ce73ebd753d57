/*
 * Holds the helpers MapPluginTest uses: startHost builds a host, userMarker builds a marker, and
 * camera builds the camera options list.
 */
package mapplugin

import android.app.Activity
import app.map.LatLng2
import app.map.OnlineStatus
import app.map.UserMarkerOptions
import example.ExampleHost
import org.robolectric.Robolectric

/** A map view made through MapPlugin, as the example makes it; every line it reports goes to [log]. */
fun startHost(
    log: MutableList<String> = mutableListOf(),
    creation: Map<String, Any?> = mapOf("cameraPosition" to listOf(listOf(52.52, 13.405), 14.0, 0.0, null)),
): ExampleHost {
    // setup() takes the activity through create, start and resume, so the host gets a live
    // activity.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return ExampleHost(activity, creation) { log.add(it) }
}

/**
 * Arguments go to UserMarkerOptions by position. The nickname Anna and the style default are
 * fixed, so tests copy the result to change them.
 */
fun userMarker(
    userId: String = "anna",
    latLng: LatLng2? = LatLng2(52.52, 13.405),
    status: OnlineStatus? = OnlineStatus.ONLINE,
    count: Long? = null,
    speed: Long? = null,
    battery: Long? = null,
    charging: Boolean? = null,
    lastOnline: Long? = null,
    lastMovement: Long? = null,
    iconUrl: String? = null,
) = UserMarkerOptions(userId, "Anna", latLng, "default", status, iconUrl, count, speed, battery, charging, lastOnline, lastMovement)

/** The camera options list that CameraHostApi.moveCamera takes. */
fun camera(lat: Double, lng: Double, zoom: Double, bottomPadding: Double? = null) =
    listOf(listOf(lat, lng), zoom, 0.0, bottomPadding?.let { listOf(0.0, 0.0, it, 0.0) })
