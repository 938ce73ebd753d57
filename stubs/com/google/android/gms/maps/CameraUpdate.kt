// Stand-in for the Google Maps SDK class CameraUpdate.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/**
 * Just wraps a CameraPosition; the SDK's CameraUpdate is opaque.
 */
class CameraUpdate internal constructor(internal val position: CameraPosition)
