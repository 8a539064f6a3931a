/*
 * An empty Fragment subclass that adds no members to Fragment.
 */
package com.quanoto.antivirus.ui.main

import androidx.fragment.app.Fragment

class ProfileFragment: Fragment()
