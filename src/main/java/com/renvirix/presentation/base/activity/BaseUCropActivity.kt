package com.renvirix.presentation.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.renvirix.R
import java.io.File

/**
 * Crops a picture to the square in its middle: shows it, and on "done" returns the Uri of the
 * cropped copy (a JPEG in the app's cache); back returns nothing. Its plainest working form: the
 * uCrop library it was built on is not served.
 */
open class BaseUCropActivity : AppCompatActivity() {

    private lateinit var picture: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        picture = intent.data?.let(contentResolver::openInputStream)?.use(BitmapFactory::decodeStream) ?: return finish()
        val preview = ImageView(this).apply { setImageBitmap(picture) }
        val done = Button(this).apply {
            id = R.id.btn_crop_done
            setText(R.string.done)
            setOnClickListener { crop() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(done)
        })
    }

    private fun crop() {
        val side = minOf(picture.width, picture.height)
        val square = Bitmap.createBitmap(picture, (picture.width - side) / 2, (picture.height - side) / 2, side, side)
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    companion object {
        val contract = object : ActivityResultContract<Uri, Uri?>() {
            override fun createIntent(context: Context, input: Uri) = Intent(context, BaseUCropActivity::class.java).setData(input)

            override fun parseResult(resultCode: Int, intent: Intent?) = intent?.data.takeIf { resultCode == Activity.RESULT_OK }
        }
    }
}
