package app.markers

import android.view.Choreographer
import app.map.LatLng2
import com.google.android.gms.maps.Projection

/**
 * Handles smooth animation of a marker between two geographic coordinates.
 */
internal class MarkerAnimator(
	private val marker: UserMarkerView,
	private val startCoordinate: LatLng2,
	private val endCoordinate: LatLng2,
	private val durationMillis: Long,
) : Choreographer.FrameCallback {
	
	/**
	 * Null until the first frame arrives; that frame's timestamp becomes time zero.
	 */
	private var startTime: Long? = null
	private var running = false
	private lateinit var cameraProjection: Projection
	private var currentPosition: LatLng2 = startCoordinate

	// Interpolates between start and end coordinates based on elapsed time
	private fun interpolate(elapsed: Long): LatLng2 {
		// Clamping below keeps the factor within 0..1, e.g. 250 ms of 1000 gives 0.25, so latitude
		// 10 to 20 yields 12.5.
		val interpolationFactor = elapsed.toDouble() / durationMillis
		val lat = startCoordinate.latitude + (endCoordinate.latitude - startCoordinate.latitude) * interpolationFactor
		val lon = startCoordinate.longitude + (endCoordinate.longitude - startCoordinate.longitude) * interpolationFactor
		return LatLng2(lat, lon)
	}

	private fun animateFrame(frameTimeMillis: Long) {
		// Exit if animation is not running
		if (!running)
			return
		
		// Set up start time on first frame
		if (startTime == null) {
			// The first frame only anchors the clock and draws the start point; movement begins on
			// the next frame.
			startTime = frameTimeMillis
			currentPosition = interpolate(0)
			updateMarkerPosition()
			Choreographer.getInstance().postFrameCallback(this)
			return
		}

		val elapsed = frameTimeMillis - startTime!!
		var progressTime = elapsed

		// Clamp elapsed time to animation duration
		if (elapsed > durationMillis) {
			// Clearing running here still lets this frame draw the exact end coordinate before no
			// further frame is posted.
			running = false
			progressTime = durationMillis
		}

		// Calculate and update marker position
		currentPosition = interpolate(progressTime)
		updateMarkerPosition()
		
		// Continue animation if not finished
		if (running) Choreographer.getInstance().postFrameCallback(this)
	}

	/**
	 * Choreographer reports frame times in nanoseconds.
	 */
	private fun nanosToMillis(nanos: Long): Long = nanos / 1_000_000

	private fun updateMarkerPosition() {
		marker.moveToScreenPosition(currentPosition, cameraProjection)
	}

	fun isRunning(): Boolean = running

	override fun doFrame(frameTimeNanos: Long) {
		animateFrame(nanosToMillis(frameTimeNanos))
	}

	fun start(cameraProjection: Projection) {
		// Must run before any frame, since updateMarkerPosition reads this lateinit projection.
		this.cameraProjection = cameraProjection
		running = true
		Choreographer.getInstance().postFrameCallback(this)
	}

	fun stop(): LatLng2? {
		if (running) {
			running = false
			// Returns the last drawn position, or null if the animation already finished or never
			// started.
			return currentPosition
		}
		return null
	}

	fun setCameraProjection(cameraProjection: Projection) {
		this.cameraProjection = cameraProjection
	}
}
