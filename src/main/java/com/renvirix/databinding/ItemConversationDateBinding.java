/*
 * Binds a row whose root view is itself a TextView, reachable both through getRoot and tvDate.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.item_conversation_date, as the build tool would generate it. */
public final class ItemConversationDateBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView tvDate;

    private ItemConversationDateBinding(TextView rootView) {
        this.rootView = rootView;
        // A TextView has no children, so findViewById returns the root itself when the root
        // carries the tv_date id, and null otherwise.
        tvDate = rootView.findViewById(R.id.tv_date);
    }

    @Override
    public TextView getRoot() { return rootView; }

    public static ItemConversationDateBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationDateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false. addView below attaches only when asked, and then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_conversation_date, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemConversationDateBinding bind(View rootView) { return new ItemConversationDateBinding((TextView) rootView); }
}
