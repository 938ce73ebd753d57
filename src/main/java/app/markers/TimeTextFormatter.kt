/*
 * Builds short spannable labels for marker timestamps, separating the number from its unit with a
 * space shrunk to half size by RelativeSizeSpan. formatLastSeen gives a day and month, while
 * formatOfflineDuration gives elapsed time in the largest unit that fits, using strings from app
 * resources.
 */
package app.markers

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import app.util.getLocale
import mapplugin.PluralRes
import mapplugin.StringRes
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

fun Context.formatLastSeen(lastSeenDate: LocalDateTime): SpannableStringBuilder {
	val spannableStringBuilder = SpannableStringBuilder()
	val formatter = DateTimeFormatter.ofPattern(
		"d MMM",
		getLocale(resources.configuration)
	)
	// Upper-casing and removing periods normalizes the locale's month abbreviation. The result is
	// split on spaces, so the day goes before the half-size space and at most three characters of
	// the month follow, for example 5 MAR in an English locale.
	val lastSeenString = formatter.format(lastSeenDate).uppercase().replace(".", "")
	
	lastSeenString.split(" ").let {
		spannableStringBuilder.append(it[0])
		spannableStringBuilder.append(" ", RelativeSizeSpan(0.5f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
		spannableStringBuilder.append(it[1].take(3))
	}
	
	return spannableStringBuilder
}

fun Context.formatOfflineDuration(offlineTime: LocalDateTime): SpannableStringBuilder {
	val spannableStringBuilder = SpannableStringBuilder()
	val suffix: String
	
	// A whole month or more switches to calendar years and months; anything shorter uses the
	// exact elapsed duration.
	if (ChronoUnit.MONTHS.between(offlineTime, LocalDateTime.now()) > 0) {
		val period = Period.between(offlineTime.toLocalDate(), LocalDate.now())
		// Period.months stays between 0 and 11, so this branch means whole years with no leftover
		// months. For 14 months the period is 1 year and 2 months, shown as 1 with the year unit,
		// the half-size space, then 2 with the month unit.
		if (period.months % 12 == 0) {
			spannableStringBuilder.append(period.years.toString())
			spannableStringBuilder.append(" ", RelativeSizeSpan(0.5f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
			suffix = getString(StringRes.yearUnit)
		} else {
			spannableStringBuilder.append(period.years.toString() + getString(StringRes.yearUnit))
			spannableStringBuilder.append(" ", RelativeSizeSpan(0.5f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
			suffix = period.months.toString() + getString(StringRes.monthUnit)
		}
	} else {
		val duration = Duration.between(offlineTime, LocalDateTime.now())
		// Example: 45 minutes gives 45 with the minutes plural, while 30 hours gives 1 with the
		// days plural, because toDays truncates.
		val (amount, durationName) = when {
			duration.toMinutes() < 60 ->
				duration.toMinutes().toInt() to resources.getQuantityString(
					PluralRes.minutes,
					duration.toMinutes().toInt()
				)
			
			duration.toHours() < 24 ->
				duration.toHours().toInt() to resources.getQuantityString(
					PluralRes.hours,
					duration.toHours().toInt()
				)
			
			else -> duration.toDays().toInt() to resources.getQuantityString(
				PluralRes.days,
				duration.toDays().toInt()
			)
		}
		
		spannableStringBuilder.append(amount.toString())
		spannableStringBuilder.append(" ", RelativeSizeSpan(0.5f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
		suffix = durationName
	}
	spannableStringBuilder.append(suffix)
	return spannableStringBuilder
}
