package mapplugin

object StringRes {
    val yearUnit = R.string.year_unit
    val monthUnit = R.string.month_unit
    val onlineLabel = R.string.online_label
    val daysAgoLabel = R.string.days_ago_label
    val batteryPercentFormat = R.string.battery_percent_format
}
