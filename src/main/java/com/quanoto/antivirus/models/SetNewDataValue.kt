/*
 * Carries a new string value for a data type, with an optional timestamp.
 */
package com.quanoto.antivirus.models

data class SetNewDataValue(val type: DataTypeInTime, val value: String, val dataTime: Long?)
