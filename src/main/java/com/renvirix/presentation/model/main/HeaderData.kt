/*
 * Holds an optional name, a school name, the participant type and a pupil name, with flags for
 * selection dialogs and team classes.
 */
package com.renvirix.presentation.model.main

import com.renvirix.data.enums.OrganizationParticipantsType

data class HeaderData(
    val name: String?,
    val schoolName: String,
    val organizationParticipantsType: OrganizationParticipantsType,
    val pupilName: String,
    val showSelectionDialogs: Boolean,
    val isTeamClass: Boolean
)
