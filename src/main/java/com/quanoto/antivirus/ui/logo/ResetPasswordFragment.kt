/*
 * Screen that sends a password-reset request for an email address, which may be prefilled from
 * navigation arguments. On tap, the view model checks the address, then its passwordReset stream
 * runs on an IO thread and delivers results on the main thread. While a request is running, the
 * button is disabled and the progress bar is shown. Success pops this screen and shows a
 * confirmation dialog, while failure logs the message and shows a toast. The pending subscription
 * is kept in a field so onDestroy can dispose it.
 */
package com.quanoto.antivirus.ui.logo

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.quanoto.antivirus.R
import com.quanoto.antivirus.retrofit.SendEmail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ResetPasswordFragment : Fragment() {

    private val viewModel: LogoViewModel by viewModels()
    /**
     * Overwritten by each accepted tap; the button stays disabled until a result arrives, so a
     * second tap cannot start another request meanwhile.
     */
    private var resultEmailSubscriber: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.reset_password_fragment, container, false)
        setProgress(view, false)
        val loginEditText: TextInputEditText = view.findViewById(R.id.reset_pass_login)
        val args = ResetPasswordFragmentArgs.fromBundle(requireArguments())
        // An empty string means no address was passed; otherwise it is inserted at the start of
        // the field's existing text.
        if(args.emailAddress != "") {
            loginEditText.text?.insert(0, args.emailAddress)
        }

        val actionReset: Button = view.findViewById(R.id.button_reset)
        actionReset.setOnClickListener {
            val itContext = context
            // Validation runs only while the fragment has a context; when it reports false the tap
            // does nothing and the button stays enabled.
            if (itContext != null
                && !viewModel.checkIsEmailFormatView(itContext, loginEditText, true)
            ) {
                return@setOnClickListener
            }
            actionReset.isEnabled = false
            setProgress(view, true)
            resultEmailSubscriber = viewModel.passwordReset(
                SendEmail(
                    loginEditText.text.toString()
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setProgress(view, false)
                    actionReset.isEnabled = true
                    // The screen is popped before the dialog is built; the message appends the
                    // entered address after the localized text, separated by a space.
                    view.findNavController().popBackStack()
                    showInfoDialog(
                        R.string.finish_reset_password,
                        "${context?.getText(R.string.finish_reset_password_text)} ${loginEditText.text.toString()}",
                        R.string.button_understand
                    )
                }, { e ->
                    actionReset.isEnabled = true
                    setProgress(view, false)
                    // A null throwable message is logged as an empty string.
                    val errorMsg = e?.message ?: ""
                    Log.d("ResetPassword Error -", errorMsg)
                    Toast.makeText(context, getText(R.string.error_reset_password), Toast.LENGTH_SHORT).show()
                })
        }
        return view
    }

    /**
     * Called with false right after inflation so the spinner starts hidden, and removed from
     * layout with GONE rather than just made invisible.
     */
    fun setProgress(view: View, progress: Boolean) {
        val progressBar: ProgressBar = view.findViewById(R.id.reset_pass_progressBar)
        progressBar.visibility = if (progress) View.VISIBLE else View.GONE
        progressBar.isIndeterminate = progress
    }

    fun showInfoDialog(titleTextRes: Int, message: String, buttonOKTextRes: Int) {
        // Does nothing when detached; the dialog cannot be dismissed by back or an outside touch,
        // only by its single button.
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(titleTextRes)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(buttonOKTextRes
                ) { dialog, _ -> dialog.cancel() }
            builder.create().show()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (resultEmailSubscriber != null && !resultEmailSubscriber!!.isDisposed) {
            resultEmailSubscriber!!.dispose()
        }
    }
}
