package com.renvirix.presentation.screen.main_class

import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayout
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.Tab
import com.renvirix.data.entities.Tab.MainClassTab
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.databinding.FragmentMainClassBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.checklist.CheckListFragment
import com.renvirix.presentation.screen.class_info.ClassContainerFragment
import com.renvirix.presentation.screen.foxdrive.folder.main.FoxDriveMainFolderFragment
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.main.MainViewModel
import com.renvirix.presentation.screen.message.overview.MessagesFragment
import com.renvirix.presentation.screen.portfolio.PortfolioFragment
import com.renvirix.ui.views.hint.HintTabsView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The class tab: the sub-tabs of the chosen class or child (messages, drive, portfolio, check
 * list, class, class register), the last one visited shown again, the plan-gated ones checked
 * before they show.
 */
class MainClassFragment : BaseViewBindingFragment<MainClassViewModel, FragmentMainClassBinding>(R.layout.fragment_main_class) {

    override val viewBinding: FragmentMainClassBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: MainClassViewModel by viewModel()
    private val parentViewModel: MainViewModel by sharedViewModel()

    /**
     * The sub-tab whose content shows, and one asked for before the tabs were there.
     */
    private var shownTab: MainClassTab? = null
    private var wantedTab: MainClassTab? = null
    private var hasUnreadMessages = false

    /**
     * The tabs the contents were made for; the same list again (the screen starts again) keeps them.
     */
    private var tabsSet: List<MainClassTab>? = null

    override fun init() {
        super.init()
        viewBinding.tlTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // showContent selects the tab whose content shows: that tab is not chosen a second time.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.tag != shownTab) onTabChosen(tab.tag as MainClassTab)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        viewBinding.ivClassSettings.setOnSingleClickListener {
            (childFragmentManager.findFragmentByTag(MainClassTab.CLASS_TAB.name) as? ClassContainerFragment)?.viewModel?.openClassSettings()
        }
        FlowObserverImpl(viewLifecycleOwner, parentViewModel.titlesList) { if (it !== tabsSet) setTabs(it) }
        FlowObserverImpl(viewLifecycleOwner, viewModel.changeVisibleScreen) {
            // The last visited sub-tab, unless another was asked for meanwhile.
            if (shownTab == null && wantedTab == null) selectTab(it)
        }
        FlowObserverImpl(viewLifecycleOwner, parentViewModel.openMainClassSubTab) { selectTab(it) }
        FlowObserverImpl(viewLifecycleOwner, parentViewModel.hasUnreadMessages) {
            hasUnreadMessages = it
            updateMessagesBadge()
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.showToolbarHint) {
            (requireActivity() as MainActivity).hintController.addHintView(4, HintTabsView::class.java, viewBinding.tlTabs)
        }
        FlowObserverImpl(viewLifecycleOwner, viewModel.openExpirationScreen) { (disabled, _) ->
            val (intent, requestCode) = ReadOnlyPlusFeatureHelper.getIntent(requireContext(), disabled)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, requestCode)
            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            selectTab(shownTab)
        }
        viewModel.openFoxDriveAction.observe(viewLifecycleOwner) { showContent(MainClassTab.FOX_DRIVE_TAB) }
        viewModel.openClassRegisterAction.observe(viewLifecycleOwner) { showContent(MainClassTab.CLASS_REGISTER_TAB) }
        viewModel.openPortfolioAction.observe(viewLifecycleOwner) { showContent(MainClassTab.PORTFOLIO_TAB) }
        viewModel.openCheckListAction.observe(viewLifecycleOwner) { showContent(MainClassTab.CHECK_LIST_TAB) }
        viewModel.isParent.observe(viewLifecycleOwner) { updateSettingsButton() }
    }

    /**
     * Children get no onHiddenChanged of their own when this tab is hidden or shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        childFragmentManager.fragments.forEach { it.onHiddenChanged(hidden) }
    }

    private fun tabs(): List<TabLayout.Tab> = with(viewBinding.tlTabs) { (0 until tabCount).mapNotNull { getTabAt(it) } }

    /**
     * New tabs (another class or child): the contents are made again, for the tab that showed.
     */
    private fun setTabs(titles: List<MainClassTab>) {
        tabsSet = titles
        viewModel.initTabsCount(titles.size)
        val wanted = wantedTab ?: shownTab
        wantedTab = null
        shownTab = null
        // A content still being added (tabs set twice in a row) goes too, so only one shows.
        childFragmentManager.executePendingTransactions()
        childFragmentManager.commitNow { childFragmentManager.fragments.forEach { remove(it) } }
        viewBinding.tlTabs.removeAllTabs()
        titles.forEach { viewBinding.tlTabs.addTab(viewBinding.tlTabs.newTab().setText(titleOf(it)).setTag(it), false) }
        updateMessagesBadge()
        wanted?.let { selectTab(it) }
    }

    /**
     * Selects the sub-tab, or the first one when the class has no such tab.
     */
    private fun selectTab(tab: MainClassTab?) {
        val tabs = tabs()
        if (tabs.isEmpty()) {
            wantedTab = tab
            return
        }
        val target = tabs.firstOrNull { it.tag == tab } ?: tabs.first()
        if (target.isSelected) onTabChosen(target.tag as MainClassTab) else target.select()
    }

    private fun onTabChosen(tab: MainClassTab) = when (tab) {
        MainClassTab.FOX_DRIVE_TAB -> viewModel.onFoxDriveClick()
        MainClassTab.CLASS_REGISTER_TAB -> viewModel.onClassRegisterClick()
        MainClassTab.PORTFOLIO_TAB -> viewModel.onPortfolioClick()
        MainClassTab.CHECK_LIST_TAB -> viewModel.onCheckListClick()
        else -> {
            viewModel.changeTab(Tab.MainClass(tab))
            showContent(tab)
        }
    }

    /**
     * Shows the content and selects its tab, also when the tabs were set again while a plan check ran.
     */
    private fun showContent(tab: MainClassTab) {
        shownTab = tab
        tabs().firstOrNull { it.tag == tab && !it.isSelected }?.select()
        childFragmentManager.commit {
            childFragmentManager.fragments.forEach { if (it.tag == tab.name) show(it) else hide(it) }
            if (childFragmentManager.findFragmentByTag(tab.name) == null) add(R.id.fl_content, contentOf(tab), tab.name)
            // A shown content loads as it becomes visible to the user (the drive's does).
            @Suppress("DEPRECATION")
            runOnCommit { childFragmentManager.findFragmentByTag(tab.name)?.userVisibleHint = true }
        }
        updateSettingsButton()
    }

    /**
     * The messages, portfolio and class sub-tabs; the others show theirs as their screens come.
     */
    private fun contentOf(tab: MainClassTab): Fragment = when (tab) {
        MainClassTab.CLASS_TAB -> ClassContainerFragment.newInstance()
        MainClassTab.MESSAGES_TAB -> MessagesFragment.newInstance()
        MainClassTab.FOX_DRIVE_TAB -> FoxDriveMainFolderFragment.newInstance()
        MainClassTab.PORTFOLIO_TAB -> PortfolioFragment.newInstance()
        MainClassTab.CHECK_LIST_TAB -> CheckListFragment.newInstance()
        else -> ComingSoonFragment()
    }

    private fun titleOf(tab: MainClassTab): Int = when (tab) {
        MainClassTab.MESSAGES_TAB -> R.string.tab_messages
        MainClassTab.FOX_DRIVE_TAB -> R.string.tab_drive
        MainClassTab.PORTFOLIO_TAB -> R.string.tab_portfolio
        MainClassTab.CHECK_LIST_TAB -> R.string.tab_check_list
        MainClassTab.CLASS_TAB -> R.string.tab_class
        MainClassTab.CLASS_REGISTER_TAB -> R.string.tab_class_register
    }

    private fun updateMessagesBadge() {
        val messages = tabs().firstOrNull { it.tag == MainClassTab.MESSAGES_TAB } ?: return
        if (hasUnreadMessages) messages.orCreateBadge else messages.removeBadge()
    }

    /**
     * Teachers reach the class settings from the class sub-tab.
     */
    private fun updateSettingsButton() =
        visibleOrGone(viewBinding.ivClassSettings, shownTab == MainClassTab.CLASS_TAB && viewModel.isParent.value == false)

    companion object {
        fun newInstance(): Fragment = MainClassFragment()
    }
}
