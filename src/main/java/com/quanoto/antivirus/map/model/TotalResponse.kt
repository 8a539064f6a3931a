/*
 * Gson model of the world totals from v2/all, plus an optional local id.
 */
package com.quanoto.antivirus.map.model

data class TotalResponse(
    val cases: Int,
    val deaths: Int,
    val recovered: Int,
    var id: String? = null
)
