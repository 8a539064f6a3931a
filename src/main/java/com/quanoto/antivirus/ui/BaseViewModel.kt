/*
 * Declares the abstract base class for this app's Application-aware view models.
 */
package com.quanoto.antivirus.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class BaseViewModel(application: Application): AndroidViewModel(application)
