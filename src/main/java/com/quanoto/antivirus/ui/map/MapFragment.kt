/*
 * Shows a map with one marker per country and a bottom sheet of case counts that switches between
 * world totals and a tapped country. onCreateView starts observing the view model, asks for
 * location permission and requests the map, which arrives later in onMapReady. onMapReady then
 * asks for country data, and its observer replaces all markers and records each marker's country
 * in viewModel.data, which marker taps read to fill the sheet. A network callback refetches both
 * data sets when a connection appears and toggles an offline banner until onDestroyView
 * unregisters it.
 */
package com.quanoto.antivirus.ui.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.location.Location
import android.location.LocationListener
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.quanoto.antivirus.R
import com.quanoto.antivirus.map.location.OnGetLocationFailed
import com.quanoto.antivirus.map.location.OnGetLocationSuccessful
import com.quanoto.antivirus.map.location.SmartLocation
import com.quanoto.antivirus.map.model.CountryResponse
import com.quanoto.antivirus.map.model.TotalResponse
import com.quanoto.antivirus.utils.changeBitmap
import com.quanoto.antivirus.utils.formatNumber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Receives the map through OnMapReadyCallback; until then mMap is null and marker work is skipped.
 */
class MapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Resolved lazily by Koin on first use; its data map links each live marker to its country and
     * is shared by the country observer and the marker click listener.
     */
    internal val viewModel: MapViewModel by inject()

    /**
     * Assigned in onViewCreated and used by the toggle button and the marker click listener.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<MaterialCardView>
    /**
     * Null until onMapReady, so a country list that arrives earlier adds no markers; onMapReady
     * requests the list again for that reason.
     */
    private var mMap: GoogleMap? = null

    private var smartLocation: SmartLocation? = null
    /**
     * The marker currently drawn with the large icon, so setSmallMarkerIcon can shrink it when
     * another marker or the map is tapped.
     */
    private var afterMarkerSelected: Marker? = null

    private var countrySelected: CountryResponse? = null
    /**
     * Kept so onDestroyView can unregister the same instance that was registered.
     */
    private var connectivityCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)

        setViewModel()
        requestLocationWithPermission()

        // getMapAsync returns at once and calls onMapReady later.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bottomSheetBehavior =
            BottomSheetBehavior.from(view.findViewById<MaterialCardView>(R.id.layoutBottomSheet))
        // Two pixels of peek height keep the collapsed sheet almost out of sight; the second
        // argument animates the change.
        bottomSheetBehavior.setPeekHeight(2, true)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        view.findViewById<AppCompatImageView>(R.id.btn_bottomSheet)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Only a collapsed sheet expands; any other state, such as expanded or
                    // settling, collapses it.
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            })

        view.findViewById<TextView>(R.id.searchText)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Toast.makeText(requireContext(), "Search is clicked", Toast.LENGTH_SHORT)
                        .show()
                    goToSearch()
                }
            })

        view.findViewById<LinearLayout>(R.id.globalCasesView)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    Toast.makeText(requireContext(), "New feature coming soon..", Toast.LENGTH_SHORT)
                        .show()
                    goToGlobalCases()
                }
            })

        // Registered after the view exists because the callbacks change views inside it.
        setUpConnectivityListener()
    }

    private fun setUpConnectivityListener() {
        val connectivityCallback = object : ConnectivityManager.NetworkCallback() {
            // Both totals and the country list are fetched again on every reconnect, which also
            // redraws all markers through the country observer.
            override fun onAvailable(network: Network) {
                /* Internet connected */
                viewModel.getTotalCases()
                viewModel.getCountryCases()

                // Network callbacks are not delivered on the main thread, so view visibility
                // changes are posted to Dispatchers.Main, and skipped once the view is gone.
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<LinearLayout>(R.id.offlineView)
                        ?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.globalCasesView)
                        ?.visibility = View.VISIBLE
                }
            }

            override fun onLost(network: Network) {
                /* Internet connection lost */
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<LinearLayout>(R.id.offlineView)
                        ?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.globalCasesView)
                        ?.visibility = View.GONE
                }
            }
        }

        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 24 on, only the default network is followed; older versions listen for networks
        // that have the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
        else {
            val builder = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(builder.build(), connectivityCallback)
        }
        this.connectivityCallback = connectivityCallback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registered with each view, so it goes with the view.
        connectivityCallback?.let {
            (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // EasyPermissions runs the method annotated with the matching request code once the
        // permission is granted, which restarts requestLocationWithPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the request to turn on GPS
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // If location updates never started, smartLocation is null and nothing happens.
            smartLocation?.activateGPS()
        }
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop with the view and their requireView
     * calls only run while a view exists. Totals are requested at once so the sheet has numbers
     * before any marker is tapped.
     */
    private fun setViewModel() {
        viewModel.showTotalCasesLiveData.observe(viewLifecycleOwner, observerTotalCases())
        viewModel.getCountriesLiveData.observe(viewLifecycleOwner, observerGetCountries())

        viewModel.getTotalCases()
    }

    private fun startLocationUpdates() {
        // SmartLocation is handed requestLocationWithPermission, and each call here replaces the
        // stored instance with a new one.
        smartLocation = SmartLocation(requireActivity(), ::requestLocationWithPermission)
            .also {
                it.setOnGetLocationSuccessful(object : OnGetLocationSuccessful {

                    override fun onGetLocationSuccessful(location: Location) {
                        // Centers on the fix at zoom 4.8, about country scale.
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude),
                            ZOOM_MAP
                        )
                        mMap?.animateCamera(cameraUpdate)
                    }

                })
                it.setOnGetLocationFailed(object : OnGetLocationFailed {
                    override fun onGetLocationFailed(exception: Exception) {
                        // A null exception message is logged as an empty string.
                        Log.i(LocationListener::class.java.simpleName, exception.message ?: "")
                    }
                })
            }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // loadRawResourceStyle throws when the raw resource is missing, while setMapStyle returns
        // false when the style cannot be parsed; each case is logged and the default style
        // remains.
        try {
            val isSuccess = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style)
            )

            if (isSuccess == false) {
                Log.e(googleMap.javaClass.simpleName, "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e(googleMap.javaClass.simpleName, "Can't find style. Error: ", e)
        }

        googleMap.uiSettings.isCompassEnabled = false
        // Zoom 1.0 is the furthest the user can zoom out.
        googleMap.setMinZoomPreference(1.0f)

        googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // The previously selected marker is shrunk back to 80x80 before the tapped one
                // grows to 90x90, so at most one large marker shows.
                setSmallMarkerIcon()

                marker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        changeBitmap(
                            requireContext(),
                            R.drawable.ic_bigcovmarker,
                            90,
                            90
                        )
                    )
                )

                // A marker missing from data leaves the sheet unchanged but still becomes the
                // selected marker.
                viewModel.data[marker]?.let { response ->
                    countrySelected = response

                    requireView().findViewById<TextView>(R.id.titleCasesText).text =
                        getString(R.string.home_bottom_country_title, response.country)
                    requireView().findViewById<TextView>(R.id.confirmedCountText).text =
                        formatNumber(response.cases)
                    requireView().findViewById<TextView>(R.id.deathCountText).text =
                        formatNumber(response.deaths)
                    requireView().findViewById<TextView>(R.id.recoveredCountText).text =
                        formatNumber(response.recovered)

                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
                afterMarkerSelected = marker

                // Returning false keeps the map's default tap handling, such as moving the camera
                // to the marker.
                return false
            }

        })

        googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                // The sheet text returns to totals once getTotalCases posts to
                // showTotalCasesLiveData; the sheet's expanded or collapsed state is left as it
                // is.
                setSmallMarkerIcon()
                countrySelected = null
                viewModel.getTotalCases()
            }

        })

        // Requested here so the country observer has a map to add markers to.
        viewModel.getCountryCases()
    }

    private fun setSmallMarkerIcon() {
        afterMarkerSelected?.setIcon(
            BitmapDescriptorFactory.fromBitmap(
                changeBitmap(
                    requireContext(),
                    R.drawable.ic_covmarker,
                    80,
                    80
                )
            )
        )
    }

    /**
     * With request code 1, EasyPermissions calls this method again after the permission is
     * granted, which then starts location updates.
     */
    @AfterPermissionGranted(RQ_ACCESS_FINE_LOCATION)
    private fun requestLocationWithPermission() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Without the permission, a rationale dialog is shown and the request is made under code
        // 1.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            startLocationUpdates()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_location),
                RQ_ACCESS_FINE_LOCATION,
                *perms
            )
        }
    }

    /**
     * Fills the sheet with world totals and the general title, overwriting any country shown
     * there.
     */
    private fun observerTotalCases(): Observer<TotalResponse> {
        return object : Observer<TotalResponse> {
            override fun onChanged(response: TotalResponse) {
                requireView().findViewById<TextView>(R.id.titleCasesText).text =
                    getString(R.string.home_bottom_dialog_title)
                requireView().findViewById<TextView>(R.id.confirmedCountText).text =
                    formatNumber(response.cases)
                requireView().findViewById<TextView>(R.id.deathCountText).text =
                    formatNumber(response.deaths)
                requireView().findViewById<TextView>(R.id.recoveredCountText).text =
                    formatNumber(response.recovered)
            }
        }
    }

    private fun observerGetCountries(): Observer<List<CountryResponse>> {
        return object : Observer<List<CountryResponse>> {
            override fun onChanged(responses: List<CountryResponse>) {
                // Markers of an earlier fetch go, so each country has one.
                viewModel.data.keys.forEach { it.remove() }
                viewModel.data.clear()
                // The selected marker was removed with the rest, so it must not be resized later.
                afterMarkerSelected = null
                // One 80x80 bitmap is built per update and shared by every marker.
                val resizeBitmap =
                    changeBitmap(requireContext(), R.drawable.ic_covmarker, 80, 80)
                responses.forEach {
                    // With no map yet, nothing is added and data stays empty until the next
                    // update.
                    mMap?.addMarker(
                        MarkerOptions()
                            .position(
                                LatLng(
                                    it.countryInfo.lat,
                                    it.countryInfo.long
                                )
                            )
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(resizeBitmap)
                            )
                    ).also { marker ->
                        if (marker != null) {
                            viewModel.data[marker] = it
                        }
                    }
                }
            }
        }
    }

    private fun goToGlobalCases() {
    }

    private fun goToSearch() {
    }

    companion object {
        /**
         * Camera zoom used when moving to the user's location.
         */
        private const val ZOOM_MAP = 4.8f
        private const val RQ_SEARCH = 101

        private const val RQ_ACCESS_FINE_LOCATION = 1
        private const val RQ_STORAGE = 2
    }
}
