/*
 * Gson body that carries a refresh token.
 */
package com.quanoto.antivirus.retrofit

data class Refresh(val refresh: String)
