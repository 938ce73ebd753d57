/*
 * Passes whole-int and long draws straight to the Random, and cuts bit draws from the top bits of
 * one int.
 */
package random

import java.util.Random

/**
 * A [RandomBase] that draws from the java.util.Random given by [random].
 */
abstract class RandomProvider : RandomBase() {
    abstract val random: Random

    /**
     * Keeps the top bitCount bits. For 3, ushr 29 leaves 0 to 7 and the mask of -1 keeps them. For
     * 0, ushr 32 shifts nothing, so the mask of 0 makes the result 0.
     */
    override fun nextBits(bitCount: Int): Int = (random.nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = random.nextInt()

    override fun nextLong(): Long = random.nextLong()
}
