/*
 * Lets Java call Visibility.visibleOrGone(view, visible), which delegates to the extension.
 */
@file:JvmName("Visibility")

package com.renvirix.common.extension

import android.view.View

fun visibleOrGone(view: View, visible: Boolean) = view.visibleOrGone(visible)
