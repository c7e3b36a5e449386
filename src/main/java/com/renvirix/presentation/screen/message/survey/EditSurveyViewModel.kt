/*
 * Holds the editor state for writing a survey on top of BaseMessageNormalViewModel. A back press
 * shows a one-shot discard confirmation when hasChanges reports changes, and pops otherwise.
 * Confirming the discard pops. The answer options are rebuilt from the whole text field on each
 * change.
 */
package com.renvirix.presentation.screen.message.survey

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvirix.R
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel

/**
 * A survey being written: its content and its answer options. Leaving with changes asks first.
 */
class EditSurveyViewModel(
    checkIsFeatureEnabledForClassUseCase: CheckIsFeatureEnabledForClassUseCase
) : BaseMessageNormalViewModel(checkIsFeatureEnabledForClassUseCase) {

    class DiscardInfo(val messageResId: Int, val positiveButtonResId: Int)

    /**
     * Exposed read-only with fixed values: not in edit mode, and template allowed.
     */
    val isEditMode: LiveData<Boolean> = MutableLiveData(false)
    val templateEnabled: LiveData<Boolean> = MutableLiveData(true)
    val options = MutableLiveData<List<String>>(emptyList())

    private val _showConfirmDiscardChangesDialogAction = ActionLiveData<DiscardInfo?>()
    val showConfirmDiscardChangesDialogAction: LiveData<DiscardInfo?> = _showConfirmDiscardChangesDialogAction

    fun onBackPressed() {
        if (hasChanges()) _showConfirmDiscardChangesDialogAction.value = DiscardInfo(R.string.discard_changes, R.string.discard)
        else popActionLiveData.value = true
    }

    fun onDiscardChangesClicked() {
        popActionLiveData.value = true
    }

    /**
     * One answer option a line; blank lines are none.
     */
    fun onOptionsChanged(text: String) {
        // Trims each line and drops the empty ones. For example, "a", "  b " and an empty line
        // give ["a", "b"].
        options.value = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    }
}
