/*
 * Enum type that declares no constants.
 */
package com.quanoto.antivirus.models

enum class DataTypeInTime
