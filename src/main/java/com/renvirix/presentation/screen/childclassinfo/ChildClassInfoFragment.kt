/*
 * Fills a parent's class screen from two separate streams of the view model declared below. One
 * stream reads the child's class once with sync and sets the title and the teacher names. It shows
 * the empty-state image only when there are no teachers, and a failed read raises the server-error
 * dialog instead. The other stream gives the organization's employees type, which chooses the
 * drawable for that image. Because the streams are separate, the drawable can be set before or
 * after the image's visibility is decided.
 */
package com.renvirix.presentation.screen.childclassinfo

import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.helpers.DrawableHelper
import com.renvirix.databinding.FragmentClassInfoBinding
import com.renvirix.domain.childclassinfo.GetChildClassInfoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.GetOrganizationEmployeesTypeUseCase
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.childclassinfo.ChildClassInfo
import kotlinx.coroutines.flow.mapNotNull
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A parent's class sub-tab: the child's class and its teachers, or the empty-state image for the
 * organization's kind of staff.
 */
class ChildClassInfoFragment : BaseViewBindingFragment<ChildClassInfoViewModel, FragmentClassInfoBinding>(R.layout.fragment_class_info) {

    override val viewBinding: FragmentClassInfoBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: ChildClassInfoViewModel by viewModel()

    override fun init() {
        super.init()
        viewModel.classInfo.observe(viewLifecycleOwner) { info ->
            viewBinding.tvTitle.text = info.name
            // Each teacher takes one line, and a null first or last name is left out, so a teacher
            // with only a last name shows just that.
            viewBinding.tvNames.text = info.teachers.joinToString("\n") { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
            viewBinding.ivEmptyState.isVisible = info.teachers.isEmpty()
        }
        viewModel.employeesType.observe(viewLifecycleOwner) {
            viewBinding.ivEmptyState.setImageDrawable(DrawableHelper.getEmptyStateDrawable(requireContext(), it))
        }
    }

    companion object {
        fun newInstance() = ChildClassInfoFragment()
    }
}

/**
 * Exposes the class info and the employees type as LiveData for the fragment to observe.
 */
class ChildClassInfoViewModel(
    private val getChildClassInfoUseCase: GetChildClassInfoUseCase,
    getOrganizationEmployeesTypeUseCase: GetOrganizationEmployeesTypeUseCase
) : BaseViewModel() {

    /**
     * Results without a value are dropped by mapNotNull, so a failed lookup never calls the
     * drawable observer.
     */
    val employeesType: LiveData<OrganizationEmployeesType> =
        getOrganizationEmployeesTypeUseCase(GetOrganizationEmployeesTypeUseCase.Params()).mapNotNull { it.getValueOrNull() }.asLiveData()

    /**
     * The builder runs once the fragment starts observing; on failure it emits nothing, so the
     * title and names stay unset and only the dialog appears.
     */
    val classInfo: LiveData<ChildClassInfo> = liveData {
        when (val result = getChildClassInfoUseCase(GetChildClassInfoUseCase.Params(withSync = true))) {
            is Result.Success.Value -> emit(result.value)
            else -> showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }
}
