/*
 * setTextInfo maps the plan's feature type to its label and formats it, together with the start
 * date as a UTC string, into the future-plan notice.
 */
package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.renvirix.R
import com.renvirix.common.extension.toUTCString
import com.renvirix.data.entities.FuturePlanInfo
import com.renvirix.data.enums.PurchasedFeatureType

/**
 * A notice of the plan that follows the present one, from its first day.
 */
class DateNoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setTextInfo(info: FuturePlanInfo) {
        // The when is an expression without else, so adding a PurchasedFeatureType value needs a
        // branch here.
        val plan = when (PurchasedFeatureType.get(info.purchasedFeature)) {
            PurchasedFeatureType.BASIC -> R.string.basic
            PurchasedFeatureType.DEMO -> R.string.demo
            PurchasedFeatureType.PLUS -> R.string.plan_label_plus
            PurchasedFeatureType.MAX -> R.string.plan_label_max
        }
        // A missing start date leaves an empty string in its place.
        text = context.getString(R.string.future_plan_notice, context.getString(plan), info.validFrom?.toUTCString().orEmpty())
    }
}
