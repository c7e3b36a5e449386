/*
 * Decides which expiration notice, if any, to show for a school, class or pupil inventory item. It
 * compares the item's paid-until time, and for classes and pupils also the owning school's,
 * against the device clock. run loads the item from InventoryRepository and returns early for the
 * build flag, a non-empty schoolHolder or a pending change request. It then splits into a school
 * path and a class/pupil path, each computing an "already past" flag and a "within the warning
 * window" flag. Those flags go to triggerExpirationScreen or checkBasicPlan, which pick an
 * Expiration from school validity, termination, isFoxAdmin and the user's actor type or active
 * role. A per-school skip date read from SettingsRepository can keep a dismissed warning hidden
 * until the next morning.
 */
package com.renvirix.domain.purchase

import com.renvirix.BuildConfig
import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.enums.PurchasedFeatureType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.UserType
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.ExpirationData
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

/**
 * No mutable state is kept; each run call reads the repositories and the clock afresh, so repeated
 * calls can give different results as data or time change.
 */
class CheckExpirationUseCase(
    private val inventoryRepository: InventoryRepository,
    private val schoolRepository: SchoolRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Expiration, CheckExpirationUseCase.Params>() {

    companion object {
        /**
         * Local hour of day (0–23) before which a skip recorded on an earlier calendar day still
         * hides a warning; from 9:00 onward it lapses.
         */
        const val SKIP_UNTIL_HOURS = 9
    }

    /**
     * withSync is inverted into preferCache for getInventory and passed unchanged to
     * getInventorySchoolItem. featureForWebType is read only by checkBasicPlan, where the value 6
     * turns the not-enabled notice into Nothing.
     */
    data class Params(
        val inventoryId: String,
        val featureForWebType: Int? = null,
        val withSync: Boolean
    )

    override suspend fun run(requestParams: Params): Result<Expiration> {
        /**
         * The build flag turns every check off before any repository is touched.
         */
        if (BuildConfig.SKIP_EXPIRATION_CHECKS) {
            return Result.Success.Value(Expiration.Nothing)
        }
        /**
         * With withSync false the repository may answer from its cache.
         */
        val inventoryResult = inventoryRepository.getInventory(requestParams.inventoryId, preferCache = !requestParams.withSync)
        /**
         * Any non-empty schoolHolder ends the check with no notice; null and "" both continue.
         */
        if (!inventoryResult.schoolHolder.isNullOrEmpty()) {
            return Result.Success.Value(Expiration.Nothing)
        }

        val hasChangeRequest = schoolRepository.hasChangeRequest(inventoryResult.schoolId)

        /**
         * A pending change request hides notices except on basic plans, which still reach
         * checkBasicPlan further down.
         */
        if (hasChangeRequest && !inventoryResult.isBasic) {
            return Result.Success.Value(Expiration.ChangeRequestWasAlreadySent)
        }

        val featureForWebType = requestParams.featureForWebType
        val schoolPlan = PurchasedFeatureType.get(inventoryResult.purchasedFeature)
        // Who should be notified
        val userTypeForNotify = when (InventoryItemType.get(inventoryResult.itemType)) {
            InventoryItemType.SCHOOL -> if (inventoryResult.isFoxAdmin) UserType.PRINCIPAL else settingsRepository.getUser().first().actorType
            InventoryItemType.CLASS -> {
                val schoolInventoryResult = inventoryRepository.getInventory(inventoryResult.schoolId, preferCache = !requestParams.withSync)
                if (schoolInventoryResult.isFoxAdmin) UserType.PRINCIPAL else UserType.TEACHER
            }
            else -> {
                val schoolInventoryResult = inventoryRepository.getInventory(inventoryResult.schoolId, preferCache = !requestParams.withSync)
                if (schoolInventoryResult.isFoxAdmin) UserType.PRINCIPAL else UserType.PARENT
            }
        }
        /**
         * purchasedUntil is a millisecond timestamp turned into local wall time, so every
         * comparison below depends on the device's time zone.
         */
        val expirationDate = Instant.ofEpochMilli(inventoryResult.purchasedUntil.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
        val current = LocalDateTime.now(ZoneId.systemDefault())
        val isPurchaseExpired = current.isAfter(expirationDate)
        /**
         * True only when more than 24 whole hours remain: 30 hours ahead gives 30 > 24, true,
         * while 10 hours ahead or any past time gives false. It is only stored in ExpirationData
         * and never picks a branch.
         */
        val isExpired = ChronoUnit.HOURS.between(current, expirationDate) > 24
        /**
         * The school id fills both id slots here; some branches below put the school record's own
         * id in the first slot instead.
         */
        val expirationData = ExpirationData(
            inventoryResult.schoolName,
            inventoryResult.purchasedUntil,
            schoolPlan,
            inventoryResult.schoolId,
            inventoryResult.schoolId,
            inventoryResult.isSchoolValid,
            isExpired
        )

        if (InventoryItemType.get(inventoryResult.itemType) != InventoryItemType.SCHOOL) {
            // For Class and Child
            val schoolInventoryItemResult =
                inventoryRepository.getInventorySchoolItem(inventoryResult.schoolId, requestParams.withSync)
            // The school's own record supplies its paid-until time, which can differ from the
            // class or pupil item's.
            val expirationDateSchool = Instant.ofEpochMilli(schoolInventoryItemResult.purchasedUntil.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
            val isSchoolPurchaseExpired = current.isAfter(expirationDateSchool)
            // Whole days left are compared with a window of 60 days for a valid school or 7
            // otherwise. With 45 days left a valid school is inside (45 <= 60) and an invalid one
            // is not. A past date gives a negative count and is always inside.
            val isSchoolExpired = ChronoUnit.DAYS.between(current, expirationDateSchool) <= if (schoolInventoryItemResult.isSchoolValid) 60 else 7
            // The skip date is keyed by the school record's id, so a skip stored for one school
            // does not hide another school's notices.
            val skipExpirationDate = settingsRepository.getExpirationNotifySkipDate(schoolInventoryItemResult.schoolId)?.let {
                Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
            }
            // The skip test is given whether the item's own purchase has passed, not the school's.
            val isCheckShouldBeSkippedByAskTomorrow = isCheckShouldBeSkippedByAskTomorrow(
                current.isAfter(expirationDate),
                current,
                skipExpirationDate
            )
            // An invalid item is judged by its own purchase state. When the notify type is teacher
            // or parent, the class name, or an empty string when it is null, replaces the school
            // name.
            if (!inventoryResult.isSchoolValid) {
                var updatedExpirationData = expirationData
                if (userTypeForNotify == UserType.TEACHER || userTypeForNotify == UserType.PARENT) {
                    updatedExpirationData = ExpirationData(
                        inventoryResult.schoolClassName ?: "",
                        inventoryResult.purchasedUntil,
                        schoolPlan,
                        inventoryResult.schoolId,
                        inventoryResult.schoolId,
                        inventoryResult.isSchoolValid,
                        isExpired
                    )
                }
                return triggerExpirationScreen(
                    inventoryResult,
                    updatedExpirationData,
                    isPurchaseExpired,
                    isSchoolExpired,
                    isCheckShouldBeSkippedByAskTomorrow
                )
            }
            // A valid school's name, date and id are shown, with the item's school id kept in the
            // second slot. The item is still the record passed, so its validity, already known to
            // be true here, selects the valid-school screens.
            if (schoolInventoryItemResult.isSchoolValid) {
                val schoolUpdatedExpirationData = ExpirationData(
                    schoolInventoryItemResult.schoolName,
                    schoolInventoryItemResult.purchasedUntil,
                    schoolPlan,
                    schoolInventoryItemResult.schoolId,
                    inventoryResult.schoolId,
                    schoolInventoryItemResult.isSchoolValid,
                    isExpired
                )
                return triggerExpirationScreen(
                    inventoryResult,
                    schoolUpdatedExpirationData,
                    isPurchaseExpired,
                    isSchoolExpired,
                    isCheckShouldBeSkippedByAskTomorrow
                )
            } else {
                // School is invalid
                val updatedExpirationData: ExpirationData = if (schoolInventoryItemResult.isFoxAdmin) {
                    // For an isFoxAdmin school the school name is shown. Otherwise the class name
                    // is used.
                    ExpirationData(
                        schoolInventoryItemResult.schoolName,
                        schoolInventoryItemResult.purchasedUntil,
                        schoolPlan,
                        schoolInventoryItemResult.schoolId,
                        inventoryResult.schoolId,
                        schoolInventoryItemResult.isSchoolValid,
                        isExpired
                    )
                } else {
                    // first() suspends until the settings flow emits the active role; both role
                    // branches build the same fields.
                    val role = settingsRepository.getActiveRole().first()
                    if (role == RoleType.TEACHER) {
                        ExpirationData(
                            inventoryResult.schoolClassName,
                            schoolInventoryItemResult.purchasedUntil,
                            schoolPlan,
                            schoolInventoryItemResult.schoolId,
                            inventoryResult.schoolId,
                            schoolInventoryItemResult.isSchoolValid,
                            isExpired
                        )
                    } else {
                        ExpirationData(
                            inventoryResult.schoolClassName,
                            schoolInventoryItemResult.purchasedUntil,
                            schoolPlan,
                            schoolInventoryItemResult.schoolId,
                            inventoryResult.schoolId,
                            schoolInventoryItemResult.isSchoolValid,
                            isExpired
                        )
                    }
                }
                // Here the school record is passed instead of the item, so its isSchoolValid
                // (false) routes to the invalid-school screens and the school's own expiry
                // supplies the expired flag.
                return triggerExpirationScreen(
                    schoolInventoryItemResult,
                    updatedExpirationData,
                    isSchoolPurchaseExpired,
                    isSchoolExpired,
                    isCheckShouldBeSkippedByAskTomorrow
                )
            }
        } else {
            // For School
            val isExpiring = ChronoUnit.DAYS.between(current, expirationDate) > if (inventoryResult.isSchoolValid) 60 else 7
            // isExpiring above is true while the school is still outside its window: with 90 days
            // left, 90 > 60 for a valid school and 90 > 7 for an invalid one. That is why
            // !isExpiring is what reaches the callees' "expiring" parameter.
            if (inventoryResult.isBasic) {
                val skipExpirationDate4 = settingsRepository.getExpirationNotifySkipDate(inventoryResult.schoolId)?.let {
                    Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
                }
                val isCheckShouldBeSkippedByAskTomorrow3 = isCheckShouldBeSkippedByAskTomorrow(
                    current.isAfter(expirationDate),
                    current,
                    skipExpirationDate4
                )
                return checkBasicPlan(
                    inventoryResult,
                    expirationData,
                    featureForWebType,
                    isCheckShouldBeSkippedByAskTomorrow3,
                    isPurchaseExpired,
                    !isExpiring
                )
            } else if (isExpiring && inventoryResult.isSchoolValid) {
                // A valid school outside its 60-day window needs no notice. An invalid school
                // outside its 7-day window falls through to the else branch and, unless already
                // past, ends as Nothing.
                return Result.Success.Value(Expiration.NotExpiring)
            } else {
                // This branch covers a valid school inside 60 days and any invalid school, each
                // routed by its own isSchoolValid with the same skip rule.
                val skipExpirationDate25 = settingsRepository.getExpirationNotifySkipDate(inventoryResult.schoolId)?.let {
                    Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
                }
                val isCheckShouldBeSkippedByAskTomorrow2 = isCheckShouldBeSkippedByAskTomorrow(
                    current.isAfter(expirationDate),
                    current,
                    skipExpirationDate25
                )
                return triggerExpirationScreen(
                    inventoryResult,
                    expirationData,
                    isPurchaseExpired,
                    !isExpiring,
                    isCheckShouldBeSkippedByAskTomorrow2
                )
            }
        }
    }

    /**
     * Branches are tested in order, so a school without isFoxAdmin always gets the not-enabled
     * notice, with isSchoolValid forced to false, before expiry is considered. After that, an
     * expired admin school outranks termination. For terminated or skipped schools,
     * featureForWebType 6 gives Nothing, and null behaves like any other value. Inside the window
     * an unskipped school gets the valid or not-valid principal warning; everything else gets
     * Nothing.
     */
    private fun checkBasicPlan(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
        featureForWebType: Int?,
        isCheckShouldBeSkippedByAskTomorrow: Boolean,
        isExpired: Boolean,
        isExpiring: Boolean
    ): Result.Success.Value<Expiration> {
        return when {
            !inventoryResult.isFoxAdmin -> {
                val expirationData2 = expirationData.copy(isSchoolValid = false)
                Result.Success.Value(Expiration.BasicSchoolFeatureNotEnabled(expirationData2))
            }
            isExpired -> Result.Success.Value(Expiration.ValidPrincipalSchoolExpired(expirationData))
            inventoryResult.isSchoolTerminated -> {
                if (featureForWebType == null || featureForWebType != 6) {
                    Result.Success.Value(Expiration.BasicSchoolFeatureNotEnabled(expirationData))
                } else {
                    Result.Success.Value(Expiration.Nothing)
                }
            }
            isExpiring -> {
                if (isCheckShouldBeSkippedByAskTomorrow) {
                    if (featureForWebType == null || featureForWebType != 6) {
                        Result.Success.Value(Expiration.BasicSchoolFeatureNotEnabled(expirationData))
                    } else {
                        Result.Success.Value(Expiration.Nothing)
                    }
                } else if (inventoryResult.isSchoolValid) {
                    Result.Success.Value(Expiration.ValidPrincipalSchoolExpiration(expirationData))
                } else {
                    Result.Success.Value(Expiration.NotValidPrincipalSchoolExpiration(expirationData))
                }
            }
            else -> Result.Success.Value(Expiration.Nothing)
        }
    }

    /**
     * Only the passed record's isSchoolValid picks between the two screen families; the caller
     * decides whether that record is the item or its school.
     */
    private suspend fun triggerExpirationScreen(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
        isExpired: Boolean,
        isExpiring: Boolean,
        isCheckShouldBeSkippedByAskTomorrow: Boolean
    ): Result.Success.Value<Expiration> {
        return if (inventoryResult.isSchoolValid) {
            chooseExpForValidSchoolsByDate(
                inventoryResult,
                expirationData,
                isExpired,
                isExpiring,
                isCheckShouldBeSkippedByAskTomorrow
            )
        } else {
            chooseExpScreenForNotValidSchoolsByDate(
                inventoryResult,
                expirationData,
                isExpired,
                isExpiring,
                isCheckShouldBeSkippedByAskTomorrow
            )
        }
    }

    /**
     * Expired is checked before expiring, and the skip applies only to the expiring case, so an
     * expired purchase always reaches the role check.
     */
    private suspend fun chooseExpScreenForNotValidSchoolsByDate(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
        isExpired: Boolean,
        isExpiring: Boolean,
        isCheckShouldBeSkippedByAskTomorrow: Boolean
    ): Result.Success.Value<Expiration> = when {
        isExpired -> chooseExpiredScreenForNotValidSchoolsByRole(
            inventoryResult,
            expirationData,
        )
        isExpiring && !isCheckShouldBeSkippedByAskTomorrow ->
            chooseExpiringScreenForNotValidSchoolsByRole(inventoryResult, expirationData)
        else -> Result.Success.Value(Expiration.Nothing)
    }

    /**
     * Same ordering as the invalid-school variant, leading to the valid-school screens.
     */
    private suspend fun chooseExpForValidSchoolsByDate(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
        isExpired: Boolean,
        isExpiring: Boolean,
        isCheckShouldBeSkippedByAskTomorrow: Boolean
    ): Result.Success.Value<Expiration> =
        when {
            isExpired -> chooseExpiredScreenForValidSchoolsByRole(
                inventoryResult,
                expirationData,
            )
            isExpiring && !isCheckShouldBeSkippedByAskTomorrow ->
                chooseExpirationScreenForValidSchoolsByRole(inventoryResult, expirationData)
            else -> Result.Success.Value(Expiration.Nothing)
        }

    private suspend fun chooseExpirationScreenForValidSchoolsByRole(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
    ): Result.Success.Value<Expiration> =
        when {
            inventoryResult.isSchoolTerminated -> {
                // dont show any screen at all for terminated schools
                Result.Success.Value(Expiration.Nothing)
            }
            // getUser() is read only when isFoxAdmin is false, because || short-circuits; users
            // who are neither admin nor principal see nothing.
            inventoryResult.isFoxAdmin || settingsRepository.getUser().first().actorType == UserType.PRINCIPAL ->
                Result.Success.Value(Expiration.ValidPrincipalSchoolExpiration(expirationData))
            else -> {
                Result.Success.Value(Expiration.Nothing)
            }
        }

    private suspend fun chooseExpiredScreenForValidSchoolsByRole(
        inventoryResult: Inventory,
        expirationData: ExpirationData,
    ): Result.Success.Value<Expiration> =
        when {
            // Termination is not checked here, unlike the expiring case, so an expired terminated
            // school still shows the notice to admins and principals.
            inventoryResult.isFoxAdmin || settingsRepository.getUser().first().actorType == UserType.PRINCIPAL ->
                Result.Success.Value(
                    Expiration.ValidPrincipalSchoolExpired(expirationData)
                )
            else ->
                Result.Success.Value(Expiration.Nothing)
        }

    private suspend fun chooseExpiringScreenForNotValidSchoolsByRole(
        inventoryResult: Inventory,
        expirationData: ExpirationData
    ): Result.Success.Value<Expiration> =
        when {
            inventoryResult.isSchoolTerminated -> Result.Success.Value(Expiration.Nothing)
            inventoryResult.isFoxAdmin || settingsRepository.getUser().first().actorType == UserType.PRINCIPAL ->
                Result.Success.Value(
                    Expiration.NotValidPrincipalSchoolExpiration(expirationData)
                )
            else -> { // NOT PRINCIPAL
                when {
                    // For non-principal users, a school item warns only teachers, a class item
                    // warns whoever is viewing, and pupils and other types get nothing.
                    InventoryItemType.get(inventoryResult.itemType) == InventoryItemType.SCHOOL -> when (settingsRepository.getUser().first().actorType) {
                        UserType.TEACHER -> Result.Success.Value(
                            Expiration.NotValidTeacherSchoolOnAddCodeExpiration(expirationData)
                        )
                        else -> Result.Success.Value(Expiration.Nothing)
                    }
                    InventoryItemType.get(inventoryResult.itemType) == InventoryItemType.CLASS -> Result.Success.Value(
                        Expiration.NotValidTeacherClassExpiration(expirationData)
                    )
                    else -> Result.Success.Value(Expiration.Nothing)
                }
            }
        }

    private suspend fun chooseExpiredScreenForNotValidSchoolsByRole(
        inventoryResult: Inventory,
        expirationData: ExpirationData
    ): Result.Success.Value<Expiration> =
        when {
            inventoryResult.isFoxAdmin || settingsRepository.getUser().first().actorType == UserType.PRINCIPAL ->
                Result.Success.Value(
                    Expiration.NotValidPrincipalSchoolExpired(expirationData)
                )
            else -> { // NOT PRINCIPAL
                when {
                    // Non-principals are matched by item type alone, without another actor-type
                    // check, so any non-principal viewing a school item gets the teacher notice.
                    InventoryItemType.get(inventoryResult.itemType) == InventoryItemType.SCHOOL -> Result.Success.Value(
                        Expiration.NotValidTeacherSchoolOnAddCodeExpired(expirationData)
                    )
                    InventoryItemType.get(inventoryResult.itemType) == InventoryItemType.CLASS -> Result.Success.Value(
                        Expiration.NotValidTeacherClassExpired(expirationData)
                    )
                    InventoryItemType.get(inventoryResult.itemType) == InventoryItemType.PUPIL -> Result.Success.Value(
                        Expiration.NotValidParentClassExpired(expirationData)
                    )
                    else -> Result.Success.Value(Expiration.Nothing)
                }
            }
        }

    /**
     * Example with a skip at 20:00 on day D. At 23:00 on D it is 3 hours later and the same day,
     * so the result is true. At 08:00 on D+1 it is 12 hours later with hour 8 < 9, so true. At
     * 10:00 on D+1 it is false.
     */
    private fun isCheckShouldBeSkippedByAskTomorrow(
        isExpired: Boolean,
        current: LocalDateTime,
        skipExpirationDate: LocalDateTime?
    ): Boolean {
        // With no stored skip, a time exactly one day back makes hoursFromSkip 24, so the function
        // returns false.
        val skipUntilDate = skipExpirationDate ?: current.minusDays(1)

        val hoursFromSkip = ChronoUnit.HOURS.between(skipUntilDate, current)

        if (hoursFromSkip >= 24 || isExpired) {
            // a day or more has passed since the skip, or the purchase is expired: don't skip
            return false
        }

        // Only the calendar dates are compared here; the hour of the skip is ignored.
        val isCurrentDayAfterSkip = skipUntilDate.toLocalDate().isEqual(current.toLocalDate())
        val isCurrentDayMorning = current.hour < SKIP_UNTIL_HOURS

        if (!isCurrentDayAfterSkip && !isCurrentDayMorning) {
            // show payments screen if it is a next day
            return false
        }

        return true

    }
}
