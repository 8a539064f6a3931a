/*
 * Holds three mutable nullable strings, so any field may be absent.
 */
package com.quanoto.antivirus.retrofit

data class CommonRecomendations(
    var message_short:String?,
    var message_long:String?,
    var importance_level:String?
)
