/*
 * Keeps inventory entries under one kind, keyed by entry id, and the user's roles under another,
 * keyed by school id, all through PersistenceFacade.
 */
package com.renvirix.data.source.inventory.local

import com.renvirix.data.entities.Inventory
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.model.inventory.UserRolesForSchool

/**
 * The stored inventory entries and the user's roles per school.
 */
class InventoryLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getInventories(): List<Inventory> = persistenceFacade.getAll(INVENTORY, Inventory::class.java)

    fun getInventory(id: String): Inventory? = persistenceFacade.get(INVENTORY, id, Inventory::class.java)

    /**
     * The whole list is handed to replaceAll in one call, with each entry keyed by its id.
     */
    fun replaceInventories(inventories: List<Inventory>) = persistenceFacade.replaceAll(INVENTORY, "", inventories) { it.id }

    fun saveInventories(inventories: List<Inventory>) = inventories.forEach { persistenceFacade.save(INVENTORY, it.id, it) }

    /**
     * Null when no roles were stored for that school.
     */
    fun getRoles(schoolId: String): UserRolesForSchool? = persistenceFacade.get(ROLES, schoolId, UserRolesForSchool::class.java)

    fun saveRoles(schoolId: String, roles: UserRolesForSchool) = persistenceFacade.save(ROLES, schoolId, roles)

    private companion object {
        const val INVENTORY = "inventory"
        const val ROLES = "schoolRoles"
    }
}
