/*
 * Implements ViewModelProvider.Factory by running the initializer registered for exactly the
 * requested class, passing along the CreationExtras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // every matching initializer is invoked; the last one wins
        for (viewModelInitializer in initializers) {
            // Matching uses class equality, so an initializer registered for a superclass does not
            // match.
            if (viewModelInitializer.viewModelClass == modelClass) {
                viewModel = viewModelInitializer.initializer(extras) as? T
            }
        }

        // When no initializer matches, viewModel stays null and the exception names the class.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
