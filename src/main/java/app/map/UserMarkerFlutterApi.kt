/*
 * Sends marker click and unfocus events from Kotlin to the Flutter side over the given binary
 * messenger. Each call opens a channel on its own fixed name with the user-marker codec and sends
 * the marker as a one-element argument list.
 */
package app.map

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * UserMarkerCallbacks
 *
 * Generated class from Pigeon that represents Flutter messages that can be called from Kotlin.
 */
class UserMarkerFlutterApi(private val binaryMessenger: BinaryMessenger) {
	companion object {
		private val CODEC: Lazy<UserMarkerMessageCodec> = lazy { UserMarkerMessageCodec }
		val codec: MessageCodec<Any?> by CODEC
	}
	fun onClick(markerArg: UserMarkerOptions, callback: () -> Unit) {
		val channelName = "dev.flutter.pigeon.dalvavik_map_android.UserMarkerCallbacks.onClick"
		val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
		// The reply is ignored, so the callback runs whatever the Flutter side returns.
		channel.send(listOf(markerArg)) {
			callback()
		}
	}
	fun onUnfocus(markerArg: UserMarkerOptions, callback: () -> Unit) {
		val channelName = "dev.flutter.pigeon.dalvavik_map_android.UserMarkerCallbacks.onUnfocus"
		val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
		channel.send(listOf(markerArg)) {
			callback()
		}
	}
}
