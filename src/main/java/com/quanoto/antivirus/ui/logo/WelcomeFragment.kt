/*
 * Terms screen shown before login. Accepting stores a flag in the private Login_Settings
 * preferences and navigates to login. When that flag is already set, the screen navigates on
 * during creation without waiting for a tap.
 */
package com.quanoto.antivirus.ui.logo

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quanoto.antivirus.R

class WelcomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val directions = WelcomeFragmentDirections.actionWelcomeFragmentToLoginFragment()
        val view = inflater.inflate(
            R.layout.fragment_welcome,
            container, false)
        val acceptText: TextView = view.findViewById(R.id.accept_text)
        // Despite its name, this holds the SharedPreferences themselves; the editor is obtained
        // per tap below.
        val editor: SharedPreferences =
            requireContext().getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)

        // With the default of false, a first run stays here; this check runs inside onCreateView,
        // before the view is returned.
        if(editor.getBoolean("ACCEPTED_TERMS_AND_CONDITIONS_KEY", false)) {
            findNavController().navigate(directions)
        }

        acceptText.setOnClickListener {
            val preferences = editor.edit()
            preferences.putBoolean("ACCEPTED_TERMS_AND_CONDITIONS_KEY", true)
            // apply writes to disk in the background, but the new value is visible to later reads
            // at once.
            preferences.apply()
            findNavController().navigate(directions)
        }
        return view
    }

}
