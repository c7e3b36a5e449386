/*
 * Describes a class feature as either enabled or disabled, where each disabled case records the
 * role involved and the ids that role carries.
 */
package com.renvirix.domain.model

sealed class FeatureForClassData {

    /**
     * Being sealed, a when over these subclasses can be exhaustive without an else branch.
     */
    sealed class Disabled : FeatureForClassData() {
        object ForParent : Disabled()
        data class ForPrincipal(
            val schoolId: String,
            val isSchoolHolder: Boolean = false,
        ) : Disabled()

        data class ForTeacher(
            val classId: String,
            val isConnectedToPrincipal: Boolean,
            val isSchoolHolder: Boolean = false
        ) : Disabled()
    }

    object Enabled : FeatureForClassData()
}
