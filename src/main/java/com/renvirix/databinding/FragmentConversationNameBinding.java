/*
 * Holds direct references to the toolbar and the two text fields of a layout whose root is a
 * LinearLayout. The children are found once, so callers skip repeated tree searches. inflate
 * builds the tree and passes it to bind, which casts the root and runs the private constructor.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.fragment_conversation_name, as the build tool would generate it. */
public final class FragmentConversationNameBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final EditText etTopic;
    public final EditText etNotes;

    private FragmentConversationNameBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        etTopic = rootView.findViewById(R.id.et_topic);
        etNotes = rootView.findViewById(R.id.et_notes);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static FragmentConversationNameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so the parent only supplies layout params. Attaching
        // is done by hand below, and a true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.fragment_conversation_name, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentConversationNameBinding bind(View rootView) { return new FragmentConversationNameBinding((LinearLayout) rootView); }
}
