package app.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * The screens' view-model factory: builds each view model through the component's provider kept
 * in [providers] under the view model's class name.
 */
class MapBackedFactory(val providers: Map<*, *>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val provider = providers[modelClass.name] as Provider<*>?
            ?: throw IllegalArgumentException("unknown model class $modelClass")
        return provider.get() as T
    }
}
