/*
 * Names the raw resources that hold the light and dark map styles.
 */
package mapplugin

object RawRes {
    val lightMapStyle = R.raw.light_map_style
    val darkMapStyle = R.raw.dark_map_style
}
