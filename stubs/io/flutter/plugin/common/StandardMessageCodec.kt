// Stand-in for the Flutter engine's StandardMessageCodec (the engine is not served here).
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Layout: one type byte, then the payload. Numbers and sizes are little endian; sizes are 4-byte
 * ints. Types: 0 null, 1 true, 2 false, 3 Int, 4 Long, 6 Double, 7 String (UTF-8), 8 ByteArray,
 * 12 List, 13 Map.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()

        private const val NULL: Int = 0
        private const val TRUE: Int = 1
        private const val FALSE: Int = 2
        private const val INT: Int = 3
        private const val LONG: Int = 4
        private const val DOUBLE: Int = 6
        private const val STRING: Int = 7
        private const val BYTES: Int = 8
        private const val LIST: Int = 12
        private const val MAP: Int = 13
    }

    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.wrap(stream.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        message.order(ByteOrder.LITTLE_ENDIAN)
        // Leftover bytes after the value are not checked, unlike Flutter's codec, which throws
        // IllegalArgumentException when bytes remain.
        return readValue(message)
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL)
            true -> stream.write(TRUE)
            false -> stream.write(FALSE)
            is Int -> {
                stream.write(INT)
                writeInt(stream, value)
            }
            is Long -> {
                stream.write(LONG)
                writeLong(stream, value)
            }
            is Double -> {
                stream.write(DOUBLE)
                // There is no padding before these eight bytes, unlike Flutter's codec, which
                // aligns doubles to an 8-byte boundary.
                writeLong(stream, value.toRawBits())
            }
            is String -> {
                stream.write(STRING)
                writeBytes(stream, value.toByteArray(Charsets.UTF_8))
            }
            is ByteArray -> {
                stream.write(BYTES)
                writeBytes(stream, value)
            }
            is List<*> -> {
                stream.write(LIST)
                writeInt(stream, value.size)
                for (item in value) writeValue(stream, item)
            }
            is Map<*, *> -> {
                stream.write(MAP)
                writeInt(stream, value.size)
                for ((k, v) in value) {
                    writeValue(stream, k)
                    writeValue(stream, v)
                }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value?.javaClass}'")
        }
    }

    protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type.toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.int
            LONG -> buffer.long
            DOUBLE -> buffer.double
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTES -> readBytes(buffer)
            LIST -> {
                val size = readSize(buffer)
                val list = ArrayList<Any?>(size)
                repeat(size) { list.add(readValue(buffer)) }
                list
            }
            MAP -> {
                val size = readSize(buffer)
                val map = LinkedHashMap<Any?, Any?>()
                repeat(size) {
                    val key = readValue(buffer)
                    map[key] = readValue(buffer)
                }
                map
            }
            else -> throw IllegalArgumentException("Message corrupted, unknown type $type")
        }
    }

    private fun writeInt(stream: ByteArrayOutputStream, value: Int) {
        for (i in 0 until 4) stream.write(value ushr (8 * i))
    }

    private fun writeLong(stream: ByteArrayOutputStream, value: Long) {
        for (i in 0 until 8) stream.write((value ushr (8 * i)).toInt())
    }

    private fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
        writeInt(stream, bytes.size)
        stream.write(bytes, 0, bytes.size)
    }

    private fun readSize(buffer: ByteBuffer): Int {
        val size = buffer.int
        if (size < 0 || size > buffer.remaining()) throw IllegalArgumentException("Message corrupted, bad size $size")
        return size
    }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(readSize(buffer)).also { buffer.get(it) }
}
