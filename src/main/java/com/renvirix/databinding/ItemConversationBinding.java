/*
 * Holds typed references to the views of one conversation list row: a LinearLayout with topic,
 * last-message and date texts, an unread marker view and a pin image. Each inflate overload ends
 * in bind, which casts the root and looks up every child once, so callers read fields instead of
 * repeating lookups.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.item_conversation, as the build tool would generate it. */
public final class ItemConversationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvTopic;
    public final TextView tvLastMessage;
    public final TextView tvDate;
    public final View vUnread;
    public final ImageView ivPin;

    /**
     * Looks up each child by id once. An id absent from the layout leaves its field null, since no
     * check is made.
     */
    private ItemConversationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTopic = rootView.findViewById(R.id.tv_topic);
        tvLastMessage = rootView.findViewById(R.id.tv_last_message);
        tvDate = rootView.findViewById(R.id.tv_date);
        vUnread = rootView.findViewById(R.id.v_unread);
        ivPin = rootView.findViewById(R.id.iv_pin);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ItemConversationBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, so the parent only supplies layout params
        // here. The row is added by addView on the next line, and a null parent with
        // attachToParent true throws NullPointerException there.
        View root = inflater.inflate(R.layout.item_conversation, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException unless the given view is a LinearLayout.
     */
    public static ItemConversationBinding bind(View rootView) { return new ItemConversationBinding((LinearLayout) rootView); }
}
