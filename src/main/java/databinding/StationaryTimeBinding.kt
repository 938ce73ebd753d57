/*
 * Inflates the stationary_time layout and holds typed references to its clock icon, its texts and
 * its progress view, each looked up once under the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import mapplugin.R
import me.dalvavik.map.v2.usermarker.view.CircularProgressView

/** View binding for layout stationary_time. */
class StationaryTimeBinding private constructor(
    val root: FrameLayout,
    val clockIcon: ImageView,
    val overflowText: TextView,
    val valueText: TextView,
    val unitText: TextView,
    val progressView: CircularProgressView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StationaryTimeBinding {
            // Inflated without attaching so the root comes back as a FrameLayout; with
            // attachToParent true, the parent must not be null.
            val root = inflater.inflate(R.layout.stationary_time, parent, false) as FrameLayout
            if (attachToParent) {
                parent!!.addView(root)
            }
            // Lookups run in argument order, so the first missing id is the one named in the
            // thrown NullPointerException.
            return StationaryTimeBinding(
                root,
                requiredView(root, R.id.clockIcon),
                requiredView(root, R.id.overflowText),
                requiredView(root, R.id.valueText),
                requiredView(root, R.id.unitText),
                requiredView(root, R.id.progressView)
            )
        }
    }
}
