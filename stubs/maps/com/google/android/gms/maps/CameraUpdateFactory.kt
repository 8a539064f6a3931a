// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
