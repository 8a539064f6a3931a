/*
 * Device details sent inside UserLogin, with the property names used unchanged as the JSON keys.
 */
package com.quanoto.antivirus.retrofit

data class Device(
    val uuid: String,
    val os: String,
    val os_version: String,
    val model: String,
    val app_version: String
)
