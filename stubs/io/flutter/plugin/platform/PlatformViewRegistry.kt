// Stand-in for the Flutter engine's PlatformViewRegistry (the engine is not served here).
package io.flutter.plugin.platform

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    /** Returns false when a factory is already registered for this view type. */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean {
        if (factories.containsKey(viewTypeId)) return false
        factories[viewTypeId] = factory
        return true
    }

    fun getFactory(viewTypeId: String): PlatformViewFactory? = factories[viewTypeId]
}
