/*
 * Feeds single keystrokes through a DecimalDigitsInputFilter(5, 2) and checks what it returns: how
 * the separator is normalised, and the decimal limit once the integer part is full.
 */
package com.renvirix.data.helpers

import android.text.SpannableStringBuilder
import com.renvirix.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class DecimalDigitsInputFilterTest : AppTest() {

    private val filter = DecimalDigitsInputFilter(5, 2)

    /**
     * Types input at cursor position at (the end by default) into text. Under the InputFilter
     * contract, null keeps the input as typed and an empty string refuses it.
     */
    private fun type(text: String, input: String, at: Int = text.length): String? =
        filter.filter(input, 0, input.length, SpannableStringBuilder(text), at, at)?.toString()

    @Test
    fun separatorIsNormalisedAndASecondOneRefused() {
        assertEquals("0,", type("", "."))
        assertEquals(",", type("12", "."))
        assertEquals("", type("12,", ","))
        assertEquals("", type("12.5", "."))
    }

    @Test
    fun aFullIntegerPartTakesNoMoreDecimalsThanAllowed() {
        assertEquals("5", type("12345,5", "5", at = 6))
        assertEquals("", type("12345,55", "5", at = 6))
    }
}
