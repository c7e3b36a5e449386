package com.renvirix.presentation.screen.foxservices

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.Constants.ServiceLink
import com.renvirix.common.Constants.ServicesCategoryKey
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.databinding.FragmentFoxServiceCategoriesBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The more-features tab: the service categories; each opens the services page for parents or for
 * teachers at that category.
 */
class FoxServiceCategoriesFragment :
    BaseViewBindingFragment<FoxServiceCategoriesViewModel, FragmentFoxServiceCategoriesBinding>(R.layout.fragment_fox_service_categories) {

    override val viewBinding: FragmentFoxServiceCategoriesBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: FoxServiceCategoriesViewModel by viewModel()

    override fun init() {
        super.init()
        viewModel.isParent.observe(viewLifecycleOwner) { isParent ->
            val link = if (isParent) ServiceLink.PARENT_SERVICE_LINK else ServiceLink.TEACHER_SERVICE_LINK
            val padding = resources.getDimensionPixelSize(R.dimen.hint_padding)
            viewBinding.llCategories.removeAllViews()
            CATEGORIES.forEach { (key, title) ->
                viewBinding.llCategories.addView(TextView(requireContext()).apply {
                    setText(title)
                    setPadding(padding, padding, padding, padding)
                    setOnSingleClickListener {
                        val uri = Uri.parse(link).buildUpon().appendQueryParameter("category", key).build()
                        runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                    }
                })
            }
        }
    }

    companion object {
        private val CATEGORIES = listOf(
            ServicesCategoryKey.SCHOOL_MATERIALS to R.string.services_school_materials,
            ServicesCategoryKey.TUTORING to R.string.services_tutoring,
            ServicesCategoryKey.TEACHING to R.string.services_teaching,
            ServicesCategoryKey.HARDWARE to R.string.services_hardware,
            ServicesCategoryKey.TRAININGS to R.string.services_trainings,
            ServicesCategoryKey.APPS to R.string.services_apps,
            ServicesCategoryKey.MORE to R.string.services_more
        )

        fun newInstance() = FoxServiceCategoriesFragment()
    }
}

class FoxServiceCategoriesViewModel : BaseSchoolClassViewModel()
