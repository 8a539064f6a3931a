/*
 * Retrofit interface built on RxJava2 types. The token request yields a Single holding the access
 * and refresh tokens, while both reset calls return a Completable that only signals success or
 * error.
 */
package com.quanoto.antivirus.retrofit

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The app's backend: sign-in and password reset.
 */
interface InTimeDigitalApi {
    @POST("token/")
    fun getToken(@Body login: UserLogin): Single<ResultToken>

    @POST("password/reset/")
    fun passwordReset(@Body email: SendEmail): Completable

    @POST("password/reset/confirm/")
    fun passwordResetConfirm(@Body confirm: ConfirmReset): Completable
}
