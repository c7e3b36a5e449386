/*
 * Runs the inventory list screen, where a RecyclerView of InventoryItem rows is fed by
 * InventoryViewModel and topped by profile, help, bell, feedback and add-code buttons. init wires
 * the views first, then the adapter, then the view model observers. Row clicks travel from the
 * adapter listener into the view model. The view model answers through LiveData actions, which
 * this fragment turns into activity launches, dialogs or navigation calls on the host activity.
 * Refreshes come from pull-to-refresh, a successful registration result in onActivityResult, or a
 * sticky ReloadInventoryEvent.
 */
package com.renvirix.presentation.screen.inventory

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.color
import com.renvirix.common.extension.downloadFile
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.data.events.ReloadInventoryEvent
import com.renvirix.data.events.SyncSystemMessagesEvent
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.presentation.adapter.inventories.InventoryItemsAdapter
import com.renvirix.presentation.base.fragment.BaseNewFragment
import com.renvirix.presentation.model.inventory.InventoryItem
import com.renvirix.presentation.screen.feed.main.FeedActivity
import com.renvirix.presentation.screen.registration.RegistrationActivity
import com.renvirix.presentation.screen.schoolinfo.SchoolInfoActivity
import com.renvirix.presentation.screen.timetable.TimetableActivity
import com.renvirix.presentation.screen.userprofile.UserProfileActivity
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.activities.BaseActivity
import com.renvirix.ui.activities.FeatureOnlyForWebActivity_
import com.renvirix.ui.activities.LocalizationActivity
import com.renvirix.ui.dialogs.AppRatingDialog
import com.renvirix.ui.dividers.InventoryDividerItemDecoration
import com.renvirix.ui.dividers.InventoryRoundItemDecoration
import com.renvirix.ui.listeners.MainNavigationListener
import com.renvirix.utils.DialogUtils
import com.renvirix.utils.IntentUtils
import com.google.android.material.button.MaterialButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class InventoryFragment : BaseNewFragment<InventoryViewModel>() {

    companion object {

        const val IS_NEED_DOWNLOAD_HINT = "IS_NEED_DOWNLOAD_HINT"
        const val TAG = "InventoryFragment"

        fun newInstance(): Fragment = InventoryFragment()
    }

    /**
     * The JvmName is needed because a property called viewModel would otherwise compile to a
     * getViewModel() getter, which clashes on the JVM with the overridden getViewModel() function
     * below.
     */
    @get:JvmName("getInventoryViewModel") private val viewModel: InventoryViewModel by viewModel()

    @BindView(R.id.btn_profile)
    lateinit var btnProfile: ImageView

    @BindView(R.id.btn_help)
    lateinit var btnHelp: ImageView

    @BindView(R.id.btn_add_code)
    lateinit var btnAddCode: MaterialButton

    @BindView(R.id.rv_inventory_list)
    lateinit var rvInventoryList: RecyclerView

    @BindView(R.id.swipe_refresh_layout)
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    @BindView(R.id.empty_holder)
    lateinit var emptyHolder: ViewGroup

    @BindView(R.id.iv_bell)
    lateinit var ivBell: ImageView

    @BindView(R.id.iv_red_dot)
    lateinit var ivRedDot: ImageView

    @BindView(R.id.btn_feedback)
    lateinit var btnRating: ImageView

    /**
     * Assigned in initAdapter. onDestroyView reads it only when dataObserver is set, and that
     * happens after this field is assigned.
     */
    lateinit var adapter: InventoryItemsAdapter
    /**
     * Kept so the same observer instance can be unregistered in onDestroyView. It is nulled there,
     * so each new view registers a fresh one.
     */
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    override fun getViewModel(): InventoryViewModel {
        return viewModel
    }

    override fun getLayoutId() = R.layout.fragment_inventory_list

    /**
     * Order matters: the inventoryItems observer in initViewModel calls adapter.submitList. If a
     * value arrived before initAdapter had assigned the lateinit adapter, that call would throw.
     */
    override fun init() {
        super.init()
        initViews()
        initAdapter()
        initViewModel()

        // Posted as sticky, so a subscriber that registers later still receives it. It is posted
        // again each time init runs.
        SchoolFoxApplication.getEventBus().postSticky(SyncSystemMessagesEvent(true))
    }

    private fun initAdapter() {
        // The listener holds no UI logic; it only forwards adapter callbacks to the view model.
        // The add and admin callbacks reuse the same onItemClicked overload and differ only by the
        // fixed second argument.
        val listener = object : InventoryItemsAdapter.OnItemClickListener {
            override fun onItemClicked(inventoryItem: InventoryItem) {
                viewModel.onItemClicked(inventoryItem)
            }

            override fun onAddClicked(inventoryItem: InventoryItem) {
                viewModel.onItemClicked(inventoryItem, 0)
            }

            override fun onAdminClicked(inventoryItem: InventoryItem) {
                viewModel.onItemClicked(inventoryItem, 6)
            }

            override fun onSchoolInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean) {
                viewModel.onSchoolInfoClicked(inventoryItem, isFoxAdmin)
            }

            override fun onHolderInfoClicked(inventoryItem: InventoryItem, isFoxAdmin: Boolean) {
                viewModel.onHolderInfoClicked(inventoryItem, isFoxAdmin)
            }

            override fun onCalendarClicked(inventoryItem: InventoryItem.School) {
                viewModel.onTimetableClicked(inventoryItem)
            }

            override fun onArchiveIconClicked() {
                viewModel.onArchiveIconClicked()
            }
        }

        adapter = InventoryItemsAdapter(listener)
        val layoutManager = LinearLayoutManager(requireContext())

        rvInventoryList.layoutManager = layoutManager
        // Only insertions and removals are observed, not item changes or moves. The check is
        // posted so it runs after the RecyclerView has handled the update.
        dataObserver = object : RecyclerView.AdapterDataObserver() {

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                rvInventoryList.post { checkIsButtonCanBeScrolled() }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                rvInventoryList.post { checkIsButtonCanBeScrolled() }
            }
        }
        // Registered before the adapter is attached to the list and unregistered in onDestroyView.
        // The fragment owns this registration.
        adapter.registerAdapterDataObserver(dataObserver!!)
        // RecyclerView draws decorations in the order they are added, so the divider decoration
        // draws after the rounded one.
        rvInventoryList.addItemDecoration(InventoryRoundItemDecoration())
        val dividerColor = requireContext().color(R.color.colorBasicMidBluishGrey)
        rvInventoryList.addItemDecoration(
            InventoryDividerItemDecoration(dividerColor)
        )
        rvInventoryList.adapter = adapter
    }

    private fun initViews() {
        // Refreshing stops only when the showProgress observer sets isRefreshing to false; this
        // listener never clears the spinner itself.
        swipeRefreshLayout.setOnRefreshListener { viewModel.onRefresh() }

        btnHelp.setOnSingleClickListener {
            trackingClient.trackEvent(TrackingEvent.Screen.Help)
            startActivity(IntentUtils.getHelpCenter(requireContext(), R.string.help_center))
        }
        ivBell.setOnSingleClickListener {
            startActivity(
                FeedActivity.newIntent(
                    requireContext(),
                    false
                )
            )
        }
        btnRating.setOnSingleClickListener {
            // Inside apply, this is the dialog. That is why the fragment manager and tracking
            // client must be reached through this@InventoryFragment. isCancelable is set before
            // show so it holds from the first display.
            AppRatingDialog.newInstance().apply {
                isCancelable = true
                show(this@InventoryFragment.parentFragmentManager, AppRatingDialog.TAG)
                this@InventoryFragment.trackingClient.trackEvent(TrackingEvent.Screen.GiveFeedback)
            }
        }
        btnProfile.setOnSingleClickListener {
            startActivity(UserProfileActivity.getInstance(requireActivity()))
        }
        btnAddCode.setOnSingleClickListener {
            viewModel.onAddCodeClicked()
        }
    }

    private fun checkIsButtonCanBeScrolled() {
        if (!::rvInventoryList.isInitialized) return
        val hasLinearLayoutManager = rvInventoryList.layoutManager is LinearLayoutManager
    }

    private fun initViewModel() {
        viewModel.currentLanguage.observe(viewLifecycleOwner) {
            val localeActivity = activity as? LocalizationActivity
            localeActivity?.setLanguage(it)
        }
        // Drives the pull-to-refresh spinner, so a refresh started in code also shows the spinner.
        viewModel.showProgress.observe(viewLifecycleOwner) {
            swipeRefreshLayout.isRefreshing = it
        }
        // The blocking dialog lives in the parent fragment manager, and onResume also hides it. A
        // dialog left showing while another screen was open is therefore dismissed on return.
        viewModel.getShowBlockingProgress().observe(viewLifecycleOwner) {
            if (it) {
                DialogUtils.showProgressDialog(parentFragmentManager)
            } else {
                DialogUtils.hideProgressDialog(parentFragmentManager)
            }
        }
        viewModel.showPlaceholder.observe(viewLifecycleOwner) {
            emptyHolder.visibility = if (it) View.VISIBLE else View.GONE
        }
        // The emitted value is ignored; every emission shows a new dialog with fixed strings.
        viewModel.getShowDeactivatedInfoDialogAction().observe(viewLifecycleOwner) {
            DialogUtils.createAndShowDialog(
                requireContext(),
                getString(R.string.deactivated_class_dialog_message),
                getString(R.string.information)
            )
        }
        viewModel.getShowExpiredSessionDialogAction().observe(viewLifecycleOwner) {
            // The callback asks the host to log out only when it is a BaseActivity; with any other
            // host the callback does nothing.
            DialogUtils.createAndShowDialog(
                requireActivity(),
                getString(R.string.session_expired),
                getString(R.string.session_expired_title),
                {
                    val baseActivity = activity as? BaseActivity
                    baseActivity?.onLogoutRequest(true)
                },
                false
            )
        }
        viewModel.getOpenExpirationScreenAction().observe(viewLifecycleOwner) {
            val intent = ExpirationHelper.getIntent(requireContext(), it)
            startActivity(intent)
        }
        // ReadOnlyPlusFeatureHelper returns the intent together with the request code to start it
        // with. onActivityResult only reacts to the registration code, so this result is handled
        // only by super.
        viewModel.getOpenFeatureDisabledScreenAction().observe(viewLifecycleOwner) {
            val intentPair = ReadOnlyPlusFeatureHelper.getIntent(requireContext(), it)
            @Suppress("DEPRECATION")
            startActivityForResult(
                intentPair.first, intentPair.second
            )
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
        viewModel.getOpenFeatureOnlyForWebAction().observe(viewLifecycleOwner) {
            FeatureOnlyForWebActivity_
                .intent(requireContext())
                .feature(it)
                .start()
        }
        // The school and holder info actions open the same activity with the pair passed through
        // unchanged. Only the trailing flag differs: false here, true below.
        viewModel.getOpenSchoolInfoScreenAction().observe(viewLifecycleOwner) {
            val intent = SchoolInfoActivity.newIntent(
                requireContext(),
                it.first, it.second,
                false
            )
            startActivity(intent)
        }
        viewModel.getOpenHolderInfoScreenAction().observe(viewLifecycleOwner) {
            val intent = SchoolInfoActivity.newIntent(
                requireContext(),
                it.first, it.second,
                true
            )
            startActivity(intent)
        }
        viewModel.getOpenRegistrationScreenAction().observe(viewLifecycleOwner) {
            val intent = RegistrationActivity.newIntent(requireContext(), true)
            // The request code must match the check in onActivityResult, where a RESULT_OK from
            // registration triggers a refresh.
            @Suppress("DEPRECATION")
            startActivityForResult(intent, RegistrationActivity.REQUEST_CODE)
        }
        // The button stays clickable in both states; alpha only dims it to 0.5. Clicks still reach
        // onAddCodeClicked, which decides what happens.
        viewModel.isAddCodeEnabled.observe(viewLifecycleOwner) {
            btnAddCode.alpha = if (it) 1f else 0.5f
        }
        // Rows inserted or removed by a new list reach the data observer registered in
        // initAdapter.
        viewModel.inventoryItems.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
        // Navigation is delegated to the host activity. If the host does not implement
        // MainNavigationListener, the event is dropped without error.
        viewModel.getNavigateAction().observe(viewLifecycleOwner) {
            val mainNavigationListener = activity as? MainNavigationListener
            mainNavigationListener?.onNavigate(
                it.classId,
                it.pupilId,
                it.inventoryId,
                it.hasUnreadMessages
            )
        }
        viewModel.getOpenTimetableScreenAction().observe(viewLifecycleOwner) {
            @Suppress("DEPRECATION")
            startActivity(
                TimetableActivity.getIntent(
                    requireContext(),
                    it.schoolId,
                    it.isFoxAdmin
                )
            )
        }
        viewModel.onDownloadFolderAction.observe(viewLifecycleOwner) {
            requireActivity().downloadFile(
                it.filename,
                it.url,
                it.headers
            )
        }
        // Collects the update flow for the view lifecycle. The red dot is shown while the value is
        // true and gone while it is false.
        FlowObserverImpl(viewLifecycleOwner, viewModel.isActivityForSchoolsHasUpdates) {
            ivRedDot.visibleOrGone(it)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are required: a cancelled registration, or a result for any other request
        // code, must not trigger a refresh.
        if (resultCode == Activity.RESULT_OK && requestCode == RegistrationActivity.REQUEST_CODE) {
            viewModel.onRefresh()
        }
    }

    /**
     * The observer is detached before super tears the view down, so an old observer cannot post
     * work to a list that no longer exists.
     */
    override fun onDestroyView() {
        dataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        dataObserver = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clears any blocking progress dialog still showing when the fragment returns to the
        // foreground.
        DialogUtils.hideProgressDialog(parentFragmentManager)
    }

    /**
     * Delivered on the main thread and also replayed if it was posted before subscription.
     * Removing the sticky event first means it is handled once and not delivered again on a later
     * registration. It calls onRefreshSilent rather than the onRefresh used by pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReloadInventoryEvent(event: ReloadInventoryEvent) {
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.onRefreshSilent()
    }
}
