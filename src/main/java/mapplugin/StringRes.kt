/*
 * Names the string resources for year and month units, the offline and days-ago labels, and the
 * battery percentage format.
 */
package mapplugin

object StringRes {
    val yearUnit = R.string.year_unit
    val monthUnit = R.string.month_unit
    val offlineLabel = R.string.offline_label
    val daysAgoLabel = R.string.days_ago_label
    val batteryPercentFormat = R.string.battery_percent_format
}
