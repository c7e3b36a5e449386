/*
 * View binding for the conversation search screen, whose root must be a LinearLayout. The
 * constructor looks up the query field and the results list once. Both inflate overloads end in
 * bind.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.activity_search_conversations, as the build tool would generate it. */
public final class ActivitySearchConversationsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText etQuery;
    public final RecyclerView rvResults;

    /**
     * Views are looked up in the constructor, so every field is set before the binding is
     * returned.
     */
    private ActivitySearchConversationsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        etQuery = rootView.findViewById(R.id.et_query);
        rvResults = rootView.findViewById(R.id.rv_results);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
     */
    public static ActivitySearchConversationsBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ActivitySearchConversationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the parent only shapes the root's layout params. Attaching,
        // when asked for, is a separate addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_search_conversations, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast throws ClassCastException if the given view is not a LinearLayout.
     */
    public static ActivitySearchConversationsBinding bind(View rootView) { return new ActivitySearchConversationsBinding((LinearLayout) rootView); }
}
