package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.fragment_conversation_messages, as the build tool would generate it.
 */
public final class FragmentConversationMessagesBinding implements ViewBinding {

    private final android.widget.LinearLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.LinearLayout llConversationInfo;
    public final android.widget.FrameLayout flChatAvatar;
    public final android.widget.ImageView ivAvatarChat;
    public final android.widget.TextView tvTopic;
    public final androidx.recyclerview.widget.RecyclerView rvMessages;
    public final com.google.android.material.floatingactionbutton.FloatingActionButton fabScrollToBottom;
    public final android.widget.FrameLayout flProgressLayout;
    public final LayoutQuotedMessageBinding llQuotedMessage;
    public final android.widget.TextView tvDisabledMessage;
    public final android.widget.TextView tvDisabledMessageForOnlyReadUser;
    public final com.renvirix.richeditor.editor.EditorControlsView tecEditControls;
    public final android.widget.ImageView ivAddFile;
    public final com.renvirix.richeditor.editor.RichEditor reAnswer;
    public final android.widget.ImageButton btnSend;

    private FragmentConversationMessagesBinding(android.widget.LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        llConversationInfo = rootView.findViewById(R.id.ll_conversation_info);
        flChatAvatar = rootView.findViewById(R.id.fl_chat_avatar);
        ivAvatarChat = rootView.findViewById(R.id.iv_avatar_chat);
        tvTopic = rootView.findViewById(R.id.tv_topic);
        rvMessages = rootView.findViewById(R.id.rv_messages);
        fabScrollToBottom = rootView.findViewById(R.id.fab_scroll_to_bottom);
        flProgressLayout = rootView.findViewById(R.id.fl_progress_layout);
        llQuotedMessage = LayoutQuotedMessageBinding.bind(rootView.findViewById(R.id.ll_quoted_message));
        tvDisabledMessage = rootView.findViewById(R.id.tv_disabled_message);
        tvDisabledMessageForOnlyReadUser = rootView.findViewById(R.id.tv_disabled_message_for_only_read_user);
        tecEditControls = rootView.findViewById(R.id.tec_edit_controls);
        ivAddFile = rootView.findViewById(R.id.iv_add_file);
        reAnswer = rootView.findViewById(R.id.re_answer);
        btnSend = rootView.findViewById(R.id.btn_send);
    }

    @Override
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentConversationMessagesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentConversationMessagesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_conversation_messages, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentConversationMessagesBinding bind(View rootView) {
        return new FragmentConversationMessagesBinding((android.widget.LinearLayout) rootView);
    }
}
