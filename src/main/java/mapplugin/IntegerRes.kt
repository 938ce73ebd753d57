/*
 * Names the integer resources for fade, timer, press and bounce timing; getIntegerAsLong can read
 * them as Long.
 */
package mapplugin

object IntegerRes {
    val fadeDuration = R.integer.fade_duration
    val timerInterval = R.integer.timer_interval
    val pressDuration = R.integer.press_duration
    val bounceDuration = R.integer.bounce_duration
}
