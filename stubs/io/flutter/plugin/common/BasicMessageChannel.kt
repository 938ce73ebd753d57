// Stand-in for the Flutter engine's BasicMessageChannel (the engine is not served here).
package io.flutter.plugin.common

import android.util.Log

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
) {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun send(message: T?) {
        send(message, null)
    }

    fun send(message: T?, callback: Reply<T>?) {
        // In this stub, a RuntimeException thrown while decoding or handling a reply propagates,
        // whereas Flutter's BasicMessageChannel catches and logs it.
        val binaryReply = callback?.let { cb ->
            BinaryMessenger.BinaryReply { reply -> cb.reply(codec.decodeMessage(reply)) }
        }
        messenger.send(name, codec.encodeMessage(message), binaryReply)
    }

    fun setMessageHandler(handler: MessageHandler<T>?) {
        val binaryHandler = handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, binaryReply ->
                try {
                    h.onMessage(codec.decodeMessage(message)) { reply ->
                        binaryReply.reply(codec.encodeMessage(reply))
                    }
                } catch (e: RuntimeException) {
                    Log.e("BasicMessageChannel#$name", "Failed to handle message", e)
                    binaryReply.reply(null)
                }
            }
        }
        messenger.setMessageHandler(name, binaryHandler)
    }
}
