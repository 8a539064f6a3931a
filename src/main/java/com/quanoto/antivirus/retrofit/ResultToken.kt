/*
 * Gson model of the token response: an access token and a refresh token.
 */
package com.quanoto.antivirus.retrofit

data class ResultToken(val access: String, val refresh: String)
