/*
 * Keeps the test state in static companion fields, which every test screen shares without needing
 * an instance.
 */
package com.quanoto.antivirus.ui.test

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TestViewModel : ViewModel() {

    companion object {
        val livePage = MutableLiveData<Int>()
        var PAGE_COUNT: Int = 0
        var totalVagnost: Float = 0f
        var testResult: List<TestResultItem>? = null
    }
}
