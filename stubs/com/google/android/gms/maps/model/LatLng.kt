// Stand-in for the Google Maps SDK class LatLng.
package com.google.android.gms.maps.model

/**
 * Keeps coordinates as given, unlike the Maps SDK, which clamps latitude to ±90 and wraps
 * longitude into −180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)
