package com.renvirix.utils

object DialogsUtils {

    fun interface NeutralButtonListener {
        fun onNeutralButtonClicked()
    }
}
