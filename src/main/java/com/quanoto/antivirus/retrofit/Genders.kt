/*
 * Wraps a read-only list of DataValues entries in the genders field.
 */
package com.quanoto.antivirus.retrofit

data class Genders(
    val genders: List<DataValues>
)
