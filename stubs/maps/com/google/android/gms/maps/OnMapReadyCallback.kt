// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
