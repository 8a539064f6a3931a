/*
 * Builds the argument-free navigation action from the welcome screen to the login screen.
 */
package com.quanoto.antivirus.ui.logo

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quanoto.antivirus.R

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class WelcomeFragmentDirections private constructor() {
    companion object {
        fun actionWelcomeFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_welcomeFragment_to_loginFragment)
    }
}
