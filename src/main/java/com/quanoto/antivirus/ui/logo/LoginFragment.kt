/*
 * Builds the login screen and checks both fields through LogoViewModel. It then runs the token
 * request on an IO thread and handles the result on the main thread. Any value in the shared
 * liveUser prefills the fields, and a successful login publishes the token in liveResultToken
 * before navigating. The forgot-password link hands the typed address to the reset screen, and the
 * kept subscription lets onDestroy end a request still running.
 */
package com.quanoto.antivirus.ui.logo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.quanoto.antivirus.R
import com.quanoto.antivirus.retrofit.ErrorMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Logs in against the backend, stores the credentials encrypted, then shows the disclaimer.
 */
class LoginFragment : Fragment() {

    /**
     * This ViewModel is scoped to the fragment, while the shared LiveData sit in LogoViewModel's
     * companion, where other screens see them as well.
     */
    private val viewModel: LogoViewModel by viewModels()
    /**
     * Only the latest request is held; while one runs, a second tap is prevented because the
     * button is disabled.
     */
    private var loginSubscriber: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val emailEditText: TextInputEditText = view.findViewById(R.id.login_email)
        val passwordEditText: TextInputEditText = view.findViewById(R.id.login_password)
        val progressBar: ProgressBar = view.findViewById(R.id.login_progressBar)
        // Observing with viewLifecycleOwner ties the observer to this view. A value set before the
        // view existed is delivered once the view starts.
        LogoViewModel.liveUser.observe(viewLifecycleOwner) {
            emailEditText.setText(it.email)
            passwordEditText.setText(it.password)
        }

        val loginButton: Button = view.findViewById(R.id.button_login)
        loginButton.setOnClickListener {
            // The password is checked only after the e-mail passes, because || short-circuits, so
            // a bad address shows only the e-mail error.
            if (!viewModel.checkIsEmailFormatView(requireContext(), emailEditText, true)
                || !viewModel.checkIsPasswordView(requireContext(), passwordEditText)
            ) return@setOnClickListener
            // The e-mail is trimmed just as the check trimmed it, while the password is sent
            // exactly as typed.
            val email = emailEditText.text.toString().trim()
            val password = passwordEditText.text.toString()
            // The button stays disabled until the success callback or the error callback enables
            // it again.
            loginButton.isEnabled = false
            progressBar.visibility = View.VISIBLE
            // subscribeOn runs the network call on the IO pool, and observeOn brings both
            // callbacks back to the main thread for the view updates.
            loginSubscriber = viewModel.login(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token ->
                    loginButton.isEnabled = true
                    progressBar.visibility = View.GONE
                    LogoViewModel.liveResultToken.value = token
                    // The e-mail and password are encrypted with the CryptoApi key before they are
                    // stored, while the refresh token is stored as received; apply writes in the
                    // background.
                    requireContext().getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)
                        .edit()
                        .putString("User_Name", viewModel.cryptoApi.encryptString(email))
                        .putString("User_Password", viewModel.cryptoApi.encryptString(password))
                        .putString("Refresh_Token", token.refresh)
                        .apply()
                    findNavController().navigate(R.id.action_loginFragment_to_descriptionFragment)
                }, { e ->
                    loginButton.isEnabled = true
                    progressBar.visibility = View.GONE
                    // For an HTTP error, the error body is read as ErrorMessage JSON and its
                    // detail is shown. Other errors, or a body with no detail, fall back to the
                    // exception's message.
                    val detail = (e as? HttpException)?.response()?.errorBody()?.string()
                        ?.let { Gson().fromJson(it, ErrorMessage::class.java)?.detail }
                    Toast.makeText(context, detail ?: e.message, Toast.LENGTH_LONG).show()
                })
        }

        view.findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            // The trimmed field text becomes the reset screen's argument, so the address need not
            // be typed again.
            findNavController().navigate(
                R.id.action_loginFragment_to_resetPasswordFragment,
                ResetPasswordFragmentArgs(emailEditText.text.toString().trim()).toBundle()
            )
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request that is still running, so its callbacks do not run after the
        // fragment is destroyed.
        loginSubscriber?.dispose()
    }
}
