package com.renvirix.ui.activities

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

/**
 * An activity shown in the user's language.
 */
open class LocalizationActivity(@LayoutRes layoutId: Int = 0) : AppCompatActivity(layoutId) {

    override fun attachBaseContext(newBase: Context) {
        val configuration = Configuration(newBase.resources.configuration).apply { setLocale(Locale.getDefault()) }
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    /**
     * Switches the app to the language and shows this screen again in it.
     */
    fun setLanguage(language: String) {
        if (language.isBlank() || resources.configuration.locales[0].language == language) return
        Locale.setDefault(Locale(language))
        recreate()
    }
}
