package archive

import okio.Path

/**
 * A value of -1, or null for lastModified, means unknown. size and comment are private, so callers
 * outside cannot read them. children starts empty and is filled after construction.
 */
class EntryMetadata(
    /** The canonical path of the entry.  */
    val canonicalPath: Path,
    /** Whether or not the entry is a directory.  */
    val isDirectory: Boolean = false,
    /** The entry's comment.  */
    private val comment: String = "",
    /**
     * The entry's size.
     *
     * `-1` if the size is unknown.
     */
    private val size: Long = -1L,
    /**
     * The entry's compressed size.
     *
     * `-1` if the compressed size is unknown.
     */
    val compressedSize: Long = -1L,
    /**
     * The entry's byte offset.
     *
     * `-1` if the offset is unknown.
     */
    val offset: Long = -1L,
    /**
     * The entry's disk number.
     *
     * `-1` if the disk number is unknown.
     */
    val diskIndex: Int = -1,
    /** The entry's last modified time, or `null` if unknown.  */
    val lastModified: Long? = null,
    /**
     * The entry's header offset.
     *
     * `-1` if the header offset is unknown.
     */
    val headerOffset: Long = -1L,
) {
    /** The paths of this entry's children.
     */
    val children: MutableList<Path> = mutableListOf()
}
