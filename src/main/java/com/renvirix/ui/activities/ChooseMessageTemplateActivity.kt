/*
 * Shows the school's message templates as their topics in a ListView built in code, loading them
 * once in the lifecycle scope. A tap returns that template as the result and closes the screen.
 */
package com.renvirix.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.renvirix.domain.messages.GetMessageTemplatesUseCase
import com.renvirix.domain.model.getValueOrNull
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The school's message templates; the one tapped is returned as "EXTRA_MESSAGE_TEMPLATE".
 */
open class ChooseMessageTemplateActivity : BaseActivity() {

    private val getMessageTemplatesUseCase: GetMessageTemplatesUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this).also(::setContentView)
        lifecycleScope.launch {
            // A failed load gives an empty list, so there are no rows to tap.
            val templates = getMessageTemplatesUseCase(GetMessageTemplatesUseCase.Params()).getValueOrNull().orEmpty()
            list.adapter = ArrayAdapter(this@ChooseMessageTemplateActivity, android.R.layout.simple_list_item_1, templates.map { it.topic })
            // The listener is set in the same coroutine, so each position indexes the list the
            // rows were built from: the third row returns templates[2].
            list.setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MESSAGE_TEMPLATE, templates[position]))
                // Leaving without a tap keeps the activity's default result, RESULT_CANCELED.
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_MESSAGE_TEMPLATE = "EXTRA_MESSAGE_TEMPLATE"
    }
}
