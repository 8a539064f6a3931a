/*
 * Pairs a DataTypeInTime with two name/content pairs, where only the two contents can be
 * reassigned.
 */
package com.quanoto.antivirus.retrofit

import com.quanoto.antivirus.models.DataTypeInTime

data class LoadData(
    val type: DataTypeInTime,
    val firstName: String,
    var contentFirst: String,
    val secondName: String,
    var contentSecond: String
)
