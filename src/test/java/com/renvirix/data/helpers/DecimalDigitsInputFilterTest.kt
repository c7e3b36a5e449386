package com.renvirix.data.helpers

import android.text.SpannableStringBuilder
import com.renvirix.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class DecimalDigitsInputFilterTest : AppTest() {

    private val filter = DecimalDigitsInputFilter(5, 2)

    private fun type(text: String, input: String): String? =
        filter.filter(input, 0, input.length, SpannableStringBuilder(text), text.length, text.length)?.toString()

    @Test
    fun separatorIsNormalisedAndASecondOneRefused() {
        assertEquals("0,", type("", "."))
        assertEquals(",", type("12", "."))
        assertEquals("", type("12,", ","))
        assertEquals("", type("12.5", "."))
    }
}
