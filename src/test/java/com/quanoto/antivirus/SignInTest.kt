/*
 * Drives LoginActivity and NewPasswordActivity under Robolectric against a MockWebServer whose
 * address is put in the backend.url system property before any test runs. Each test seeds the
 * Login_Settings preferences, starts a screen, types and clicks, then waits with idleMain until
 * the destination, a toast or a dialog shows the asynchronous work has ended. Assertions read back
 * the request bodies the server recorded, the stored preferences (decrypting credentials with
 * CryptoApi) and the activities started. Before each test the shared token LiveData is cleared and
 * leftover recorded requests are drained, so state from one test does not reach the next.
 */
package com.quanoto.antivirus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quanoto.antivirus.ui.logo.LoginActivity
import com.quanoto.antivirus.ui.logo.LogoViewModel
import com.quanoto.antivirus.ui.resetpassword.NewPasswordActivity
import com.quanoto.antivirus.utils.CryptoApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Jobs 2 to 5: terms, disclaimer, log-in, password reset and the new password from the link,
 * against a MockWebServer at backend.url.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    /**
     * Held in the companion so that one server serves the whole class.
     */
    companion object {
        private val server = MockWebServer()

        /**
         * Runs once for the class, before any activity can read backend.url, so every request from
         * these tests goes to this server.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            System.setProperty("backend.url", server.url("/").toString())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = app.getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)

    @Before
    fun forgetToken() {
        // liveResultToken lives on LogoViewModel, not on one activity, so a token left by the
        // login test would otherwise reach the disclaimer test.
        LogoViewModel.liveResultToken.value = null
        // A zero timeout makes takeRequest return null at once when nothing is recorded, so the
        // loop drains only the requests earlier tests left. Without it, a takeRequest() in a later
        // test could read a stale body.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) Unit
    }

    private fun loginScreen(accepted: Boolean = true): LoginActivity {
        // commit() writes synchronously, so the flag is stored before LoginActivity is created and
        // chooses its first screen.
        settings.edit().putBoolean("ACCEPTED_TERMS_AND_CONDITIONS_KEY", accepted).commit()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idleMain() }
    }

    private fun LoginActivity.destination() = findNavController(R.id.nav_login_host_fragment).currentDestination!!.id

    private fun LoginActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun LoginActivity.click(id: Int) {
        findViewById<View>(id).performClick()
    }

    @Test
    fun storagePermissionCountsOnlyWhenGranted() {
        val activity = loginScreen()
        val request = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The flag is reset first, so the RESULT_OK case below proves that a change happened.
        LogoViewModel.storagePermissionGranted = false
        activity.startActivityForResult(request, LoginActivity.REQUIRE_PERMISSIONS_WRITE_REQUEST_CODE)
        // receiveResult hands the result to the activity for the pending request code: the flag
        // must stay false on RESULT_CANCELED and turn true only on RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertFalse(LogoViewModel.storagePermissionGranted)
        activity.startActivityForResult(request, LoginActivity.REQUIRE_PERMISSIONS_WRITE_REQUEST_CODE)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(LogoViewModel.storagePermissionGranted)
    }

    @Test
    fun acceptingTheTermsIsStoredAndSkipsThemLater() {
        val first = loginScreen(accepted = false)
        assertEquals(R.id.welcomeFragment, first.destination())
        first.click(R.id.accept_text)
        idleMain()
        assertEquals(R.id.loginFragment, first.destination())
        assertTrue(settings.getBoolean("ACCEPTED_TERMS_AND_CONDITIONS_KEY", false))

        // Built without loginScreen, so the flag stored by the click above is left as it is.
        val later = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idleMain() }
        assertEquals(R.id.loginFragment, later.destination())
    }

    @Test
    fun loginStoresTheCredentialsAndTheDisclaimerOpensTheMainScreen() {
        server.enqueue(MockResponse().setBody("""{"access": "a1", "refresh": "r1"}"""))
        val activity = loginScreen()
        // The email is typed with spaces around it; the body check below expects it trimmed.
        activity.type(R.id.login_email, " user@example.com ")
        activity.type(R.id.login_password, "password1")
        activity.click(R.id.button_login)
        // Login is asynchronous, so idleMain keeps idling until the screen has moved to the
        // disclaimer.
        idleMain { activity.destination() == R.id.descriptionFragment }

        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"email\":\"user@example.com\"") && body.contains("\"os\":\"Android OS\""))
        assertEquals("r1", LogoViewModel.liveResultToken.value!!.refresh)
        val crypto = CryptoApi(app)
        // Name and password are stored encrypted, and a fresh CryptoApi on the same context must
        // decrypt them; the refresh token is stored as plain text.
        assertEquals("user@example.com", crypto.decryptString(settings.getString("User_Name", "")!!))
        assertEquals("password1", crypto.decryptString(settings.getString("User_Password", "")!!))
        assertEquals("r1", settings.getString("Refresh_Token", ""))

        activity.findViewById<SwitchMaterial>(R.id.disclaimer_switch).isChecked = true
        assertTrue(settings.getBoolean("Disclaimer", false))
        activity.click(R.id.description_next_button)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The access token from the mocked login response travels to MainActivity as the
        // Access_Token extra.
        assertEquals("a1", main.getStringExtra("Access_Token"))

        // The next start fills the fields with the decrypted credentials.
        val again = loginScreen()
        assertEquals("user@example.com", again.findViewById<TextView>(R.id.login_email).text.toString())
        assertEquals("password1", again.findViewById<TextView>(R.id.login_password).text.toString())
    }

    @Test
    fun disclaimerWithoutTokenGoesBackToWelcome() {
        val activity = loginScreen(accepted = false)
        // Navigating straight to the disclaimer skips login, so no token exists and the next
        // button must lead back to the welcome screen.
        activity.findNavController(R.id.nav_login_host_fragment).navigate(R.id.descriptionFragment)
        idleMain()
        activity.click(R.id.description_next_button)
        idleMain()
        assertEquals(R.id.welcomeFragment, activity.destination())
    }

    @Test
    fun refusedLoginShowsTheBackendsDetail() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"detail": "No active account"}"""))
        val activity = loginScreen()
        activity.type(R.id.login_email, "user@example.com")
        activity.type(R.id.login_password, "wrong-password")
        activity.click(R.id.button_login)
        // The detail field of the 401 body becomes the toast text, and no credentials are stored.
        idleMain { ShadowToast.getTextOfLatestToast() == "No active account" }
        assertEquals(R.id.loginFragment, activity.destination())
        assertNull(settings.getString("User_Name", null))
    }

    @Test
    fun badEmailOrShortPasswordIsRefusedOnTheField() {
        val activity = loginScreen()
        activity.type(R.id.login_email, "user@")
        activity.type(R.id.login_password, "password1")
        activity.click(R.id.button_login)
        val email = activity.findViewById<TextView>(R.id.login_email)
        assertEquals(app.getString(R.string.error_email), email.error)
        assertNotNull(email.animation)

        activity.type(R.id.login_email, "user@example.com")
        activity.type(R.id.login_password, "short")
        activity.click(R.id.button_login)
        assertEquals(app.getString(R.string.error_password), activity.findViewById<TextView>(R.id.login_password).error)
        // Waiting 200 ms for a request that should never arrive shows that validation stopped both
        // clicks before any HTTP call.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun forgottenPasswordIsResetForTheTypedEmail() {
        val activity = loginScreen()
        activity.type(R.id.login_email, "user@example.com")
        activity.click(R.id.forgot_password)
        idleMain()
        assertEquals(R.id.resetPasswordFragment, activity.destination())
        assertEquals("user@example.com", activity.findViewById<TextView>(R.id.reset_pass_login).text.toString())

        // First a 500, which must keep the user on the reset screen with the reset error toast;
        // the retry gets an empty JSON object and returns to login.
        server.enqueue(MockResponse().setResponseCode(500))
        activity.click(R.id.button_reset)
        idleMain { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_reset_password) }
        assertEquals(R.id.resetPasswordFragment, activity.destination())

        server.enqueue(MockResponse().setBody("{}"))
        activity.click(R.id.button_reset)
        idleMain { activity.destination() == R.id.loginFragment }
        // The first recorded request is the failed attempt, so it is discarded, and the second
        // holds the body of the successful one.
        server.takeRequest()
        assertEquals("""{"email":"user@example.com"}""", server.takeRequest().body.readUtf8())
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
    }

    @Test
    fun newPasswordFromTheLinkIsConfirmedWithItsUidAndToken() {
        server.enqueue(MockResponse().setBody("{}"))
        // The last two path segments of the link are the uid and the token, which must reappear in
        // the confirm body next to the new password.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/password/reset/confirm/MQ/abc-123/"))
        val activity = Robolectric.buildActivity(NewPasswordActivity::class.java, link).setup().get()
        idleMain()
        activity.findViewById<TextView>(R.id.new_pass_login).text = "new-password"
        activity.findViewById<View>(R.id.button_reset).performClick()
        idleMain { ShadowAlertDialog.getLatestDialog() != null }

        assertEquals(
            """{"new_password1":"new-password","uid":"MQ","token":"abc-123"}""",
            server.takeRequest().body.readUtf8()
        )
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleMain()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun cryptoApiAnswersEmptyForEmptyOrForeignText() {
        val crypto = CryptoApi(app)
        assertEquals("", crypto.decryptString(""))
        // A Base64 string that encryptString did not produce must give an empty string rather than
        // throw.
        assertEquals("", crypto.decryptString("bm90IGVuY3J5cHRlZCBieSB0aGlzIGtleQ=="))
        // A second CryptoApi instance decrypts what the first encrypted.
        assertEquals("secret", CryptoApi(app).decryptString(crypto.encryptString("secret")))
    }
}
