package com.renvirix.presentation.model.foxdrive

/**
 * A folder or file of the class drive as the lists show it; isParent and accessType are the viewer's.
 */
data class FoxDriveItem(
    val id: String,
    val name: String,
    val isFolder: Boolean,
    val isRealFile: Boolean,
    val size: Long,
    val updatedAt: String,
    val parentItemId: String?,
    val isSharingAllowed: Boolean,
    val isParent: Boolean,
    val accessType: AccessType,
    val pupilId: String? = null
) {
    val isFile get() = !isFolder
}

enum class AccessType { READ, WRITE }

/**
 * What the actions sheet offers for an item.
 */
enum class Action { DOWNLOAD_ALL, SHARE, MOVE, EDIT, RENAME, DELETE }

/**
 * Drive features the app leaves to the web version.
 */
enum class WebFeature { EDIT_FOLDER, EDIT_FILE }

/**
 * Bytes used and allowed; negative when unknown.
 */
data class StorageSize(val used: Long, val max: Long, val isUnlimited: Boolean)

/**
 * The header of a folder: the read-only label (showSize) or the storage it uses.
 */
data class FolderInfo(val showSize: Boolean, val size: StorageSize)
