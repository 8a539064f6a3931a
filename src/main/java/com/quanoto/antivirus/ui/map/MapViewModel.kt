package com.quanoto.antivirus.ui.map

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.Marker
import com.quanoto.antivirus.map.model.CountryResponse
import com.quanoto.antivirus.map.model.TotalResponse
import com.quanoto.antivirus.map.repository.CovidRepository
import com.quanoto.antivirus.ui.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Fetches the world totals and the per-country figures. A failed request is logged and leaves
 * the data as it was.
 */
class MapViewModel(application: Application, private val repository: CovidRepository) :
    BaseViewModel(application) {

    val showTotalCasesLiveData = MutableLiveData<TotalResponse>()
    val getCountriesLiveData = MutableLiveData<List<CountryResponse>>()

    /**
     * The country each marker on the map stands for.
     */
    val data = HashMap<Marker, CountryResponse>()

    fun getTotalCases() {
        viewModelScope.launch {
            try {
                showTotalCasesLiveData.postValue(repository.getTotalCases())
            } catch (e: Exception) {
                Log.e(MapViewModel::class.java.simpleName, "Total cases failed", e)
            }
        }
    }

    fun getCountryCases() {
        viewModelScope.launch {
            try {
                getCountriesLiveData.postValue(repository.getCountries())
            } catch (e: Exception) {
                Log.e(MapViewModel::class.java.simpleName, "Country cases failed", e)
            }
        }
    }
}
