package com.renvirix.presentation.screen.childclassinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.databinding.FragmentClassInfoBinding
import com.renvirix.domain.childclassinfo.GetChildClassInfoUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.childclassinfo.ChildClassInfo
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A parent's class sub-tab: the child's class and its teachers.
 */
class ChildClassInfoFragment : BaseViewBindingFragment<ChildClassInfoViewModel, FragmentClassInfoBinding>(R.layout.fragment_class_info) {

    override val viewBinding: FragmentClassInfoBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: ChildClassInfoViewModel by viewModel()

    override fun init() {
        super.init()
        viewModel.classInfo.observe(viewLifecycleOwner) { info ->
            viewBinding.tvTitle.text = info.name
            viewBinding.tvNames.text = info.teachers.joinToString("\n") { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        }
    }

    companion object {
        fun newInstance() = ChildClassInfoFragment()
    }
}

class ChildClassInfoViewModel(private val getChildClassInfoUseCase: GetChildClassInfoUseCase) : BaseViewModel() {

    val classInfo: LiveData<ChildClassInfo> = liveData {
        when (val result = getChildClassInfoUseCase(GetChildClassInfoUseCase.Params(withSync = true))) {
            is Result.Success.Value -> emit(result.value)
            else -> showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }
}
