/*
 * Shows the paged conversation list with a search field, a create button, a banner that can be
 * closed, and pull-to-refresh. It forwards view events to ConversationsViewModel and renders its
 * LiveData and flows. init sets up the views first, then the adapter, then the observers, so the
 * adapter exists before the conversations flow submits lists. The adapterPosition field is shared
 * state. An item click records it, while refresh and an OK result from a launched screen reset it
 * to 0. It survives recreation through the saved-state bundle, and first-page loads and
 * scrollAction scroll back to it. Loading starts in onStart and again on a sticky reload event.
 */
package com.renvirix.presentation.screen.conversations

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.Tab
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.data.model.conversations.ConversationInfo
import com.renvirix.databinding.FragmentConversationsBinding
import com.renvirix.presentation.adapter.conversations.ConversationsAdapter
import com.renvirix.presentation.base.adapter.BaseOnScrollListener
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.presentation.screen.conversations.search.SearchConversationsActivity
import com.renvirix.presentation.screen.conversations.state.ConversationStateActivity
import com.renvirix.presentation.screen.main.BaseMainFragmentWithoutToolbar
import com.renvirix.presentation.screen.syncuserdata.SyncUserDataActivity
import com.renvirix.tracking.TrackingEvent
import com.renvirix.utils.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConversationsFragment :
    BaseMainFragmentWithoutToolbar<ConversationsViewModel, FragmentConversationsBinding>(R.layout.fragment_conversations) {

    override val viewBinding: FragmentConversationsBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: ConversationsViewModel by viewModel()

    private var adapter: ConversationsAdapter? = null
    /**
     * Position of the last clicked conversation, used to scroll back to it when the first page
     * reloads or scrollAction fires.
     */
    var adapterPosition = 0

    override fun init() {
        super.init()

        initViews()
        initAdapter()
        initViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null on first creation, so the position starts at 0. After recreation it reads
        // the value stored under the same "position" key in onSaveInstanceState.
        adapterPosition = savedInstanceState?.getInt("position", 0) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", adapterPosition)
    }

    private fun initViews() = with(viewBinding) {
        srlRefreshDiscussions.setOnRefreshListener {
            // Reset so that when page 1 arrives, the pageNumber observer scrolls to the top rather
            // than to the old click.
            adapterPosition = 0
            viewModel.onRefresh()
        }

        fabCreateConversation.setOnSingleClickListener {
            // The create screen and the search screen are started with the same request code, so
            // onActivityResult handles an OK result from either one the same way.
            startActivityForResult(ConversationStateActivity.newIntent(requireActivity()), 31324)
        }

        csvSearchConversation.setVisibleClearIcon(false)
        csvSearchConversation.setHintText(getString(R.string.search_conversations))
        // The inner field does not take focus or raise the keyboard on tap; searching happens in
        // the separate screen opened below.
        root.findViewById<EditText>(R.id.et_search).isFocusableInTouchMode = false
        csvSearchConversation.setOnSingleClickListener {
            startActivityForResult(SearchConversationsActivity.newIntent(requireContext()), 31324)
        }

        ivClose.setOnSingleClickListener {
            viewModel.onCloseBannerClicked()
        }

        val bannerMessage = getString(R.string.looking_for_more_formal_communication)
        val bannerLink = getString(R.string.messages_link)
        // The link follows a newline, so it sits on its own line and fills the last
        // bannerLink.length characters. For example, a 30-character message and an 8-character
        // link give 39 characters, with both spans covering 31 to 39.
        val spannableString = SpannableString("$bannerMessage\n$bannerLink")
        // Taps on the ClickableSpan are only delivered while the text view uses
        // LinkMovementMethod.
        tvBannersMassage.movementMethod = LinkMovementMethod.getInstance()

        // The link part at the end of the banner text opens the messages tab
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                parentViewModel.openMainClassTab(Tab.MainClass(Tab.MainClassTab.MESSAGES_TAB))
            }
        }

        spannableString.setSpan(
            clickableSpan,
            spannableString.length - bannerLink.length,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Uses the same range as the clickable span, so exactly the link text is bold.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            spannableString.length - bannerLink.length,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvBannersMassage.text = spannableString
    }

    private fun initAdapter() = with(viewBinding) {
        // The first callback opens the conversation through the view model and records its
        // position. The second forwards pin toggles, whose result returns through pinAction.
        adapter = ConversationsAdapter(
            { conversationId: String, position: Int ->
                viewModel.onConversationItemClicked(conversationId)
                adapterPosition = position
            },
            { conversationId: String, pinned: Boolean ->
                viewModel.changePinStatus(conversationId, pinned)
            }
        )

        rvConversations.layoutManager = LinearLayoutManager(requireContext())
        // Registered before the adapter is attached, so the very first submitted list already runs
        // the scroll checks.
        adapter?.registerAdapterDataObserver(dataObserver)
        rvConversations.adapter = adapter

        // Each onLoadMore call asks the view model for the next page.
        paginationScrollListener = object : BaseOnScrollListener(rvConversations.layoutManager) {
            override fun onLoadMore() {
                viewModel.loadMoreConversationItems()
            }
        }

        // Leaves this pagination listener as the only scroll listener on the list.
        rvConversations.clearOnScrollListeners()
        paginationScrollListener?.let(rvConversations::addOnScrollListener)
    }

    /**
     * With no items, the header and banner stop scrolling, so an empty list cannot collapse the
     * app bar; any items turn scrolling back on. Callers post this call so the item count it reads
     * reflects the finished update.
     */
    private fun checkIsLayoutCanBeScrolled() = with(viewBinding) {
        if (rvConversations.layoutManager !is LinearLayoutManager) return@with

        if (adapter?.itemCount == 0) {
            ViewUtils.turnOffViewScrolling(header, appBarBanner)
        } else {
            ViewUtils.turnOnViewScrolling(header, appBarBanner)
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            viewBinding.rvConversations.post { checkIsLayoutCanBeScrolled() }
            // A start of 0 means rows went in above all others, so the list scrolls up to show
            // them. Inserts further down, such as appended pages, keep the current place.
            if (positionStart == 0) {
                viewBinding.rvConversations.smoothScrollToPosition(0)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            viewBinding.rvConversations.post { checkIsLayoutCanBeScrolled() }
        }

        override fun onChanged() {
            super.onChanged()
            viewBinding.rvConversations.post { checkIsLayoutCanBeScrolled() }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            viewBinding.rvConversations.post { checkIsLayoutCanBeScrolled() }
            // Only the full-range change sent after a pin action goes to the top (its callback then
            // jumps there itself); a change of some conversations keeps the user's place.
            if (positionStart == 0 && itemCount == adapter?.itemCount) viewBinding.rvConversations.smoothScrollToPosition(0)
        }
    }

    /**
     * Null until initAdapter creates it.
     */
    private var paginationScrollListener: BaseOnScrollListener? = null

    private fun initViewModel() = with(viewBinding) {
        viewModel.showProgress.observe(viewLifecycleOwner) { showProgress ->
            srlRefreshDiscussions.isRefreshing = showProgress
        }
        // While blocking progress shows, pull-to-refresh is disabled, so no second refresh can
        // start.
        viewModel.showBlockingProgress.observe(viewLifecycleOwner) { showBlockingProgress ->
            srlRefreshDiscussions.isEnabled = !showBlockingProgress
        }

        viewModel.pageNumber.observe(viewLifecycleOwner) { pageNumber ->
            if (pageNumber == 1) {
                // Only page 1 restores the saved position; later pages arrive by scrolling and
                // must not move the list.
                rvConversations.scrollToPosition(adapterPosition)
            }
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.showPlaceholder) { showPlaceholder ->
            clCreateDiscussionHint.visibleOrGone(showPlaceholder)
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.conversations) { conversations: List<ConversationInfo> ->
            adapter?.submitList(conversations)
            // The search field is shown only when there is something to search.
            csvSearchConversation.visibleOrGone(conversations.isNotEmpty())

            if (cvBanner.visibility == View.VISIBLE) {
                val params = cvBanner.layoutParams as AppBarLayout.LayoutParams

                // The banner only scrolls away when there are conversations below it
                if (conversations.isEmpty()) {
                    // Zero flags keep the banner fixed, so an empty list cannot scroll it away.
                    params.scrollFlags = 0
                } else {
                    params.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                }

                // Assigning the params back is what makes the view apply the changed scroll flags.
                cvBanner.layoutParams = params
            }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.openConversation) { conversationData ->
            trackingClient.trackEvent(TrackingEvent.Screen.ConversationMessages)
            startActivity(ChatConversationActivity.newIntent(requireContext(), conversationData.conversationId))
        }

        // Collected in the view's lifecycle scope, so a view made anew does not add a collector.
        parentViewModel.openDiscussionsFromPush
            .onEach {
                // Push events that do not ask to open a conversation are ignored.
                if (it.needToOpenConversation) {
                    viewModel.loadFromPush(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        FlowObserverImpl(viewLifecycleOwner, viewModel.needToShowBanner) { needToShowBanner ->
            cvBanner.visibleOrGone(needToShowBanner)
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.pinAction) {
            // Once the list as the change stored it is in, rebinds every item so pin states redraw
            // and shows the top: the data observer's smooth scroll, begun before the moved rows are
            // laid out, could aim at a row's old place, so the list jumps there instead.
            adapter?.run { submitList(viewModel.conversations.first()) { notifyItemRangeChanged(0, itemCount); rvConversations.scrollToPosition(0) } }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.scrollAction) {
            // The 200 ms delay gives the list time to lay out before the smooth scroll back to the
            // recorded position.
            rvConversations.postDelayed({
                rvConversations.smoothScrollToPosition(adapterPosition)
            }, 200)
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.doSyncForError) {
            // NEW_TASK together with CLEAR_TASK drops the current task, including this screen, so
            // back does not return here from the sync screen.
            startActivity(
                SyncUserDataActivity.newIntent(requireActivity())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start with false. The sticky event path passes the event's own isForce
        // value instead.
        viewModel.onLoad(false)
    }

    override fun onDestroy() {
        if (isAdded) {
            // Removes the observer registered in initAdapter.
            adapter?.unregisterAdapterDataObserver(dataObserver)
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An OK result from either launched screen resets the position and refreshes, so the list
        // reloads from the top.
        if (requestCode == 31324 && resultCode == Activity.RESULT_OK) {
            adapterPosition = 0
            viewModel.onRefresh()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReloadConversations(event: ReloadConversationListEvent) {
        // The sticky event is removed before loading, so it is handled once and is not delivered
        // again when a subscriber registers later. ThreadMode.MAIN runs this on the main thread.
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.onLoad(event.isForce)
    }

    companion object {
        const val TAG = "ConversationsFragment"

        fun newInstance(): Fragment = ConversationsFragment()
    }
}
