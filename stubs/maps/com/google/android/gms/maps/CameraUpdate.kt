// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)
