package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.fragment_conversation_send_files, as the build tool would generate it.
 */
public final class FragmentConversationSendFilesBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final androidx.viewpager.widget.ViewPager attachmentsPager;
    public final com.renvirix.ui.views.PageIndicatorView pageIndicator;
    public final android.widget.TextView tvDeleteAttachment;
    public final android.widget.FrameLayout flProgressLayout;
    public final android.widget.ImageView ivAddFile;
    public final com.renvirix.richeditor.editor.RichEditor reAnswer;
    public final android.widget.ImageButton btnSend;

    private FragmentConversationSendFilesBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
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
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentConversationSendFilesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentConversationSendFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_conversation_send_files, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentConversationSendFilesBinding bind(View rootView) {
        return new FragmentConversationSendFilesBinding((android.widget.LinearLayout) rootView);
    }
}
