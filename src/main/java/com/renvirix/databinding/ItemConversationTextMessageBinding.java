/*
 * Binds one chat text-message row: user initials, an indicator image, author, date and time, the
 * message text, an attachment list and a translation title. The constructor also binds two
 * included sub-layouts, the quoted-message card and the show-more card, through their own binding
 * classes. Because of that, the nested bindings are ready as soon as this one is. Both inflate
 * overloads lead into bind, which casts the root to LinearLayout.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;
import com.renvirix.ui.views.ExpandableHtmlTextView;

/** View binding of R.layout.item_conversation_text_message, as the build tool would generate it. */
public final class ItemConversationTextMessageBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvUserInitials;
    public final ImageView ivIndicator;
    public final TextView tvAuthor;
    public final TextView tvDateTime;
    public final LayoutQuotedMessageBinding cvQuotedMessage;
    public final ExpandableHtmlTextView reMessage;
    public final RecyclerView rvMessageAttachments;
    public final ItemConversationChatShowMoreBinding btnShowMore;
    public final TextView tvTranslationTitle;

    private ItemConversationTextMessageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvUserInitials = rootView.findViewById(R.id.tv_user_initials);
        ivIndicator = rootView.findViewById(R.id.iv_indicator);
        tvAuthor = rootView.findViewById(R.id.tv_author);
        tvDateTime = rootView.findViewById(R.id.tv_date_time);
        // Binds the included quoted-message card through LayoutQuotedMessageBinding.
        // cv_quoted_message must exist and be a CardView, or the nested bind throws and this
        // constructor fails with it.
        cvQuotedMessage = LayoutQuotedMessageBinding.bind(rootView.findViewById(R.id.cv_quoted_message));
        reMessage = rootView.findViewById(R.id.re_message);
        rvMessageAttachments = rootView.findViewById(R.id.rv_message_attachments);
        // The same rule applies to the show-more card: btn_show_more must be a CardView present in
        // this layout.
        btnShowMore = ItemConversationChatShowMoreBinding.bind(rootView.findViewById(R.id.btn_show_more));
        tvTranslationTitle = rootView.findViewById(R.id.tv_translation_title);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    public static ItemConversationTextMessageBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationTextMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false. Attaching is done by addView only when requested, and then with a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_conversation_text_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException unless the root is a LinearLayout.
     */
    public static ItemConversationTextMessageBinding bind(View rootView) { return new ItemConversationTextMessageBinding((LinearLayout) rootView); }
}
