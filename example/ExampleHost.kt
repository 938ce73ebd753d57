/*
 * Drives one map view as both the Flutter engine and the Dart side would. The constructor attaches
 * MapPlugin to an in-process messenger, installs logging handlers for the callbacks the plugin
 * sends to Dart, then creates and shows the view from the given creation arguments. After that,
 * call sends a host-channel message, and tap, drag, click, wait and show act on the view; run maps
 * one text line onto one of these. Every step ends by idling the main looper for one 16 ms frame,
 * so queued work and animations move on before the next step.
 */
package example

import android.app.Activity
import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.map.CHANNEL_PREFIX
import app.map.LatLng2
import app.map.MapMessageCodec
import app.map.UserMarkerFlutterApi
import app.map.UserMarkerOptions
import app.markers.UserMarkerView
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.InProcessBinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import java.time.Duration
import mapplugin.MapPlugin
import mapplugin.R
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Plays the Flutter engine and the Dart side for one map view: attaches MapPlugin, makes the
 * "me.dalvavik.map" view from encoded creation parameters, sends Dart's calls on the channels and
 * reports every call that reaches Dart to [out].
 */
class ExampleHost(private val activity: Activity, creationArgs: Any?, private val out: (String) -> Unit = ::println) {
    /**
     * Carries messages both ways: the plugin's host handlers and this class's callback handlers
     * register on it under the same prefixed channel names.
     */
    val messenger = InProcessBinaryMessenger()
    val platformView: PlatformView
    val view: View

    /**
     * The callback handlers are installed before the view is created, so callbacks sent while the
     * view starts already have a handler.
     */
    init {
        // Frames come only as the clock advances, so looping animations can't stall idling.
        ShadowChoreographer.setPaused(true)
        val registry = PlatformViewRegistry()
        MapPlugin().onAttachedToEngine(FlutterPluginBinding(activity.applicationContext, messenger, registry))
        // Each handler decodes with the codec paired with its channel name, logs the message and
        // replies null, as a Dart callback that returns nothing would.
        listOf(
            "UserMarkerCallbacks.onClick" to UserMarkerFlutterApi.codec,
            "UserMarkerCallbacks.onUnfocus" to UserMarkerFlutterApi.codec,
            "CameraCallbacks.onCameraMove" to MapMessageCodec,
        ).forEach { (name, codec) ->
            channel(name, codec).setMessageHandler { message, reply ->
                out("Dart <- $name $message")
                reply.reply(null)
            }
        }
        // The double bang throws NullPointerException when the plugin registered no factory under
        // this view type, or when the factory has no argument codec.
        val factory = registry.getFactory("me.dalvavik.map")!!
        val codec = factory.createArgsCodec!!
        // Encoding and then decoding through the factory's own codec hands create the value types
        // it would get from Dart, not the Kotlin objects that fromJson built; 0 is the only view
        // id this host uses.
        platformView = factory.create(activity, 0, codec.decodeMessage(codec.encodeMessage(creationArgs)))
        view = platformView.getView()!!
        // The view fills the activity, so it has a real size for layout and for drag, which
        // presses at its centre.
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // One frame lets the first layout and any posted start-up work run before the first call.
        idle()
    }

    /** Sends [args] on a host channel as Dart does and returns the reply. */
    fun call(name: String, args: List<Any?>): Any? {
        // Set by the reply callback, which may run during send or during the frame that follows; a
        // handler that has not replied by then leaves null, which is logged and returned.
        var reply: Any? = null
        channel(name, MapMessageCodec).send(args) { reply = it }
        idle()
        out("$name $args -> $reply")
        return reply
    }

    /**
     * Lists the children of the marker container in child order; every child must be a
     * UserMarkerView, or the cast throws ClassCastException.
     */
    internal fun markers(): List<UserMarkerView> {
        val container = view.findViewById<ViewGroup>(R.id.container)
        return (0 until container.childCount).map { container.getChildAt(it) as UserMarkerView }
    }

    /**
     * Throws NoSuchElementException when no marker has that user id; a marker with null options
     * never matches.
     */
    internal fun marker(userId: String): UserMarkerView = markers().first { it.options?.userId == userId }

    /** A press and release on the marker's bubble, where it shows on the screen. */
    fun tap(userId: String) {
        val marker = marker(userId)
        val bubble = marker.findViewById<View>(R.id.umBubble)
        val (x, y) = locationInView(bubble)
        // Width and height are unscaled, so half of each is multiplied by the marker's scale: a 40
        // px bubble at scale 0.5 is pressed 10 px from its left edge.
        touch(x + bubble.width * marker.scaleX / 2, y + bubble.height * marker.scaleY / 2, 0f, 0f)
    }

    /** A drag from the centre of the map by [dx], [dy] pixels. */
    fun drag(dx: Float, dy: Float) = touch(view.width / 2f, view.height / 2f, dx, dy)

    /**
     * A press and release with no movement at (x, y) in the map view's pixels.
     */
    fun click(x: Float, y: Float) = touch(x, y, 0f, 0f)

    /**
     * Runs every main-looper task that falls due within millis while moving the clock forward;
     * with the choreographer paused, this also delivers the frames in that span.
     */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Logs one line per marker with its user id, anchor point, scale factor, visibility, focus
     * mode and the texts that can be seen.
     */
    fun show() = markers().forEach { marker ->
        val texts = mutableListOf<CharSequence>()
        collectTexts(marker, texts)
        val anchor = anchorOf(marker)
        out("marker ${marker.options?.userId} at (${anchor.x}, ${anchor.y}) scale ${marker.scaleFactor} " +
            "${if (marker.visibility == View.VISIBLE) "visible" else "hidden"} ${marker.focusMode} texts $texts")
    }

    /** The screen point a marker stands on: the bottom centre of its view. */
    internal fun anchorOf(marker: UserMarkerView) =
        Point((marker.translationX + marker.width / 2).toInt(), (marker.translationY + marker.height).toInt())

    fun dispose() {
        platformView.dispose()
        out("disposed")
    }

    /** Runs one line of a calls file: a host action, or `<channel> <JSON argument list>`. */
    fun run(line: String) {
        // Splits only at the first run of whitespace, so a channel line yields the channel name
        // and the whole JSON text as its argument.
        val parts = line.trim().split(Regex("\\s+"), limit = 2)
        // A line with no argument reads its argument as empty text.
        val arg = parts.getOrElse(1) { "" }
        // drag and click need their two numbers separated by exactly one space, as in "drag 0
        // -200"; any other first word is taken as a channel name whose argument must be a JSON
        // array, and an empty argument throws JSONException.
        when (parts[0]) {
            "tap" -> tap(arg)
            "drag" -> arg.split(" ").let { drag(it[0].toFloat(), it[1].toFloat()) }
            "click" -> arg.split(" ").let { click(it[0].toFloat(), it[1].toFloat()) }
            "wait" -> advance(arg.toLong())
            "show" -> show()
            else -> call(parts[0], fromJson(JSONTokener(arg).nextValue()) as List<Any?>)
        }
    }

    /**
     * Uses the same prefix as the plugin's host channels, so callers pass only the part after it,
     * such as "MarkerHostApi.addMarker".
     */
    private fun channel(name: String, codec: MessageCodec<Any?>) =
        BasicMessageChannel(messenger, "$CHANNEL_PREFIX.$name", codec)

    /**
     * Exactly one frame, FRAME_MILLIS long.
     */
    private fun idle() = advance(FRAME_MILLIS)

    /**
     * Subtracting the two window positions gives the child's top left in the map view's own
     * coordinates, which are the coordinates that dispatchTouchEvent on the map view takes.
     */
    private fun locationInView(child: View): Pair<Float, Float> {
        val at = IntArray(2).also { child.getLocationInWindow(it) }
        val origin = IntArray(2).also { view.getLocationInWindow(it) }
        return (at[0] - origin[0]).toFloat() to (at[1] - origin[1]).toFloat()
    }

    /** A press at [x], [y], moved by [dx], [dy] in four steps, then released. */
    private fun touch(x: Float, y: Float, dx: Float, dy: Float) {
        // One down time is shared by every event, which marks them all as one gesture.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            // Step n of 4 lies n quarters along the move: with dx -200, the moves land at -50,
            // -100, -150 and -200, and the release also lands at -200.
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step / 4, y + dy * step / 4, 0)
            view.dispatchTouchEvent(event)
            // Returns the event to the pool once it has been dispatched.
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        // With no movement, only a down and an up are sent, both at the start point.
        if (dx != 0f || dy != 0f) (1..4).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 4)
        idle()
    }

    private fun collectTexts(view: View, texts: MutableList<CharSequence>) {
        // Skips a view that is invisible, gone or fully transparent, together with everything
        // under it.
        if (view.visibility != View.VISIBLE || view.alpha == 0f) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text)
        // Walks depth-first in child order, so texts come out in layout order.
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }

    companion object {
        /**
         * About one frame at 60 Hz.
         */
        private const val FRAME_MILLIS = 16L

        /**
         * JSON as Dart sends it: {"UserMarkerOptions": [...]} and {"LatLng2": [...]} stand for those
         * typed values; whole numbers are Int, or Long when too big.
         */
        fun fromJson(value: Any?): Any? = when (value) {
            // JSON null becomes Kotlin null.
            JSONObject.NULL -> null
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            is JSONObject -> {
                // Values are converted before the keys are checked, so a nested {"LatLng2": [...]}
                // inside a UserMarkerOptions list is already a LatLng2 when decode sees it; an
                // object that holds both keys decodes as UserMarkerOptions.
                val map = value.keys().asSequence().associateWith { fromJson(value.get(it)) }
                when {
                    map.containsKey("UserMarkerOptions") -> UserMarkerOptions.decode(map["UserMarkerOptions"] as List<Any?>)
                    map.containsKey("LatLng2") -> LatLng2.decode(map["LatLng2"] as List<Any?>)
                    else -> map
                }
            }
            else -> value
        }
    }
}
