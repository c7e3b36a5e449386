/*
 * Binds a row whose whole layout is a single TextView. It has no child fields, so callers reach
 * the text through getRoot.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.item_conversation_new_message, as the build tool would generate it. */
public final class ItemConversationNewMessageBinding implements ViewBinding {
    private final TextView rootView;

    private ItemConversationNewMessageBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() { return rootView; }

    public static ItemConversationNewMessageBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationNewMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches by itself. The next line adds the row to the parent only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.item_conversation_new_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException if the layout root is anything but a TextView.
     */
    public static ItemConversationNewMessageBinding bind(View rootView) { return new ItemConversationNewMessageBinding((TextView) rootView); }
}
