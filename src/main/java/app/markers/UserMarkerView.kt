/*
 * Draws one user's map marker as a stack of child views (icon, name bubble, battery, speed,
 * stationary and count badges, in-app and last-seen groups) and keeps them in step with
 * UserMarkerOptions, the camera projection and the zoom. bindOptions stores a full options object
 * and refreshes every part. updateFromOptions then merges only the fields whose change checks
 * report a difference, copying them into the stored options that the badge and scale logic read.
 * Zoom flows through updateScale into the scaleFactor setter, which re-runs visibility, the scale
 * animation and the badge refresh. Every merge step in updateFromOptions needs bindOptions to have
 * run first; until then each one only logs a warning.
 */
package app.markers

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.converters.CoordinateConverter
import app.focus.FocusMode
import app.map.LatLng2
import app.map.OnlineStatus
import app.map.UserMarkerOptions
import app.util.createImageLoader
import app.util.emptyListener
import app.util.getIntegerAsLong
import app.util.isRunning
import coil.request.ImageRequest
import com.google.android.gms.maps.Projection
import databinding.UserMarkerViewBinding
import graphics.ResizedDrawable
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Timer
import java.util.TimerTask
import java.lang.Math.rint
import mapplugin.AnimRes
import mapplugin.ColorRes
import mapplugin.DimenRes
import mapplugin.DrawableRes
import mapplugin.IntegerRes
import mapplugin.StringRes

/**
 * Placed on screen only through translationX and translationY. The pivots set in init keep the
 * bottom centre fixed while the view scales, and that is the point toViewOffset puts on the map
 * coordinate.
 */
internal class UserMarkerView constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    companion object {
        private const val TAG = "UserMarkerUtility"
    }

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * attachToParent is true, so the inflated layout's views become children of this
     * ConstraintLayout during construction and are reached through binding.
     */
    private val binding = UserMarkerViewBinding.inflate(layoutInflater, this, true)
    /**
     * Holds at most one running timer. startTimeUpdates replaces it, and cancelTimer stops it and
     * clears it, including on detach.
     */
    private var refreshTimer: Timer? = null
    /**
     * Becomes true once startEntryAnimation has started the enter/exit loop on the icon. The final
     * exit queued by restoreEntryListener sets it back to false, so the next fully visible pass
     * starts the loop again.
     */
    private var entryPlayed = false
    /**
     * Each animator is kept so a later call can stop it. A new bounce ends the old one, and a
     * scale or focus change cancels the running scale animation. A scale animation cancels the
     * press animation and resets the icon to scale 1.
     */
    private var bounceAnimator: ValueAnimator? = null
    private var scaleAnimator: ValueAnimator? = null
    private var pressAnimator: ValueAnimator? = null

    /**
     * animateShow and animateHide cancel each other's running set, and each returns early while
     * its own set is still running.
     */
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null
    /**
     * While this transition runs, moveToPosition without animation only passes it the new
     * projection and does not snap the view.
     */
    private var positionTransition: MarkerAnimator? = null

    /**
     * Each badge's show and hide Animation is kept so the opposite call can check isRunning and
     * cancel it. A hide can then interrupt a show part way, and the reverse.
     */
    private var showSpeedAnimation: Animation? = null
    private var hideSpeedAnimation: Animation? = null
    private var showCountAnimation: Animation? = null
    private var hideCountAnimation: Animation? = null
    private var showStationaryAnimation: Animation? = null
    private var hideStationaryAnimation: Animation? = null
    /**
     * Null until bindOptions runs. After that the apply methods replace it with copies, changing
     * only the fields they merge.
     */
    var options: UserMarkerOptions? = null
        private set

    /**
     * enterAnimation and exitAnimation form a pair whose listeners start each other, giving an
     * endless loop on markerIcon. setJumpingSpeed changes both durations according to the online
     * status.
     */
    private val enterAnimation = AnimationUtils.loadAnimation(context, AnimRes.enterAnim)
    private val exitAnimation = AnimationUtils.loadAnimation(context, AnimRes.exitAnim)

    /**
     * When enter ends it starts exit, and exitListener below starts enter again when exit ends.
     * restoreEntryListener swaps this listener out to end the loop after one more exit.
     */
    private val enterListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            binding.markerIcon.startAnimation(exitAnimation)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }
    private val exitListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            binding.markerIcon.startAnimation(enterAnimation)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }
    /**
     * These two loop through listeners set in updateIcon. hideInAppIcon and hideOnlineIcon swap in
     * emptyListener so that clearing the animation does not restart it.
     */
    private val inAppAnimation = AnimationUtils.loadAnimation(context, AnimRes.inAppAnim)
    private val onlineAnimation = AnimationUtils.loadAnimation(context, AnimRes.onlineAnim)
    /**
     * Assigning the current value does nothing, so the groups' springs and the root animation only
     * restart on a real change. The new mode reaches scaleFactor only at the next updateScale,
     * because onFocusModeChanged does not recompute it.
     */
    var focusMode: FocusMode = FocusMode.None
        set(value) {
            if (field == value) return
            field = value
            onFocusModeChanged()
        }
    /**
     * The field is written first, so refreshVisibility (through isFullyVisible) and refreshAll
     * (through isMidScale) read the new value. animateScale gets the old and the new value. An
     * equal value skips all three steps.
     */
    var scaleFactor: Double = 1.0
        private set(value) {
            val oldScaleFactor = field
            if (oldScaleFactor != value) {
                field = value
                refreshVisibility()
                animateScale(oldScaleFactor, value)
                refreshAll()
            }
        }

    /**
     * onClick fires on each ACTION_UP on the bubble. onUnfocus fires when the mode becomes None.
     * onMarkerMoved gets the target and the duration in milliseconds when an animated move starts
     * in Focus mode.
     */
    var onClick: () -> Unit = {}
    var onUnfocus: () -> Unit = {}
    var onMarkerMoved: (LatLng2, Long) -> Unit = { _, _ -> }

    /**
     * Size comes from dimen resources. With clipChildren false, children may draw past these
     * bounds. The pivot at the bottom centre keeps the anchor point still during every scale
     * change of this view.
     */
    init {
        val width = resources.getDimensionPixelSize(DimenRes.markerWidth)
        val height = resources.getDimensionPixelSize(DimenRes.markerHeight)
        clipChildren = false
        layoutParams = LayoutParams(width, height)
        pivotX = width / 2f
        pivotY = height.toFloat()
    }

    override fun toString(): String = "UserMarkerView(userId=${options?.userId}, nickname=${options?.nickname})"

    /**
     * Cancelling a running hide set makes Animator call onAnimationEnd, which sets GONE, so the
     * check below lets the show run from alpha 0 and scale 0.
     */
    fun animateShow() {
        hideAnimatorSet?.takeIf { it.isRunning }?.cancel()
        if (visibility == View.VISIBLE) return
        if (showAnimatorSet?.isRunning == true) return
        val alphaAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { alpha = it.animatedValue as Float }
        }
        // The scale ends at the current scaleFactor rather than 1, so the shown size matches the
        // zoom. For example, with scaleFactor 0.6 the view grows from 0 to 0.6.
        val scaleAnim = ValueAnimator.ofFloat(0f, scaleFactor.toFloat()).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
            }
        }
        showAnimatorSet = AnimatorSet().apply {
            // A duration set on the AnimatorSet applies to both child animators, so fading and
            // scaling finish together.
            duration = getIntegerAsLong(resources, IntegerRes.fadeDuration)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // VISIBLE is set when the set starts, so the first frame already draws at
                    // alpha 0 instead of popping in.
                    visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            playTogether(alphaAnim, scaleAnim)
            start()
        }
    }

    /**
     * Mirrors animateShow. A show that is cancelled here has already set VISIBLE at its start, so
     * this hide runs from alpha 1 and from the full scaleFactor.
     */
    fun animateHide() {
        showAnimatorSet?.takeIf { it.isRunning }?.cancel()
        if (visibility == View.GONE) return
        if (hideAnimatorSet?.isRunning == true) return
        val alphaAnim = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { alpha = it.animatedValue as Float }
        }
        val scaleAnim = ValueAnimator.ofFloat(scaleFactor.toFloat(), 0f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
            }
        }
        hideAnimatorSet = AnimatorSet().apply {
            duration = getIntegerAsLong(resources, IntegerRes.fadeDuration)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    // Also reached when animateShow cancels this set, because Animator calls
                    // onAnimationEnd after onAnimationCancel.
                    visibility = View.GONE
                }

                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            playTogether(alphaAnim, scaleAnim)
            start()
        }
    }

    /**
     * Does nothing before bindOptions. Otherwise the assignment goes through the scaleFactor
     * setter, which only acts when the rounded value differs.
     */
    fun updateScale(zoom: Float) {
        val current = options ?: return
        scaleFactor = computeScaleFactor(current, zoom.toDouble())
    }

    /**
     * A view that is not visible takes the new scale at once. Otherwise the press shrink is
     * cancelled, the icon goes back to scale 1, and the previous scale animation is replaced. No
     * duration is set, so ValueAnimator's default duration applies.
     */
    private fun animateScale(oldScaleFactor: Double, newScale: Double) {
        if (visibility != View.VISIBLE) {
            val scaled = newScale.toFloat()
            scaleX = scaled
            scaleY = scaled
            return
        }
        pressAnimator?.cancel()
        binding.markerIcon.scaleX = 1f
        binding.markerIcon.scaleY = 1f
        scaleAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(
            oldScaleFactor.toFloat(),
            newScale.toFloat()
        )
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            scaleX = value
            scaleY = value
        }
        animator.start()
        scaleAnimator = animator
    }

    /**
     * Focus mode sets the base to 1.0 and Preview to 0.9, whatever the zoom. OFFLINE subtracts 0.2
     * from the base. For example, zoom 5 in None mode gives 0.6, or 0.4 when offline. Preview
     * while offline gives 0.9 - 0.2, which in doubles is 0.7000000000000001;
     * rint(7.000000000000001) / 10 brings it back to 0.7, so the equality check in the setter and
     * the thresholds compare clean values.
     */
    private fun computeScaleFactor(options: UserMarkerOptions, zoom: Double): Double {
        val scaleFactor = zoomScaleFactor(zoom)
        val adjustedScaleFactor = when (focusMode) {
            FocusMode.Focus -> 1.0
            FocusMode.Preview -> 0.9
            else -> scaleFactor
        }
        // Rounded to one decimal place
        return rint(
            (if (options.onlineStatus == OnlineStatus.OFFLINE) {
                adjustedScaleFactor - 0.2
            } else {
                adjustedScaleFactor
            }) * 10
        ) / 10.0
    }

    /**
     * Every bound is exclusive. Zoom 10.0 gives 0.6, zoom 4.0 gives 0.4 and zoom 1.7 gives 0.0.
     * Only zoom above 10 reaches the 0.8 that isFullyVisible needs when there is no focus mode.
     */
    private fun zoomScaleFactor(zoom: Double): Double =
        when {
            zoom > 10.0 -> 0.8
            zoom > 4.0 -> 0.6
            zoom > 1.7 -> 0.4
            else -> 0.0
        }

    /**
     * Does nothing unless a focus mode is active and isInAppType passes. The springs use damping
     * ratio 0.5, which is below 1, so the group overshoots and settles on the offset, the rotation
     * and full alpha.
     */
    private fun showInAppGroup() {
        if (focusMode.isActive() && isInAppType(options)) {
            val animations = ArrayList<SpringAnimation>()
            animations.add(
                SpringAnimation(
                    binding.inAppGroup.root,
                    DynamicAnimation.TRANSLATION_Y,
                    resources.getDimension(DimenRes.inAppOffset)
                )
            )
            animations.add(SpringAnimation(binding.inAppGroup.root, DynamicAnimation.ROTATION, -9.4f))
            animations.add(SpringAnimation(binding.inAppGroup.root, DynamicAnimation.ALPHA, 1.0f))
            for (animation in animations) {
                val spring = animation.spring
                spring.setDampingRatio(0.5f)
                spring.setStiffness(200.0f)
                binding.inAppGroup.root.visibility = View.VISIBLE
                animation.start()
            }
        }
    }

    private fun showCountBadge() {
        // A running hide is cancelled and the show replayed without the visibility and count
        // checks. Otherwise, an already visible badge or a non-positive count stops here.
        if (hideCountAnimation?.isRunning() == true) {
            hideCountAnimation?.cancel()
        } else if (binding.countBadge.root.visibility == View.VISIBLE || !hasNotifications(
                options
            )
        ) {
            return
        }
        // A fresh Animation is loaded on each call and stored, so hideCountBadge can see it
        // running and cancel it.
        val animation =
            AnimationUtils.loadAnimation(binding.root.context, AnimRes.showAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                binding.countBadge.root.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {}
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.countBadge.root.startAnimation(animation)
        showCountAnimation = animation
    }

    /**
     * Gated by the active focus mode and isOfflineWithTimestamp. The spring settings match
     * showInAppGroup, so both groups move with the same feel.
     */
    private fun showLastSeenGroup() {
        if (focusMode.isActive() && isOfflineWithTimestamp(options)) {
            val animations = ArrayList<SpringAnimation>()
            animations.add(
                SpringAnimation(
                    binding.lastSeenGroup.root,
                    DynamicAnimation.TRANSLATION_Y,
                    resources.getDimension(DimenRes.lastSeenOffset)
                )
            )
            animations.add(SpringAnimation(binding.lastSeenGroup.root, DynamicAnimation.ALPHA, 1.0f))
            for (animation in animations) {
                val spring = animation.spring
                spring.setDampingRatio(0.5f)
                spring.setStiffness(200.0f)
                binding.lastSeenGroup.root.visibility = View.VISIBLE
                animation.start()
            }
        }
    }

    /**
     * TimerTask.run executes on the Timer's own thread, so post moves the label update onto the
     * view's UI thread. cancelTimer runs first, so at most one timer refreshes the labels. The
     * delay of 0 shows the text at once, and each later refresh follows the resource interval.
     */
    private fun startTimeUpdates(lastOnline: Long) {
        val task = object : TimerTask() {
            override fun run() {
                post { showLastOnline(lastOnline) }
            }
        }
        cancelTimer()
        refreshTimer = Timer().apply {
            schedule(task, 0, getIntegerAsLong(resources, IntegerRes.timerInterval))
        }
    }

    private fun showLastOnline(timestamp: Long) {
        // The epoch milliseconds are read in the device's default zone. DAYS and YEARS.between
        // count only whole units, so 6 days 23 hours counts as 6 days.
        val last = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault())
        val days = ChronoUnit.DAYS.between(last, LocalDateTime.now())
        val years = ChronoUnit.YEARS.between(last, LocalDateTime.now())
        // Example: 10 days ago shows the days-ago label, while 3 days or 400 days ago falls back
        // to the offline label.
        if (days >= 7 && years < 1) {
            showDaysAgoLabel(last)
        } else {
            showOfflineLabel(last)
        }
    }

    /**
     * Both texts come from unshown Context extensions that take the last-seen time. This file only
     * sets the resulting strings.
     */
    private fun showOfflineLabel(time: LocalDateTime) {
        binding.lastSeenGroup.statusLabel.text = context.getString(StringRes.offlineLabel)
        binding.lastSeenGroup.timeLabel.text =
            context.formatOfflineDuration(time)
    }

    private fun showDaysAgoLabel(time: LocalDateTime) {
        binding.lastSeenGroup.statusLabel.text =
            context.getString(StringRes.daysAgoLabel)
        binding.lastSeenGroup.timeLabel.text = context.formatLastSeen(time)
    }

    /**
     * Proceeds only when MarkerStateChecks.bubbleChanged reports a difference. The bubble is
     * redrawn from the incoming options, then only nickname, markerStyle and iconUrl are merged. A
     * null options is caught by runCatching and logged. A return inside onSuccess leaves the whole
     * method because onSuccess is inline.
     */
    private fun applyNameAndPhoto(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (!options.bubbleChanged(currentOptions)) return
            initializeBubble(options)
            this.options = currentOptions.copy(
                nickname = options.nickname,
                markerStyle = options.markerStyle,
                iconUrl = options.iconUrl
            )
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * The group becomes INVISIBLE only when the hide animation ends, so it keeps its layout space.
     * A group that is already INVISIBLE is left alone.
     */
    private fun hideBatteryIndicator() {
        if (binding.batteryGroup.root.visibility == View.INVISIBLE) return
        val animation = AnimationUtils.loadAnimation(binding.root.context, AnimRes.hideAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                binding.batteryGroup.root.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.batteryGroup.root.startAnimation(animation)
    }

    /**
     * Only INAPP and ONLINE show the numeric speed. Every other status shows the placeholder in
     * its place, with the badge kept INVISIBLE.
     */
    private fun updateSpeedText(options: UserMarkerOptions) {
        if (!isMoving(options)) return
        when (options.onlineStatus) {
            OnlineStatus.INAPP, OnlineStatus.ONLINE -> {
                binding.speedGroup.speedBadge.visibility = View.VISIBLE
                binding.speedGroup.speedText.text =
                    options.currentSpeed.toString()
                binding.speedGroup.speedPlaceholder.visibility = View.INVISIBLE
            }

            else -> {
                binding.speedGroup.speedPlaceholder.visibility = View.VISIBLE
                binding.speedGroup.speedBadge.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Springs the in-app group back to 0 on the same three targets used by showInAppGroup.
     * Visibility is left as it is.
     */
    private fun hideInAppGroup() {
        val animations = ArrayList<SpringAnimation>()
        animations.add(SpringAnimation(binding.inAppGroup.root, DynamicAnimation.TRANSLATION_Y, 0.0f))
        animations.add(SpringAnimation(binding.inAppGroup.root, DynamicAnimation.ROTATION, 0.0f))
        animations.add(SpringAnimation(binding.inAppGroup.root, DynamicAnimation.ALPHA, 0.0f))
        for (animation in animations) {
            val spring = animation.spring
            spring.setDampingRatio(0.5f)
            spring.setStiffness(200.0f)
            animation.start()
        }
    }

    /**
     * Reverses showLastSeenGroup's springs to 0 without changing visibility and without stopping
     * refreshTimer.
     */
    private fun hideLastSeenGroup() {
        val animations = ArrayList<SpringAnimation>()
        animations.add(SpringAnimation(binding.lastSeenGroup.root, DynamicAnimation.TRANSLATION_Y, 0.0f))
        animations.add(SpringAnimation(binding.lastSeenGroup.root, DynamicAnimation.ALPHA, 0.0f))
        for (animation in animations) {
            val spring = animation.spring
            spring.setDampingRatio(0.5f)
            spring.setStiffness(200.0f)
            animation.start()
        }
    }

    /**
     * The scale animation is cancelled first, so the root animation below does not run against it.
     * Focus and Preview open the three groups, None closes them and calls onUnfocus, and any other
     * mode returns before a root animation is loaded.
     */
    private fun onFocusModeChanged() {
        scaleAnimator?.cancel()
        val animationRes =
            when (focusMode) {
                FocusMode.Focus, FocusMode.Preview -> {
                    showInAppGroup()
                    showLastSeenGroup()
                    showBatteryIndicator()
                    AnimRes.focusAnim
                }

                FocusMode.None -> {
                    hideInAppGroup()
                    hideLastSeenGroup()
                    hideBatteryIndicator()
                    onUnfocus()
                    AnimRes.collapseAnim
                }

                else -> return
            }
        AnimationUtils.loadAnimation(context, animationRes).also { animation ->
            binding.root.startAnimation(animation)
        }
    }

    /**
     * Does nothing before bindOptions. The entry loop starts only when isFullyVisible passes;
     * otherwise it is told to stop after its current enter. updateIcon then applies the same check
     * to the status icons.
     */
    private fun refreshVisibility() {
        val current = options ?: return
        if (isFullyVisible(current)) {
            startEntryAnimation()
        } else {
            restoreEntryListener()
        }
        updateIcon(current)
    }

    /**
     * Both branches reinstall the looping listeners, which undoes a pending restoreEntryListener.
     * Only the first call starts enterAnimation; later calls rely on the loop that is already
     * running.
     */
    private fun startEntryAnimation() {
        if (entryPlayed) {
            enterAnimation.setAnimationListener(enterListener)
            exitAnimation.setAnimationListener(exitListener)
        } else {
            enterAnimation.setAnimationListener(enterListener)
            exitAnimation.setAnimationListener(exitListener)
            binding.markerIcon.startAnimation(enterAnimation)
            entryPlayed = true
        }
    }

    /**
     * Pressing shrinks the icon from 1 to 0.75, and releasing grows it from 0.75 back to 1. It
     * always starts from these fixed values, so the scale jumps if the previous press animation
     * was still running. The pivot comes from setupTouchListener.
     */
    private fun animatePress(pressed: Boolean) {
        val from = if (pressed) 1f else 0.75f
        val to = if (pressed) 0.75f else 1f
        pressAnimator = ValueAnimator.ofFloat(from, to).apply {
            duration = getIntegerAsLong(resources, IntegerRes.pressDuration)
            addUpdateListener {
                val value = it.animatedValue as Float
                binding.markerIcon.scaleX = value
                binding.markerIcon.scaleY = value
            }
            start()
        }
    }

    private fun showStationaryIndicator() {
        // Same pattern as showCountBadge, applied to stationaryTime and gated by showsStationaryTime.
        if (hideStationaryAnimation?.isRunning() == true) {
            hideStationaryAnimation?.cancel()
        } else if (binding.stationaryTime.visibility == View.VISIBLE || !showsStationaryTime(
                options
            )
        ) {
            return
        }
        val animation =
            AnimationUtils.loadAnimation(binding.root.context, AnimRes.popInAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                binding.stationaryTime.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {}
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.stationaryTime.startAnimation(animation)
        showStationaryAnimation = animation
    }

    private fun showSpeedBadge() {
        // Same pattern, applied to speedGroup and gated by isMoving.
        if (hideSpeedAnimation?.isRunning() == true) {
            hideSpeedAnimation?.cancel()
        } else if (binding.speedGroup.root.visibility == View.VISIBLE || !isMoving(
                options
            )
        ) {
            return
        }
        val animation =
            AnimationUtils.loadAnimation(binding.root.context, AnimRes.popInAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                binding.speedGroup.root.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {}
            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.speedGroup.root.startAnimation(animation)
        showSpeedAnimation = animation
    }

    /**
     * The !! reads expect batteryLevel and batteryCharging to be set whenever hasBattery passes;
     * otherwise they throw. Level 20 while not charging picks lowBatteryColor. Level 20 while
     * charging picks normalColor and shows the charging icon.
     */
    private fun updateBatteryIndicator(options: UserMarkerOptions) {
        if (!hasBattery(options)) return
        val color =
            ContextCompat.getColor(
                context,
                if (options.batteryLevel!! <= 20 && !options.batteryCharging!!) {
                    ColorRes.lowBatteryColor
                } else {
                    ColorRes.normalColor
                }
            )
        binding.batteryGroup.batteryText.apply {
            setTextColor(color)
            text =
                context.getString(StringRes.batteryPercentFormat, options.batteryLevel)
        }
        if (options.batteryCharging!!) {
            binding.batteryGroup.apply {
                chargingIcon.visibility = View.VISIBLE
                batteryIcon.visibility = View.INVISIBLE
                batteryBar.visibility = View.INVISIBLE
            }
        } else {
            binding.batteryGroup.apply {
                batteryIcon.visibility = View.VISIBLE
                batteryIcon.setColorFilter(color)
                val layoutParams = batteryBar.layoutParams
                // The bar width is picked in buckets. For example, 60 falls in 50..74 and gives
                // batteryWidth50, and 5 gives batteryWidthEmpty. Any value outside 10..100,
                // including negatives and values above 100, also gives batteryWidthEmpty.
                val localWidth =
                    when (options.batteryLevel!!) {
                        100L -> DimenRes.batteryWidth100
                        in 75L..99L -> DimenRes.batteryWidth75
                        in 50L..74L -> DimenRes.batteryWidth50
                        in 25L..49L -> DimenRes.batteryWidth25
                        in 10L..24L -> DimenRes.batteryWidth10
                        else -> DimenRes.batteryWidthEmpty
                    }
                val width = batteryBar.context.resources.getDimensionPixelSize(localWidth)
                layoutParams.apply {
                    this.height = ViewGroup.LayoutParams.MATCH_PARENT
                    this.width = width
                }
                batteryBar.layoutParams = layoutParams
                batteryBar.setBackgroundColor(color)
                batteryBar.visibility = View.VISIBLE
                chargingIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A null markerStyle keeps the current background. "pre_order" picks its own drawable, and any
     * other string picks the default. The icon loads only when iconUrl is non-null.
     */
    private fun initializeBubble(options: UserMarkerOptions) {
        options.markerStyle?.let { style ->
            val drawable =
                when (style) {
                    "pre_order" -> DrawableRes.bubblePreOrder
                    else -> DrawableRes.bubbleDefault
                }
            binding.umBubble.root.setBackgroundResource(drawable)
        }
        if (options.iconUrl != null) {
            val size = resources.getDimensionPixelSize(DimenRes.bubbleIconSize)
            val baseDrawable = ContextCompat.getDrawable(context, DrawableRes.bubbleIconBackground)
            // This return leaves the whole method, so the nickname initial below is not updated
            // either.
            if (baseDrawable == null) {
                Log.w("UserMarkerView", "initializeBubble: R.drawable.um_bubble_icon_background is null")
                return
            }
            // The placeholder is the background drawable resized to bubbleIconSize, so the bubble
            // keeps its outline while Coil loads the image, and crossfade blends the image in.
            val contour = ResizedDrawable(Size(size, size), baseDrawable)
            val request =
                ImageRequest.Builder(binding.umBubble.umIcon.context)
                    .data(options.iconUrl)
                    .crossfade(true)
                    .target(binding.umBubble.umIcon)
                    .placeholder(contour)
                    .build()
            binding.umBubble.umIcon.context.createImageLoader().enqueue(request)
        }
        // Only the first character, uppercased, is shown. An empty nickname makes nickname[0]
        // throw StringIndexOutOfBoundsException.
        options.nickname?.let { nickname ->
            binding.umBubble.umInitial.text = nickname[0].toString().uppercase()
        }
    }

    /**
     * Needs a scale of at least 0.8 and a status other than OFFLINE. For example, zoom 12 while
     * online gives 0.8 and passes, but an offline user in Focus mode gets 0.8 and still fails on
     * the status.
     */
    private fun isFullyVisible(options: UserMarkerOptions): Boolean =
        scaleFactor >= 0.8 && options.onlineStatus != OnlineStatus.OFFLINE

    /**
     * Gates the speed, count and stationary badges. Zoom 5 while online gives 0.6 and passes; zoom
     * 5 while offline gives 0.4 and fails.
     */
    private fun isMidScale(): Boolean = scaleFactor >= 0.6

    /**
     * end() moves an earlier bounce to its final value before the new one starts. The keyframes
     * dip below 1, overshoot to 1.1 and settle at 1f, so the view ends at scale 1 rather than at
     * scaleFactor.
     */
    fun playBounceAnimation() {
        bounceAnimator?.end()
        val bounceAnim = ValueAnimator.ofFloat(1f, 0.97f, 0.96f, 0.9f, 1.1f, 0.99f, 1.01f, 1f).apply {
            duration = getIntegerAsLong(resources, IntegerRes.bounceDuration)
            addUpdateListener {
                val value = it.animatedValue as Float
                scaleX = value
                scaleY = value
            }
        }
        bounceAnimator = bounceAnim
        bounceAnim.start()
    }

    /**
     * Runs only when isOfflineWithTimestamp passes. The !! expects lastOnline to be set in that
     * case. The last-seen group itself still needs an active focus mode to appear.
     */
    private fun startCountdown(options: UserMarkerOptions) {
        if (!isOfflineWithTimestamp(options)) return
        showLastSeenGroup()
        startTimeUpdates(options.lastOnline!!)
    }

    /**
     * clearAnimation stops the current pulse, and the empty listener keeps it from restarting
     * itself.
     */
    private fun hideInAppIcon() {
        binding.inAppIcon.clearAnimation()
        binding.inAppIcon.visibility = View.INVISIBLE
        inAppAnimation.setAnimationListener(emptyListener())
    }

    /**
     * Without animation, a running transition only gets the new projection, so the glide continues
     * instead of snapping. With animation, the start point is the value returned by stopping the
     * current transition, or otherwise the stored latLng. If both are null, the view snaps.
     */
    fun moveToPosition(position: LatLng2, cameraProjection: Projection, animate: Boolean = false) {
        if (!animate) {
            val running = positionTransition?.isRunning() == true
            if (!running) {
                moveToScreenPosition(position, cameraProjection)
                return
            } else {
                positionTransition?.setCameraProjection(cameraProjection)
                return
            }
        }

        val t = positionTransition
        val source = t?.stop()
            ?: options?.latLng

        if (source == null) {
            moveToScreenPosition(position, cameraProjection)
            return
        }

        // A constant glide length in milliseconds, which is also passed to onMarkerMoved.
        val duration = 3000L
        val animator = MarkerAnimator(
            marker = this,
            startCoordinate = source,
            endCoordinate = position,
            durationMillis = duration
        )

        animator.start(cameraProjection)
        positionTransition = animator
        // Notify listeners that the focused marker moved.
        if (focusMode == FocusMode.Focus) {
            onMarkerMoved(position, duration)
        }
    }

    /**
     * The coordinate is converted to the Google Maps type and projected to screen pixels.
     * toViewOffset then puts the view's bottom centre on that pixel.
     */
    fun moveToScreenPosition(position: LatLng2, cameraProjection: Projection) {
        val reference = cameraProjection.toScreenLocation(CoordinateConverter.convertToGoogle(position))
        val offset = toViewOffset(reference)
        translationX = offset.x.toFloat()
        translationY = offset.y.toFloat()
    }

    /**
     * For example, with a width of 100 px, a height of 120 px and a projected point (500, 400),
     * the offset is (450, 280).
     */
    private fun toViewOffset(point: Point): Point {
        return Point(
            point.x - resources.getDimensionPixelSize(DimenRes.markerWidth) / 2,
            point.y - resources.getDimensionPixelSize(DimenRes.markerHeight)
        )
    }

    /**
     * options is stored first because the show helpers read this.options rather than their
     * argument. The badges are shown here without the isMidScale check. updateScale runs last, so
     * if the scale changes, refreshAll hides badges below 0.6 and refreshVisibility sees the final
     * state. setupTouchListener installs a new listener on every bind.
     */
    fun bindOptions(options: UserMarkerOptions, cameraProjection: Projection, zoom: Float) {
        this.options = options

        initializeBubble(options)
        refreshBatteryIndicator(options)
        refreshSpeedBadge(options)
        refreshStationaryBadge(options)
        refreshCountBadge(options)
        refreshOnlineStatus(options)
        setupTouchListener()

        options.latLng?.let { moveToPosition(it, cameraProjection) }
        updateScale(zoom)
    }

    /**
     * Stops the timer so it no longer posts label updates to a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }

    /**
     * Position runs last, and updatePosition moves the view before copying the new latLng, so the
     * old position can serve as the glide's start. A status change also runs applyLastMovement a
     * second time, from inside applyOnlineStatus.
     */
    fun updateFromOptions(options: UserMarkerOptions, cameraProjection: Projection) {
        applyNameAndPhoto(options)
        applyBattery(options)
        applySpeed(options)
        applyLastMovement(options)
        applyNotificationCount(options)
        applyOnlineStatus(options)
        updatePosition(options, cameraProjection)
    }

    /**
     * These four refreshes each check their condition, fill in the content and then play the show
     * animation. None of them checks the scale.
     */
    private fun refreshSpeedBadge(options: UserMarkerOptions) {
        if (!isMoving(options)) return
        updateSpeedText(options)
        showSpeedBadge()
    }

    private fun refreshStationaryBadge(options: UserMarkerOptions) {
        if (!showsStationaryTime(options)) return
        applyStationaryData(options)
        showStationaryIndicator()
    }

    private fun refreshCountBadge(options: UserMarkerOptions) {
        if (!hasNotifications(options)) return
        updateCountText(options)
        showCountBadge()
    }

    private fun refreshBatteryIndicator(options: UserMarkerOptions) {
        if (!hasBattery(options)) return
        updateBatteryIndicator(options)
        showBatteryIndicator()
    }

    /**
     * setJumpingSpeed runs before refreshVisibility, so an entry loop started here already uses
     * the durations for the new status. showInAppGroup still does nothing without an active focus
     * mode.
     */
    private fun refreshOnlineStatus(options: UserMarkerOptions) {
        setJumpingSpeed(options)
        refreshVisibility()
        if (options.onlineStatus == OnlineStatus.INAPP) {
            showInAppGroup()
        } else {
            hideInAppGroup()
        }
        startCountdown(options)
    }

    /**
     * One INAPP cycle lasts 500 + 390 = 890 ms, and one ONLINE cycle 833 + 650 = 1483 ms. Any
     * other status keeps whatever durations were set last.
     */
    private fun setJumpingSpeed(options: UserMarkerOptions) {
        when (options.onlineStatus) {
            OnlineStatus.INAPP -> {
                enterAnimation.duration = 500L
                exitAnimation.duration = 390L
            }

            OnlineStatus.ONLINE -> {
                enterAnimation.duration = 833L
                exitAnimation.duration = 650L
            }

            else -> return
        }
    }

    /**
     * Re-checks the three scale-gated badges after scaleFactor changes. The battery indicator is
     * left out because it depends on focus, not on scale.
     */
    private fun refreshAll() {
        runCatching { this.options!! }.onSuccess { options ->
            updateSpeedBadge(options)
            updateStationaryIndicator(options)
            updateCountBadge(options)
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * The icon shrinks toward half of pressPivotX across and the full pressPivotY down. Returning
     * true consumes every event, so ACTION_UP still arrives after ACTION_DOWN. onClick fires on
     * each ACTION_UP, and ACTION_MOVE is ignored.
     */
    private fun setupTouchListener() {
        binding.markerIcon.pivotX =
            resources.getDimension(DimenRes.pressPivotX) / 2

        binding.markerIcon.pivotY = resources.getDimension(DimenRes.pressPivotY)
        binding.umBubble.root.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> animatePress(true)
                MotionEvent.ACTION_UP -> {
                    animatePress(false)
                    onClick()
                }

                MotionEvent.ACTION_CANCEL -> animatePress(false)
            }
            true
        }
    }

    /**
     * Timer.cancel drops the scheduled task and ends its thread. Clearing the field lets
     * startTimeUpdates make a fresh timer.
     */
    private fun cancelTimer() {
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * Mirrors showSpeedBadge. A running show is cancelled and the pop-out plays even if the badge
     * has not become visible yet. An INVISIBLE badge with no show running stays as it is.
     */
    private fun hideSpeedBadge() {
        if (showSpeedAnimation?.isRunning() == true) {
            showSpeedAnimation?.cancel()
        } else if (binding.speedGroup.root.visibility == View.INVISIBLE) {
            return
        }
        val animation = AnimationUtils.loadAnimation(
            binding.root.context,
            AnimRes.popOutAnim
        ).apply {
            setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}
                    override fun onAnimationEnd(p0: Animation?) {
                        binding.speedGroup.root.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                }
            )
        }
        binding.speedGroup.root.startAnimation(animation)
        hideSpeedAnimation = animation
    }

    /**
     * Hands the whole options object to the stationaryTime child view; only the
     * showsStationaryTime gate is applied here.
     */
    private fun applyStationaryData(options: UserMarkerOptions) {
        if (!showsStationaryTime(options)) return
        binding.stationaryTime.setOptions(options)
    }

    /**
     * Like hideSpeedBadge, except that stationaryTime.reset() runs just before the pop-out starts.
     */
    private fun hideStationaryIndicator() {
        if (showStationaryAnimation?.isRunning() == true) {
            showStationaryAnimation?.cancel()
        } else if (binding.stationaryTime.visibility == View.INVISIBLE) return
        val animation =
            AnimationUtils.loadAnimation(
                binding.root.context,
                AnimRes.popOutAnim
            )
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                binding.stationaryTime.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.stationaryTime.apply {
            reset()
            startAnimation(animation)
        }
        hideStationaryAnimation = animation
    }

    /**
     * Below mid scale the badge hides. At mid scale it shows only with a positive speed; otherwise
     * it is left as it is.
     */
    private fun updateSpeedBadge(options: UserMarkerOptions) {
        if (!isMidScale()) {
            hideSpeedBadge()
        } else if (isMoving(options)) {
            updateSpeedText(options)
            showSpeedBadge()
        }
    }

    /**
     * The count badge's version of updateSpeedBadge. Below mid scale it hides; at mid scale it
     * shows only when hasNotifications passes, and otherwise it is left as it is.
     */
    private fun updateCountBadge(options: UserMarkerOptions) {
        if (!isMidScale()) {
            hideCountBadge()
        }
        else if (hasNotifications(options)) {
            updateCountText(options)
            showCountBadge()
        }
    }

    /**
     * For example, 100 shows the overflow icon and hides the number, while 99 shows "99".
     */
    private fun updateCountText(options: UserMarkerOptions) {
        if (!hasNotifications(options)) return
        if (options.notificationCount!! > 99) {
            binding.countBadge.overflowIcon.visibility = View.VISIBLE
            binding.countBadge.countText.visibility = View.INVISIBLE
        } else {
            binding.countBadge.countText.apply {
                text = options.notificationCount.toString()
                visibility = View.VISIBLE
            }
            binding.countBadge.overflowIcon.visibility = View.INVISIBLE
        }
    }

    /**
     * At most one status icon pulses at a time: each branch hides the other icon first. Each
     * listener restarts its own animation when it ends, giving an endless pulse, and sets VISIBLE
     * when it starts.
     */
    private fun updateIcon(options: UserMarkerOptions) {
        if (!isFullyVisible(options)) {
            hideInAppIcon()
            hideOnlineIcon()
            return
        }
        when (options.onlineStatus) {
            OnlineStatus.INAPP -> {
                hideOnlineIcon()
                binding.inAppIcon.visibility = View.VISIBLE
                inAppAnimation.setAnimationListener(
                    object : Animation.AnimationListener {
                        override fun onAnimationStart(p0: Animation?) {
                            binding.inAppIcon.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(p0: Animation?) {
                            binding.inAppIcon.startAnimation(inAppAnimation)
                        }

                        override fun onAnimationRepeat(p0: Animation?) {}
                    }
                )
                binding.inAppIcon.startAnimation(inAppAnimation)
            }

            OnlineStatus.ONLINE -> {
                hideInAppIcon()
                binding.onlineIcon.visibility = View.VISIBLE
                onlineAnimation.setAnimationListener(
                    object : Animation.AnimationListener {
                        override fun onAnimationStart(p0: Animation?) {
                            binding.onlineIcon.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(p0: Animation?) {
                            binding.onlineIcon.startAnimation(onlineAnimation)
                        }

                        override fun onAnimationRepeat(p0: Animation?) {}
                    }
                )
                binding.onlineIcon.startAnimation(onlineAnimation)
            }
            else -> {
                hideInAppIcon()
                hideOnlineIcon()
            }
        }
    }

    private fun hideOnlineIcon() {
        binding.onlineIcon.clearAnimation()
        binding.onlineIcon.visibility = View.INVISIBLE
        onlineAnimation.setAnimationListener(emptyListener())
    }

    /**
     * Takes effect only after the entry loop has started. When the current enter ends, one exit
     * plays with an empty listener, which ends the loop, and entryPlayed is cleared. If the loop
     * is in its exit phase, exitListener still starts one more enter first.
     */
    private fun restoreEntryListener() {
        if (!entryPlayed) return
        enterAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                exitAnimation.setAnimationListener(emptyListener())
                binding.markerIcon.startAnimation(exitAnimation)
                entryPlayed = false
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
    }

    /**
     * lastOnline is copied without a change check. The decision below reads the incoming options,
     * so the status it sees is the one just merged by applyOnlineStatus.
     */
    private fun applyLastOnline(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            this.options = currentOptions.copy(
                lastOnline = options.lastOnline
            )
            if (isOfflineWithTimestamp(options)) {
                startCountdown(options)
            } else {
                hideLastSeenGroup()
            }
        }.onFailure { throwable ->
            Log.w(TAG, "requireOptions: Options are null", throwable)
        }
    }

    /**
     * Shows only at mid scale when showsStationaryTime passes; in every other case it runs the
     * hide, which does nothing on an INVISIBLE badge unless a show is running.
     */
    private fun updateStationaryIndicator(options: UserMarkerOptions) {
        if (isMidScale() && showsStationaryTime(options)) {
            if (showsStationaryTime(options)) {
                applyStationaryData(options)
                showStationaryIndicator()
            }
        } else {
            hideStationaryIndicator()
        }
    }

    private fun showBatteryIndicator() {
        // Shows batteryGroup only when it isn't already visible, a focus mode is active, and
        // hasBattery passes.
        if (binding.batteryGroup.root.visibility != View.VISIBLE &&
            focusMode.isActive() &&
            hasBattery(options)
        ) {
            // The animation is not stored, so hideBatteryIndicator cannot cancel a show still in
            // progress; it only checks visibility.
            val animation =
                AnimationUtils.loadAnimation(
                    binding.root.context,
                    AnimRes.showAnim
                )
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                    binding.batteryGroup.root.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(p0: Animation?) {}
                override fun onAnimationRepeat(p0: Animation?) {}
            })
            binding.batteryGroup.root.startAnimation(animation)
        }
    }

    /**
     * Runs only when batteryChanged reports a difference. A failing hasBattery hides the group.
     * Otherwise the content is updated, and the show still needs an active focus mode.
     */
    private fun applyBattery(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (!options.batteryChanged(currentOptions)) return
            this.options = currentOptions.copy(
                batteryLevel = options.batteryLevel,
                batteryCharging = options.batteryCharging
            )
            if (!hasBattery(options)) {
                hideBatteryIndicator()
                return
            }
            updateBatteryIndicator(options)
            showBatteryIndicator()
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * An unchanged speed still re-runs updateSpeedBadge, so a scale change since the last update
     * is applied. A changed speed is copied, then hidden below mid scale or when isMoving fails,
     * and shown otherwise.
     */
    private fun applySpeed(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { current ->
            if (!options.speedChanged(current)) {
                updateSpeedBadge(options)
                return
            }
            this.options = current.copy(
                currentSpeed = options.currentSpeed
            )
            if (!isMoving(options) || !isMidScale()) {
                hideSpeedBadge()
                return
            }
            updateSpeedText(options)
            showSpeedBadge()
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * Same flow as applySpeed, applied to the notification count and the count badge.
     */
    private fun applyNotificationCount(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (!options.notificationCountChanged(currentOptions)) {
                updateCountBadge(options)
                return
            }
            this.options = currentOptions.copy(
                notificationCount = options.notificationCount
            )
            if (hasNotifications(options) && isMidScale()) {
                updateCountText(options)
                showCountBadge()
            } else {
                hideCountBadge()
            }
        }.onFailure { throwable ->
            Log.w(TAG, "requireOptions: Options are null", throwable)
        }
    }

    /**
     * Mirrors showCountBadge, but plays hideAnim rather than popOutAnim, and the badge becomes
     * INVISIBLE when the animation ends.
     */
    private fun hideCountBadge() {
        if (showCountAnimation?.isRunning() == true) {
            showCountAnimation?.cancel()
        } else if (binding.countBadge.root.visibility == View.INVISIBLE) {
            return
        }
        val animation =
            AnimationUtils.loadAnimation(
                binding.root.context,
                AnimRes.hideAnim
            )
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                binding.countBadge.root.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {}
        })
        binding.countBadge.root.startAnimation(animation)
        hideCountAnimation = animation
    }

    /**
     * Nothing happens unless isStaleMarker passes, not even the scale check. A changed
     * lastMovement is copied and shown or hidden without checking isMidScale. An unchanged one
     * goes through updateStationaryIndicator, which does apply the scale check.
     */
    private fun applyLastMovement(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (options.isStaleMarker()) {
                if (options.lastMovementChanged(
                        currentOptions
                    )
                ) {
                    this.options = currentOptions.copy(lastMovement = options.lastMovement)
                    if (showsStationaryTime(options)) {
                        applyStationaryData(options)
                        showStationaryIndicator()
                    } else {
                        hideStationaryIndicator()
                    }
                } else {
                    updateStationaryIndicator(
                        options
                    )
                }
            }
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * Acts only when onlineStatusChanged reports a difference, then repeats refreshOnlineStatus's
     * sequence. It goes on to merge lastOnline and re-check last movement, because both depend on
     * the new status.
     */
    private fun applyOnlineStatus(options: UserMarkerOptions) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (options.onlineStatusChanged(
                    currentOptions
                )
            ) {
                this.options = currentOptions.copy(onlineStatus = options.onlineStatus)
                setJumpingSpeed(options)
                refreshVisibility()
                if (options.onlineStatus == OnlineStatus.INAPP) {
                    showInAppGroup()
                } else {
                    hideInAppGroup()
                }
                applyLastOnline(options)
                applyLastMovement(options)
            }
        }.onFailure { t ->
            Log.w(TAG, "requireOptions: Options are null", t)
        }
    }

    /**
     * The view animates only while VISIBLE. moveToPosition runs before the copy, so when no
     * transition is running, the still stored old latLng becomes the glide's start. The !! expects
     * positionChanged to imply a non-null latLng.
     */
    private fun updatePosition(options: UserMarkerOptions, cameraProjection: Projection) {
        runCatching { this.options!! }.onSuccess { currentOptions ->
            if (options.positionChanged(currentOptions)) {
                moveToPosition(options.latLng!!, cameraProjection, this.visibility == VISIBLE)
                this.options = currentOptions.copy(
                    latLng = options.latLng
                )
            }
        }.onFailure { throwable ->
            Log.w(TAG, "requireOptions: Options are null", throwable)
        }
    }
}
