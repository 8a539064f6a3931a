// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
// The panel the map draws on: each marker view sits at its longitude and latitude scaled to it.
package com.google.android.gms.maps

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng

internal class MapPanel(context: Context) : FrameLayout(context) {

    fun toLatLng(x: Float, y: Float) =
        LatLng(90.0 - y * 180.0 / height, x * 360.0 / width - 180.0)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val position = child.tag as? LatLng ?: continue
            val x = ((position.longitude + 180.0) / 360.0 * width).toInt() - child.measuredWidth / 2
            val y = ((90.0 - position.latitude) / 180.0 * height).toInt() - child.measuredHeight / 2
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
