package com.renvirix.presentation.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with a view binding of its layout; init() runs once its view exists.
 */
abstract class BaseViewBindingBottomSheetDialog<VB : ViewBinding>(@LayoutRes private val layoutRes: Int) : BottomSheetDialogFragment() {

    abstract val viewBinding: VB

    open fun init() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = init()
}
