/*
 * Holds four edge insets, serialized as a list in top, start, bottom, end order; decode requires
 * all four to be non-null Doubles.
 */
package app.map

data class Padding(
	val top: Double,
	val start: Double,
	val bottom: Double,
	val end: Double,
) {
	fun toList(): List<Any?> {
		return listOf(
			top,
			start,
			bottom,
			end
		)
	}
	companion object {
		fun decode(list: List<Any?>): Padding {
			val top = list[0] as Double
			val start = list[1] as Double
			val bottom = list[2] as Double
			val end = list[3] as Double
			return Padding(top, start, bottom, end)
		}
	}
}
