/*
 * Shows how long a user has stayed in place as a number, a pluralised unit word and a progress
 * ring. setOptions records the online status and last-online time, then passes the last-movement
 * timestamp to updateTime. updateTime works out the elapsed time, fills in the views, and starts,
 * restarts or stops a java.util.Timer whose period matches the unit. Each tick posts updateTime
 * back to the view's thread. reset stops the timer.
 */
package me.dalvavik.map.v2.usermarker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.StationaryTimeBinding
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Timer
import java.util.TimerTask
import app.map.OnlineStatus
import app.map.UserMarkerOptions
import mapplugin.PluralRes

class StationaryTimeView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val binding = StationaryTimeBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private var timer: Timer? = null
    /**
     * Unit the running timer was scheduled for, compared in updateTime to spot a change of unit.
     */
    private var unit: ChronoUnit? = null
    private var status: OnlineStatus? = null
    private var lastOnlineDate: LocalDateTime? = null

    /**
     * Chooses the largest unit still below its next threshold, and uses the count of the next
     * smaller unit as progress. For example, 5400 s gives 1 HOURS with progress 30, and 125 s
     * gives 2 MINUTES with progress 5.
     */
    private fun computeElapsed(since: LocalDateTime, to: LocalDateTime): StationaryTime {
        val duration = Duration.between(since, to)
        return when {
            duration.toMinutes() < 60 ->
                StationaryTime(
                    duration.toMinutes().toInt(),
                    ChronoUnit.MINUTES,
                    (duration.seconds - duration.toMinutes() * 60).toInt()
                )
            duration.toHours() < 24 ->
                StationaryTime(
                    duration.toHours().toInt(),
                    ChronoUnit.HOURS,
                    duration.toMinutes().mod(60)
                )
            else ->
                StationaryTime(
                    duration.toDays().toInt(),
                    ChronoUnit.DAYS,
                    duration.toHours().mod(24)
                )
        }
    }

    /**
     * Ticks once per step of the progress value: every second for MINUTES, every minute for HOURS,
     * every hour for DAYS.
     */
    private fun periodMillis(unit: ChronoUnit): Long = when (unit) {
        ChronoUnit.MINUTES -> 1000L
        ChronoUnit.HOURS -> 1000L * 60L
        ChronoUnit.DAYS -> 1000L * 60L * 60L
        else -> throw IllegalStateException("Unable to handle unit $unit")
    }

    private fun unitLabel(value: Int, unit: ChronoUnit): String {
        val pluralRes = when (unit) {
            ChronoUnit.MINUTES -> PluralRes.minutes
            ChronoUnit.HOURS -> PluralRes.hours
            ChronoUnit.DAYS -> PluralRes.days
            else -> throw IllegalStateException("Unable to handle unit $unit")
        }
        // Only the unit word is fetched, with value choosing the plural form; valueText shows the
        // number separately.
        return resources.getQuantityString(pluralRes, value)
    }

    private fun startTicker(eventMillis: Long, unit: ChronoUnit) {
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's background thread, so the view update is posted to
                // the UI thread.
                this@StationaryTimeView.post {
                    updateTime(eventMillis)
                }
            }
        }

        // An initial delay of 0 makes the first tick run at once.
        timer = Timer().also { timer ->
            timer.schedule(task, 0L, periodMillis(unit))
        }
        this.unit = unit
    }

    private fun stopTicker() {
        timer?.cancel()
        timer = null
        unit = null
    }

    private fun updateTime(eventMillis: Long) {
        val event = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(eventMillis),
            ZoneId.systemDefault()
        )

        // Offline users are measured up to their last online time, or up to now when that time is
        // unknown.
        val currentTime = if (status == OnlineStatus.OFFLINE) {
            lastOnlineDate ?: LocalDateTime.now()
        } else {
            LocalDateTime.now()
        }

        val (value, unit, progress) = computeElapsed(event, currentTime)

        // From 99 days on, the overflow text replaces the counter, the ring is filled to its full
        // scale of 60 and ticking stops.
        if (unit == ChronoUnit.DAYS && value >= 99) {
            binding.clockIcon.visibility = View.INVISIBLE
            binding.overflowText.visibility = View.VISIBLE
            binding.progressView.progress = 60f
            binding.valueText.text = ""
            binding.unitText.text = ""
            stopTicker()
        } else {
            binding.clockIcon.visibility = View.VISIBLE
            binding.overflowText.visibility = View.INVISIBLE
            binding.valueText.text = value.toString()
            binding.unitText.text = unitLabel(value, unit)
            binding.progressView.progress = progress.toFloat()

            if (status == OnlineStatus.OFFLINE) {
                stopTicker()
            } else if (timer == null || this.unit != unit) {
                stopTicker()
                startTicker(eventMillis, unit)
            }
        }
    }

    fun reset() {
        stopTicker()
    }

    fun setOptions(options: UserMarkerOptions) {
        // A missing status counts as OFFLINE, so ticking stops after this single update;
        // lastMovement must not be null, or !! throws.
        status = options.onlineStatus ?: OnlineStatus.OFFLINE
        lastOnlineDate = options.lastOnline?.let {
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(it),
                ZoneId.systemDefault()
            )
        }
        updateTime(options.lastMovement!!)
    }

    companion object
}
