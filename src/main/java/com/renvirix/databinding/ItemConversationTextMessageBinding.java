package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.item_conversation_text_message, as the build tool would generate it.
 */
public final class ItemConversationTextMessageBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final android.widget.TextView tvUserInitials;
    public final android.widget.ImageView ivIndicator;
    public final android.widget.TextView tvAuthor;
    public final android.widget.TextView tvDateTime;
    public final LayoutQuotedMessageBinding cvQuotedMessage;
    public final com.renvirix.ui.views.ExpandableHtmlTextView reMessage;
    public final androidx.recyclerview.widget.RecyclerView rvMessageAttachments;
    public final ItemConversationChatShowMoreBinding btnShowMore;
    public final android.widget.TextView tvTranslationTitle;

    private ItemConversationTextMessageBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
        tvUserInitials = rootView.findViewById(R.id.tv_user_initials);
        ivIndicator = rootView.findViewById(R.id.iv_indicator);
        tvAuthor = rootView.findViewById(R.id.tv_author);
        tvDateTime = rootView.findViewById(R.id.tv_date_time);
        cvQuotedMessage = LayoutQuotedMessageBinding.bind(rootView.findViewById(R.id.cv_quoted_message));
        reMessage = rootView.findViewById(R.id.re_message);
        rvMessageAttachments = rootView.findViewById(R.id.rv_message_attachments);
        btnShowMore = ItemConversationChatShowMoreBinding.bind(rootView.findViewById(R.id.btn_show_more));
        tvTranslationTitle = rootView.findViewById(R.id.tv_translation_title);
    }

    @Override
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    public static ItemConversationTextMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemConversationTextMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_conversation_text_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemConversationTextMessageBinding bind(View rootView) {
        return new ItemConversationTextMessageBinding((android.widget.LinearLayout) rootView);
    }
}
