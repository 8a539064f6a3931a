/*
 * Maps measuring systems to and from integer codes; fromInt falls back to SI for unknown codes.
 */
package com.quanoto.antivirus.models

enum class MeasuringSystem {
    SI, IMPERIAL;

    fun toInt() = when (this) {
        SI -> 1
        IMPERIAL -> 2
    }

    companion object {
        fun fromInt(value: Int) = when (value) {
            1 -> SI
            2 -> IMPERIAL
            else -> SI
        }
    }
}
