package com.renvirix.domain.model

import com.renvirix.data.entities.Inventory

/**
 * The inventory entries of one school; the school's own entry, when present, is schoolInventory.
 */
class InventoryGroup {
    var schoolInventory: Inventory? = null
    val inventoryList = mutableListOf<Inventory>()
    var schoolId: String? = null
        private set

    fun addInventory(inventory: Inventory) {
        if (schoolId == null) schoolId = inventory.schoolId
        inventoryList.add(inventory)
    }
}
