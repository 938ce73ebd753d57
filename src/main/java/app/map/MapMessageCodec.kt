/*
 * Extends the standard message codec so that LatLng2 and UserMarkerOptions values travel as a type
 * byte followed by their list form; all other values fall through to the base codec.
 */
package app.map

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Codec that reads and writes LatLng2 (type 128) and UserMarkerOptions (type 129) values.
 */
internal object MapMessageCodec : StandardMessageCodec() {
	override fun readValueOfType(b: Byte, buffer: ByteBuffer): Any? {
		return when (b) {
			(-128).toByte() -> {
				// The tag written as 128 reads back as the signed byte -128; a payload that is not
				// a list decodes to null.
				return (readValue(buffer) as? List<Any?>)?.let {
					LatLng2.decode(it)
				}
			}
			(-127).toByte() -> {
				return (readValue(buffer) as? List<Any?>)?.let {
					UserMarkerOptions.decode(it)
				}
			}
			else -> super.readValueOfType(b, buffer)
		}
	}

	override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
		when (value) {
			is LatLng2 -> {
				stream.write(128)
				writeValue(stream, value.toList())
			}
			is UserMarkerOptions -> {
				stream.write(129)
				writeValue(stream, value.toList())
			}
			else -> super.writeValue(stream, value)
		}
	}
}
