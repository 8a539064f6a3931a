// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
