/*
 * Outcomes of the plan-expiry check, kept in one sealed hierarchy so that a `when` over them must
 * handle every case. Three singleton objects carry nothing. Every other outcome extends WithData,
 * so a caller can read the ExpirationData of any screen case through a single `is WithData` branch
 * and then pick the screen by the concrete subclass.
 */
package com.renvirix.domain.purchase

import com.renvirix.domain.model.ExpirationData

/**
 * The outcome of the plan-expiry check: nothing to show, or which screen, with its data.
 */
sealed class Expiration {
    object Nothing : Expiration()
    object NotExpiring : Expiration()
    object ChangeRequestWasAlreadySent : Expiration()

    /**
     * Sealed as well, so its ten subclasses, all declared here, are the only ones. Each passes its
     * ExpirationData straight up to this constructor.
     */
    sealed class WithData(val data: ExpirationData) : Expiration()
    class BasicSchoolFeatureNotEnabled(data: ExpirationData) : WithData(data)
    class ValidPrincipalSchoolExpired(data: ExpirationData) : WithData(data)
    class ValidPrincipalSchoolExpiration(data: ExpirationData) : WithData(data)
    class NotValidPrincipalSchoolExpiration(data: ExpirationData) : WithData(data)
    class NotValidPrincipalSchoolExpired(data: ExpirationData) : WithData(data)
    class NotValidTeacherSchoolOnAddCodeExpiration(data: ExpirationData) : WithData(data)
    class NotValidTeacherClassExpiration(data: ExpirationData) : WithData(data)
    class NotValidTeacherSchoolOnAddCodeExpired(data: ExpirationData) : WithData(data)
    class NotValidTeacherClassExpired(data: ExpirationData) : WithData(data)
    class NotValidParentClassExpired(data: ExpirationData) : WithData(data)
}
