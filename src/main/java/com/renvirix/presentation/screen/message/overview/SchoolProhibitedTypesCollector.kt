/*
 * Feeds each emitted school prohibited-types result into the view model's LiveData, overwriting it
 * with whatever getValueOrNull returns, so the latest emission always wins.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import kotlinx.coroutines.flow.FlowCollector

private class SchoolProhibitedTypesCollector(private val viewModel: MessagesViewModel) :
    FlowCollector<Result<List<SchoolPropertiesType>>> {
    override suspend fun emit(value: Result<List<SchoolPropertiesType>>) {
        viewModel.schoolProhibitedTypePropertiesLiveData.value = value.getValueOrNull()
    }
}
