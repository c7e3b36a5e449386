/*
 * Coordinates a class screen's tabs and the actions behind them. At start it restores the last
 * saved tab and publishes it on changeVisibleScreen. The init observer combines that tab with the
 * current inventory and runs the matching click handler. Each click handler asks for the class
 * feature state: a Disabled result is sent to openExpirationScreen, and otherwise a one-shot
 * LiveData fires, with portfolio and check list also saving their tab through changeTab.
 * showToolbarHint reads initTabCount only when one of its sources emits, so initTabsCount has to
 * be called before then to count.
 */
package com.renvirix.presentation.screen.main_class

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.renvirix.data.entities.Tab
import com.renvirix.domain.hint.GetIsHintShownUseCase
import com.renvirix.domain.hint.SetIsHintShownUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.main.GetLastScreenFlowUseCase
import com.renvirix.domain.main.SaveLastScreenUseCase
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import com.renvirix.presentation.base.viewmodel.ConflatedJob
import com.renvirix.settings.Hint

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MainClassViewModel(
    private val currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val getLastScreenFlowUseCase: GetLastScreenFlowUseCase,
    private val saveLastScreenUseCase: SaveLastScreenUseCase,
    private val checkIsFeatureEnabledForClassUseCase: CheckIsFeatureEnabledForClassUseCase,
    private val getIsHintShownUseCase: GetIsHintShownUseCase,
    private val setIsHintShownUseCase: SetIsHintShownUseCase
) : BaseSchoolClassViewModel() {

    /**
     * Starts at 0, which keeps showToolbarHint false until initTabsCount sets a value above 1.
     */
    private var initTabCount: Int = 0
    /**
     * All four click handlers register their launched coroutine here with +=.
     */
    private val oneTimeRunningJob = ConflatedJob()

    /**
     * The Boolean is true for drive, class register and portfolio, and false only for check list.
     * receiveAsFlow delivers each event to a single collector.
     */
    private val _openExpirationScreen = Channel<Pair<FeatureForClassData.Disabled, Boolean>>()
    val openExpirationScreen: Flow<Pair<FeatureForClassData.Disabled, Boolean>> =
        _openExpirationScreen.receiveAsFlow()

    private val openPortfolioActionLiveData = ActionLiveData<Any>()
    private val openClassRegisterActionLiveData = ActionLiveData<Any>()
    private val openFoxDriveActionLiveData = ActionLiveData<Any>()
    private val openCheckListActionLiveData = ActionLiveData<Any>()

    /**
     * replay = 1 lets a late collector, such as the init observer, still get the restored tab.
     * distinctUntilChanged on the public flow stops a repeated tab from running its handler again.
     */
    private val _changeVisibleScreen = MutableSharedFlow<Tab.MainClassTab>(replay = 1)
    val changeVisibleScreen: Flow<Tab.MainClassTab> = _changeVisibleScreen.asSharedFlow().distinctUntilChanged()

    val openPortfolioAction: LiveData<Any> = openPortfolioActionLiveData
    val openClassRegisterAction: LiveData<Any> = openClassRegisterActionLiveData
    val openFoxDriveAction: LiveData<Any> = openFoxDriveActionLiveData
    val openCheckListAction: LiveData<Any> = openCheckListActionLiveData

    /**
     * Emits only true values, when the hint is unseen, the inventory is not HOLDER_CLASS and more
     * than one tab exists. For example, isShown false with initTabCount 3 emits true and marks the
     * hint shown, while initTabCount 1 yields false, which the filter drops.
     */
    val showToolbarHint: Flow<Boolean> = combine(
        getIsHintShownUseCase.execute(GetIsHintShownUseCase.Params(Hint.TABS_CLASS)),
        currentInventoryFlowUseCase.execute(CurrentInventoryFlowUseCase.Params()).mapNotNull { result -> result.getValueOrNull() },
    ) { isShown, inventory -> !isShown && inventory.type != CurrentInventory.Type.HOLDER_CLASS && initTabCount > 1 }
        .filter { toShow -> toShow }
        .onEach { setIsHintShownUseCase(SetIsHintShownUseCase.Params(Hint.TABS_CLASS)) }

    init {
        // Re-evaluates whenever the inventory or the tab changes and skips inventory results that
        // hold no value. Tabs other than portfolio and check list, such as messages, trigger
        // nothing here.
        viewModelScope.launch {
            currentInventoryFlowUseCase.execute(CurrentInventoryFlowUseCase.Params())
                .combine(changeVisibleScreen) { inventoryResult, screen ->
                    val inventory = inventoryResult.getValueOrNull() ?: return@combine
                    when {
                        /**
                         * start screen for [CurrentInventory.Type.HOLDER_CLASS]
                         * is always portfolio
                         */
                        inventory.type == CurrentInventory.Type.HOLDER_CLASS -> {
                            // changeTab only persists the key. It does not emit to
                            // _changeVisibleScreen, so this branch does not run again because of
                            // it.
                            changeTab(tab = Tab.MainClass(tab = Tab.MainClassTab.PORTFOLIO_TAB))
                        }
                        screen == Tab.MainClassTab.PORTFOLIO_TAB -> {
                            onPortfolioClick()
                        }
                        screen == Tab.MainClassTab.CHECK_LIST_TAB -> {
                            onCheckListClick()
                        }
                    }
                }.collect()
        }
        viewModelScope.launch {
            // Waits 100 ms, then reads just the first saved value instead of following the flow.
            delay(100)
            // Any saved value that Tab.fromString does not resolve to Tab.MainClass falls back to
            // the messages tab.
            when (val lastScreen = Tab.fromString(getLastScreenFlowUseCase.execute(GetLastScreenFlowUseCase.Params()).first())) {
                is Tab.MainClass -> {
                    _changeVisibleScreen.emit(value = lastScreen.tab)
                }
                else -> {
                    _changeVisibleScreen.emit(value = Tab.MainClassTab.MESSAGES_TAB)
                }
            }
        }
    }

    /**
     * Returns null when the result holds no value, and every caller then ends silently.
     */
    private suspend fun getCurrentFeatureForClass(
        isClassRegister: Boolean = false
    ): FeatureForClassData? {
        return checkIsFeatureEnabledForClassUseCase(
            CheckIsFeatureEnabledForClassUseCase.Params(isClassRegister)
        ).getValueOrNull()
    }

    /**
     * On success it only fires the drive action and does not save a tab.
     */
    fun onFoxDriveClick() {
        oneTimeRunningJob += viewModelScope.launch {
            val data = getCurrentFeatureForClass() ?: return@launch
            when (data) {
                is FeatureForClassData.Disabled -> _openExpirationScreen.send(
                    element = data to true
                )
                else -> openFoxDriveActionLiveData.value = Any()
            }
        }
    }

    /**
     * The only caller that passes true for isClassRegister.
     */
    fun onClassRegisterClick() {
        oneTimeRunningJob += viewModelScope.launch {
            val data = getCurrentFeatureForClass(true) ?: return@launch
            when (data) {
                is FeatureForClassData.Disabled -> _openExpirationScreen.send(
                    element = data to true
                )
                else -> openClassRegisterActionLiveData.value = Any()
            }
        }
    }

    /**
     * The init observer calls this too when the visible tab is portfolio, so restoring that tab
     * repeats the feature check.
     */
    fun onPortfolioClick() {
        oneTimeRunningJob += viewModelScope.launch {
            val data = getCurrentFeatureForClass() ?: return@launch
            when (data) {
                is FeatureForClassData.Disabled -> _openExpirationScreen.send(
                    element = data to true
                )
                else -> {
                    openPortfolioActionLiveData.value = Any()
                    changeTab(
                        tab = Tab.MainClass(tab = Tab.MainClassTab.PORTFOLIO_TAB)
                    )
                }
            }
        }
    }

    /**
     * A Disabled result here sends false with the data, unlike the other handlers.
     */
    fun onCheckListClick() {
        oneTimeRunningJob += viewModelScope.launch {
            val data = getCurrentFeatureForClass() ?: return@launch
            when (data) {
                is FeatureForClassData.Disabled -> _openExpirationScreen.send(
                    element = data to false
                )
                else -> {
                    openCheckListActionLiveData.value = Any()
                    changeTab(
                        tab = Tab.MainClass(tab = Tab.MainClassTab.CHECK_LIST_TAB)
                    )
                }
            }
        }
    }

    /**
     * With save = false this does nothing. The save runs in its own coroutine, outside
     * oneTimeRunningJob.
     */
    fun changeTab(tab: Tab, save: Boolean = true) {
        viewModelScope.launch {
            if (save) {
                saveLastScreenUseCase(params = SaveLastScreenUseCase.Params(tab = tab.getTabKey()))
            }
        }
    }

    /**
     * A plain assignment that notifies no observer, so showToolbarHint sees the new count only on
     * its next source emission.
     */
    fun initTabsCount(size: Int) {
        this.initTabCount = size
    }
}
