/*
 * Holds one disease risk entry, with every field nullable and reassignable.
 */
package com.quanoto.antivirus.retrofit

data class DiseaseRisk(
    var icd_id: Int?,
    var risk_string: String?,
    var risk_percents: String?,
    var message: String?,
    var recomendation: String?
)
