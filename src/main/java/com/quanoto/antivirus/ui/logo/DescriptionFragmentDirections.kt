/*
 * Builds the navigation action from the description screen to the welcome screen; the private
 * constructor leaves the companion factory as the only entry point.
 */
package com.quanoto.antivirus.ui.logo

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quanoto.antivirus.R

class DescriptionFragmentDirections private constructor() {
    companion object {
        /**
         * The action carries only its ID and no arguments.
         */
        fun actionDescriptionFragmentToWelcomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_descriptionFragment_to_welcomeFragment)
    }
}
