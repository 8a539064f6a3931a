/*
 * Dagger singleton component that combines the REST and crypto API modules and injects their
 * bindings into LogoViewModel.
 */
package com.quanoto.antivirus

import com.quanoto.antivirus.ui.logo.LogoViewModel
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [RestApiModule::class, CryptoApiModule::class])
interface AppComponent {
    fun injectToViewModel(logoViewModel: LogoViewModel)
}
