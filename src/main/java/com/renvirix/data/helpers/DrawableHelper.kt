/*
 * Chooses an empty-state drawable for an employee list. TEACHERS gets the no-teachers icon, and
 * every other OrganizationEmployeesType falls back to the pupils icon, including any values added
 * later.
 */
package com.renvirix.data.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.renvirix.R
import com.renvirix.data.enums.OrganizationEmployeesType

object DrawableHelper {
    fun getEmptyStateDrawable(
        context: Context,
        employees: OrganizationEmployeesType
    ): Drawable? =
        when (employees) {
            OrganizationEmployeesType.TEACHERS -> {
            AppCompatResources.getDrawable(context, R.drawable.ic_no_teachers)
            }
            else -> AppCompatResources.getDrawable(context, R.drawable.ic_pupils_empty_state)
        }
}
