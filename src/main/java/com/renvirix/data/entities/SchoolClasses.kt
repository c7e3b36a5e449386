/*
 * Holds one class as loaded, with defaults for every field so that partial data still builds. Two
 * values are derived from the stored fields: the logo URL comes from pictureId, and the plan label
 * comes from the plan flags. The name and schoolYearStart fields are var. Changing them also
 * changes equality and the hash code, so an instance should not be changed while it sits in a
 * hashed collection.
 */
package com.renvirix.data.entities

import androidx.annotation.StringRes
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import java.util.Date

data class SchoolClasses(
    val id: String = "",
    var name: String? = null,
    val pictureId: String? = null,
    val schoolId: String = "",
    val schoolName: String? = null,
    val isTranslationAllowed: Boolean = false,
    val isTeamClass: Boolean = false,
    val isBasic: Boolean = false,
    val isPlus: Boolean = false,
    val isMax: Boolean = false,
    val isPlusDemo: Boolean = false,
    val organizationEmployeesType: OrganizationEmployeesType = OrganizationEmployeesType.TEACHERS,
    val organizationParticipantsType: OrganizationParticipantsType = OrganizationParticipantsType.PARENTS_OF_CHILDREN,
    var schoolYearStart: Int = 0,
    val schoolYear: Int? = null,
    val purchasedUntil: Date? = null,
    val schoolPlanIsEnabled: Boolean = false,
    val isConnectedToPrincipal: Boolean = false,
    val futurePlan: FuturePlanInfo? = null,
    val region: String? = null
) {
    /**
     * This is recomputed on every read. For pictureId "abc" the result is API_URL +
     * "api/Files/ClassLogo/abc"; for a null or empty pictureId it is null.
     */
    val urlPicture: String? get() = getLogoUrl(pictureId)

    /**
     * The label of the class's plan.
     */
    @get:StringRes
    val featureProductType: Int
        get() = when {
            // Order decides ties. A class flagged both max and plus gets the max label. With none
            // of the three flags set the result is basic, and isBasic itself is never read.
            isMax -> R.string.plan_label_max
            isPlus -> R.string.plan_label_plus
            isPlusDemo -> R.string.demo
            else -> R.string.basic
        }

    companion object {
        /**
         * Shared with callers that only have a picture id. It builds the same URL as urlPicture.
         */
        fun getLogoUrl(pictureId: String?): String? =
            pictureId?.takeIf { it.isNotEmpty() }?.let { BuildConfig.API_URL + "api/Files/ClassLogo/" + it }
    }
}
