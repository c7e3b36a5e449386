package com.renvirix.data.helpers

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/**
 * The browser that shows links in a Custom Tab; null when none offers it.
 */
object CustomTabsHelper {
    fun getPackageNameToUse(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
