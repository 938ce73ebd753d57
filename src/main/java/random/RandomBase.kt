package random

import platform.PlatformRandomSource
import java.io.Serializable

/**
 * RandomBase является абстрактным классом для реализации генераторов
 * псевдо-случайных чисел.
 *
 * Этот класс предоставляет генерацию случайных [Int] и [Long],
 * в том числе из заданного диапазона.
 */
public abstract class RandomBase internal constructor() {

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    public open fun nextIntRange(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        val n: Int = until - from
        // n is negative when until - from overflows Int. Int.MIN_VALUE stands for a width of
        // exactly 2^31, which still takes the power-of-two path.
        if (n > 0 || n == Int.MIN_VALUE) {
            return when {
                (n and -n) == n -> nextBits(log2(n)) // n is a power of 2
                else -> {
                    var bits: Int
                    var value: Int
                    do {
                        // ushr 1 keeps 31 non-negative bits. The loop rejects draws from the last
                        // incomplete block of n values, so every result is equally likely. bits -
                        // value + (n - 1) overflows to negative exactly for those draws.
                        bits = nextInt() ushr 1
                        value = bits % n
                    } while (bits - value + (n - 1) < 0)
                    value
                }
            } + from
        } else {
            // The width does not fit in Int, so whole ints are drawn and rejected until one lies
            // in [from, until).
            while (true) {
                val rnd = nextInt()
                if (rnd in from until until) return rnd
            }
        }
    }

    public abstract fun nextLong(): Long

    public open fun nextLongRange(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        val n: Long = until - from

        if (n > 0) {
            val rnd = if ((-n and n) == n) {
                // n is a power of 2
                val nLow = n.toInt()
                // nHigh holds the upper 32 bits of n.
                val nHigh = (n ushr 32).toInt()
                if (nLow != 0) {
                    // the set bit of n is in its low 32 bits
                    nextBits(log2(nLow)).toLong() and 0xFFFFFFFFL
                } else if (nHigh == 1) {
                    nextInt().toLong() and 0xFFFFFFFFL
                } else {
                    // high bits come from nextBits, the low 32 bits from nextInt
                    val nHighLog2 = log2(nHigh)
                    (nextBits(nHighLog2).toLong() shl 32) + (nextInt().toLong() and 0xFFFFFFFFL)
                }
            } else {
                // works also when n is not a power of two
                var bits: Long
                var value: Long
                do {
                    bits = nextLong() ushr 1
                    value = bits % n
                } while (bits - value + (n - 1) < 0L)
                value
            }
            return from + rnd
        } else {
            // n wraps to negative when until - from does not fit in Long. Values are then drawn
            // from the full Long range until one falls inside.
            while (true) {
                val rnd = nextLong()
                if (rnd in from until until)
                    return rnd
            }
        }
    }

    /**
     * Предоставляет доступ к стандартному [RandomBase].
     */
    public companion object Default : RandomBase(), Serializable {

        private val defaultImpl = PlatformRandomSource.Default.defaultRandom()

        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)

        override fun nextInt(): Int = defaultImpl.nextInt()
        override fun nextIntRange(from: Int, until: Int): Int = defaultImpl.nextIntRange(from, until)
        override fun nextLong(): Long = defaultImpl.nextLong()
        override fun nextLongRange(from: Long, until: Long): Long = defaultImpl.nextLongRange(from, until)

        /**
         * Serialization writes Serialized, and its readResolve returns Default, so deserializing
         * never creates a second instance.
         */
        private fun writeReplace(): Any = Serialized

        private object Serialized : Serializable {
            private fun readResolve(): Any = Default
        }
    }
}
