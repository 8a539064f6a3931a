// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
