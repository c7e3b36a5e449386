/*
 * While scaling is enabled, touches go only to a pinch detector, which multiplies the current
 * scale by each step's factor, keeps the result between 1 and 4 and applies it at once to both
 * axes through zoomTo.
 */
package com.renvirix.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that can be zoomed with two fingers.
 */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var scaleEnabled = false
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Only scaleX is read because zoomTo sets both axes to the same value; for example 2.0
            // times a factor of 2.5 gives 5, which is clamped to 4.
            zoomTo((scaleX * detector.scaleFactor).coerceIn(1f, MAX_SCALE), 0)
            return true
        }
    })

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun zoomTo(scale: Float, durationMs: Long) {
        animate().scaleX(scale).scaleY(scale).setDuration(durationMs).start()
    }

    override fun onTouchEvent(event: MotionEvent) =
        if (scaleEnabled) detector.onTouchEvent(event) else super.onTouchEvent(event)

    private companion object {
        const val MAX_SCALE = 4f
    }
}
