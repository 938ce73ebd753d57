// Stand-in for the Google Maps SDK class UiSettings.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isCompassEnabled: Boolean = true
}
