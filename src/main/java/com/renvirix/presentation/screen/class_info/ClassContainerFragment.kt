/*
 * Shows one of two child screens in this container and opens the class settings screen, both
 * driven by LiveData from ClassContainerViewModel. init runs the base setup and then
 * initViewModel, which attaches both observers to the view lifecycle. The isParent flag picks the
 * child: true shows ChildClassInfoFragment, false shows PupilsAndAbsencesFragment. Any
 * openClassSettings emission starts ClassSettingsActivity. Hidden or shown changes on this
 * container are passed on to every child fragment.
 */
package com.renvirix.presentation.screen.class_info

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.databinding.FragmentContainerBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.childclassinfo.ChildClassInfoFragment
import com.renvirix.presentation.screen.classsettings.ClassSettingsActivity
import com.renvirix.presentation.screen.main.MainViewModel
import com.renvirix.presentation.screen.pupilsabsences.PupilsAndAbsencesFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ClassContainerFragment :
    BaseViewBindingFragment<ClassContainerViewModel, FragmentContainerBinding>(
        R.layout.fragment_container
    ) {
    override val viewBinding: FragmentContainerBinding by viewBinding(createMethod = CreateMethod.BIND)
    override val viewModel: ClassContainerViewModel by viewModel()
    /**
     * Scoped to the host activity, so this is the same MainViewModel instance that the activity's
     * other fragments get.
     */
    val parentViewModel by sharedViewModel<MainViewModel>()

    override fun init() {
        super.init()
        initViewModel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Children are not told when their parent is hidden or shown, so each one is told here by
        // hand.
        childFragmentManager.fragments.forEach {
            it.onHiddenChanged(hidden)
        }
    }

    private fun initViewModel() {
        // Each emission commits a new child instance, so a repeated value still rebuilds the
        // child, and the tag lets the current child be looked up later.
        viewModel.isParent.observe(viewLifecycleOwner) { isParent ->
            childFragmentManager
                .beginTransaction()
                .apply {
                    if (isParent)
                        replace(
                            R.id.fragmentContainer,
                            ChildClassInfoFragment.newInstance(),
                            "ChildClassInfoFragment"
                        )
                    else
                        replace(
                            R.id.fragmentContainer,
                            PupilsAndAbsencesFragment.newInstance(),
                            "PupilsAndAbsencesFragment"
                        )
                }
                .commit()
        }
        // The emitted string is not read; any emission launches the settings activity.
        viewModel.openClassSettings.observe(viewLifecycleOwner) { startActivity(ClassSettingsActivity.newIntent(requireContext())) }
    }

    companion object {
        fun newInstance(): ClassContainerFragment{
            return ClassContainerFragment()
        }

        const val TAG = "ClassContainerFragment"
    }
}
