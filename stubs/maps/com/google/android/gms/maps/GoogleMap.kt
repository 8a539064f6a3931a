// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.json.JSONArray
import org.json.JSONException

class GoogleMap internal constructor(private val panel: MapPanel) {

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnMapClickListener {
        fun onMapClick(lng: LatLng)
    }

    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 1f)
        private set
    private var minZoom = 1f
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onMapClickListener: OnMapClickListener? = null

    init {
        panel.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                onMapClickListener?.onMapClick(panel.toLatLng(event.x, event.y))
            }
            true
        }
    }

    /**
     * Answers whether the style JSON parses.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        if (style == null) return false
        return try {
            JSONArray(style.json)
            true
        } catch (e: JSONException) {
            false
        }
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val position = options.position ?: return null
        val view = ImageView(panel.context)
        view.tag = position
        val marker = Marker(view, position)
        options.icon?.let { marker.setIcon(it) }
        // The listener's result is ignored here; the real map uses it to skip its default marker
        // behaviour.
        view.setOnClickListener { onMarkerClickListener?.onMarkerClick(marker) }
        panel.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return marker
    }

    fun animateCamera(update: CameraUpdate) {
        // The camera jumps at once here, unlike the real animated move; the zoom is raised to at
        // least the setMinZoomPreference value.
        cameraPosition = CameraPosition(update.target, maxOf(update.zoom, minZoom))
    }
}
