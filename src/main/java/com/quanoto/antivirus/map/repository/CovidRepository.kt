/*
 * Unwraps two REST calls: each awaits a Retrofit response and returns its body, throwing
 * HttpException when the status fails or the body is null.
 */
package com.quanoto.antivirus.map.repository

import com.quanoto.antivirus.map.model.CountryResponse
import com.quanoto.antivirus.map.model.TotalResponse
import retrofit2.HttpException

class CovidRepository(private val restApi: RestApi) {

    suspend fun getCountries(): List<CountryResponse> {
        restApi.getCurrent().let { response ->
            if (response.isSuccessful) {
                response.body()?.let { return it }
            }
            throw HttpException(response)
        }
    }

    suspend fun getTotalCases(): TotalResponse {
        restApi.getTotal().let { response ->
            if (response.isSuccessful) {
                val data = response.body()
                // Stamps the body's id with the response object's simple class name before
                // returning it.
                data?.id = response.javaClass.simpleName
                data?.let { return it }
            }
            throw HttpException(response)
        }
    }
}
