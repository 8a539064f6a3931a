/*
 * Wraps a list of DataValues; data class equality compares list contents.
 */
package com.quanoto.antivirus.retrofit

data class Countries(val countries:List<DataValues>)
