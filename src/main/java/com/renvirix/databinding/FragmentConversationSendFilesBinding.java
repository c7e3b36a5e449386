/*
 * Gives typed access to the send-files screen under a LinearLayout root: a toolbar, an attachments
 * pager with its page indicator, a delete label, a progress overlay, an add-file image, a rich
 * text editor and a send button. Either inflate overload ends in bind, which casts the root and
 * calls the private constructor, where each child is found by id once.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.renvirix.R;
import com.renvirix.richeditor.editor.RichEditor;
import com.renvirix.ui.views.PageIndicatorView;

/** View binding of R.layout.fragment_conversation_send_files, as the build tool would generate it. */
public final class FragmentConversationSendFilesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ViewPager attachmentsPager;
    public final PageIndicatorView pageIndicator;
    public final TextView tvDeleteAttachment;
    public final FrameLayout flProgressLayout;
    public final ImageView ivAddFile;
    public final RichEditor reAnswer;
    public final ImageButton btnSend;

    private FragmentConversationSendFilesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the root and its descendants. An absent id leaves its field null.
        // An id on a view of another class throws ClassCastException here, because the result is
        // cast to the field's type on assignment.
        toolbar = rootView.findViewById(R.id.toolbar);
        attachmentsPager = rootView.findViewById(R.id.attachments_pager);
        pageIndicator = rootView.findViewById(R.id.page_indicator);
        tvDeleteAttachment = rootView.findViewById(R.id.tv_delete_attachment);
        flProgressLayout = rootView.findViewById(R.id.fl_progress_layout);
        ivAddFile = rootView.findViewById(R.id.iv_add_file);
        reAnswer = rootView.findViewById(R.id.re_answer);
        btnSend = rootView.findViewById(R.id.btn_send);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * Passing a null parent means the root gets no layout params from a container.
     */
    public static FragmentConversationSendFilesBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static FragmentConversationSendFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_conversation_send_files, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentConversationSendFilesBinding bind(View rootView) { return new FragmentConversationSendFilesBinding((LinearLayout) rootView); }
}
