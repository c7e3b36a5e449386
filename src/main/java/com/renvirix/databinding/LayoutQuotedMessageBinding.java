package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.layout_quoted_message, as the build tool would generate it.
 */
public final class LayoutQuotedMessageBinding implements ViewBinding {

    private final androidx.cardview.widget.CardView rootView;
    public final android.widget.TextView tvInterlocutorName;
    public final android.widget.TextView tvQuotedMessage;
    public final android.widget.ImageView ivRefuseReply;

    private LayoutQuotedMessageBinding(androidx.cardview.widget.CardView rootView) {
        this.rootView = rootView;
        tvInterlocutorName = rootView.findViewById(R.id.tv_interlocutor_name);
        tvQuotedMessage = rootView.findViewById(R.id.tv_quoted_message);
        ivRefuseReply = rootView.findViewById(R.id.iv_refuse_reply);
    }

    @Override
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    public static LayoutQuotedMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutQuotedMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_quoted_message, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static LayoutQuotedMessageBinding bind(View rootView) {
        return new LayoutQuotedMessageBinding((androidx.cardview.widget.CardView) rootView);
    }
}
