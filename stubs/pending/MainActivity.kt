/*
 * Placeholder for the main screen until src/main/java/com/renvirix/presentation/screen/main/MainActivity.kt
 * is in the build: only what NotificationHelper calls. Drop this file and its pom line then.
 */
package com.renvirix.presentation.screen.main

import android.app.Activity
import android.content.Context
import android.content.Intent

class MainActivity : Activity() {
    companion object {
        fun newIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
    }
}
