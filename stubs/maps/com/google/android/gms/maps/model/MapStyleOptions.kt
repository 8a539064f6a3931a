// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        /**
         * Throws Resources.NotFoundException when the resource is missing.
         */
        fun loadRawResourceStyle(context: Context, resourceId: Int) = MapStyleOptions(
            context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
        )
    }
}
