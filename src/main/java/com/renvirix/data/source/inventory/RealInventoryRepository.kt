/*
 * Builds every lookup from cached, which takes three things: a flag that says whether to go to the
 * backend, a local read that yields null when nothing usable is stored, and a remote fetch that
 * also stores its result in InventoryLocalDataSource.
 */
package com.renvirix.data.source.inventory

import com.renvirix.data.entities.Inventory
import com.renvirix.data.entities.InventoryItemType
import com.renvirix.data.source.cached
import com.renvirix.data.source.inventory.local.InventoryLocalDataSource
import com.renvirix.data.source.inventory.remote.InventoryRemoteDataSource

/**
 * Syncing or preferring the backend stores what it gives; otherwise the stored entries are read,
 * and the backend asked when none are stored.
 */
class RealInventoryRepository(
    private val remote: InventoryRemoteDataSource,
    private val local: InventoryLocalDataSource
) : InventoryRepository {

    /**
     * ifEmpty turns an empty store into null, so a first call with nothing stored still reaches
     * the backend.
     */
    override suspend fun getInventories(withSync: Boolean, withCleanUp: Boolean, tag: String) =
        cached(withSync, { local.getInventories().ifEmpty { null } }) {
            // With withCleanUp the fetched list goes to replaceInventories as a whole; otherwise
            // each entry is saved under its id.
            remote.getInventories(tag).also { if (withCleanUp) local.replaceInventories(it) else local.saveInventories(it) }
        }

    /**
     * preferCache is negated, so by default this goes to the backend.
     */
    override suspend fun getInventory(studentId: String, preferCache: Boolean) =
        cached(!preferCache, { local.getInventory(studentId) }) {
            remote.getInventory(studentId).also { local.saveInventories(listOf(it)) }
        }

    override suspend fun getInventoryBySchoolId(schoolId: String, preferCache: Boolean) =
        cached(!preferCache, { local.getInventories().filter { it.schoolId == schoolId }.ifEmpty { null } }) {
            remote.getInventoryBySchoolId(schoolId).also(local::saveInventories)
        }

    /**
     * The school's own entry: its school or holder organization.
     */
    override suspend fun getInventorySchoolItem(schoolId: String, withSync: Boolean) =
        cached(withSync, { local.getInventories().firstOrNull { it.isSchoolItem(schoolId) } }) {
            // The whole school list is stored before first picks the school item, and first throws
            // NoSuchElementException when the list has no such entry for that school.
            remote.getInventoryBySchoolId(schoolId).also(local::saveInventories).first { it.isSchoolItem(schoolId) }
        }

    override suspend fun getRolesBySchoolId(schoolId: String, withSync: Boolean) =
        cached(withSync, { local.getRoles(schoolId) }) {
            remote.getRolesBySchoolId(schoolId).also { local.saveRoles(schoolId, it) }
        }

    /**
     * An entry of the given school counts when its itemType equals the value of SCHOOL or
     * HOLDER_ORGANIZATION.
     */
    private fun Inventory.isSchoolItem(schoolId: String) = this.schoolId == schoolId &&
        (itemType == InventoryItemType.SCHOOL.value || itemType == InventoryItemType.HOLDER_ORGANIZATION.value)
}
