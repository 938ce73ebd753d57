/*
 * Names colour resources: the low-battery and normal text colours and the two progress colours.
 */
package mapplugin

object ColorRes {
    val lowBatteryColor = R.color.low_battery
    val normalColor = R.color.normal_text
    val progressStart = R.color.progress_start
    val progressEnd = R.color.progress_end
}
