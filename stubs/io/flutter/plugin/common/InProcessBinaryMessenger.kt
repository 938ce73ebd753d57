// Stand-in for the Flutter engine's binary messenger (the engine is not served here).
package io.flutter.plugin.common

import java.nio.ByteBuffer

/**
 * Delivers each message synchronously, on the calling thread, to the handler registered for its
 * channel. A channel with no handler answers null.
 */
class InProcessBinaryMessenger : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = synchronized(handlers) { handlers[channel] }
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(readOnlyCopy(message)) { reply -> callback?.reply(readOnlyCopy(reply)) }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        synchronized(handlers) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }

    private fun readOnlyCopy(buffer: ByteBuffer?): ByteBuffer? =
        buffer?.asReadOnlyBuffer()?.apply { rewind() }
}
