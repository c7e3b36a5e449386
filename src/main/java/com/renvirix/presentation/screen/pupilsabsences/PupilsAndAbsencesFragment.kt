/*
 * Shows a teacher's class pupils, each followed by its absence notices, as one block of text. The
 * view model's pupils LiveData loads the class pupils, then pages through the to-do and done
 * messages to collect absence notices. It pairs each pupil with the notices whose pupilName equals
 * that pupil's full name. The fragment formats the pairs into indented lines; if either load
 * fails, a server error dialog is shown instead.
 */
package com.renvirix.presentation.screen.pupilsabsences

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.utils.DateTimeUtils
import com.renvirix.data.entities.Pupil
import com.renvirix.data.enums.AbsenceReason
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.databinding.FragmentClassInfoBinding
import com.renvirix.domain.model.Result
import com.renvirix.domain.messages.GetMessagesUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.pupils.GetPupilsOfClassUseCase
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.SearchFilter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A teacher's class sub-tab: the pupils of the class, each with the absence notices its parents sent.
 */
class PupilsAndAbsencesFragment : BaseViewBindingFragment<PupilsAndAbsencesViewModel, FragmentClassInfoBinding>(R.layout.fragment_class_info) {

    override val viewBinding: FragmentClassInfoBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: PupilsAndAbsencesViewModel by viewModel()

    override fun init() {
        super.init()
        // The shared class info layout is reused, so only its title is set here.
        viewBinding.tvTitle.setText(R.string.pupils)
        viewModel.pupils.observe(viewLifecycleOwner) { pupils ->
            viewBinding.tvNames.text = pupils.joinToString("\n") { (pupil, absences) ->
                (listOf(pupil.name()) + absences.map { absence ->
                    "${getString(R.string.absence)}: ${getString(AbsenceReason.get(absence.content).titleResId)}, " +
                        DateTimeUtils.getFormattedDate(absence.createdAt, "dd.MM.yy")
                }).joinToString("\n    ")
            }
        }
    }

    companion object {
        fun newInstance() = PupilsAndAbsencesFragment()
    }
}

/**
 * Joins first and last name with a space and skips nulls, so both null gives an empty string.
 * Notices are matched to pupils by this exact string.
 */
private fun Pupil.name() = listOfNotNull(firstName, lastName).joinToString(" ")

class PupilsAndAbsencesViewModel(
    private val getPupilsOfClassUseCase: GetPupilsOfClassUseCase,
    private val getMessagesUseCase: GetMessagesUseCase
) : BaseViewModel() {

    // The liveData builder starts the loading when the LiveData is first observed. It is not a
    // method the screen calls.
    val pupils: LiveData<List<Pair<Pupil, List<MessageInfoItem>>>> = liveData {
        val pupils = getPupilsOfClassUseCase(GetPupilsOfClassUseCase.Params())
        val absences = absences()
        // Both sources must succeed, and the pupils result must be a Success.Value; any other
        // result shows the error dialog.
        if (pupils is Result.Success.Value && absences != null) {
            // Matching compares name strings, so pupils who share a full name get the same
            // notices.
            emit(pupils.value.map { pupil -> pupil to absences.filter { it.pupilName == pupil.name() } })
        } else {
            // Nothing is emitted on failure, so the observer receives no list and the text stays
            // empty.
            showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }

    /** The class's absence notices, newest first, from all pages of its to-do and done messages; null on a failure. */
    private suspend fun absences(): List<MessageInfoItem>? {
        val absences = mutableListOf<MessageInfoItem>()
        // Both tabs are walked in full. One failing page ends the whole collection with null.
        for (tab in listOf(MessagesFilter.TO_DO, MessagesFilter.DONE)) {
            var page = 1
            do {
                // page++ passes the current page and then advances it, so the pages run 1, 2, 3
                // and so on. Only the page and the tab change between calls.
                val messages = getMessagesUseCase(GetMessagesUseCase.Params(page++, true, tab, SearchFilter.NONE, null,
                    OrganizationEmployeesType.TEACHERS, OrganizationParticipantsType.PARENTS_OF_CHILDREN)).getValueOrNull() ?: return null
                absences += messages.filter { MessageTemplate.getMessageTemplateByName(it.messageType) == MessageTemplate.ABSENCE }
            } while (messages.isNotEmpty())
        }
        // The notices from both tabs are sorted together once, giving one list with the newest
        // first.
        return absences.sortedByDescending { it.createdAt }
    }
}
