/*
 * Registers a factory for native map views with the Flutter engine on attach; detaching does
 * nothing.
 */
package mapplugin

import io.flutter.embedding.engine.plugins.FlutterPlugin

class MapPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.let {
            // The factory is keyed by a fixed view-type string and gets the engine's messenger for
            // every view it creates.
            it.platformViewRegistry.registerViewFactory(
                "me.dalvavik.map",
                MapViewFactory(it.binaryMessenger),
            )
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
