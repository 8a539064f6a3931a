// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }

    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}
