/*
 * Lets the user set a new password after following a reset link. The link string from the shared
 * LiveData is split into uid and token fields. The reset button validates the new password and
 * sends it, with those two values, through the view model's confirm call. On success a dialog
 * leads to the login screen, and on failure a toast is shown.
 */
package com.quanoto.antivirus.ui.resetpassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.quanoto.antivirus.R
import com.quanoto.antivirus.retrofit.ConfirmReset
import com.quanoto.antivirus.ui.logo.LoginActivity
import com.quanoto.antivirus.ui.logo.LogoViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NewPasswordFragment : Fragment() {
    internal val viewModel: LogoViewModel by viewModels()

    /**
     * Holds the latest confirm request so that a new click or onDestroy can dispose it.
     */
    var resultEmailSubscriber: Disposable? = null
    /**
     * Empty until a link with at least four slash-separated parts arrives; the request is sent
     * with whatever values are held at that moment.
     */
    var uid: String = ""
    var token: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.new_password_fragment, container, false)

        // LiveData hands its current value to a new observer, so a link that the activity set
        // before this view existed is still parsed.
        LogoViewModel.liveResetPasswordString.observe(viewLifecycleOwner, Observer<String> {

            val listString = it.split('/')
            // For a link ending "…/UID/TOKEN/", splitting on '/' leaves an empty last part, so the
            // token is second from the end and the uid third.
            if (listString.size >= 4) {
                token = listString[listString.size - 2]
                uid = listString[listString.size - 3]
            }
        })

        val newPass = view.findViewById<TextInputEditText>(R.id.new_pass_login)

        view.findViewById<Button>(R.id.button_reset).setOnClickListener {
            // Returns without sending when the view model rejects the password; the check only
            // runs while a context is attached.
            if (context != null && !viewModel.checkIsPasswordView(context!!, newPass)) return@setOnClickListener

            // An earlier pending request is disposed; this one is kept so onDestroy can dispose it.
            // The request runs on io and its result is handled on the main thread.
            resultEmailSubscriber?.dispose()
            resultEmailSubscriber = viewModel.passwordResetConfirm(ConfirmReset(newPass.text.toString(), uid, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showInfoDialog(
                        R.string.finish_reset_password, context?.getText(R.string.finish_reset_password_ok).toString(),
                        R.string.button_understand
                    )
                }, { e: Throwable? ->
                    Log.d("ResetPassword Error -", e?.message.orEmpty())
                    Toast.makeText(context, getText(R.string.error_reset_password), Toast.LENGTH_SHORT).show()
                })
        }

        return view
    }

    /**
     * Shown only while the fragment is attached. The dialog can't be cancelled, so it closes only
     * through its one button, which opens the login screen.
     */
    internal fun showInfoDialog(titleTextRes: Int, message: String, buttonOKTextRes: Int) {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(titleTextRes)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(buttonOKTextRes) { dialog, _ ->
                    dialog.cancel()
                    startLoginActivity<LoginActivity>(requireContext())

                }
            val alert = builder.create()
            alert.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resultEmailSubscriber?.apply {
            if (!isDisposed) dispose()
        }
    }
}

/**
 * Starts the activity of type T with a plain intent built from the application context; reified T
 * lets callers name the class without passing it.
 */
inline fun <reified T> startLoginActivity(context: Context) {
    val intent = Intent(context.applicationContext, T::class.java)
    context.startActivity(intent)
}
