package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.activity_conversation_state, as the build tool would generate it. */
public final class ActivityConversationStateBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText etTopic;
    public final EditText etNotes;
    public final ListView lvParticipants;
    public final Button btnCreate;

    private ActivityConversationStateBinding(LinearLayout rootView) {
        this.rootView = rootView;
        etTopic = rootView.findViewById(R.id.et_topic);
        etNotes = rootView.findViewById(R.id.et_notes);
        lvParticipants = rootView.findViewById(R.id.lv_participants);
        btnCreate = rootView.findViewById(R.id.btn_create);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ActivityConversationStateBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ActivityConversationStateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_conversation_state, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityConversationStateBinding bind(View rootView) { return new ActivityConversationStateBinding((LinearLayout) rootView); }
}
