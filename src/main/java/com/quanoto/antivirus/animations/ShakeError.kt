package com.quanoto.antivirus.animations

import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

/*
 * Shake animation used to indicate an error
 */
object ShakeError : TranslateAnimation(0f, 15f, 0f, 0f) {
    /**
     * Three back-and-forth cycles of a 15 px shift within 500 ms.
     */
    init {
        duration = 500
        interpolator = CycleInterpolator(3f)
    }
}
