/*
 * Names the plural resources for counts of minutes, hours and days.
 */
package mapplugin

object PluralRes {
    val minutes = R.plurals.minutes
    val hours = R.plurals.hours
    val days = R.plurals.days
}
