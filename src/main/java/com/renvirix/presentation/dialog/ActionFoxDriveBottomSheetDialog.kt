/*
 * Offers the actions on a drive item as a bottom sheet of option rows. Callers first call
 * changeButtonsVisibility to work out which actions apply and setCallback to receive the choice,
 * then show the sheet. onCreateView builds one row per chosen action, in the fixed order of that
 * list. optionView is shared with the sort sheet, so both drive sheets draw the same rows.
 */
package com.renvirix.presentation.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvirix.R
import com.renvirix.presentation.model.foxdrive.AccessType
import com.renvirix.presentation.model.foxdrive.Action

/**
 * The actions of a drive item, as its kind and the viewer's role and access allow.
 */
class ActionFoxDriveBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Empty until changeButtonsVisibility runs; a sheet whose view is created before that has no
     * rows.
     */
    private var shown: List<Action> = emptyList()
    /**
     * The default ignores the choice, so without setCallback a tap only dismisses the sheet.
     */
    private var callback: (Action) -> Unit = {}

    /**
     * isFileDownloadShown: a single file's download, which these screens do not offer.
     */
    fun changeButtonsVisibility(
        isFolder: Boolean,
        isFile: Boolean,
        isRealFile: Boolean,
        isSharingAllowed: Boolean,
        isMoveShown: Boolean,
        isFileDownloadShown: Boolean,
        isParent: Boolean,
        accessType: AccessType
    ) {
        // Writing needs a viewer who is not a parent and WRITE access. A parent therefore never
        // gets move, edit, rename or delete.
        val canWrite = !isParent && accessType == AccessType.WRITE
        // Example: for a folder, a non-parent with WRITE access and sharing allowed get download
        // all, share, edit, rename and delete, but not move, which needs isFile. A parent on the
        // same folder gets only download all.
        shown = listOfNotNull(
            Action.DOWNLOAD_ALL.takeIf { isFolder },
            Action.SHARE.takeIf { isFolder && isSharingAllowed && !isParent },
            Action.MOVE.takeIf { isMoveShown && isFile && canWrite },
            Action.EDIT.takeIf { canWrite && (isFolder || isRealFile) },
            Action.RENAME.takeIf { canWrite },
            Action.DELETE.takeIf { canWrite }
        )
    }

    fun setCallback(callback: (Action) -> Unit) {
        this.callback = callback
    }

    /**
     * The rows are built from shown when the view is created, so changeButtonsVisibility must run
     * before the sheet is shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            shown.forEach { action ->
                addView(optionView(inflater, this, TITLES.getValue(action)) {
                    dismiss()
                    // The sheet is dismissed first, then the callback receives the chosen action.
                    callback(action)
                })
            }
        }

    companion object {
        private val TITLES = mapOf(
            Action.DOWNLOAD_ALL to R.string.fox_drive_download_all,
            Action.SHARE to R.string.fox_drive_share_link,
            Action.MOVE to R.string.fox_drive_move,
            Action.EDIT to R.string.fox_drive_edit,
            Action.RENAME to R.string.fox_drive_rename,
            Action.DELETE to R.string.delete
        )

        fun newInstance() = ActionFoxDriveBottomSheetDialog()

        /**
         * One option row of a drive sheet.
         */
        fun optionView(inflater: LayoutInflater, parent: ViewGroup, title: Int, onClick: () -> Unit): View =
            (inflater.inflate(R.layout.item_spinner, parent, false) as TextView).apply {
                setText(title)
                // setPadding takes pixels, so these values are not scaled by screen density.
                setPadding(48, 36, 48, 36)
                setOnClickListener { onClick() }
            }
    }
}
