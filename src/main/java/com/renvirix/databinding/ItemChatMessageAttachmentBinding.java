/*
 * Binds a chat message attachment row: a LinearLayout root with a preview image and a file name.
 * Both inflate overloads end in bind, which casts the root and looks up the two children once in
 * the private constructor.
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

/** View binding of R.layout.item_chat_message_attachment, as the build tool would generate it. */
public final class ItemChatMessageAttachmentBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView ivPreview;
    public final TextView tvFileName;

    private ItemChatMessageAttachmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ivPreview = rootView.findViewById(R.id.iv_preview);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ItemChatMessageAttachmentBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemChatMessageAttachmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_chat_message_attachment, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast accepts only a LinearLayout root and throws ClassCastException otherwise. A
     * LinearLayout without the two ids still binds, leaving those fields null.
     */
    public static ItemChatMessageAttachmentBinding bind(View rootView) { return new ItemChatMessageAttachmentBinding((LinearLayout) rootView); }
}
