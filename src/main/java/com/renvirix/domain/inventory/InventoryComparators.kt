package com.renvirix.domain.inventory

import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.domain.model.InventoryGroup

/**
 * Groups by the name of their school, case-insensitively.
 */
fun inventoryGroupComparator(o1: InventoryGroup, o2: InventoryGroup): Int =
    groupName(o1).compareTo(groupName(o2), ignoreCase = true)

private fun groupName(group: InventoryGroup): String =
    (group.schoolInventory ?: group.inventoryList.firstOrNull())?.let { it.schoolName ?: it.name }.orEmpty()

/**
 * Within a school: the school or holder entry first, then classes, then children, each by name.
 */
fun inventoryItemComparator(o1: Inventory, o2: Inventory): Int =
    compareValuesBy(o1, o2, { rank(it) }, { it.name.orEmpty().lowercase() })

private fun rank(inventory: Inventory): Int = when (InventoryItemType[inventory.itemType]) {
    InventoryItemType.SCHOOL, InventoryItemType.HOLDER_ORGANIZATION -> 0
    InventoryItemType.CLASS -> 1
    InventoryItemType.PUPIL -> 2
}
