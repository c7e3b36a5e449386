/*
 * Base for conversation screens that refreshes the view model's conversation on every onStart and
 * whenever a ReloadConversationEvent arrives. The event handler is sticky, so an event posted
 * before this fragment subscribes is still delivered on subscription. Because it runs on the main
 * thread, it can touch the view model directly.
 */
package com.renvirix.presentation.screen.conversations.base

import androidx.viewbinding.ViewBinding
import com.renvirix.data.events.ReloadConversationEvent
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseConversationFragment<VM : BaseConversationViewModel, VB : ViewBinding>:BaseViewBindingFragment<VM,VB>{
    constructor():super()
    constructor(layoutRes:Int):super(layoutRes)

    override fun onStart() {
        super.onStart()
        viewModel.updateConversation()
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun reloadConversationEvent(event: ReloadConversationEvent){
        // Passes true, while onStart relies on updateConversation's default argument.
        viewModel.updateConversation(true)
    }
}
