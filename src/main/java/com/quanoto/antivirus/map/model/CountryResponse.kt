/*
 * Gson model of one country's case figures and map coordinates, read from v2/countries.
 */
package com.quanoto.antivirus.map.model

data class CountryResponse(
    val country: String,
    val cases: Int,
    val deaths: Int,
    val recovered: Int,
    val countryInfo: CountryInfo
)

data class CountryInfo(val lat: Double, val long: Double)
