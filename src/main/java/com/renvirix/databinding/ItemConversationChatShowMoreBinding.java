/*
 * Wraps a CardView holding one text in a typed field. The text-message row bindings bind it as a
 * nested part through their btn_show_more view, and the inflate overloads let it be used on its
 * own.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.item_conversation_chat_show_more, as the build tool would generate it. */
public final class ItemConversationChatShowMoreBinding implements ViewBinding {
    private final CardView rootView;
    public final TextView tvShowMore;

    private ItemConversationChatShowMoreBinding(CardView rootView) {
        this.rootView = rootView;
        tvShowMore = rootView.findViewById(R.id.tv_show_more);
    }

    @Override
    public CardView getRoot() { return rootView; }

    public static ItemConversationChatShowMoreBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemConversationChatShowMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params. Attaching happens through addView below,
        // and a null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.item_conversation_chat_show_more, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The view must be a non-null CardView. A null view gets past the cast and then fails at the
     * constructor's findViewById.
     */
    public static ItemConversationChatShowMoreBinding bind(View rootView) { return new ItemConversationChatShowMoreBinding((CardView) rootView); }
}
