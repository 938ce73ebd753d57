// Stand-in for the Google Maps SDK class CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

object CameraUpdateFactory {
    /**
     * Works before any map exists, unlike the SDK, which throws until Maps is initialized.
     */
    @JvmStatic
    fun newCameraPosition(position: CameraPosition): CameraUpdate = CameraUpdate(position)
}
