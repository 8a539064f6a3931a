/*
 * Registers MapViewModel with Koin, built from the Android application and a dependency resolved
 * by get().
 */
package com.quanoto.antivirus.map.di

import com.quanoto.antivirus.ui.map.MapViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    viewModel {
        MapViewModel(androidApplication(), get())
    }
}
