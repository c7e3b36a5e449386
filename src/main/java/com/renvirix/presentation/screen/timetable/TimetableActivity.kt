package com.renvirix.presentation.screen.timetable

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.renvirix.R
import com.renvirix.ui.activities.LocalizationActivity

/**
 * The timetable screen of a school, with a button to close it.
 */
class TimetableActivity : LocalizationActivity(R.layout.activity_timetable) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.btn_close).setOnClickListener { finish() }
    }

    companion object {
        fun getIntent(context: Context, schoolId: String, isFoxAdmin: Boolean) = Intent(context, TimetableActivity::class.java)
    }
}
