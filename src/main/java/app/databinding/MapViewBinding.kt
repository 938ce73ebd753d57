/*
 * Inflates the map_view layout and holds typed references to its root, its MapView and the marker
 * container, each found once at inflation.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.MapView
import databinding.requiredView
import mapplugin.R

/** View binding for layout map_view. */
class MapViewBinding private constructor(
    val root: FrameLayout,
    val mapView: MapView,
    val container: FrameLayout
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MapViewBinding {
            // Inflated without attaching so the root can be returned, and attached by hand below;
            // attachToParent true with a null parent throws NullPointerException.
            val root = inflater.inflate(R.layout.map_view, parent, false) as FrameLayout
            if (attachToParent) {
                parent!!.addView(root)
            }
            return MapViewBinding(
                root,
                requiredView(root, R.id.mapView),
                requiredView(root, R.id.container)
            )
        }
    }
}
