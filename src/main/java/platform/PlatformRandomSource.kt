/*
 * Supplies the default RandomBase, a new ThreadLocalRandomProvider on each call.
 */
package platform

import random.RandomBase
import random.ThreadLocalRandomProvider

internal object PlatformRandomSource {
    object Default {
        fun defaultRandom(): RandomBase = ThreadLocalRandomProvider()
    }
}
