/*
 * Builds the flat list of inventory rows: it loads stored inventories, optionally hides the
 * default holder entry, groups rows by school id, sorts the groups and flattens each one into
 * display items. Holder groups come before member groups. The private getOrderedList extension
 * turns each group into items, and run calls it once for holders and once for members. Groups are
 * created and filled in a single pass, so every group gets its first row before any later step
 * reads inventoryList[0].
 */
package com.renvirix.domain.inventory

import com.renvirix.BuildConfig
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.InventoryGroup
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getGroupFromListBySchoolId
import com.renvirix.domain.model.toClassItem
import com.renvirix.domain.model.toPupilItem
import com.renvirix.domain.model.toSchoolHolder
import com.renvirix.domain.model.toSchoolItem
import com.renvirix.presentation.model.inventory.InventoryItem

class GetInventoriesUseCase(private val inventoryRepository: InventoryRepository) :
    BaseUseCase<List<InventoryItem>, GetInventoriesUseCase.Params>() {

    /**
     * The result is never a failure value. Any exception from the repository or the mappers goes
     * to BaseUseCase.
     */
    override suspend fun run(params: Params): Result<List<InventoryItem>> {
        // The sync and clean-up flags come straight from Params. The build's application type is
        // passed with them.
        val dbInventories = inventoryRepository.getInventories(
            withSync = params.withSync,
            withCleanUp = params.withCleanUp,
            BuildConfig.APPLICATION_TYPE
        )
        // On a basic subscription, rows are dropped only if they are holder organizations whose
        // name is exactly "Holder". Other holder rows stay.
        val fileteredSubscription = if (params.isBasicSubscription) dbInventories.filter {
            !(it.itemType == InventoryItemType.HOLDER_ORGANIZATION.value && it.name == "Holder")
        } else dbInventories

        val filteredInventories = fileteredSubscription.filter { item ->
            val instances = fileteredSubscription.filter { it.schoolId == item.schoolId }
            instances.isNotEmpty()
        }

        val groups = mutableListOf<InventoryGroup>()
        filteredInventories.forEach { inventory ->

            val id = inventory.schoolId
            // Rows with the same schoolId join one group, so a school, its classes and its pupils
            // end up together in the order they were loaded.
            var group = groups.getGroupFromListBySchoolId(id)

            if (group == null) {
                group = InventoryGroup()
                groups.add(group)
            }

            // Both a school row and a holder row can fill schoolInventory. If a group had both,
            // the one loaded later would win.
            if (inventory.itemType == InventoryItemType.SCHOOL.value) {
                group.schoolInventory = inventory
            }
            if (inventory.itemType == InventoryItemType.HOLDER_ORGANIZATION.value) {
                group.schoolInventory = inventory
            }
            group.addInventory(inventory)
        }

        // Groups are sorted before they are split, so holders and members each keep this order.
        groups.sortWith { o1, o2 -> inventoryGroupComparator(o1, o2) }

        val membersGroups = mutableListOf<InventoryGroup>()
        val holderGroups = mutableListOf<InventoryGroup>()
        // Only the group's first row decides its kind. A holder group whose first row is basic is
        // dropped entirely, while basic member groups stay.
        groups.forEach { item ->
            if (item.inventoryList[0].isHolderOrganization() || item.inventoryList[0].isHolderClass()) {
                if (!item.inventoryList[0].isBasic()) holderGroups.add(item)
            }
            else membersGroups.add(item)
        }

        val holderList = holderGroups.getOrderedList()
        val membersList = membersGroups.getOrderedList()

        val resultList = holderList + membersList

        return Result.Success.Value(resultList)
    }

    private fun List<InventoryGroup>.getOrderedList(): List<InventoryItem> {
        val list = mutableListOf<InventoryItem>()

        this.forEach {

            // A group with only one row gets special handling. A school becomes its school item
            // plus an EmptyState placeholder, for example "placeHolderS1" for school id S1, with
            // an empty color and id when none is known. A holder becomes just its holder item.
            if (it.inventoryList.size < 2) {
                val item = mutableListOf<InventoryItem>()
                if (!it.inventoryList[0].isHolderOrganization()) {
                    item.add(it.inventoryList[0].toSchoolItem())
                    item.add(
                        InventoryItem.EmptyState(
                            "placeHolder${it.schoolId}",
                            it.schoolInventory?.colorCode ?: "",
                            schoolId = it.schoolId ?: ""
                        )
                    )
                } else item.add(it.inventoryList[0].toSchoolHolder())

                list.addAll(item)
                return@forEach
            }

            // Larger groups are sorted with inventoryItemComparator, then each row is mapped by
            // type. Any type not listed is silently dropped by mapNotNull.
            val item = it.inventoryList.sortedWith { o1, o2 ->
                inventoryItemComparator(o1, o2)
            }.mapNotNull { inventory ->
                when (inventory.itemType) {
                    InventoryItemType.SCHOOL.value -> inventory.toSchoolItem()
                    InventoryItemType.CLASS.value -> inventory.toClassItem()
                    InventoryItemType.PUPIL.value -> inventory.toPupilItem()
                    InventoryItemType.HOLDER_ORGANIZATION.value -> inventory.toSchoolHolder()
                    else -> null
                }
            }
            list.addAll(item)
        }
        return list
    }

    /**
     * The defaults mean no sync, clean-up on and a full subscription.
     */
    data class Params(
        val withSync: Boolean = false,
        val withCleanUp: Boolean = true,
        val isBasicSubscription : Boolean = false
    )
}
