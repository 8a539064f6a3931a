/*
 * Dagger module that provides a single InTimeDigitalApi per component. Its base URL comes from the
 * backend.url system property, with a fixed default when the property is not set.
 */
package com.quanoto.antivirus

import com.quanoto.antivirus.retrofit.InTimeDigitalApi
import com.quanoto.antivirus.retrofit.MyRetrofitQuery
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class RestApiModule {

    @Provides
    @Singleton
    internal fun provideRetrofit(): InTimeDigitalApi {
        return MyRetrofitQuery.getInstanceInTimeJson(System.getProperty("backend.url", "https://backend.example/"))
    }
}
