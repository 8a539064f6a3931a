/*
 * Application class that builds the Dagger component, publishes itself through static fields and
 * starts Koin with listModule when it is created. It also opens the Room database lazily.
 * APP_INSTANCE only works once onCreate has set INSTANCE.
 */
package com.quanoto.antivirus

import android.content.Context
import androidx.multidex.MultiDexApplication
import androidx.room.Room
import com.quanoto.antivirus.db.AppDatabase
import com.quanoto.antivirus.map.di.listModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class AppModule : MultiDexApplication() {

    companion object {
        var INSTANCE: AppModule? = null
        var component: AppComponent? = null
    }

    override fun onCreate() {
        super.onCreate()
        component = buildComponent()
        INSTANCE = this

        initKoin()
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@AppModule)
            modules(listModule)
        }
    }

    private fun buildComponent(): AppComponent = DaggerAppComponent.builder()
        .restApiModule(RestApiModule())
        .contextModule(ContextModule(this))
        .cryptoApiModule(CryptoApiModule())
        .build()


    /**
     * Built on first access. Queries may run on the main thread, and a schema version change with
     * no migration drops and recreates the database, losing its data.
     */
    val appDatabase: AppDatabase by lazy {
        Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "anticoronavirus"
        ).allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
    }
}

/**
 * Throws if read before onCreate assigns INSTANCE. Once read, lazy keeps returning that first
 * instance.
 */
val APP_INSTANCE: AppModule by lazy {
   AppModule.INSTANCE!!
}
