/*
 * Pairs a required locale string with a mutable flag defaulting to false.
 */
package com.quanoto.antivirus.retrofit

data class BodyCountries(val locale:String,var short_code:Boolean = false)
