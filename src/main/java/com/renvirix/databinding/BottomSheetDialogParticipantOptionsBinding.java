/*
 * View binding for the participant options bottom sheet, whose root must be a LinearLayout. The
 * constructor looks up the name text, the three option rows, the label inside the change-role row
 * and the cancel button. There is only the three-argument inflate, so callers always pass a parent
 * and say whether to attach.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.bottom_sheet_dialog_participant_options, as the build tool would generate it. */
public final class BottomSheetDialogParticipantOptionsBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * The rows are held as LinearLayouts, so each row can be handled as a whole, for example for
     * clicks or visibility.
     */
    public final TextView tvUserName;
    public final LinearLayout llChangeRole;
    /**
     * The label that sits inside the change-role row, kept so its text can be set apart from the
     * row itself.
     */
    public final TextView tvChangeRole;
    public final LinearLayout llViewParticipants;
    public final LinearLayout llRemoveFromConversation;
    public final Button btnCancel;

    /**
     * All views are found once here; the fields never change after that.
     */
    private BottomSheetDialogParticipantOptionsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvUserName = rootView.findViewById(R.id.tv_user_name);
        llChangeRole = rootView.findViewById(R.id.ll_change_role);
        tvChangeRole = rootView.findViewById(R.id.tv_change_role);
        llViewParticipants = rootView.findViewById(R.id.ll_view_participants);
        llRemoveFromConversation = rootView.findViewById(R.id.ll_remove_from_conversation);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static BottomSheetDialogParticipantOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attaching is done afterwards by addView,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.bottom_sheet_dialog_participant_options, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static BottomSheetDialogParticipantOptionsBinding bind(View rootView) {
        // Any root that is not a LinearLayout fails this cast with ClassCastException.
        return new BottomSheetDialogParticipantOptionsBinding((LinearLayout) rootView);
    }
}
