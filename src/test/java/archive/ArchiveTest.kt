/*
 * Checks LimitedSource, which reads a fixed number of bytes from an okio source, and the fields
 * EntryMetadata keeps for an entry.
 */
package archive

import java.io.IOException
import okio.Buffer
import okio.Path.Companion.toPath
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ArchiveTest {
    /**
     * Puts the given number of bytes in a Buffer behind a LimitedSource that expects `expected`
     * bytes; buffer() lets readByteArray pull until the source reports its end.
     */
    private fun source(bytes: Int, expected: Long, enforceLimit: Boolean) =
        LimitedSource(Buffer().write(ByteArray(bytes) { it.toByte() }), expected, enforceLimit).buffer()

    @Test
    fun readsExactlyTheExpectedLength() {
        assertEquals(100, source(100, 100, enforceLimit = false).readByteArray().size)
        assertEquals(100, source(100, 100, enforceLimit = true).readByteArray().size)
        // With the limit enforced, a 150-byte source yields only 100 bytes and no error.
        assertEquals(100, source(150, 100, enforceLimit = true).readByteArray().size)
    }

    @Test
    fun failsOnAShortOrUnlimitedLongSource() {
        assertThrows(IOException::class.java) { source(90, 100, enforceLimit = true).readByteArray() }
        assertThrows(IOException::class.java) { source(90, 100, enforceLimit = false).readByteArray() }
        val sink = Buffer()
        // Unbuffered reads of up to 8192 bytes show that, without the limit, the first 100 bytes
        // still reach the sink before the read that meets the extra 20 throws.
        val long = LimitedSource(Buffer().write(ByteArray(120)), 100, enforceLimit = false)
        val error = assertThrows(IOException::class.java) { while (long.read(sink, 8192) != -1L) Unit }
        assertEquals("expected 100 bytes but got 120", error.message)
        assertEquals(100, sink.size)
    }

    @Test
    fun entryMetadataRecordsAnEntryAndItsChildren() {
        val entry = EntryMetadata("/photos".toPath(), isDirectory = true, compressedSize = 10)
        entry.children.add("/photos/a.png".toPath())
        assertEquals(listOf("/photos/a.png".toPath()), entry.children)
        assertEquals(-1L, entry.offset)
        assertEquals(10L, entry.compressedSize)
    }
}
