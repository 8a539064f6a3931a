/*
 * Binds the Retrofit REST service and the CovidRepository built on it into a Koin module.
 */
package com.quanoto.antivirus.map.di

import com.quanoto.antivirus.map.repository.CovidRepository
import com.quanoto.antivirus.map.repository.RestApi
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val dataModule = module {
    single {
        // Uses the covid.url system property if it is set, and otherwise the default base URL.
        Retrofit.Builder()
            .baseUrl(System.getProperty("covid.url", "https://corona.lmao.ninja/"))
            .client(RestApi.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RestApi::class.java) }

    // Each request gets a new CovidRepository that shares the single RestApi.
    factory {
        CovidRepository(get())
    }
}
