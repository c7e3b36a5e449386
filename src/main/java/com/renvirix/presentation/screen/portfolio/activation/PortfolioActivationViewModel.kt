/*
 * Drives the screen that asks for a school class's portfolio to be activated. On creation it
 * fetches the class region once, and from that region and the user role it derives the title and
 * description texts and whether the activate button shows. Activating calls the activate use case
 * and then fetches the class status again. If the role still needs activation, the progress
 * indicator is hidden; otherwise a one-off event tells the screen the status changed.
 */
package com.renvirix.presentation.screen.portfolio.activation

import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.data.entities.RegionType
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.portfolio.ActivatePortfolioUseCase
import com.renvirix.domain.portfolio.GetClassRegionUseCase
import com.renvirix.domain.portfolio.GetPortfolioStatusClassUseCase
import com.renvirix.presentation.base.viewmodel.BaseSchoolClassViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PortfolioActivationViewModel(
    private val portfolioUserInfo: PortfolioUserInfo,
    private val portfolioStatusClass: PortfolioStatusClass,
    private val getClassRegionUseCase: GetClassRegionUseCase,
    private val getPortfolioStatusClassUseCase: GetPortfolioStatusClassUseCase,
    private val activatePortfolioUseCase: ActivatePortfolioUseCase,
) : BaseSchoolClassViewModel() {

    /**
     * Holds the fetched region. With replay = 1, collectors of textSettings that start after the
     * emit still get it. The value is null when the region lookup yields no value, and null leads
     * to the role-based texts.
     */
    private val _classRegion = MutableSharedFlow<String?>(replay = 1)

    // Title and description string resources, depending on the class region and the user role
    val textSettings: Flow<Pair<Int, Int>> = _classRegion.map {
        // Any of the four listed region types picks the old-version texts whatever the user role
        // is.
        if (validateRegionType(it)) {
            R.string.only_administration_can_activate_old_version to R.string.portfolio_helps_create_old_version
        } else {
            when (portfolioUserInfo.userRole) {
                PortfolioUserInfo.UserRole.TEACHER_ADMIN, PortfolioUserInfo.UserRole.ADMIN, PortfolioUserInfo.UserRole.TEACHER -> {
                    R.string.only_administration_can_activate_teacher to R.string.portfolio_helps_create_teacher
                }
                PortfolioUserInfo.UserRole.PARENT -> {
                    R.string.only_administration_can_activate_parent to R.string.portfolio_helps_create_parent
                }
            }
        }
    }
    /**
     * Each status change is delivered once to a single collector through receiveAsFlow and is
     * never replayed. send suspends until the screen collects the event.
     */
    private val _statusChanged = Channel<Any>()
    val statusChanged: Flow<Any> = _statusChanged.receiveAsFlow()
    private val _buttonActivatePortfolioVisibility = MutableSharedFlow<Boolean>(replay = 1)
    val buttonActivatePortfolioVisibility: SharedFlow<Boolean> =
        _buttonActivatePortfolioVisibility.asSharedFlow()

    init {
        defineClassRegion()
    }

    fun onRefreshStatus() {
        viewModelScope.launch {
            val statusClass: PortfolioStatusClass? = getPortfolioStatusClass(
                portfolioStatusClass.organizationId,
                portfolioStatusClass.classId,
                portfolioUserInfo.pupilId
            )

            // If the status lookup yields no value, nothing is emitted and the progress state is
            // left as it was.
            statusClass?.let {
                if (checkIsActivationNeededForRole(portfolioUserInfo.userRole, it)) {
                    showProgressLiveData.value = false
                } else {
                    _statusChanged.send(Any())
                }
            }
        }
    }

    /**
     * Activates the class's portfolio, then re-checks its status.
     */
    fun onActivatePortfolio() {
        showProgressLiveData.value = true
        viewModelScope.launch {
            // The activation result is not inspected here. The status fetched afterwards decides
            // what the screen does next.
            activatePortfolioUseCase(ActivatePortfolioUseCase.Params(portfolioStatusClass.organizationId, portfolioStatusClass.classId))
            // This launches a second coroutine, so the status is read only after the activate call
            // has returned.
            onRefreshStatus()
        }
    }

    /**
     * Returns true while the role still has to see this screen. Teachers need the class both
     * active and with a non-null folder id; for example, active with a null folder gives true.
     * Admins are never kept here. Parents are kept when the folder id is null or empty.
     */
    private fun checkIsActivationNeededForRole(
        role: PortfolioUserInfo.UserRole,
        portfolioStatusClass: PortfolioStatusClass
    ): Boolean {
        return when (role) {
            PortfolioUserInfo.UserRole.TEACHER_ADMIN, PortfolioUserInfo.UserRole.TEACHER -> {
                !(portfolioStatusClass.isActive && portfolioStatusClass.portfoliosFolderId != null)
            }
            PortfolioUserInfo.UserRole.ADMIN -> {
                false
            }
            PortfolioUserInfo.UserRole.PARENT -> {
                portfolioStatusClass.portfoliosFolderId.isNullOrEmpty()
            }
        }
    }

    private suspend fun getPortfolioStatusClass(
        organizationId: String,
        classId: String,
        pupilId: String? = null
    ): PortfolioStatusClass? {
        return getPortfolioStatusClassUseCase(
            GetPortfolioStatusClassUseCase.Params(
                organizationId,
                classId,
                pupilId
            )
        ).getValueOrNull()
    }

    /**
     * Runs once from init. Button visibility uses the status passed to the constructor, not a
     * refreshed one, and is emitted only after the region call finishes. For example, an admin
     * with the portfolio active for the organization but not for the class sees the button.
     */
    private fun defineClassRegion(): Job {
        return viewModelScope.launch {
            val regionType = getClassRegion()
            _classRegion.emit(regionType)
            val isButtonVisible = when (portfolioUserInfo.userRole) {
                PortfolioUserInfo.UserRole.TEACHER_ADMIN, PortfolioUserInfo.UserRole.ADMIN -> {
                    portfolioStatusClass.isActiveForOrganization && !portfolioStatusClass.isActive
                }
                PortfolioUserInfo.UserRole.TEACHER, PortfolioUserInfo.UserRole.PARENT -> false
            }
            _buttonActivatePortfolioVisibility.emit(isButtonVisible)
        }
    }

    private suspend fun getClassRegion(): String? {
        return getClassRegionUseCase(
            GetClassRegionUseCase.Params()
        ).getValueOrNull()
    }

    /**
     * Compares exact strings, so a null region matches none of them and gives false.
     */
    private fun validateRegionType(regionType: String?): Boolean {
        return (regionType == RegionType.NO_DEAL.value
                || regionType == RegionType.NO_KIGA_DEAL.value
                || regionType == RegionType.NO_MS_DEAL.value
                || regionType == RegionType.NO_TBE_DEAL.value)
    }
}
