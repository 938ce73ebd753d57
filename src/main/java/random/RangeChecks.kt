/*
 * Argument checks for half-open ranges, and a helper that gives a power of two's exponent.
 */
package random

internal fun checkRangeBounds(from: Int, until: Int) {
    // An empty range such as [5, 5) throws IllegalArgumentException.
    require(until > from) { "Random range is empty: [$from, $until)." }
}

internal fun checkRangeBounds(from: Long, until: Long) {
    require(until > from) { "Random range is empty: [$from, $until)." }
}

/**
 * The exponent of [n], a power of two.
 */
internal fun log2(n: Int): Int = 31 - Integer.numberOfLeadingZeros(n)
