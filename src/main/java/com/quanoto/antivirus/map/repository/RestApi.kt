/*
 * Retrofit interface for the statistics service. Its suspend calls return the whole Response,
 * which does not throw on an HTTP error, so callers must check success themselves; the companion
 * holds one shared OkHttpClient.
 */
package com.quanoto.antivirus.map.repository

import com.quanoto.antivirus.map.model.CountryResponse
import com.quanoto.antivirus.map.model.TotalResponse
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.http.GET

/**
 * The public case-statistics API.
 */
interface RestApi {
    @GET("v2/countries")
    suspend fun getCurrent(): Response<List<CountryResponse>>

    @GET("v2/all")
    suspend fun getTotal(): Response<TotalResponse>

    companion object {
        val okHttpClient: OkHttpClient = OkHttpClient()
    }
}
