/*
 * Declares inventory lookups by child id or school id, with flags that choose between stored
 * entries and the backend.
 */
package com.renvirix.data.source.inventory

import com.renvirix.data.entities.Inventory
import com.renvirix.data.model.inventory.UserRolesForSchool

/**
 * The user's inventory: schools, holder organizations, classes and children.
 */
interface InventoryRepository {
    suspend fun getInventories(withSync: Boolean = false, withCleanUp: Boolean = false, tag: String): List<Inventory>

    /**
     * In RealInventoryRepository, preferCache false means the backend is asked first.
     */
    suspend fun getInventory(studentId: String, preferCache: Boolean = false): Inventory

    suspend fun getInventoryBySchoolId(schoolId: String, preferCache: Boolean = false): List<Inventory>

    suspend fun getInventorySchoolItem(schoolId: String, withSync: Boolean = false): Inventory

    suspend fun getRolesBySchoolId(schoolId: String, withSync: Boolean): UserRolesForSchool
}
