/*
 * Names the animation resources for marker entry and exit, the pulses, the badges, focus and
 * collapse, so that code reaches them through one object.
 */
package mapplugin

object AnimRes {
    val enterAnim = R.anim.marker_enter
    val exitAnim = R.anim.marker_exit
    val inAppAnim = R.anim.in_app_pulse
    val onlineAnim = R.anim.online_pulse
    val showAnim = R.anim.badge_show
    val hideAnim = R.anim.badge_hide
    val popInAnim = R.anim.badge_pop_in
    val popOutAnim = R.anim.badge_pop_out
    val focusAnim = R.anim.marker_focus
    val collapseAnim = R.anim.marker_collapse
}
