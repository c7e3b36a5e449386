/*
 * Touch events build one Path that onDraw strokes in black, 3 dp wide, and getSignature draws the
 * same path over white into a bitmap the size of the view. The isEmpty flag becomes false only
 * once a move is recorded, so a tap alone yields no signature.
 */
package com.renvirix.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A pad the user signs on with a finger; the signature is the drawn strokes on white.
 */
class SignaturePadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val path = Path()
    private var isEmpty = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Each new touch starts a new stroke in the same path, so earlier strokes stay.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                isEmpty = false
            }
        }
        // Stops parents such as scrolling containers from taking over the gesture while the user
        // signs.
        parent?.requestDisallowInterceptTouchEvent(true)
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    /**
     * The signature as a picture, or null while nothing is drawn.
     */
    fun getSignature(): Bitmap? {
        // A view not yet laid out has zero size, which Bitmap.createBitmap rejects.
        if (isEmpty || width == 0 || height == 0) return null
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                drawColor(Color.WHITE)
                drawPath(path, paint)
            }
        }
    }
}
