/*
 * Dagger module that supplies the Context given to its constructor as a singleton binding.
 */
package com.quanoto.antivirus

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ContextModule(var mContext: Context) {
    @Provides
    @Singleton
    fun provideContext(): Context {
        return mContext
    }
}
