/*
 * Checks the text the Context extensions build for an offline duration and for a last-seen date,
 * using the application context Robolectric supplies.
 */
package app.markers

import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeTextFormatterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val now = LocalDateTime.now()

    private fun offline(time: LocalDateTime) = context.formatOfflineDuration(time).toString()

    @Test
    fun underAMonthShowsTheElapsedUnitInItsPluralForm() {
        // The extra seconds keep each case just past a whole unit. 90 minutes still reads as 1
        // hour, so partial units are dropped.
        assertEquals("1 minute", offline(now.minusMinutes(1).minusSeconds(5)))
        assertEquals("5 minutes", offline(now.minusMinutes(5).minusSeconds(5)))
        assertEquals("1 hour", offline(now.minusMinutes(90)))
        assertEquals("3 days", offline(now.minusDays(3).minusMinutes(1)))
        assertEquals("10 days", offline(now.minusDays(10).minusMinutes(1)))
    }

    @Test
    fun fromAMonthShowsYearsAndMonths() {
        // From a month on, the text gives years and months. With no months it reads "2 y" with a
        // space, and under a year the years read 0y.
        assertEquals("2y 3mo", offline(now.minusYears(2).minusMonths(3)))
        assertEquals("2 y", offline(now.minusYears(2)))
        assertEquals("0y 8mo", offline(now.minusMonths(8)))
    }

    @Test
    fun lastSeenShowsDayAndUppercaseMonth() {
        assertEquals("5 JAN", context.formatLastSeen(LocalDateTime.of(2026, 1, 5, 10, 0)).toString())
    }
}
