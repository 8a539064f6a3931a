// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
