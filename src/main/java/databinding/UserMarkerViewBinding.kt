/*
 * Inflates the user_marker_view layout and wraps it in typed references. Single views sit directly
 * on the binding, and each grouped part gets a small class that holds the group's root and the
 * views inside it. Direct views are looked up under the layout root, but a group's children are
 * looked up under that group's root only, so each such id must lie inside its group. Every lookup
 * happens once, at inflation, and a missing id fails at once with a NullPointerException that
 * names it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mapplugin.R
import me.dalvavik.map.v2.usermarker.view.StationaryTimeView

/** View binding for layout user_marker_view. */
class UserMarkerViewBinding private constructor(
    val root: FrameLayout,
    val markerIcon: ImageView,
    val inAppIcon: ImageView,
    val onlineIcon: ImageView,
    val stationaryTime: StationaryTimeView,
    val umBubble: UmBubble,
    val inAppGroup: InAppGroup,
    val lastSeenGroup: LastSeenGroup,
    val countBadge: CountBadge,
    val batteryGroup: BatteryGroup,
    val speedGroup: SpeedGroup
) {
    /** Binding for the umBubble group. */
    class UmBubble(val root: FrameLayout, val umIcon: ImageView, val umInitial: TextView)

    /** Binding for the inAppGroup group. */
    class InAppGroup(val root: FrameLayout)

    /** Binding for the lastSeenGroup group. */
    class LastSeenGroup(val root: LinearLayout, val statusLabel: TextView, val timeLabel: TextView)

    /** Binding for the countBadge group. */
    class CountBadge(val root: FrameLayout, val overflowIcon: ImageView, val countText: TextView)

    /** Binding for the batteryGroup group. */
    class BatteryGroup(
        val root: LinearLayout,
        val batteryText: TextView,
        val chargingIcon: ImageView,
        val batteryIcon: ImageView,
        val batteryBar: View
    )

    /** Binding for the speedGroup group. */
    class SpeedGroup(
        val root: FrameLayout,
        val speedBadge: FrameLayout,
        val speedText: TextView,
        val speedPlaceholder: View
    )

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): UserMarkerViewBinding {
            // Inflated without attaching so the root can be returned as a FrameLayout; with
            // attachToParent true, a null parent throws NullPointerException.
            val root = inflater.inflate(R.layout.user_marker_view, parent, false) as FrameLayout
            if (attachToParent) {
                parent!!.addView(root)
            }
            // Group roots are found first because their children are searched from them. Their
            // declared types fix the class each root must have, and a view of another class fails
            // here with ClassCastException.
            val umBubble: FrameLayout = requiredView(root, R.id.umBubble)
            val lastSeenGroup: LinearLayout = requiredView(root, R.id.lastSeenGroup)
            val countBadge: FrameLayout = requiredView(root, R.id.countBadge)
            val batteryGroup: LinearLayout = requiredView(root, R.id.batteryGroup)
            val speedGroup: FrameLayout = requiredView(root, R.id.speedGroup)
            // Each view's class comes from the constructor parameter it fills, such as ImageView
            // for umIcon. InAppGroup holds only its root, which is looked up directly under the
            // layout root.
            return UserMarkerViewBinding(
                root,
                requiredView(root, R.id.markerIcon),
                requiredView(root, R.id.inAppIcon),
                requiredView(root, R.id.onlineIcon),
                requiredView(root, R.id.stationaryTime),
                UmBubble(umBubble, requiredView(umBubble, R.id.umIcon), requiredView(umBubble, R.id.umInitial)),
                InAppGroup(requiredView(root, R.id.inAppGroup)),
                LastSeenGroup(
                    lastSeenGroup,
                    requiredView(lastSeenGroup, R.id.statusLabel),
                    requiredView(lastSeenGroup, R.id.timeLabel)
                ),
                CountBadge(
                    countBadge,
                    requiredView(countBadge, R.id.overflowIcon),
                    requiredView(countBadge, R.id.countText)
                ),
                BatteryGroup(
                    batteryGroup,
                    requiredView(batteryGroup, R.id.batteryText),
                    requiredView(batteryGroup, R.id.chargingIcon),
                    requiredView(batteryGroup, R.id.batteryIcon),
                    requiredView(batteryGroup, R.id.batteryBar)
                ),
                SpeedGroup(
                    speedGroup,
                    requiredView(speedGroup, R.id.speedBadge),
                    requiredView(speedGroup, R.id.speedText),
                    requiredView(speedGroup, R.id.speedPlaceholder)
                )
            )
        }
    }
}
