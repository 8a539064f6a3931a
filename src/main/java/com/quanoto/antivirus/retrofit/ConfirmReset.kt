/*
 * Immutable value carrying a new password alongside uid and token strings.
 */
package com.quanoto.antivirus.retrofit

data class ConfirmReset(val new_password1:String,val uid:String, val token:String)
