/*
 * Gives the fixed platform constant and a readable device name.
 */
package com.renvirix.utils

import android.os.Build
import com.renvirix.common.Constants

object CommonUtils {

    fun getPlatform(): String = Constants.Platform.APP_PLATFORM

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val model = Build.MODEL.orEmpty()
        // A model that already begins with the manufacturer is returned alone, so the name is not
        // doubled.
        return if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
    }
}
