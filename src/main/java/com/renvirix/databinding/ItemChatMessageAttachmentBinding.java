package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.item_chat_message_attachment, as the build tool would generate it.
 */
public final class ItemChatMessageAttachmentBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final android.widget.ImageView ivPreview;
    public final android.widget.TextView tvFileName;

    private ItemChatMessageAttachmentBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
        ivPreview = rootView.findViewById(R.id.iv_preview);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
    }

    @Override
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    public static ItemChatMessageAttachmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemChatMessageAttachmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_chat_message_attachment, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemChatMessageAttachmentBinding bind(View rootView) {
        return new ItemChatMessageAttachmentBinding((android.widget.LinearLayout) rootView);
    }
}
