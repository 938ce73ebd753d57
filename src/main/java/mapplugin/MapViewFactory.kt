/*
 * Builds one map platform view per Flutter request, with creation arguments decoded by the
 * standard message codec.
 */
package mapplugin

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import params.MapCreationParams

internal class MapViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * A null context or null arguments throws IllegalStateException instead of building a view
     * with defaults.
     */
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        if (context == null) {
            throw IllegalStateException("Cannot create native view: context cannot be null")
        }
        if (args == null) {
            throw IllegalStateException("Cannot create native view: args cannot be null")
        }

        // Arguments are parsed by MapCreationParams.fromArgs, and every created view uses the
        // factory's single messenger.
        return MapPlatformView(context, messenger, MapCreationParams.fromArgs(args))
    }
}
