/*
 * Wraps a single non-null detail string as an immutable value.
 */
package com.quanoto.antivirus.retrofit

data class ErrorMessage(
    val detail: String
)
