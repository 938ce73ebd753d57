/*
 * Checks how GpsWeekTime splits a UTC millisecond time into rollover count, week number and second
 * of the week.
 */
package gps

import org.junit.Assert.assertEquals
import org.junit.Test

class GpsWeekTimeTest {
    private fun utcMillis(gpsSeconds: Long) = (gpsSeconds + 315_964_800L - 18) * 1000

    @Test
    fun splitsUtcMillisIntoRolloverWeekAndSecond() {
        // 2149 weeks is 2 × 1024 + 101, giving rollover 2 and week 101. Second 90,000 of the week
        // falls in the day that starts at second 86,400.
        val time = GpsWeekTime(utcMillis(2149L * 604_800 + 90_000))
        assertEquals(2, time.rolloverCount)
        assertEquals(101, time.weekNumber)
        assertEquals(90_000, time.weekSecond)
        assertEquals(86_400, time.dayStartSecond)
        assertEquals("weekRound: 2 weekNumber = 101 weekSecond: 90000", time.toString())
    }

    @Test
    fun theFirstWeekAfterARolloverIsWeekZero() {
        val time = GpsWeekTime(utcMillis(1024L * 604_800))
        assertEquals(1, time.rolloverCount)
        assertEquals(0, time.weekNumber)
        assertEquals(0, GpsWeekTime(utcMillis(1023L * 604_800)).rolloverCount)
    }
}
