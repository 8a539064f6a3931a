/*
 * Pairs a message string with the isKnowError flag; both are immutable.
 */
package com.quanoto.antivirus.retrofit

data class ErrorResult(val isKnowError: Boolean, val message: String)
