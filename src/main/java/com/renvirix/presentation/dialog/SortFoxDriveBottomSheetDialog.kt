/*
 * Lists the four sort orders of the drive as option rows drawn by
 * ActionFoxDriveBottomSheetDialog.optionView. Tapping a row dismisses the sheet and passes its
 * SortType to the callback given to newInstance. The rows follow TITLES in order.
 */
package com.renvirix.presentation.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvirix.R
import com.renvirix.data.enums.SortType

/**
 * The orders of the drive's lists.
 */
class SortFoxDriveBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * The default does nothing, so an instance not made through newInstance only dismisses.
     */
    private var callback: (SortType) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // The row order is the list order: name ascending, name descending, then last edited
            // ascending and descending.
            TITLES.forEach { (sortType, title) ->
                addView(ActionFoxDriveBottomSheetDialog.optionView(inflater, this, title) {
                    dismiss()
                    // Runs after dismiss, with the SortType paired with the tapped row's title.
                    callback(sortType)
                })
            }
        }

    companion object {
        private val TITLES = listOf(
            SortType.NAME_ASCENDING to R.string.fox_drive_sort_name_ascending,
            SortType.NAME_DESCENDING to R.string.fox_drive_sort_name_descending,
            SortType.LAST_EDITED_ASCENDING to R.string.fox_drive_sort_last_edited_ascending,
            SortType.LAST_EDITED_DESCENDING to R.string.fox_drive_sort_last_edited_descending
        )

        fun newInstance(callback: (SortType) -> Unit) = SortFoxDriveBottomSheetDialog().also { it.callback = callback }
    }
}
