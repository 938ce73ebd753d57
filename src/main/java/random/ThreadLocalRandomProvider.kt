/*
 * Gives each thread its own java.util.Random, created on that thread's first access.
 */
package random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    private val implStorage = RandomThreadLocal()

    override val random: Random
        get() = implStorage.get()
}

private class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue() = Random()
}
