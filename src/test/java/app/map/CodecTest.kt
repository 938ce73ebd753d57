/*
 * Checks the two message codecs and UserMarkerOptions decoding: custom values survive a round
 * trip, a tagged payload that is not a list decodes to null, plain ints widen to Long, an unknown
 * status decodes to null, and a missing user id is rejected.
 */
package app.map

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class CodecTest {
    private val options = UserMarkerOptions(
        "anna", "Anna", LatLng2(1.5, 2.5), "default", OnlineStatus.INAPP, null, 3L, 12L, 80L, false, 100L, 200L
    )

    @Test
    fun bothCodecsRoundTripTags128And129() {
        for (codec in listOf<MessageCodec<Any?>>(MapMessageCodec, UserMarkerMessageCodec)) {
            val message = listOf(LatLng2(1.5, 2.5), options, "x")
            assertEquals(message, codec.decodeMessage(codec.encodeMessage(message)))
        }
    }

    @Test
    fun aTaggedPayloadThatIsNotAListReadsAsNull() {
        val string = StandardMessageCodec.INSTANCE.encodeMessage("not a list")!!
        for (tag in listOf(128, 129)) {
            // The payload is the tag byte followed by a standard-codec string, so the tag's reader
            // finds a string where a list belongs.
            val bytes = byteArrayOf(tag.toByte()) + ByteArray(string.remaining()).also { string.duplicate().get(it) }
            assertNull(MapMessageCodec.decodeMessage(ByteBuffer.wrap(bytes)))
        }
    }

    @Test
    fun decodeWidensIntsAndMapsAnUnknownStatusToNull() {
        // The ints 3, 12, 80 and 100 stand where Longs belong, and the test expects the status
        // value 9 to decode to null.
        val decoded = UserMarkerOptions.decode(listOf("anna", null, listOf(1.5, 2.5), null, 9, null, 3, 12, 80, true, 100, 200L))
        assertNull(decoded.onlineStatus)
        assertEquals(3L, decoded.notificationCount)
        assertEquals(12L, decoded.currentSpeed)
        assertEquals(100L, decoded.lastOnline)
        assertEquals(LatLng2(1.5, 2.5), decoded.latLng)
        assertEquals(OnlineStatus.INAPP, UserMarkerOptions.decode(options.toList()).onlineStatus)
    }

    @Test
    fun decodeWithoutUserIdThrows() {
        val list = options.toList().toMutableList().apply { set(0, null) }
        assertThrows(RuntimeException::class.java) { UserMarkerOptions.decode(list) }
    }
}
