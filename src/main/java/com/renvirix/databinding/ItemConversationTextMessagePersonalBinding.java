package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.item_conversation_text_message_personal, as the build tool would generate it.
 */
public final class ItemConversationTextMessagePersonalBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final android.widget.TextView tvAuthor;
    public final android.widget.TextView tvDateTime;
    public final LayoutQuotedMessageBinding cvQuotedMessage;
    public final com.renvirix.ui.views.ExpandableHtmlTextView reMessage;
    public final androidx.recyclerview.widget.RecyclerView rvMessageAttachments;
    public final ItemConversationChatShowMoreBinding btnShowMore;

    private ItemConversationTextMessagePersonalBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
        tvAuthor = rootView.findViewById(R.id.tv_author);
        tvDateTime = rootView.findViewById(R.id.tv_date_time);
        cvQuotedMessage = LayoutQuotedMessageBinding.bind(rootView.findViewById(R.id.cv_quoted_message));
        reMessage = rootView.findViewById(R.id.re_message);
        rvMessageAttachments = rootView.findViewById(R.id.rv_message_attachments);
        btnShowMore = ItemConversationChatShowMoreBinding.bind(rootView.findViewById(R.id.btn_show_more));
    }

    @Override
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    public static ItemConversationTextMessagePersonalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemConversationTextMessagePersonalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_conversation_text_message_personal, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemConversationTextMessagePersonalBinding bind(View rootView) {
        return new ItemConversationTextMessagePersonalBinding((android.widget.LinearLayout) rootView);
    }
}
