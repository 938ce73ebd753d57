/*
 * Pairs map styles with integer codes; fromValue returns null for unknown codes.
 */
package app.map

enum class MapStyle(val value: Int) {
	LIGHT(0),
	DARK(1),
	SATELLITE(2);
	
	companion object {
		fun fromValue(value: Int) = MapStyle.entries.firstOrNull { it.value == value }
	}
}
