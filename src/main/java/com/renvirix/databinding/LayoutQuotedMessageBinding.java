/*
 * Binds a CardView holding a name text, a quoted text and an image. The text-message row bindings
 * bind it as an included part, and the inflate overloads let it stand alone.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/** View binding of R.layout.layout_quoted_message, as the build tool would generate it. */
public final class LayoutQuotedMessageBinding implements ViewBinding {
    private final CardView rootView;
    public final TextView tvInterlocutorName;
    public final TextView tvQuotedMessage;
    public final ImageView ivRefuseReply;

    /**
     * Lookups run on the card, so each id is searched only in the card's subtree. An absent id
     * leaves its field null.
     */
    private LayoutQuotedMessageBinding(CardView rootView) {
        this.rootView = rootView;
        tvInterlocutorName = rootView.findViewById(R.id.tv_interlocutor_name);
        tvQuotedMessage = rootView.findViewById(R.id.tv_quoted_message);
        ivRefuseReply = rootView.findViewById(R.id.iv_refuse_reply);
    }

    @Override
    public CardView getRoot() { return rootView; }

    public static LayoutQuotedMessageBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static LayoutQuotedMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false. addView below attaches on request and then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.layout_quoted_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A non-CardView throws ClassCastException. A null view passes the cast and fails at the
     * constructor's first findViewById.
     */
    public static LayoutQuotedMessageBinding bind(View rootView) { return new LayoutQuotedMessageBinding((CardView) rootView); }
}
