/*
 * Checks that RandomBase.Default and ThreadLocalRandomProvider draw from the half-open range
 * [from, until) and reject empty ranges.
 */
package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomBaseTest {
    @Test
    fun defaultAndThreadLocalProviderDrawWithinRanges() {
        for (random in listOf(RandomBase.Default, ThreadLocalRandomProvider())) {
            random.nextInt()
            random.nextLong()
            assertTrue(random.nextIntRange(-5, 5) in -5 until 5)
            assertTrue(random.nextLongRange(10L, 20L) in 10L until 20L)
        }
    }

    @Test
    fun rangesOfEveryWidthGiveEveryValueInsideOnly() {
        val random = ThreadLocalRandomProvider()
        for ((from, until) in listOf(0 to 8, 3 to 10, -7 to 1)) {
            // 2000 draws over at most 8 values should hit each one, and set equality also proves
            // that nothing falls outside.
            val seen = List(2000) { random.nextIntRange(from, until) }.toSet()
            assertEquals((from until until).toSet(), seen)
        }
        // The Long widths include small ones and ones around 2^31, 2^32 and 2^40.
        for ((from, until) in listOf(0L to 4L, 5L to 11L, 0L to (1L shl 31), 0L to (1L shl 32), 0L to (1L shl 40))) {
            repeat(500) { assertTrue(random.nextLongRange(from, until) in from until until) }
        }
        assertEquals(4, List(500) { random.nextLongRange(100L, 104L) }.toSet().size)
        // Ranges up to the full Int span and nearly the full Long span must still keep to their
        // bounds: all negative below 0, never Int.MAX_VALUE, never Long.MIN_VALUE.
        val lowHalf = List(500) { random.nextIntRange(Int.MIN_VALUE, 0) }
        assertTrue(lowHalf.all { it < 0 })
        repeat(100) { assertTrue(random.nextIntRange(Int.MIN_VALUE, Int.MAX_VALUE) < Int.MAX_VALUE) }
        repeat(100) { assertTrue(random.nextLongRange(Long.MIN_VALUE + 1, Long.MAX_VALUE) > Long.MIN_VALUE) }
    }

    @Test
    fun anEmptyRangeThrowsNamingIt() {
        val random = ThreadLocalRandomProvider()
        val error = assertThrows(IllegalArgumentException::class.java) { random.nextIntRange(5, 5) }
        // The message names the range in half-open form.
        assertTrue("[5, 5)" in error.message!!)
        assertThrows(IllegalArgumentException::class.java) { random.nextLongRange(3L, 2L) }
    }
}
