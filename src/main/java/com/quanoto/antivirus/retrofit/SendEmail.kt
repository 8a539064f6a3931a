/*
 * Request body of the password reset call, holding the address.
 */
package com.quanoto.antivirus.retrofit

data class SendEmail(val email: String)
