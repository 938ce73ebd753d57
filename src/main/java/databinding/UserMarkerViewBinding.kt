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
            val root = inflater.inflate(R.layout.user_marker_view, parent, false) as FrameLayout
            if (attachToParent) {
                parent!!.addView(root)
            }
            val umBubble: FrameLayout = required(root, R.id.umBubble)
            val lastSeenGroup: LinearLayout = required(root, R.id.lastSeenGroup)
            val countBadge: FrameLayout = required(root, R.id.countBadge)
            val batteryGroup: LinearLayout = required(root, R.id.batteryGroup)
            val speedGroup: FrameLayout = required(root, R.id.speedGroup)
            return UserMarkerViewBinding(
                root,
                required(root, R.id.markerIcon),
                required(root, R.id.inAppIcon),
                required(root, R.id.onlineIcon),
                required(root, R.id.stationaryTime),
                UmBubble(umBubble, required(umBubble, R.id.umIcon), required(umBubble, R.id.umInitial)),
                InAppGroup(required(root, R.id.inAppGroup)),
                LastSeenGroup(
                    lastSeenGroup,
                    required(lastSeenGroup, R.id.statusLabel),
                    required(lastSeenGroup, R.id.timeLabel)
                ),
                CountBadge(
                    countBadge,
                    required(countBadge, R.id.overflowIcon),
                    required(countBadge, R.id.countText)
                ),
                BatteryGroup(
                    batteryGroup,
                    required(batteryGroup, R.id.batteryText),
                    required(batteryGroup, R.id.chargingIcon),
                    required(batteryGroup, R.id.batteryIcon),
                    required(batteryGroup, R.id.batteryBar)
                ),
                SpeedGroup(
                    speedGroup,
                    required(speedGroup, R.id.speedBadge),
                    required(speedGroup, R.id.speedText),
                    required(speedGroup, R.id.speedPlaceholder)
                )
            )
        }

        private fun <T : View> required(parent: View, id: Int): T =
            parent.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
    }
}
