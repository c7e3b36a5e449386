package com.renvirix.presentation.screen.pupilsabsences

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.data.entities.Pupil
import com.renvirix.databinding.FragmentClassInfoBinding
import com.renvirix.domain.model.Result
import com.renvirix.domain.pupils.GetPupilsOfClassUseCase
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A teacher's class sub-tab: the pupils of the class.
 */
class PupilsAndAbsencesFragment : BaseViewBindingFragment<PupilsAndAbsencesViewModel, FragmentClassInfoBinding>(R.layout.fragment_class_info) {

    override val viewBinding: FragmentClassInfoBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: PupilsAndAbsencesViewModel by viewModel()

    override fun init() {
        super.init()
        viewBinding.tvTitle.setText(R.string.pupils)
        viewModel.pupils.observe(viewLifecycleOwner) { pupils ->
            viewBinding.tvNames.text = pupils.joinToString("\n") { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        }
    }

    companion object {
        fun newInstance() = PupilsAndAbsencesFragment()
    }
}

class PupilsAndAbsencesViewModel(private val getPupilsOfClassUseCase: GetPupilsOfClassUseCase) : BaseViewModel() {

    val pupils: LiveData<List<Pupil>> = liveData {
        when (val result = getPupilsOfClassUseCase(GetPupilsOfClassUseCase.Params())) {
            is Result.Success.Value -> emit(result.value)
            else -> showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }
}
