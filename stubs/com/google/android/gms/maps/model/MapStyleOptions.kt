// Stand-in for the Google Maps SDK class MapStyleOptions.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(internal val json: String) {
    companion object {
        /** Reads the style JSON text from the raw resource [resourceId]. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
