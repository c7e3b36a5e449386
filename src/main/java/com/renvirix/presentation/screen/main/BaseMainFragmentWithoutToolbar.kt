/*
 * Lets main-screen tab fragments own a toolbar that lives in the activity's toolbar slot rather
 * than in their own layout. initToolbar inflates it, placeToolbar moves it into or out of the slot
 * as the fragment or any ancestor is hidden or shown, and it is detached when the view is
 * destroyed.
 */
package com.renvirix.presentation.screen.main

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.renvirix.databinding.LayoutMainToolbarBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A tab fragment of the main screen: it shares the screen's view model, and its toolbar (once
 * initToolbar made it) sits in the screen's toolbar slot while the fragment is shown.
 */
abstract class BaseMainFragmentWithoutToolbar<VM : BaseViewModel, VB : ViewBinding>(@LayoutRes layoutRes: Int) :
    BaseViewBindingFragment<VM, VB>(layoutRes) {

    /**
     * Scoped to the activity, so every tab gets the same MainViewModel instance.
     */
    val parentViewModel: MainViewModel by sharedViewModel()

    lateinit var toolbarBinding: LayoutMainToolbarBinding

    /**
     * Subclasses must call this to get a toolbar; until then placeToolbar and onDestroyView skip
     * it.
     */
    open fun initToolbar() {
        toolbarBinding = LayoutMainToolbarBinding.inflate(layoutInflater)
        placeToolbar()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        placeToolbar()
    }

    override fun onDestroyView() {
        if (::toolbarBinding.isInitialized) (toolbarBinding.root.parent as? ViewGroup)?.removeView(toolbarBinding.root)
        super.onDestroyView()
    }

    private fun placeToolbar() {
        if (!::toolbarBinding.isInitialized) return
        val slot = (requireActivity() as MainToolbarProvider).provideToolbarPlaceholder()
        val toolbar = toolbarBinding.root
        // The toolbar counts as shown only if neither this fragment nor any of its parent
        // fragments is hidden.
        val isShown = generateSequence<Fragment>(this) { it.parentFragment }.none { it.isHidden }
        // It is added only when detached and replaces any other tab's toolbar in the slot; a
        // repeat call while it is attached changes nothing.
        if (isShown && toolbar.parent == null) {
            slot.removeAllViews()
            slot.addView(toolbar)
        } else if (!isShown) {
            slot.removeView(toolbar)
        }
    }
}
