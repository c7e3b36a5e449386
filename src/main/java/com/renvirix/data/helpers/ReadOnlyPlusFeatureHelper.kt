package com.renvirix.data.helpers

import android.content.Context
import android.content.Intent
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.presentation.model.expiration.ExpirationScreen

/**
 * The screen that tells a feature is not in the school's plan, with the request code it is
 * started for.
 */
object ReadOnlyPlusFeatureHelper {

    private const val REQUEST_CODE = 950

    fun getIntent(context: Context, feature: FeatureForClassData.Disabled): Pair<Intent, Int> = ExpirationHelper.getIntent(
        context,
        ExpirationScreen.DisabledFeatureAndContactSales(feature is FeatureForClassData.Disabled.ForPrincipal, "")
    ) to REQUEST_CODE

    fun isRequestCodeFromDisabledFeatureScreen(requestCode: Int) = requestCode == REQUEST_CODE
}
