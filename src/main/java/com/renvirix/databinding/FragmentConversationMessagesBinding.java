/*
 * View binding for the conversation messages screen, whose root must be a LinearLayout. The
 * constructor looks up the header views, the message list, the scroll button, the progress
 * overlay, the disabled notices and the reply editor with its controls. The quoted message block
 * is not a plain view: it is wrapped in its own nested binding. Both inflate overloads end in
 * bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvirix.R;
import com.renvirix.richeditor.editor.EditorControlsView;
import com.renvirix.richeditor.editor.RichEditor;

/** View binding of R.layout.fragment_conversation_messages, as the build tool would generate it. */
public final class FragmentConversationMessagesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final LinearLayout llConversationInfo;
    public final FrameLayout flChatAvatar;
    public final ImageView ivAvatarChat;
    public final TextView tvTopic;
    public final RecyclerView rvMessages;
    public final FloatingActionButton fabScrollToBottom;
    public final FrameLayout flProgressLayout;
    /**
     * A nested binding rather than a view, so the quoted block's children are reached through this
     * field's own fields.
     */
    public final LayoutQuotedMessageBinding llQuotedMessage;
    public final TextView tvDisabledMessage;
    public final TextView tvDisabledMessageForOnlyReadUser;
    /**
     * The editor controls and the rich text editor come from the app's richeditor package and must
     * match those classes.
     */
    public final EditorControlsView tecEditControls;
    public final ImageView ivAddFile;
    public final RichEditor reAnswer;
    public final ImageButton btnSend;

    /**
     * All lookups run here, in declaration order, before the binding is returned.
     */
    private FragmentConversationMessagesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        llConversationInfo = rootView.findViewById(R.id.ll_conversation_info);
        flChatAvatar = rootView.findViewById(R.id.fl_chat_avatar);
        ivAvatarChat = rootView.findViewById(R.id.iv_avatar_chat);
        tvTopic = rootView.findViewById(R.id.tv_topic);
        rvMessages = rootView.findViewById(R.id.rv_messages);
        fabScrollToBottom = rootView.findViewById(R.id.fab_scroll_to_bottom);
        flProgressLayout = rootView.findViewById(R.id.fl_progress_layout);
        // The view under this id is passed to the nested binding's bind, which builds the binding
        // for the quoted block.
        llQuotedMessage = LayoutQuotedMessageBinding.bind(rootView.findViewById(R.id.ll_quoted_message));
        // Two separate disabled notices, one general and one for read-only users, each with its
        // own id.
        tvDisabledMessage = rootView.findViewById(R.id.tv_disabled_message);
        tvDisabledMessageForOnlyReadUser = rootView.findViewById(R.id.tv_disabled_message_for_only_read_user);
        tecEditControls = rootView.findViewById(R.id.tec_edit_controls);
        ivAddFile = rootView.findViewById(R.id.iv_add_file);
        reAnswer = rootView.findViewById(R.id.re_answer);
        btnSend = rootView.findViewById(R.id.btn_send);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent and no attaching, so the root gets no layout params from a parent.
     */
    public static FragmentConversationMessagesBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static FragmentConversationMessagesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the parent only shapes layout params. attachToParent then adds
        // the root by hand, so it needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_conversation_messages, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast throws ClassCastException for any root that is not a LinearLayout; the nested
     * quoted message binding is built during this call.
     */
    public static FragmentConversationMessagesBinding bind(View rootView) { return new FragmentConversationMessagesBinding((LinearLayout) rootView); }
}
