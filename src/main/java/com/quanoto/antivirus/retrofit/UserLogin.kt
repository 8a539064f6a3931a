package com.quanoto.antivirus.retrofit

/**
 * Body of the token request.
 */
data class UserLogin(val email: String, val password: String, val device: Device)
