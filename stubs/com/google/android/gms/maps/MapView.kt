// Stand-in for the Google Maps SDK class MapView.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.hypot

/** Owns one [GoogleMap]; a drag pans its camera and a tap reports a map click. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val map = GoogleMap(this)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    /**
     * onCreate, onResume and onPause do nothing in this stub, unlike the Maps SDK, where a MapView
     * only renders once the host forwards these lifecycle calls to it.
     */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    /** The map stops reporting camera moves and clicks. */
    fun onDestroy() {
        map.setOnCameraMoveStartedListener(null)
        map.setOnCameraMoveListener(null)
        map.setOnMapClickListener(null)
    }

    /** Hands the map over on a later turn of the main looper; callbacks run in call order. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        mainHandler.post { callback.onMapReady(map) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> dragTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                dragTo(event.x, event.y)
                if (!dragging) map.click(map.projection.fromScreen(event.x.toDouble(), event.y.toDouble()))
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    /** Once the finger has passed the touch slop, pans so the map point under it follows it. */
    private fun dragTo(x: Float, y: Float) {
        if (!dragging) {
            if (hypot(x - downX, y - downY) <= touchSlop) return
            dragging = true
            map.gestureStarted()
        }
        if (x == lastX && y == lastY) return
        // Moving the centre against the finger keeps the point under the finger with it.
        val target = map.projection.fromScreen(width / 2.0 - (x - lastX), height / 2.0 - (y - lastY))
        lastX = x
        lastY = y
        map.moveTo(map.cameraPosition.copy(target = target))
    }
}
