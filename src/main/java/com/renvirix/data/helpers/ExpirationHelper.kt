/*
 * Turns the result of CheckExpirationUseCase into an ExpirationScreen, and the companion turns
 * that screen into the ExpirationActivity intent. Registering a listener starts one check of the
 * current inventory id from settings on the main scope. The result goes to whichever listener is
 * registered when the check finishes. checkSchool can also be called directly, and isBlocking
 * decides from the screen alone whether it keeps the user out.
 */
package com.renvirix.data.helpers

import android.content.Context
import android.content.Intent
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.model.ExpirationData
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckExpirationUseCase
import com.renvirix.domain.purchase.Expiration
import com.renvirix.presentation.model.expiration.ExpirationScreen
import com.renvirix.presentation.screen.expiration.ExpirationActivity
import com.renvirix.utils.DateTimeUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The plan-expiry check of a school, class or child, as the screen to show (null: none), and the
 * screen that shows it.
 */
class ExpirationHelper(
    private val context: Context,
    private val checkExpirationUseCase: CheckExpirationUseCase,
    private val settingsRepository: SettingsRepository
) {

    /**
     * Called on the main thread, because the checks run in MainScope.
     */
    interface Listener {
        fun showExpirationScreen(screenData: ExpirationScreen)
    }

    /**
     * The current receiver of results; unregisterListener clears it so that a late result is
     * dropped.
     */
    private var listener: Listener? = null
    /**
     * Held weakly, so remembering the last checked listener does not keep it alive; it is compared
     * by identity only.
     */
    private var checkedListener = WeakReference<Listener>(null)
    /**
     * Never cancelled here, so a launched check always runs to its end.
     */
    private val scope = MainScope()

    /**
     * The listener (the main screen, while started) is shown the screen that the chosen class or
     * child is due, if any: once per listener, so that closing the screen does not bring it back.
     */
    fun registerListener(listener: Listener) {
        // Set before the once-only test, so a repeat registration that skips the check still
        // receives results from a check that is already running.
        this.listener = listener
        // Registering the same instance again skips the check, while a new instance or a
        // garbage-collected one triggers it again.
        if (checkedListener.get() === listener) return
        checkedListener = WeakReference(listener)
        scope.launch {
            // An empty id ends the check without showing anything.
            val inventoryId = settingsRepository.getCurrentInventoryId().first().takeIf { it.isNotEmpty() } ?: return@launch
            // Reads the field, not the parameter, so a listener that was replaced or removed in
            // the meantime decides who gets the result, if anyone.
            checkSchool(inventoryId)?.let { screen -> this@ExpirationHelper.listener?.showExpirationScreen(screen) }
        }
    }

    fun unregisterListener() {
        listener = null
    }

    /**
     * A use-case result without a value, and any Expiration kind with no branch below, both give
     * null.
     */
    suspend fun checkSchool(inventoryId: String, featureForWebType: Int? = null, withSync: Boolean = false): ExpirationScreen? =
        checkExpirationUseCase(CheckExpirationUseCase.Params(inventoryId, featureForWebType, withSync)).getValueOrNull()?.toScreen()

    /**
     * An expired plan blocks: the principal is offered to contact sales, the others are told to
     * ask their administration. An expiring one informs and may be put off until tomorrow.
     */
    private fun Expiration.toScreen(): ExpirationScreen? = when (this) {
        is Expiration.BasicSchoolFeatureNotEnabled -> ExpirationScreen.DisabledFeatureAndContactSales(data.isSchoolValid, data.id)
        is Expiration.ValidPrincipalSchoolExpired, is Expiration.NotValidPrincipalSchoolExpired -> contactSales(data, isExpired = true)
        is Expiration.ValidPrincipalSchoolExpiration, is Expiration.NotValidPrincipalSchoolExpiration -> contactSales(data, isExpired = false)
        is Expiration.NotValidTeacherClassExpired, is Expiration.NotValidParentClassExpired -> blocker(data, canBeSkipped = false)
        is Expiration.NotValidTeacherClassExpiration, is Expiration.NotValidTeacherSchoolOnAddCodeExpiration -> blocker(data, canBeSkipped = true)
        is Expiration.NotValidTeacherSchoolOnAddCodeExpired -> ExpirationScreen.FeatureListAndBlocker(
            featureListTitle1 = data.name,
            featureListTitle2 = planDate(data, isExpired = true),
            featureListTitle3 = featureList(data),
            featureListTitleSubtitle1 = "",
            blockerTitle1 = context.getString(R.string.expiration_closed),
            blockerTitle2 = "",
            blockerTitle3 = "",
            blockerHint = context.getString(R.string.expiration_ask_administration),
            id = data.id
        )
        else -> null
    }

    /**
     * Principal screen: ask-me-tomorrow is offered only before expiry and only when the data
     * allows it.
     */
    private fun contactSales(data: ExpirationData, isExpired: Boolean) = ExpirationScreen.FeatureListAndContactSales(
        title1 = data.name,
        title2 = planDate(data, isExpired),
        title3 = context.getString(R.string.expiration_contact_sales),
        subtitle1 = featureList(data),
        subtitle2 = context.getString(if (isExpired) R.string.expiration_closed else R.string.expiration_features_end),
        plan = data.plan,
        isAskMeTomorrowEnabled = !isExpired && data.isAskTomorrowEnabled,
        isPrincipal = true,
        purchaseId = data.purchaseId,
        id = data.id,
        isSchoolValid = data.isSchoolValid,
        isExpired = isExpired
    )

    /**
     * A skippable blocker uses the "ends" date wording and the features-end text; a non-skippable
     * one uses the "ended" wording and the closed text.
     */
    private fun blocker(data: ExpirationData, canBeSkipped: Boolean) = ExpirationScreen.Blocker(
        title1 = data.name,
        title2 = planDate(data, isExpired = !canBeSkipped),
        title3 = context.getString(if (canBeSkipped) R.string.expiration_features_end else R.string.expiration_closed),
        hint = context.getString(R.string.expiration_ask_administration),
        canBeSkipped = canBeSkipped,
        id = data.id
    )

    /**
     * Chooses the ended or ends string and fills it with the expiry date in the app's date format.
     */
    private fun planDate(data: ExpirationData, isExpired: Boolean) = context.getString(
        if (isExpired) R.string.expiration_plan_ended else R.string.expiration_plan_ends,
        DateTimeUtils.getFormattedDate(data.expirationDate, Constants.DateTimeFormat.DATE_FORMAT)
    )

    /**
     * Capitalizes only the first letter of the plan value, so plus becomes Plus.
     */
    private fun featureList(data: ExpirationData) =
        context.getString(R.string.expiration_feature_list, data.plan.value.replaceFirstChar { it.uppercase() })

    /**
     * Static helpers that work without an instance, such as the one ReadOnlyPlusFeatureHelper
     * uses.
     */
    companion object {

        /**
         * Whether the screen keeps its class or child closed (an expired plan or a school that is
         * not valid): the class is not opened, and the screen cannot be closed, only left.
         */
        fun isBlocking(screen: ExpirationScreen?): Boolean = when (screen) {
            is ExpirationScreen.FeatureListAndContactSales -> screen.isExpired || !screen.isSchoolValid
            is ExpirationScreen.Blocker -> !screen.canBeSkipped
            is ExpirationScreen.FeatureListAndBlocker -> true
            else -> false
        }

        // Flattens each screen into its texts in display order and then adds the flags. The when
        // has no else branch, so a new screen kind needs a branch here.
        fun getIntent(context: Context, screenData: ExpirationScreen): Intent = ExpirationActivity.newIntent(
            context,
            when (screenData) {
                is ExpirationScreen.FeatureListAndBlocker -> with(screenData) {
                    // Empty strings are passed along as they are, so every position in the list
                    // stays fixed.
                    listOf(featureListTitle1, featureListTitle2, featureListTitle3, featureListTitleSubtitle1, blockerTitle1, blockerTitle2, blockerTitle3, blockerHint)
                }
                is ExpirationScreen.Blocker -> with(screenData) { listOf(title1, title2, title3, hint) }
                is ExpirationScreen.FeatureListAndContactSales -> with(screenData) { listOf(title1, title2, title3, subtitle1, subtitle2) }
                is ExpirationScreen.DisabledFeatureAndContactSales -> listOf(
                    context.getString(R.string.feature_not_in_plan),
                    context.getString(if (screenData.isPrincipal) R.string.expiration_contact_sales else R.string.expiration_ask_administration)
                )
            },
            schoolId = screenData.id,
            isBlocking = isBlocking(screenData),
            isAskMeTomorrowEnabled = (screenData as? ExpirationScreen.FeatureListAndContactSales)?.isAskMeTomorrowEnabled
                ?: (screenData as? ExpirationScreen.Blocker)?.canBeSkipped ?: false,
            salesSubject = when {
                // Only a principal gets a sales subject, filled with the name, the plan value and
                // the purchase id.
                screenData is ExpirationScreen.FeatureListAndContactSales && screenData.isPrincipal ->
                    context.getString(R.string.contact_sales_subject, screenData.title1, screenData.plan.value, screenData.purchaseId)
                // For a feature outside the plan, the subject is the feature-not-in-plan text
                // alone.
                screenData is ExpirationScreen.DisabledFeatureAndContactSales && screenData.isPrincipal -> context.getString(R.string.feature_not_in_plan)
                else -> null
            }
        )
    }
}
