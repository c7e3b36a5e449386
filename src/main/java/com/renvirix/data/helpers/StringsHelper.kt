package com.renvirix.data.helpers

import android.content.Context
import androidx.annotation.StringRes
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType

/**
 * Texts worded for the organization's staff and members: a string named like the given one with
 * "_employees" and/or "_participants" appended is taken where it exists and the types call for it.
 */
object StringsHelper {

    fun getString(
        context: Context?,
        @StringRes id: Int,
        employeesType: OrganizationEmployeesType?,
        participantsType: OrganizationParticipantsType?,
        vararg args: Any?
    ): String {
        val resources = context?.resources ?: return ""
        val suffix = (if (employeesType == OrganizationEmployeesType.EMPLOYEES) "_employees" else "") +
            (if (participantsType == OrganizationParticipantsType.PARTICIPANTS) "_participants" else "")
        val worded = resources.getIdentifier(resources.getResourceEntryName(id) + suffix, "string", context.packageName)
        return context.getString(if (worded != 0) worded else id, *args)
    }
}
