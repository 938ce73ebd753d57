/*
 * Encodes LatLng2 and UserMarkerOptions as a tag byte plus their list form and hands every other
 * value to the standard codec, matching MapMessageCodec tag for tag.
 */
package app.map

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The codec used by UserMarkerCallbacks.
 * Reads and writes LatLng2 (type 128) and UserMarkerOptions (type 129) values.
 */
internal object UserMarkerMessageCodec : StandardMessageCodec() {
	override fun readValueOfType(b: Byte, buffer: ByteBuffer): Any? {
		return when (b) {
			(-128).toByte() -> {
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
				// The marker's latLng has already been flattened by toList, so it goes out as a
				// plain list, not as a tagged LatLng2.
				writeValue(stream, value.toList())
			}
			else -> super.writeValue(stream, value)
		}
	}
}
