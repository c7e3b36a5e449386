/*
 * Shows an activity feed in a paged RecyclerView, in either a general mode or a class mode, and
 * hosts an inventory child fragment below it. init wires the toolbar, observers, list and child
 * fragment in a fixed order. Taps on feed items are tracked and then passed to
 * DeepLinksViewModel.checkLink. The fragment turns that model's LiveData outputs into browser
 * launches, activity restarts, the expiration screen or an access-error banner. Both view models
 * drive the same swipe-refresh indicator, and a sticky EventBus event asks the feed model to
 * update its items.
 */
package com.renvirix.presentation.screen.feed.main

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.color
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.events.UpdateActivityFeedsEvent
import com.renvirix.data.helpers.CustomTabsHelper
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.databinding.FragmentFeedBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.deepLinks.main.DeepLinksViewModel
import com.renvirix.presentation.screen.inventory.InventoryFragment
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.adapters.delegate.ActivityFeedAdapter
import com.renvirix.utils.DialogUtils
import com.renvirix.utils.ViewUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class FeedFragment : BaseViewBindingFragment<FeedViewModel, FragmentFeedBinding>(R.layout.fragment_feed) {

    /**
     * isClassFeed is passed as a Koin parameter when the view model is created, so the feed model
     * knows which mode to load.
     */
    override val viewModel: FeedViewModel by viewModel { parametersOf(isClassFeed) }

    private val deepLinksViewModel: DeepLinksViewModel by viewModel()

    override val viewBinding: FragmentFeedBinding by viewBinding(CreateMethod.BIND)

    private var adapter: ActivityFeedAdapter? = null

    /**
     * Reads the flag stored by newInstance and falls back to false when there are no arguments or
     * the key is missing.
     */
    private val isClassFeed by lazy {
        arguments?.getBoolean(IS_CLASS_FEED) ?: false
    }

    /**
     * initViewModel registers observers before initViews creates the adapter. The feed collector
     * uses adapter?. so an emission that arrives while adapter is still null is dropped instead of
     * crashing.
     */
    override fun init() {
        super.init()
        initToolbar()
        initViewModel()
        initViews()
        initInventory()
    }

    private fun initToolbar() {
        viewBinding.toolbar.setTitle(R.string.activity_feed)
        viewBinding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
    }

    private fun initInventory() {
        // The tag lookup stops a second InventoryFragment being added when init runs again, for
        // example after the fragment manager has restored its child fragments.
        if (childFragmentManager.findFragmentByTag("InventoryFragment") == null) {
            childFragmentManager.commit {
                add(R.id.fcv_inventory_container, InventoryFragment.newInstance(), "InventoryFragment")
            }
        }
    }

    private fun initViewModel() {
        // Each emission replaces the whole list and redraws every row.
        FlowObserverImpl(viewLifecycleOwner, viewModel.activityFeed) {
            adapter?.setItems(it)
            adapter?.notifyDataSetChanged()
        }

        viewModel.showProgress.observe(viewLifecycleOwner) {
            // Only Boolean values change the refresh indicator; any other value, including null,
            // leaves it as it is.
            if (it is Boolean) {
                viewBinding.srlUpdate.isRefreshing = it
            }
        }

        FlowObserverImpl(viewLifecycleOwner, viewModel.feedClassName) {
            val classOverview = getString(R.string.class_overview)
            val infoZoneString = if (it.isParent) {
                SpannableString(getString(R.string.info_zone_text_parent, it.name.asString(requireContext()), classOverview))
            } else {
                SpannableString(getString(R.string.info_zone_text_teacher, it.name.asString(requireContext()), classOverview))
            }

            // The span covers the first occurrence of the overview text. For example, a
            // 14-character overview text found at index 20 gives start 20 and end 34, exclusive on
            // both sides.
            val start = infoZoneString.indexOf(classOverview)
            val end = infoZoneString.indexOf(classOverview) + classOverview.length
            // Makes the "class overview" part of the info text tappable
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the linked words does the same as the toolbar's back arrow.
                    requireActivity().onBackPressed()
                }
            }
            infoZoneString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            with(viewBinding.tvInfoZone) {
                text = infoZoneString
                // Without LinkMovementMethod, touches on the TextView never reach the
                // ClickableSpan.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        deepLinksViewModel.browserLinkAction.observe(viewLifecycleOwner) {
            // When the helper returns no package, a plain ACTION_VIEW intent is used. If no
            // activity resolves it, a dialog is shown instead, because starting the intent would
            // throw ActivityNotFoundException.
            val packageName = CustomTabsHelper.getPackageNameToUse(requireContext())
            if (packageName == null) {
                val intent = Intent(Intent.ACTION_VIEW, it)
                if (intent.resolveActivity(requireActivity().packageManager) == null) {
                    DialogUtils.createAndShowDialog(
                        requireContext(),
                        getString(R.string.please_install_web_browser),
                        getString(R.string.oops),
                        {},
                        false
                    )
                } else {
                    startActivity(intent)
                }
            } else {
                val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                    .setNavigationBarDividerColor(requireContext().color(R.color.colorBasicMidBluishGrey))
                    .setToolbarColor(requireContext().color(R.color.colorBasicWhite))
                    .build()
                val customTabsIntent = CustomTabsIntent.Builder().setDefaultColorSchemeParams(colorSchemeParams).build()
                // Pinning the package makes launchUrl open the tab in the browser the helper
                // chose, not in one picked by the system.
                customTabsIntent.intent.setPackage(packageName)

                customTabsIntent.launchUrl(requireContext(), it)
            }
        }

        deepLinksViewModel.homeScreenAction.observe(viewLifecycleOwner) {
            // If this activity is the root of its task, finishing it would leave the task empty,
            // so MainActivity is started first. Otherwise finish simply returns to the activity
            // below.
            if (requireActivity().isTaskRoot) {
                val intent = MainActivity.newIntent(requireContext()).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            requireActivity().finish()
        }

        deepLinksViewModel.mainScreenAction.observe(viewLifecycleOwner) {
            val intent = MainActivity.newIntent(requireContext()).apply {
                // NEW_TASK together with CLEAR_TASK discards the existing task, so MainActivity
                // starts fresh with the push data and this activity then closes.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(MainActivity.PUSH_DATA, it)
            }
            startActivity(intent)
            requireActivity().finish()
        }

        deepLinksViewModel.openExpirationScreenAction.observe(viewLifecycleOwner) {
            startActivity(ExpirationHelper.getIntent(requireContext(), it))
        }

        deepLinksViewModel.noAccessToClass.observe(viewLifecycleOwner) {
            // Shows the access-error banner with a fade animation and leaves the rest of the
            // screen unchanged.
            ViewUtils.showFadeAnimationBanner(viewBinding.itemBannerAccessError.root)
        }

        // Null values are ignored, so only explicit true or false changes the indicator.
        deepLinksViewModel.showProgress.observe(viewLifecycleOwner) {
            it?.let { show ->
                viewBinding.srlUpdate.isRefreshing = show
            }
        }
    }

    private fun initViews() {
        // The first and third callbacks are identical: each tracks the action key, then checks the
        // action link. The second does the same with the promo key and promo link. When a link is
        // null, the tap is tracked and nothing is opened.
        adapter = ActivityFeedAdapter(
            { item ->
                trackingClient.trackEvent(TrackingEvent.Action.ActivityFeedAction(item.actionKey))
                item.actionLink?.also { deepLinksViewModel.checkLink(Uri.parse(it)) }
            },

            { item ->
                trackingClient.trackEvent(TrackingEvent.Action.ActivityFeedPromotion(item.promoKey))
                item.promoLink?.also { deepLinksViewModel.checkLink(Uri.parse(it)) }
            },

            { item ->
                trackingClient.trackEvent(TrackingEvent.Action.ActivityFeedAction(item.actionKey))
                item.actionLink?.also { deepLinksViewModel.checkLink(Uri.parse(it)) }
            }
        )

        val linearLayoutManager = LinearLayoutManager(requireContext())

        viewBinding.rvActivityFeed.layoutManager = linearLayoutManager
        // Requests the next page once the end of the list is reached
        val paginationScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 20 items, the next page is requested once position 19 is visible while
                // scrolling down. The dy > 0 check skips upward scrolls and zero-delta callbacks.
                if (dy > 0 && linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.itemCount - 1) {
                    viewModel.loadNextPage()
                }
            }
        }

        viewBinding.rvActivityFeed.apply {
            // Removing earlier listeners makes sure only one pagination listener is attached when
            // this setup runs again.
            clearOnScrollListeners()
            addOnScrollListener(paginationScrollListener)
            // The qualified reference is required because inside apply, the name adapter resolves
            // to RecyclerView's own adapter property.
            adapter = this@FeedFragment.adapter
        }

        // A pull-to-refresh gesture asks the view model for a manual reload; the indicator is then
        // driven by the showProgress observers.
        viewBinding.srlUpdate.setOnRefreshListener { viewModel.manualRefresh() }
        // The info text field is shown only in class mode and hidden otherwise.
        viewBinding.infoField.visibleOrGone(isClassFeed)
    }

    /**
     * The event is delivered on the main thread. Because it is sticky, the last posted event is
     * also delivered when this subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUpdateActivityFeedsEvent(e: UpdateActivityFeedsEvent) {
        viewModel.updateFeedItems()
    }

    companion object {
        private const val IS_CLASS_FEED = "IS_CLASS_FEED"
        const val TAG = "FeedFragment"

        /**
         * Storing the flag in the arguments bundle keeps it across fragment recreation, where
         * constructor parameters would be lost.
         */
        fun newInstance(isClassFeed: Boolean) = FeedFragment().apply { arguments = bundleOf(IS_CLASS_FEED to isClassFeed) }
    }
}
