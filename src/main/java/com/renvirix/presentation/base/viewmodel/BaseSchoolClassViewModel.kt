/*
 * Base for view models of a school class or pupil, with two shared facts taken from use cases
 * resolved through Koin. isParent follows the active role as LiveData, and isBasic is read on
 * demand from a suspend call.
 */
package com.renvirix.presentation.base.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.renvirix.data.enums.RoleType
import com.renvirix.domain.common.GetActiveRoleUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.schoolclass.IsSchoolClassBasicUseCase
import kotlinx.coroutines.flow.map
import org.koin.java.KoinJavaComponent

/**
 * Base of the view models of a class or child: the active role and the class's plan.
 */
abstract class BaseSchoolClassViewModel : BaseViewModel() {

    private val isSchoolClassBasicUseCase: IsSchoolClassBasicUseCase = KoinJavaComponent.get(IsSchoolClassBasicUseCase::class.java)

    /**
     * True exactly when the active role is PARENT. asLiveData collects the use case's flow while
     * the LiveData is observed.
     */
    val isParent: LiveData<Boolean> = KoinJavaComponent.get<GetActiveRoleUseCase>(GetActiveRoleUseCase::class.java)
        .execute(GetActiveRoleUseCase.Params)
        .map { it == RoleType.PARENT }
        .asLiveData()

    open fun onRefresh() {}

    /**
     * When the result holds no value, getValueOrNull gives null and this returns false.
     */
    suspend fun isBasic(): Boolean =
        isSchoolClassBasicUseCase(IsSchoolClassBasicUseCase.Params()).getValueOrNull() ?: false
}
