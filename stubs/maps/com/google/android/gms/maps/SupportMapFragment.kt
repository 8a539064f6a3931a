// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
// It shows a plain panel and hands its GoogleMap to getMapAsync's callbacks once the panel exists.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val callbacks = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = MapPanel(requireContext()).also {
        it.setBackgroundColor(Color.rgb(0xC9, 0xE4, 0xF5))
        map = GoogleMap(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.post { deliver() }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callbacks += callback
        view?.post { deliver() }
    }

    private fun deliver() {
        val googleMap = map ?: return
        val ready = callbacks.toList()
        callbacks.clear()
        ready.forEach { it.onMapReady(googleMap) }
    }
}
