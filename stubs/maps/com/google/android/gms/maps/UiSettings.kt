// Stand-in for Google Play services maps (not available here): only what MapFragment calls.
package com.google.android.gms.maps

class UiSettings {
    var isCompassEnabled = true
}
