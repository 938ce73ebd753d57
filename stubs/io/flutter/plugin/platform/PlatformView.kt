// Stand-in for the Flutter engine's PlatformView (the engine is not served here).
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?
    fun dispose()
}
