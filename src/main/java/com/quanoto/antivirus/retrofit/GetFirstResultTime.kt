/*
 * Holds one timestamp as nullable text that can be reassigned later.
 */
package com.quanoto.antivirus.retrofit

data class GetFirstResultTime(
    var timestamp: String?
)
