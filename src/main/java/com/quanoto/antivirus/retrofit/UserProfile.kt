/*
 * Holds a user's profile fields, each one mutable and nullable.
 */
package com.quanoto.antivirus.retrofit

data class UserProfile(

    var birth_date: String?,
    var country: Int?,
    var gender: Int?,
    var height: Float?,
    var smoker: Boolean?,
    var measuring_system: Int?
)
