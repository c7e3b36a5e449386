/*
 * Limits typed numbers to digitsBeforeZero integer digits and digitsAfterZero decimals. It accepts
 * a dot or a comma already in the text, but inserts a comma when a separator is first typed.
 * filter checks the current text and the caret position first. The regex decides only when no
 * earlier rule returns.
 */
package com.renvirix.data.helpers

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class DecimalDigitsInputFilter(private val digitsBeforeZero: Int, private val digitsAfterZero: Int) :
    InputFilter {

    /**
     * Built once from the two limits, and matched only against the text as it stood before the
     * edit.
     */
    private val pattern: Pattern =
        Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.||\\,[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)||(\\,)?")

    override fun filter(
        source: CharSequence?, start: Int, end: Int,
        dest: Spanned?, dstart: Int, dend: Int
    ): CharSequence? {

        val dotFix = dest.toString()
        val separator = when {
            dotFix.contains(".") -> "."
            else -> ","
        }

        val digitsBeforeEdit = dotFix.substringBefore(separator).length
        val digitsAfterEdit = dotFix.substringAfter(separator).length

        val containsSeparator = dest.toString().contains(".") || dest.toString().contains(",")

        val isSeparatorInput = source == "." || source == ","

        if (containsSeparator || isSeparatorInput) {

            // First separator typed: always insert a comma, prefixed with zero on empty input
            if (!containsSeparator) {
                return if (dest.isNullOrEmpty()) {
                    "0,"
                } else {
                    ","
                }
            }

            // Once the text has a separator, any further separator is dropped.
            if (isSeparatorInput) {
                return ""
            }

            // With limits 3 and 2, dest "12,5", caret 1 and typing 7 pass, because 1 <= 2 and 2 <
            // 3.
            if (dstart <= digitsBeforeEdit && digitsBeforeEdit < digitsBeforeZero) {
                return source ?: ""
            }

            // With the same limits, caret 4 in "12,5" passes, because 4 == 3 + 1 and 1 decimal <
            // 2.
            if ((dstart == digitsBeforeZero + 1 || dstart == digitsBeforeZero + 2) && digitsAfterEdit < digitsAfterZero) {
                return source ?: ""
            }
        }

        // Text without a separator, or an edit no rule above accepted, ends here; a mismatch
        // returns "", which blocks the input.
        val matches = pattern.matcher(dest?.toString() ?: "").matches()

        return when {
            !matches -> ""
            else -> source ?: ""
        }
    }
}
