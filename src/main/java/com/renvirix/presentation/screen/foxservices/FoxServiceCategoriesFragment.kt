/*
 * Lists the service categories offered to the current school as tappable text rows, and each row
 * opens an external services link through ACTION_VIEW with the category as a query parameter. The
 * view model loads when it is created and again on every reload. Each load tries to fetch the
 * services remotely and store them, then reads whatever the local source holds. The fragment
 * rebuilds the rows whenever the parent flag or the category list changes, and a sticky reload
 * event starts a new load.
 */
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.data.events.ReloadFoxServicesEvent
import com.renvirix.data.source.foxservices.local.FoxServicesLocalDataSource
import com.renvirix.data.source.foxservices.remote.FoxServicesRemoteDataSource
import com.renvirix.data.source.settings.SettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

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
        // Both observers redraw from the current values of both sources, so the rows and their
        // link come out right whichever value arrives first.
        viewModel.isParent.observe(viewLifecycleOwner) { showCategories() }
        viewModel.categories.observe(viewLifecycleOwner) { showCategories() }
    }

    private fun showCategories() {
        // A parent flag that is still null picks the teacher link, and a later isParent emission
        // redraws with the right one.
        val link = if (viewModel.isParent.value == true) ServiceLink.PARENT_SERVICE_LINK else ServiceLink.TEACHER_SERVICE_LINK
        val padding = resources.getDimensionPixelSize(R.dimen.hint_padding)
        // The list is cleared first, so a redraw replaces the rows instead of appending
        // duplicates.
        viewBinding.llCategories.removeAllViews()
        // Rows follow the view model's order, and a key with no entry in CATEGORIES gets no row.
        viewModel.categories.value.orEmpty().forEach { key ->
            val title = CATEGORIES[key] ?: return@forEach
            viewBinding.llCategories.addView(TextView(requireContext()).apply {
                setText(title)
                setPadding(padding, padding, padding, padding)
                setOnSingleClickListener {
                    val uri = Uri.parse(link).buildUpon().appendQueryParameter("category", key).build()
                    // Failures to start the activity, such as no app handling the URI, are
                    // swallowed, so the tap does nothing.
                    runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                }
            })
        }
    }

    /** Posted by the services-activated push. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReloadFoxServicesEvent(event: ReloadFoxServicesEvent) {
        // The event is removed so it is not delivered again to a later subscriber and does not
        // trigger repeated reloads.
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.reload()
    }

    companion object {
        /**
         * Maps each known category key to its title resource, and also decides which keys get a
         * row at all.
         */
        private val CATEGORIES = mapOf(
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

/**
 * The categories of the services the backend offers the current school, stored by the local
 * source; the stored ones show when the backend cannot be reached.
 */
class FoxServiceCategoriesViewModel(
    private val settingsRepository: SettingsRepository,
    private val local: FoxServicesLocalDataSource,
    private val remote: FoxServicesRemoteDataSource
) : BaseSchoolClassViewModel() {

    private val categoriesLiveData = MutableLiveData<List<String>>()
    val categories: LiveData<List<String>> = categoriesLiveData

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            // The load runs on the IO dispatcher and the result is set on the main thread.
            // Overlapping reloads are not cancelled, so the one that finishes last sets the list.
            categoriesLiveData.value = withContext(Dispatchers.IO) {
                val schoolId = settingsRepository.currentSchoolId.first()
                // A failed fetch or save is ignored, and the services stored earlier are read
                // below.
                runCatching { local.saveServices(schoolId, remote.getServices(schoolId)) }
                // Services without a category key are dropped and duplicates removed, keeping
                // first-seen order; for example, keys A, null, A, B give A, B.
                local.getServices(schoolId).mapNotNull { it.categoryKey }.distinct()
            }
        }
    }
}
