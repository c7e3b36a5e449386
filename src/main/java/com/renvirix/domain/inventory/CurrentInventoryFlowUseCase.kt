/*
 * Turns the stream of current inventory ids from settings into a stream of loaded inventories.
 * Each emitted id is resolved against the current class and pupil and mapped to a
 * CurrentInventory, or to null. The class and pupil ids are read once per id emission, so a change
 * to them alone produces no new value.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.toCurrentInventory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * загрузит и выведет текущую ведомость при каждом новом id ведомости
 * null - если текущей ведомости нет или её не удалось загрузить
 **/
class CurrentInventoryFlowUseCase constructor(
    private val settingsRepository: SettingsRepository,
    private val inventoryRepository: InventoryRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseFlowResultUseCase<CurrentInventory?, CurrentInventoryFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<Result<CurrentInventory?>> {
        return settingsRepository.getCurrentInventoryId().map {
            // An empty id means there is no current inventory: it yields a successful null rather
            // than an error, and nothing is loaded.
            if (it.isEmpty()) {
                Result.Success.Value(null)
            } else {
                //id текущего класса
                val classId = settingsRepository.getCurrentClassId().first()
                //id текущего ученика
                val pupilId = settingsRepository.getCurrentPupilId().first()
                //данные класса
                val schoolClass = schoolClassRepository.getSchoolClassById(classId)
                //данные ведомости, при ошибке загрузки - null
                val inventoryEntity = runCatching {
                        // A failure while loading the inventory is caught and becomes a successful
                        // null, but a failure in getSchoolClassById above is not caught here.
                        inventoryRepository.getInventory(it)
                    }.getOrNull()
                //сформировали данные!
                Result.Success.Value(
                    inventoryEntity?.toCurrentInventory(
                        schoolClass.organizationEmployeesType,
                        schoolClass.organizationParticipantsType,
                        pupilId
                    )
                )
            }
        }
    }

    class Params
}
