/*
 * Shows a mixed conversation list, with user messages, the other party's messages, date rows, a
 * new-messages marker and notifications, by passing each list item to the delegate registered for
 * its kind. The constructor callbacks are not stored. They go straight into the message delegates
 * at construction time. The two flags below refresh the whole list whenever they are assigned.
 */
package com.renvirix.ui.adapters.conversations_delegate

import com.renvirix.domain.model.ConversationItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ConversationMessagesAdapter(
    onMessageFileClicked: (
        position: Int,
        message: ConversationItem.Message) -> Unit,
    onTranslationClicked: (message: ConversationItem.Message) -> Unit,
    onMessageReplyClicked: (message: ConversationItem.Message) -> Unit
) : ListDelegationAdapter<List<ConversationItem>>() {

    /**
     * Every assignment calls notifyDataSetChanged and rebinds all rows, even when the new value
     * equals the old one.
     */
    var isConversationOpen: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Also redraws the full list on every assignment, so batch changes to avoid repeated full
     * rebinds.
     */
    var isTranslationAllowed: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Registration order fixes each delegate's auto-assigned view type number, so reordering
        // these calls changes the view types.
        delegatesManager.run {
            addDelegate(
                ConversationMessagesDelegateAdapter.userMessageAdapterDelegate(
                    onMessageFileClicked = onMessageFileClicked,
                    onMessageReplyClicked = onMessageReplyClicked
                )
            )
            // Only this delegate gets the translation callback, so translation clicks can come
            // only from the other party's messages.
            addDelegate(
                ConversationMessagesDelegateAdapter.interlocutorMessageAdapterDelegate(
                    onMessageFileClicked = onMessageFileClicked,
                    onTranslationClicked = onTranslationClicked,
                    onMessageReplyClicked = onMessageReplyClicked
                )
            )
            // The date, new-messages and notification delegates take no callbacks.
            addDelegate(
                ConversationMessagesDelegateAdapter.dateMessageAdapterDelegate(
                )
            )
            addDelegate(
                ConversationMessagesDelegateAdapter.newMessagesAdapterDelegate(
                )
            )
            addDelegate(
                ConversationMessagesDelegateAdapter.notificationAdapterDelegate(
                )
            )
        }
    }
}
