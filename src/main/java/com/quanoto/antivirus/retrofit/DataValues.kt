package com.quanoto.antivirus.retrofit

/**
 * One entry of a list the backend offers, such as a country or a gender.
 */
class DataValues
