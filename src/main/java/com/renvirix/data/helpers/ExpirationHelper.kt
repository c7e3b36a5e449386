package com.renvirix.data.helpers

import android.content.Context
import android.content.Intent
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckExpirationUseCase
import com.renvirix.domain.purchase.Expiration
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.utils.DateTimeUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The plan-expiry check of a school, class or child, as the screen to show (null: none), and the
 * screen that shows it.
 */
class ExpirationHelper(
    private val context: Context,
    private val checkExpirationUseCase: CheckExpirationUseCase,
    private val settingsRepository: SettingsRepository
) {

    interface Listener {
        fun showExpirationScreen(screenData: ExpirationScreen)
    }

    private var listener: Listener? = null
    private val scope = MainScope()

    /**
     * The listener (the main screen, while started) is shown the screen that the chosen class or
     * child is due, if any.
     */
    fun registerListener(listener: Listener) {
        this.listener = listener
        scope.launch {
            val inventoryId = settingsRepository.getCurrentInventoryId().first().takeIf { it.isNotEmpty() } ?: return@launch
            checkSchool(inventoryId)?.let { screen -> this@ExpirationHelper.listener?.showExpirationScreen(screen) }
        }
    }

    fun unregisterListener() {
        listener = null
    }

    suspend fun checkSchool(inventoryId: String, featureForWebType: Int? = null): ExpirationScreen? =
        checkExpirationUseCase(CheckExpirationUseCase.Params(inventoryId, featureForWebType, false)).getValueOrNull()?.toScreen()

    private fun Expiration.toScreen(): ExpirationScreen? = when (this) {
        is Expiration.BasicSchoolFeatureNotEnabled -> ExpirationScreen.DisabledFeatureAndContactSales(data.isSchoolValid, data.id)
        is Expiration.WithData -> {
            val isExpired = this is Expiration.ValidPrincipalSchoolExpired || this is Expiration.NotValidPrincipalSchoolExpired ||
                this is Expiration.NotValidTeacherSchoolOnAddCodeExpired || this is Expiration.NotValidTeacherClassExpired ||
                this is Expiration.NotValidParentClassExpired
            val isPrincipal = this is Expiration.ValidPrincipalSchoolExpired || this is Expiration.ValidPrincipalSchoolExpiration ||
                this is Expiration.NotValidPrincipalSchoolExpired || this is Expiration.NotValidPrincipalSchoolExpiration
            val date = DateTimeUtils.getFormattedDate(data.expirationDate, Constants.DateTimeFormat.DATE_FORMAT)
            ExpirationScreen.FeatureListAndContactSales(
                title1 = data.name,
                title2 = context.getString(if (isExpired) R.string.expiration_plan_ended else R.string.expiration_plan_ends, date),
                title3 = context.getString(renewText(isPrincipal)),
                subtitle1 = "",
                subtitle2 = "",
                plan = data.plan,
                isAskMeTomorrowEnabled = !isExpired && data.isAskTomorrowEnabled,
                isPrincipal = isPrincipal,
                purchaseId = data.purchaseId,
                id = data.id,
                isSchoolValid = data.isSchoolValid,
                isExpired = isExpired
            )
        }
        else -> null
    }

    companion object {

        private fun renewText(isPrincipal: Boolean) = if (isPrincipal) R.string.expiration_contact_sales else R.string.expiration_ask_administration

        fun getIntent(context: Context, screenData: ExpirationScreen): Intent = ExpirationActivity.newIntent(
            context,
            when (screenData) {
                is ExpirationScreen.FeatureListAndBlocker -> with(screenData) {
                    listOf(featureListTitle1, featureListTitle2, featureListTitle3, featureListTitleSubtitle1, blockerTitle1, blockerTitle2, blockerTitle3, blockerHint)
                }
                is ExpirationScreen.Blocker -> with(screenData) { listOf(title1, title2, title3, hint) }
                is ExpirationScreen.FeatureListAndContactSales -> with(screenData) { listOf(title1, title2, title3, subtitle1, subtitle2) }
                is ExpirationScreen.DisabledFeatureAndContactSales ->
                    listOf(context.getString(R.string.feature_not_in_plan), context.getString(renewText(screenData.isPrincipal)))
            }
        )
    }
}
