/*
 * MainActivity is the app's main screen. It has a bottom navigation bar with up to three tab
 * fragments, plus a drawer that holds the inventory fragment. The view model drives it through
 * flows and LiveData: the current tab, which tabs exist, progress state, hint requests, badges and
 * navigation from push data. The bar's selection listener feeds taps back into the view model,
 * which emits the tab to show, so the tab fragments are always shown or hidden from the view
 * model's state. Sticky EventBus events and push intents also go into the view model, and the
 * activity's observers then carry out the result.
 */
package com.renvirix.presentation.screen.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow

import butterknife.BindView

import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.addAndHide
import com.renvirix.common.extension.color
import com.renvirix.common.extension.showOrHide
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.Tab
import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.events.ReloadClassOrChildFragmentEvent
import com.renvirix.data.events.ReloadConversationListEvent
import com.renvirix.data.events.ReloadConversationUnreadEvent
import com.renvirix.data.events.ReloadInventoryEvent
import com.renvirix.data.events.SyncSystemMessagesEvent
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.presentation.base.activity.BaseNewActivity
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.model.main.PushIntent
import com.renvirix.presentation.model.main.TabNavigationType
import com.renvirix.presentation.screen.conversations.ConversationsFragment
import com.renvirix.presentation.screen.foxservices.FoxServiceCategoriesFragment
import com.renvirix.presentation.screen.inventory.InventoryFragment
import com.renvirix.presentation.screen.main_class.MainClassFragment
import com.renvirix.presentation.screen.schoolinfo.SchoolInfoActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.listeners.MainNavigationListener
import com.renvirix.ui.views.CustomBottomNavigation
import com.renvirix.ui.views.hint.HintBottomNavigationView
import com.renvirix.ui.views.hint.HintController
import com.renvirix.ui.views.hint.HintConversationsView
import com.renvirix.ui.views.hint.HintMoreFeaturesView
import com.renvirix.ui.views.hint.HintWindowManager

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class MainActivity :
    BaseNewActivity<MainViewModel>(),
    ExpirationHelper.Listener,
    MainNavigationListener,
    MainToolbarProvider {

    override fun getLayoutId(): Int = R.layout.activity_new_main

    companion object {
        /**
         * Intent extra key that onNewIntent reads a PushIntent parcelable from.
         */
        const val PUSH_DATA = "PUSH_DATA"
        const val CLASS_ID_EXTRA = "CLASS_ID_EXTRA"
        const val CHILD_ID_EXTRA = "CHILD_ID_EXTRA"

        fun newIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
    }

    override val viewModel: MainViewModel by viewModel()

    @BindView(R.id.hint_container)
    lateinit var hintContainer: FrameLayout

    @BindView(R.id.drawer_layout)
    lateinit var drawerLayout: DrawerLayout

    @BindView(R.id.fcv_inventory_container)
    lateinit var navigationView: FragmentContainerView

    @BindView(R.id.btm_navigation_bar)
    lateinit var btmNavigationBar: CustomBottomNavigation

    @BindView(R.id.fl_container)
    lateinit var flContainer: FrameLayout

    @BindView(R.id.fl_progress)
    lateinit var flProgress: FrameLayout

    @BindView(R.id.toolbar_placeholder)
    lateinit var toolbarPlaceholder: FrameLayout

    val hintController: HintController = HintController()
    /**
     * Resolved from Koin when the activity is constructed. It only calls back into this activity
     * between onStart and onStop.
     */
    private val expirationHelper: ExpirationHelper = KoinJavaComponent.get(ExpirationHelper::class.java)

    /**
     * Used for the school info screens opened from push data. A RESULT_OK from them dispatches a
     * back press, which goes through the callback installed in initOnBackPressedDispatcher.
     */
    private var activityFromPushLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The hint window manager needs the bound hintContainer, so this runs after
        // super.onCreate. onDestroy unsubscribes it.
        hintController.subscribe(
            HintWindowManager(
                this,
                hintContainer
            )
        )

        // Observers are registered before the launch intent is handled, so any state that push
        // handling produces already has a collector.
        initViews()
        initViewModel()
        initInventory()

        // On a fresh start the launch intent goes through the same path as a later one. After
        // recreation it is skipped, so push navigation is not replayed.
        if (savedInstanceState == null) {
            onNewIntent(intent)
        }

        initOnBackPressedDispatcher()
    }

    override fun onDestroy() {
        super.onDestroy()
        hintController.unsubscribe()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it and not the original
        // launch intent.
        setIntent(intent)

        intent?.getParcelableExtra<PushIntent?>(PUSH_DATA)?.let {
            viewModel.onNavigationChangesAfterPush(it)
        }
        // Closes without animation, so the screen reached from a push is shown directly and not
        // behind the drawer.
        drawerLayout.closeDrawer(navigationView, false)
    }

    private fun initInventory() {
        val fragmentTag = "InventoryFragment"
        // The fragment manager restores fragments after recreation. The tag lookup keeps a second
        // InventoryFragment from being added to the drawer container.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            supportFragmentManager.commit {
                add(
                    R.id.fcv_inventory_container,
                    InventoryFragment.newInstance(),
                    fragmentTag
                )
            }
        }
    }

    private fun initViews() {
        drawerLayout.setScrimColor(resources.getColor(R.color.drawer_shadow_color))
        // Menu ids other than the three tabs map to null and are ignored. Returning true in every
        // case lets the bar mark the tapped item as selected.
        btmNavigationBar.setOnItemSelectedListener { menuItem ->
            val tab: Tab? = when (menuItem.itemId) {
                R.id.tab_main_class -> Tab.MainClass()
                R.id.tab_conversations -> Tab.Conversations
                R.id.tab_fox_services -> Tab.FoxServices
                else -> null
            }

            tab?.let {
                viewModel.onNavigationItemSelected(tab = it)
            }
            true
        }
    }

    private fun initViewModel() {
        viewModel.reloadSchoolInventory.observe(this) { if (it != null) SchoolFoxApplication.getEventBus().postSticky(ReloadInventoryEvent()) }
        viewModel.showProgress.observe(this) { it?.let { visibleOrGone(flProgress, it) } }

        // This is the only place that shows a tab fragment. For example, a tap on Conversations
        // goes to onNavigationItemSelected, currentTab emits Conversations, its id already equals
        // selectedItemId so the bar is left alone, and then only the conversations fragment is
        // shown.
        FlowObserverImpl(this, viewModel.currentTab.filterNotNull()) { tab ->
            val tabId = getTabId(tab)
            if (tabId != btmNavigationBar.selectedItemId && tabId != 0) {
                btmNavigationBar.selectedItemId = tabId
            }
            showFragmentTab(tab)
        }

        viewModel.openDrawerAction.observe(this) { it?.let { drawerLayout.openDrawer(navigationView) } }
        viewModel.systemMessagesIntents.observe(this) {
            if (it?.isNotEmpty() == true) {
                startActivities(it.toTypedArray())
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
        viewModel.openInventoryScreenAction.observe(this) {
            it?.let {
                InventoryActivity_
                    .intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start()
            }
        }

        FlowObserverImpl(this, viewModel.isConversationHintNeeded) {
            hintController.addHintView(2, HintConversationsView::class.java, btmNavigationBar.findViewById<View>(R.id.tab_conversations))
        }

        FlowObserverImpl(this, viewModel.isLearnHubHintNeeded) {
            // Waits 200 ms before anchoring the hint to the fox services item.
            btmNavigationBar.postDelayed({
                hintController.addHintView(3, HintMoreFeaturesView::class.java, btmNavigationBar.findViewById<View>(R.id.tab_fox_services))
            }, 200)
        }

        FlowObserverImpl(this, viewModel.isBottomNavigationHintNeeded) {
            hintController.addHintView(1, HintBottomNavigationView::class.java, btmNavigationBar)
        }

        FlowObserverImpl(this, viewModel.isBottomBarVisible) {
            visibleOrGone(btmNavigationBar, it)
        }

        // first() suspends until navigationType has emitted, so fragments are only built once both
        // the tab titles and the navigation settings are known.
        FlowObserverImpl(this, viewModel.titlesList) {
            createNeededFragments(
                navigation = viewModel.navigationType.first(),
                titlesList = it
            )
        }

        FlowObserverImpl(this, viewModel.hasUnreadConversations) {
            onUnreadConversationsChanged(it)
        }

        FlowObserverImpl(this, viewModel.openHolderNewsFromPush) {
            // The non-null assertion throws if the push target carries no school id. The same
            // holds in the school news observer below.
            val schoolId = it.first.schoolId!!
            activityFromPushLauncher.launch(SchoolInfoActivity.newIntent(this, schoolId, false, true, it.second))
        }

        FlowObserverImpl(this, viewModel.openExpirationScreen) { showExpirationScreen(it) }

        FlowObserverImpl(this, viewModel.openSchoolNewsFromPush) {
            val schoolId = it.first.schoolId!!
            activityFromPushLauncher.launch(SchoolInfoActivity.newIntent(this, schoolId, false, false, it.second))
        }
    }

    private fun getTabId(tab: Tab): Int =
        when (tab) {
            is Tab.MainClass -> R.id.tab_main_class
            is Tab.Conversations -> R.id.tab_conversations
            is Tab.FoxServices -> R.id.tab_fox_services
        }

    /**
     * Uses the fixed tags that createNeededFragments adds the fragments under. The fragment
     * matching the tab is shown and the others are hidden, and tabs whose fragment does not exist
     * are skipped. Nothing is added here.
     */
    private fun showFragmentTab(tab: Tab) {
        supportFragmentManager.commit {
            val mainClassFragment = supportFragmentManager
                .findFragmentByTag("MainClassFragment")
            mainClassFragment?.let { showOrHide(this, it, tab is Tab.MainClass) }

            val conversationsFragment = supportFragmentManager
                .findFragmentByTag("ConversationsFragment")
            conversationsFragment?.let {
                showOrHide(
                    this,
                    it,
                    tab is Tab.Conversations
                )
            }

            val foxServicesFragment = supportFragmentManager
                .findFragmentByTag("FoxServiceCategoriesFragment")
            foxServicesFragment?.let { showOrHide(this, it, tab is Tab.FoxServices) }

            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }
    }

    /**
     * Keeps the bar's menu and the tab fragments in sync. Each tab's item is made visible or
     * hidden, and its fragment is added hidden when missing or removed when disabled. For example,
     * with an empty titlesList and conversations enabled, the main class item is hidden and any
     * MainClassFragment is removed, while ConversationsFragment is added if absent.
     */
    private fun createNeededFragments(
        navigation: Pair<TabNavigationType, List<SchoolPropertiesType>>,
        titlesList: List<Tab.MainClassTab>
    ) {
        // commitNow runs the transaction synchronously, so a later showFragmentTab call can
        // already find the added fragments by tag.
        supportFragmentManager.commitNow {
            val mainClassItem = btmNavigationBar.menu.findItem(R.id.tab_main_class)
            mainClassItem.isVisible = titlesList.isNotEmpty()
            val mainClassTag = "MainClassFragment"
            val mainClassFragment = supportFragmentManager.findFragmentByTag(mainClassTag)

            // An existing fragment is kept, not replaced, so its state survives when titlesList
            // emits again.
            if (titlesList.isNotEmpty()) {
                if (mainClassFragment == null) {
                    addAndHide(R.id.fcv_container, MainClassFragment.newInstance(), mainClassTag)
                }
            } else {
                mainClassFragment?.let { remove(it) }
            }

            val foxServiceCategoriesTag = "FoxServiceCategoriesFragment"
            val foxServiceCategoriesFragment =
                supportFragmentManager.findFragmentByTag(foxServiceCategoriesTag)

            val moreFeatures = navigation.isMoreFeaturesEnabled()
            btmNavigationBar.menu.findItem(R.id.tab_fox_services).isVisible = moreFeatures

            if (moreFeatures) {
                if (foxServiceCategoriesFragment == null) {
                    addAndHide(
                        R.id.fcv_container,
                        FoxServiceCategoriesFragment.newInstance(),
                        foxServiceCategoriesTag
                    )
                }
            } else {
                foxServiceCategoriesFragment?.let { remove(it) }
            }

            val conversationsTag = "ConversationsFragment"
            val conversationsFragment = supportFragmentManager.findFragmentByTag(conversationsTag)

            val isConversationsEnabled = navigation.isConversationsEnabled()
            btmNavigationBar.menu.findItem(R.id.tab_conversations).isVisible =
                isConversationsEnabled

            if (isConversationsEnabled) {
                if (conversationsFragment == null) {
                    addAndHide(
                        R.id.fcv_container,
                        ConversationsFragment.newInstance(),
                        conversationsTag
                    )
                }
            } else {
                conversationsFragment?.let { remove(it) }
            }

            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }
    }

    /**
     * Public entry point that only forwards the unread state to the view model.
     */
    fun onUnreadMessagesChanged(hasUnreadMessages: Boolean) {
        viewModel.setUnreadMessagesStatus(hasUnreadMessages)
    }

    override fun onStart() {
        super.onStart()
        expirationHelper.registerListener(this)
    }

    override fun onStop() {
        super.onStop()
        // The expiration listener is dropped whenever the activity stops, and the view model is
        // notified on each stop.
        expirationHelper.unregisterListener()
        viewModel.onStopped()
    }

    private fun initOnBackPressedDispatcher() {
        onBackPressedDispatcher.addCallback {
            // With the drawer open, back finishes the activity. Otherwise an UpgradePlanFragment,
            // when present, is removed with a fade first.
            if (drawerLayout.isDrawerOpen(navigationView)) {
                finish()
            } else {
                val upgradePlanFragment = supportFragmentManager.findFragmentByTag("UpgradePlanFragment")

                if (upgradePlanFragment != null) {
                    supportFragmentManager.commit {
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        remove(upgradePlanFragment)
                    }
                } else {
                    drawerLayout.openDrawer(navigationView, true)
                    if (drawerLayout.isDrawerOpen(navigationView)) {
                        drawerLayout.closeDrawer(navigationView, true)
                    }
                }
            }
        }
    }

    /**
     * Called both as the ExpirationHelper listener and from the openExpirationScreen flow. Each
     * call starts a new activity built from the screen data.
     */
    override fun showExpirationScreen(screenData: ExpirationScreen) {
        val intent = ExpirationHelper.getIntent(context = this, screenData = screenData)
        startActivity(intent)
    }

    /**
     * The badge is created or reused with the red notification color while conversations are
     * unread, and removed entirely when none are.
     */
    private fun onUnreadConversationsChanged(hasUnreadMessages: Boolean) {
        val redColor = color(R.color.colorNotificationsRed)
        if (hasUnreadMessages) {
            btmNavigationBar.getOrCreateBadge(R.id.tab_conversations).backgroundColor = redColor
        } else {
            btmNavigationBar.removeBadge(R.id.tab_conversations)
        }
    }

    /**
     * Closes the drawer with animation and asks the view model to switch to the messages tab.
     */
    override fun onNavigate(classId: String?, pupilId: String?, inventoryId: String?, hasUnreadMessages: Boolean) {
        drawerLayout.closeDrawer(navigationView, true)
        viewModel.changeMessagesTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSyncPupilOrClass(event: ReloadClassOrChildFragmentEvent) {
        // The sticky event is removed first so it is not delivered again on a later registration.
        // The other handlers below that remove their event do the same.
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.syncPupilOrClass(id = event.id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSyncSystemMessages(event: SyncSystemMessagesEvent) {
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.syncSystemMessages(isDontOpenMessageActivity = event.isReload)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReloadConversations(event: ReloadConversationListEvent) {
        // Recomputes the unread conversation state, which reaches the badge through the
        // hasUnreadConversations flow.
        viewModel.updateHasUnreadConversations()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReloadConversationUnread(event: ReloadConversationUnreadEvent) {
        SchoolFoxApplication.getEventBus().removeStickyEvent(event)
        viewModel.updateHasUnreadConversations()
    }

    /**
     * Gives fragments the activity's toolbar container through MainToolbarProvider.
     */
    override fun provideToolbarPlaceholder(): FrameLayout = toolbarPlaceholder

}
