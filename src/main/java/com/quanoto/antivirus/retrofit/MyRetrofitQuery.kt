/*
 * Builds a new backend client on every call. Gson converts the bodies, and the RxJava2 adapter
 * lets the interface return Single and Completable; a base URL with a path must end in "/" for
 * Retrofit to accept it.
 */
package com.quanoto.antivirus.retrofit

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object MyRetrofitQuery {
    fun getInstanceInTimeJson(url: String): InTimeDigitalApi = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(InTimeDigitalApi::class.java)
}
