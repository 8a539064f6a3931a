/*
 * Dagger module that creates a single CryptoApi per component from the Context that the included
 * ContextModule supplies.
 */
package com.quanoto.antivirus

import android.content.Context
import com.quanoto.antivirus.utils.CryptoApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [ContextModule::class])
class CryptoApiModule {
    @Provides
    @Singleton
    fun provideCryptoApi(context: Context): CryptoApi {
        return CryptoApi(context)
    }
}
