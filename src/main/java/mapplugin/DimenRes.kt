/*
 * Names the dimension resources for marker size, offsets, battery bar widths, bubble icon size and
 * press pivots.
 */
package mapplugin

object DimenRes {
    val markerWidth = R.dimen.marker_width
    val markerHeight = R.dimen.marker_height
    val inAppOffset = R.dimen.in_app_offset
    val lastSeenOffset = R.dimen.last_seen_offset
    /**
     * The battery bar takes one of these widths by level; the marker tests expect width 100 at
     * level 100, 75 at 75, 50 from 74, 25 from 49, 10 from 24, and the empty width at 9.
     */
    val batteryWidth100 = R.dimen.battery_width_100
    val batteryWidth75 = R.dimen.battery_width_75
    val batteryWidth50 = R.dimen.battery_width_50
    val batteryWidth25 = R.dimen.battery_width_25
    val batteryWidth10 = R.dimen.battery_width_10
    val batteryWidthEmpty = R.dimen.battery_width_empty
    val bubbleIconSize = R.dimen.bubble_icon_size
    val pressPivotX = R.dimen.press_pivot_x
    val pressPivotY = R.dimen.press_pivot_y
}
