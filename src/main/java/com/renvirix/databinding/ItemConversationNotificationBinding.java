/*
 * Binds a row whose layout is one TextView, exposed both as the root and as tvNotification.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.item_conversation_notification, as the build tool would generate it. */
public final class ItemConversationNotificationBinding implements ViewBinding {
    private final TextView rootView;
    public final TextView tvNotification;

    private ItemConversationNotificationBinding(TextView rootView) {
        this.rootView = rootView;
        // A TextView has no children, so this finds the root itself if it carries the
        // tv_notification id and yields null otherwise. In the first case, tvNotification and
        // getRoot return the same object.
        tvNotification = rootView.findViewById(R.id.tv_notification);
    }

    @Override
    public TextView getRoot() { return rootView; }

    public static ItemConversationNotificationBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationNotificationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params here; addView below does the attaching when
        // requested.
        View root = inflater.inflate(R.layout.item_conversation_notification, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemConversationNotificationBinding bind(View rootView) { return new ItemConversationNotificationBinding((TextView) rootView); }
}
