/*
 * Connects Dart's marker calls to a MarkerHostApi implementation. setUp installs one handler per
 * call on a channel named "MarkerHostApi.<call>" under the shared prefix. Each handler casts the
 * message to the argument list, passes its first element to the matching method together with a
 * callback, and replies through wrapResult when that callback runs. hostChannel and wrapResult
 * serve the camera and map-style controllers too, so every host channel shares the prefix, the
 * codec and the reply shape.
 */
package app.map

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/**
 * MarkerHostApi
 *
 * Generated interface from Pigeon that represents a handler of messages from Flutter.
 */
interface MarkerHostApi {
	fun addMarker(options: UserMarkerOptions, callback: (Result<Unit>) -> Unit)
	fun updateMarker(options: UserMarkerOptions, callback: (Result<Unit>) -> Unit)
	fun removeMarker(markerId: String, callback: (Result<Unit>) -> Unit)
	fun selectMarker(markerId: String, callback: (Result<Unit>) -> Unit)
	fun focusMarker(markerId: String, callback: (Result<Unit>) -> Unit)
	fun clearMarkerFocus(callback: (Result<Unit>) -> Unit)

	companion object {
		/**
		 * Sets up each call's channel to forward its arguments to [api]; a null [api] removes the
		 * handlers.
		 */
		fun setUp(messenger: BinaryMessenger, api: MarkerHostApi?) {
			// api is not null here, because setUpCall returns before installing any handler when
			// it is null.
			setUpCall(messenger, "addMarker", api) { args, reply -> api!!.addMarker(args[0] as UserMarkerOptions, reply) }
			setUpCall(messenger, "updateMarker", api) { args, reply -> api!!.updateMarker(args[0] as UserMarkerOptions, reply) }
			setUpCall(messenger, "removeMarker", api) { args, reply -> api!!.removeMarker(args[0] as String, reply) }
			setUpCall(messenger, "selectMarker", api) { args, reply -> api!!.selectMarker(args[0] as String, reply) }
			setUpCall(messenger, "focusMarker", api) { args, reply -> api!!.focusMarker(args[0] as String, reply) }
			// clearMarkerFocus takes no arguments, so the list is ignored.
			setUpCall(messenger, "clearMarkerFocus", api) { _, reply -> api!!.clearMarkerFocus(reply) }
		}

		private fun setUpCall(
			messenger: BinaryMessenger,
			call: String,
			api: MarkerHostApi?,
			handle: (List<Any?>, (Result<Unit>) -> Unit) -> Unit,
		) {
			// A new channel object under the same name replaces the handler set before it, which
			// is how a null api clears the handler.
			val channel = hostChannel(messenger, "MarkerHostApi.$call")
			if (api == null) {
				channel.setMessageHandler(null)
				return
			}
			// The reply goes out only when the implementation calls its callback; if it never
			// calls it, Dart's call is left waiting.
			channel.setMessageHandler { message, reply ->
				handle(message as List<Any?>) { result -> reply.reply(wrapResult(result)) }
			}
		}
	}
}

/** The prefix of every channel name shared with the Dart side. */
internal const val CHANNEL_PREFIX = "dev.flutter.pigeon.dalvavik_map_android"

/** The host channel [name] (after the prefix), coded with MapMessageCodec. */
internal fun hostChannel(messenger: BinaryMessenger, name: String) =
	BasicMessageChannel<Any?>(messenger, "$CHANNEL_PREFIX.$name", MapMessageCodec)

/** A success replies [value]; a failure replies [error class name, message, details]. */
internal fun wrapResult(result: Result<Any?>): List<Any?> {
	// Result.success(Unit) replies [null]; Result.failure(IllegalStateException("gone")) replies
	// ["IllegalStateException", "gone", null].
	val error = result.exceptionOrNull() ?: return listOf(result.getOrNull().takeUnless { it == Unit })
	return listOf(error.javaClass.simpleName, error.message, error.cause?.toString())
}
