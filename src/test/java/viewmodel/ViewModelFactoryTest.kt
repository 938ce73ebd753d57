/*
 * Checks that the factory from ViewModelFactoryBuilder creates view models from the initializers
 * registered for each class.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ViewModelFactoryTest {
    class Counter(val start: Int) : ViewModel()
    class Other : ViewModel()

    @Test
    fun buildsAFactoryThatCreatesTheRegisteredViewModelLastOneWinning() {
        val builder = ViewModelFactoryBuilder()
        builder.addInitializer(Counter::class) { Counter(1) }
        /**
         * A second initializer for the same class replaces the first, so create returns
         * Counter(2).
         */
        builder.addInitializer(Counter::class) { Counter(2) }
        val factory = builder.build()
        assertEquals(2, factory.create(Counter::class.java, CreationExtras.Empty).start)
    }

    @Test
    fun anUnregisteredClassThrows() {
        val factory = ViewModelFactoryBuilder().apply { addInitializer(Counter::class) { Counter(1) } }.build()
        // A class with no initializer gets an IllegalArgumentException rather than a default
        // instance.
        assertThrows(IllegalArgumentException::class.java) { factory.create(Other::class.java, CreationExtras.Empty) }
    }
}
