/*
 * Gson body holding a locale tag such as "en-us", as getCurrentLocale builds it.
 */
package com.quanoto.antivirus.retrofit

data class Locale(val locale: String)
