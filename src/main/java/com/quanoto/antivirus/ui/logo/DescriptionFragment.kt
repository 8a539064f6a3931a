/*
 * Shows the disclaimer screen, keeps its switch in step with the "Disclaimer" flag in the
 * "Login_Settings" preferences, and decides where the Next button leads. It observes two LiveData
 * values held on LogoViewModel's companion: the stored user and the result token. Each observer
 * copies its latest value into a local variable that the click listener reads. When a token has
 * arrived, Next starts MainActivity with both tokens and the first-login flag. Otherwise it
 * navigates to the welcome screen.
 */
package com.quanoto.antivirus.ui.logo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quanoto.antivirus.MainActivity
import com.quanoto.antivirus.R
import com.quanoto.antivirus.retrofit.ResultToken

class DescriptionFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = inflater.inflate(R.layout.fragment_description, container, false)
        val sharedPreferences = requireContext().getSharedPreferences("Login_Settings", Context.MODE_PRIVATE)
        // Defaults to unchecked when the flag was never stored.
        val disclaimer = sharedPreferences?.getBoolean("Disclaimer", false) ?: false
        val disclaimerSwitch: SwitchMaterial = binding.findViewById(R.id.disclaimer_switch)
        disclaimerSwitch.isChecked = disclaimer
        // Each toggle writes at once with apply(), so the stored flag always matches the switch.
        disclaimerSwitch.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences?.edit()?.let { edit ->
                edit.putBoolean("Disclaimer", isChecked)
                edit.apply()
            }
        }
        // Starts true, so a click before liveUser has a value sends true to MainActivity.
        var userFirstLogin = true
        // LiveData hands the current value to a new observer once the view lifecycle is active, so
        // values set earlier by LoginActivity still arrive here.
        LogoViewModel.liveUser.observe(viewLifecycleOwner) {
            userFirstLogin = it.firstLogin
        }
        var resultToken: ResultToken? = null
        LogoViewModel.liveResultToken.observe(viewLifecycleOwner) {
            resultToken = it
        }

        binding.findViewById<Button>(R.id.description_next_button).setOnClickListener {
            // A non-null token means a login has already produced tokens, so the welcome flow is
            // skipped.
            if(null !== resultToken) {
                val intent = Intent(binding.context.applicationContext, MainActivity::class.java).apply {
                    // The `!!` is needed because a captured `var` cannot be smart-cast inside the
                    // lambda.
                    putExtra("Access_Token", resultToken!!.access)
                    putExtra("Refresh_Token", resultToken!!.refresh)
                    putExtra("User_First_login", userFirstLogin)
                }
                binding.context.startActivity(intent)
            }
            else{
                val action = DescriptionFragmentDirections.actionDescriptionFragmentToWelcomeFragment()
                findNavController().navigate(action)
            }
        }
        return binding
    }

}
