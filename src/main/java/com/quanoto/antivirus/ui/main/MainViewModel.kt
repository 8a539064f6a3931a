/*
 * ViewModel of the main screen with a field-injected backend API, which must be injected before
 * inTimeDigital is read.
 */
package com.quanoto.antivirus.ui.main

import android.app.Application
import com.quanoto.antivirus.retrofit.InTimeDigitalApi
import com.quanoto.antivirus.ui.BaseViewModel
import javax.inject.Inject

class MainViewModel(application: Application) : BaseViewModel(application) {
    @Inject
    lateinit var inTimeDigital: InTimeDigitalApi
}
