package com.renvirix.presentation.screen.main_class

import androidx.fragment.app.Fragment
import com.renvirix.R

/**
 * Stands for a part of the app whose screen is not here yet.
 */
class ComingSoonFragment : Fragment(R.layout.fragment_coming_soon)
