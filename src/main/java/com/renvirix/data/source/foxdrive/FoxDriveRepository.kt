/*
 * Exposes the class drive to the app. Every drive call is passed unchanged to
 * FoxDriveRemoteDataSource; the only thing kept on the device is the chosen sort order, read and
 * written through SharedPreferences.
 */
package com.renvirix.data.source.foxdrive

import android.content.Context
import com.renvirix.common.Constants
import com.renvirix.data.enums.SortType

/**
 * The class drive: its tree at the backend, and the order its lists are shown in, kept in the settings.
 */
class FoxDriveRepository(private val remote: FoxDriveRemoteDataSource, context: Context) {

    /**
     * Opened once when the repository is built; any code that opens the same PREF_NAME file sees
     * the same sort value.
     */
    private val preferences = context.getSharedPreferences(Constants.Settings.PREF_NAME, Context.MODE_PRIVATE)

    suspend fun getFolder(classId: String, folderId: String?) = remote.getFolder(classId, folderId)

    suspend fun createFolder(classId: String, parentId: String?, name: String) = remote.createFolder(classId, parentId, name)

    suspend fun rename(classId: String, id: String, name: String) = remote.rename(classId, id, name)

    suspend fun delete(classId: String, id: String) = remote.delete(classId, id)

    suspend fun move(classId: String, id: String, folderId: String) = remote.move(classId, id, folderId)

    suspend fun shareLink(classId: String, id: String) = remote.shareLink(classId, id)

    suspend fun sharedFileName(id: String) = remote.sharedFileName(id)

    suspend fun sendDownload(classId: String, id: String) = remote.sendDownload(classId, id)

    suspend fun getImportableFolders(classId: String) = remote.getImportableFolders(classId)

    suspend fun importFolder(classId: String, folderId: String, parentId: String?) = remote.importFolder(classId, folderId, parentId)

    /**
     * The order is stored by enum name. A missing value, or a name that no SortType constant has,
     * gives NAME_ASCENDING, so renaming a constant resets users to that order.
     */
    fun getSortType(): SortType = preferences.getString(Constants.Settings.KEY_FOX_DRIVE_SORT_TYPE, null)
        ?.let { name -> SortType.values().firstOrNull { it.name == name } } ?: SortType.NAME_ASCENDING

    /**
     * apply updates the in-memory settings at once and writes the file in the background, so a
     * getSortType call right after sees the new order.
     */
    fun setSortType(sortType: SortType) =
        preferences.edit().putString(Constants.Settings.KEY_FOX_DRIVE_SORT_TYPE, sortType.name).apply()
}
