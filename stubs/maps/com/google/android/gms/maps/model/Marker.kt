// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

import android.view.ViewGroup
import android.widget.ImageView

class Marker internal constructor(internal val view: ImageView, val position: LatLng) {
    fun setIcon(icon: BitmapDescriptor) {
        view.setImageBitmap(icon.bitmap)
    }

    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
