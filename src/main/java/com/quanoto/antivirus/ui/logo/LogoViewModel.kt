/*
 * Holds the backend calls and the field checks of the sign-in and reset screens. Injection runs in
 * init through AppModule.component. If that component is null, the safe call skips injection, the
 * lateinit fields stay unset, and reading them throws UninitializedPropertyAccessException.
 */
package com.quanoto.antivirus.ui.logo

import android.app.Application
import android.content.Context
import android.util.Patterns
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import com.quanoto.antivirus.AppModule
import com.quanoto.antivirus.R
import com.quanoto.antivirus.animations.ShakeError
import com.quanoto.antivirus.retrofit.ConfirmReset
import com.quanoto.antivirus.retrofit.InTimeDigitalApi
import com.quanoto.antivirus.retrofit.ResultToken
import com.quanoto.antivirus.retrofit.Refresh
import com.quanoto.antivirus.retrofit.SendEmail
import com.quanoto.antivirus.retrofit.UserLogin
import com.quanoto.antivirus.ui.BaseViewModel
import com.quanoto.antivirus.utils.CryptoApi
import com.quanoto.antivirus.utils.getDevice
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Sign-in and password reset. The backend and CryptoApi are injected through AppModule.component.
 */
class LogoViewModel(application: Application) : BaseViewModel(application) {

    @Inject
    lateinit var inTimeDigital: InTimeDigitalApi

    @Inject
    lateinit var cryptoApi: CryptoApi

    init {
        AppModule.component?.injectToViewModel(this)
    }

    /**
     * Companion values are process-wide: they outlive any one ViewModel, and every screen that
     * reads them shares the same instances.
     */
    companion object {
        val liveUser = MutableLiveData<UserFirstLogin>()
        val liveResultToken = MutableLiveData<ResultToken>()
        val refresh = MutableLiveData<Refresh>()
        val liveResetPasswordString = MutableLiveData<String>()
        var safePassword = false
        var storagePermissionGranted = false
    }

    /**
     * Accepts the trimmed text when it is an e-mail address; else marks the field, shaking it when
     * [shake] is true.
     */
    fun checkIsEmailFormatView(context: Context, field: EditText, shake: Boolean): Boolean {
        if (Patterns.EMAIL_ADDRESS.matcher(field.text.toString().trim()).matches()) return true
        field.error = context.getString(R.string.error_email)
        if (shake) field.startAnimation(ShakeError)
        return false
    }

    fun checkIsPasswordView(context: Context, field: EditText): Boolean {
        // Only the length is checked: "abcdefgh", at 8 characters, passes, while "abcdefg" gets
        // the error and a shake.
        if (field.text.toString().length >= 8) return true
        field.error = context.getString(R.string.error_password)
        field.startAnimation(ShakeError)
        return false
    }

    /**
     * The result is a cold Single, so no request is sent until something subscribes, and each
     * subscription sends a new one. The device block comes from getDevice, which saves a UUID on
     * first use.
     */
    fun login(email: String, password: String): Single<ResultToken> =
        inTimeDigital.getToken(UserLogin(email, password, getDevice(getApplication())))

    /**
     * Both reset calls pass their bodies through unchanged and complete without a value.
     */
    fun passwordReset(email: SendEmail): Completable = inTimeDigital.passwordReset(email)

    fun passwordResetConfirm(confirm: ConfirmReset): Completable =
        inTimeDigital.passwordResetConfirm(confirm)
}
