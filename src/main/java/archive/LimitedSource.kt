package archive

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.IOException
import kotlin.math.min

/**
 * A `Source` which counts the bytes read from another source and fails when
 * that count does not match the expected length.
 *
 * @param delegate The parent [Source] to read from.
 * @param expectedLength The number of bytes this source is expected to read.
 * @param enforceLimit Whether or not to cap reads at the expected length.
 */
class LimitedSource(
    delegate: Source,
    private val expectedLength: Long,
    private val enforceLimit: Boolean,
) : ForwardingSource(delegate) {

    private var bytesSeen = 0L

    /**
     * Read bytes from the parent source into the given buffer.
     *
     * @param sink The buffer to read bytes into.
     * @param byteCount The upper limit of bytes to be added to the buffer.
     * @return The actual number of bytes read, or `-1` if complete.
     * @throws IOException if fewer or more bytes than expected were read.
     */
    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        var readBytesToFillBuffer = byteCount
        // Once past the limit, read nothing so the check below throws.
        if (bytesSeen > expectedLength) {
            readBytesToFillBuffer = 0
        } else if (enforceLimit) {
            val remainingBytes = expectedLength - bytesSeen
            // With the limit enforced, end of stream is reported at exactly expectedLength without
            // reading the delegate.
            if (remainingBytes == 0L) {
                return -1
            }
            // For example, with 100 expected, 90 seen and 8192 asked, at most 10 bytes are read.
            readBytesToFillBuffer = min(readBytesToFillBuffer, remainingBytes)
        }

        val read = super.read(sink, readBytesToFillBuffer)
        if (read != -1L) {
            bytesSeen += read
        }

        // Fails when the delegate ends early or delivers more than expectedLength.
        if ((bytesSeen < expectedLength && read == -1L) || bytesSeen > expectedLength) {
            // Drop the over-read bytes from the sink
            if (read > 0 && bytesSeen > expectedLength) {
                // For example, with 100 expected, 90 seen and then 20 read, the 10 extra bytes are
                // cut from the end of sink.
                truncate(sink, sink.size - (bytesSeen - expectedLength))
            }
            throw IOException("expected $expectedLength bytes but got $bytesSeen")
        }

        return read
    }

    /** Truncates [sink] so that only its first [byteCount] bytes remain. */
    @Throws(IOException::class)
    private fun truncate(sink: Buffer, byteCount: Long) {
        val buffer = Buffer()
        buffer.writeAll(sink)
        sink.write(buffer, byteCount)
        buffer.clear()
    }
}
