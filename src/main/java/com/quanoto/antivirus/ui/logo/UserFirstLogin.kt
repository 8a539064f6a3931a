/*
 * Mutable holder pairing an email and password with a first-login flag.
 */
package com.quanoto.antivirus.ui.logo

data class UserFirstLogin(
    var email: String,
    var password: String,
    var firstLogin: Boolean
)
