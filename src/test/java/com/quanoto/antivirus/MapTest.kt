/*
 * Robolectric tests of the map tab against a MockWebServer that starts once per class. Its base
 * URL goes into the covid.url property before any activity is built. The dispatcher serves fixed
 * world totals for /v2/all and two countries for any other path, or a 500 for every request while
 * failing is true. mapTab opens the tab and waits for the totals and both markers before each test
 * checks the sheet, marker taps, network callbacks or location updates.
 */
package com.quanoto.antivirus

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quanoto.antivirus.ui.map.MapFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

/**
 * Job 11: the case map in MainActivity's map tab, against a MockWebServer at covid.url.
 */
@RunWith(RobolectricTestRunner::class)
class MapTest : AppTest() {

    companion object {
        /**
         * Volatile, because the dispatcher reads the flag on the server's own thread while the
         * test thread writes it.
         */
        @Volatile
        private var failing = false

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val server = MockWebServer()
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when {
                    // While failing is set, every path gets a 500.
                    failing -> MockResponse().setResponseCode(500)
                    // These are the totals shown by default: 5400 appears as "5,400", 380 as "380"
                    // and 4100 as "4,100".
                    request.path == "/v2/all" -> MockResponse().setBody("""{"cases": 5400, "deaths": 380, "recovered": 4100}""")
                    else -> MockResponse().setBody(
                        """[{"country": "Italy", "cases": 1200, "deaths": 150, "recovered": 900, "countryInfo": {"lat": 42.0, "long": 12.0}},
                           {"country": "Japan", "cases": 800, "deaths": 20, "recovered": 700, "countryInfo": {"lat": 36.0, "long": 138.0}}]"""
                    )
                }
            }
            server.start()
            // url("/") gives the server's base URL with a trailing slash, as Retrofit's baseUrl
            // needs.
            System.setProperty("covid.url", server.url("/").toString())
        }
    }

    private lateinit var main: MainActivity

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun mapTab(): ViewGroup {
        // Reset here, so a test that set failing does not spoil the next test's setup.
        failing = false
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_menu_bottom).selectedItemId = R.id.main_menu_map
        // Waits for the totals to arrive, with the /v2/all case count grouped by thousands.
        idleMain { main.findViewById<TextView>(R.id.confirmedCountText)?.text == "5,400" }
        val panel = mapFragment().requireView() as ViewGroup
        // Here each marker is a child of the map's view, tagged with its LatLng, so two children
        // mean both countries are placed.
        idleMain { panel.childCount == 2 }
        return panel
    }

    /**
     * The single top fragment is the nav host, and its primary navigation fragment is the shown
     * MapFragment.
     */
    private fun casesFragment() = main.supportFragmentManager.fragments.single().childFragmentManager
        .primaryNavigationFragment as MapFragment

    private fun mapFragment() = casesFragment().childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

    private fun marker(panel: ViewGroup, at: LatLng) =
        (0 until panel.childCount).map { panel.getChildAt(it) }.single { it.tag == at }

    /**
     * A down and an up at the same point and moment; the tests use it to tap the map away from the
     * markers.
     */
    private fun tap(panel: View) {
        val now = SystemClock.uptimeMillis()
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test
    fun mapShowsTotalsMarkersAndATappedCountry() {
        val panel = mapTab()
        // Before any marker is tapped, the sheet shows the default title and the world totals.
        assertEquals(main.getString(R.string.home_bottom_dialog_title), text(R.id.titleCasesText))
        assertEquals("380", text(R.id.deathCountText))
        assertEquals("4,100", text(R.id.recoveredCountText))

        // Tapping Italy's marker fills the sheet with that country's figures, so 1200 is shown as
        // "1,200".
        marker(panel, LatLng(42.0, 12.0)).performClick()
        assertEquals("Cases in Italy", text(R.id.titleCasesText))
        assertEquals("1,200", text(R.id.confirmedCountText))

        // A tap on the map asks for the totals again and brings back the world title.
        tap(panel)
        idleMain { text(R.id.confirmedCountText) == "5,400" }
        assertEquals(main.getString(R.string.home_bottom_dialog_title), text(R.id.titleCasesText))
    }

    @Test
    fun failedRequestLeavesTheSheetAsItWas() {
        val panel = mapTab()
        marker(panel, LatLng(36.0, 138.0)).performClick()
        // From here on, the request that the tap triggers receives a 500.
        failing = true
        tap(panel)
        // MapViewModel logs under its simple class name, so a log entry means the failure was
        // handled before the sheet is checked for Japan.
        idleMain { ShadowLog.getLogsForTag("MapViewModel").isNotEmpty() }
        assertEquals("Cases in Japan", text(R.id.titleCasesText))
        assertEquals("800", text(R.id.confirmedCountText))
    }

    @Test
    fun networkCallbackSwitchesOfflineAndOnlineViews() {
        mapTab()
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        // Exactly one network callback must be registered while the map tab is open, and the test
        // calls it directly.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        // A lost network shows offlineView and hides globalCasesView, and an available network
        // reverses both.
        callback.onLost(ShadowNetwork.newInstance(1))
        idleMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.offlineView).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.globalCasesView).visibility)
        callback.onAvailable(ShadowNetwork.newInstance(1))
        idleMain()
        assertEquals(View.GONE, main.findViewById<View>(R.id.offlineView).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.globalCasesView).visibility)
    }

    @Test
    fun reconnectKeepsOneMarkerPerCountryAndALeftMapStopsListening() {
        val panel = mapTab()
        val fragment = casesFragment()
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        val callback = shadowOf(connectivity).networkCallbacks.single()
        // Keeps the list from the first load, so the wait below can tell when a new list has
        // arrived.
        val countries = fragment.viewModel.getCountriesLiveData.value
        // A network coming back triggers a fresh countries request.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        idleMain { fragment.viewModel.getCountriesLiveData.value !== countries }
        // After the reload there are still two markers and two entries in data, one for each
        // country.
        assertEquals(2, panel.childCount)
        assertEquals(2, fragment.viewModel.data.size)

        // Leaving the map tab must unregister the callback.
        main.findViewById<BottomNavigationView>(R.id.main_menu_bottom).selectedItemId = R.id.main_menu_main
        idleMain()
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        // A loss already on its way when the map's view went away: a crash would end the app.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Swaps the thread's handler to collect uncaught exceptions, and the old handler is put
        // back after the idle.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        // The callback kept from earlier still delivers onLost after the map's view is gone.
        callback.onLost(ShadowNetwork.newInstance(1))
        idleMain()
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun locationFixMovesTheCamera() {
        val app = RuntimeEnvironment.getApplication()
        // Granting fine location and enabling GPS before the tab opens lets SmartLocation register
        // for GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        mapTab()
        var map: GoogleMap? = null
        // getMapAsync hands over the GoogleMap once it is ready, and the idle waits for that.
        mapFragment().getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap
            }
        })
        idleMain { map != null }

        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.2
            longitude = 16.4
            time = System.currentTimeMillis()
        }
        // The simulated fix reaches the registered LocationListener, and the camera must centre on
        // it at zoom 4.8.
        shadowOf(locationManager).simulateLocation(fix)
        idleMain()
        assertEquals(LatLng(48.2, 16.4), map!!.cameraPosition.target)
        assertEquals(4.8f, map!!.cameraPosition.zoom)
    }
}
