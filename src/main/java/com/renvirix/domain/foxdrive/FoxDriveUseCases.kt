/*
 * Wraps drive repository calls as use cases scoped to the current class. Most of them extend
 * FoxDriveUseCase, whose done helper resolves the class id through currentClassAndPupil, passes it
 * to a repository lambda, and wraps the lambda's return value in a success Result.
 * GetFoxDriveFolderUseCase also reads the pupil id and the active role, and turns the raw
 * DriveItem list into FoxDriveItem models carrying the folder's access type. The shared-file name
 * and sort type use cases need no class and extend BaseUseCase directly.
 */
package com.renvirix.domain.foxdrive

import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.SortType
import com.renvirix.data.source.foxdrive.FoxDriveRemoteDataSource.DriveItem
import com.renvirix.data.source.foxdrive.FoxDriveRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.messages.currentClassAndPupil
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.foxdrive.AccessType
import com.renvirix.presentation.model.foxdrive.FoxDriveItem
import com.renvirix.presentation.model.foxdrive.StorageSize
import kotlinx.coroutines.flow.first

/**
 * A use case on the drive of the current class.
 */
abstract class FoxDriveUseCase<T, P>(private val settings: SettingsRepository) : BaseUseCase<T, P>() {

    /**
     * Uses only the first component of the pair that currentClassAndPupil returns and drops the
     * pupil part.
     */
    protected suspend fun classId() = settings.currentClassAndPupil().first

    /**
     * Resolves the class id again on every call, so each run sees the class that is current at
     * that moment. It then runs block with that id and wraps the return value. Exceptions from
     * block are not caught here. For example, done { repository.delete(it, id) } calls delete with
     * the class id as it.
     */
    protected suspend fun <R> done(block: suspend (String) -> R): Result<R> = Result.Success.Value(block(classId()))
}

/**
 * A folder of the drive (the root when folderId is null): its items, the viewer's access and the class's storage.
 */
class GetFoxDriveFolderUseCase(private val repository: FoxDriveRepository, private val settings: SettingsRepository) :
    FoxDriveUseCase<GetFoxDriveFolderUseCase.Folder, GetFoxDriveFolderUseCase.Params>(settings) {

    override suspend fun run(params: Params): Result<Folder> {
        // Class and pupil ids come from one call. pupilId may be null and is handed to every item.
        val (classId, pupilId) = settings.currentClassAndPupil()
        // isParent is true only for the PARENT role. Every item and the Folder carry this value.
        val isParent = settings.getActiveRole().first() == RoleType.PARENT
        // A null folderId goes to the repository as it is.
        val folder = repository.getFolder(classId, params.folderId)
        // valueOf is exact and case-sensitive. It throws IllegalArgumentException when the
        // backend's accessType string matches no AccessType constant, so a value that differs only
        // in letter case fails.
        val access = AccessType.valueOf(folder.accessType)
        // The name uses a safe call on folder.folder, so it is null when the response has no
        // folder object.
        return Result.Success.Value(
            Folder(
                folder.folder?.name,
                folder.items.map { it.toItem(isParent, access, pupilId) },
                StorageSize(folder.storage.used, folder.storage.max, folder.storage.isUnlimited),
                access,
                isParent
            )
        )
    }

    /**
     * Type "folder" sets the first flag and "file" the second. Any other type string leaves both
     * false. A null updatedAt becomes an empty string.
     */
    private fun DriveItem.toItem(isParent: Boolean, access: AccessType, pupilId: String?) = FoxDriveItem(
        id, name, type == "folder", type == "file", size, updatedAt.orEmpty(), parentId, isSharingAllowed, isParent, access, pupilId
    )

    class Params(val folderId: String?)

    /**
     * name may be null. accessType and isParent hold the same values every item received.
     */
    class Folder(
        val name: String?,
        val items: List<FoxDriveItem>,
        val storage: StorageSize,
        val accessType: AccessType,
        val isParent: Boolean
    )
}

/**
 * Creates a folder named name under parentId in the current class. A null parentId passes through,
 * and the repository's return value comes back unchanged as Any.
 */
class CreateFoxDriveFolderUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<Any, CreateFoxDriveFolderUseCase.Params>(settings) {
    override suspend fun run(params: Params) = done { repository.createFolder(it, params.parentId, params.name) }
    class Params(val parentId: String?, val name: String)
}

/**
 * Renames the item with the given id in the current class. The repository's return value passes
 * through as Any.
 */
class RenameFoxDriveItemUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<Any, RenameFoxDriveItemUseCase.Params>(settings) {
    override suspend fun run(params: Params) = done { repository.rename(it, params.id, params.name) }
    class Params(val id: String, val name: String)
}

/**
 * Deletes the item with the given id from the current class's drive. The return value is not
 * interpreted here.
 */
class DeleteFoxDriveItemUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<Any, DeleteFoxDriveItemUseCase.Params>(settings) {
    override suspend fun run(params: Params) = done { repository.delete(it, params.id) }
    class Params(val id: String)
}

/**
 * Moves a file into a folder; the backend refuses a same-named file there (already_exists) and a folder whose
 * editing is off (not_access).
 */
class MoveFoxDriveFileUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<Any, MoveFoxDriveFileUseCase.Params>(settings) {
    /**
     * The arguments go in the order class id, file id, target folder id.
     */
    override suspend fun run(params: Params) = done { repository.move(it, params.fileId, params.folderId) }
    class Params(val fileId: String, val folderId: String)
}

/**
 * Returns the repository's share link string for the item with the given id in the current class.
 */
class GetFoxDriveShareLinkUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<String, GetFoxDriveShareLinkUseCase.Params>(settings) {
    override suspend fun run(params: Params) = done { repository.shareLink(it, params.id) }
    class Params(val id: String)
}

/**
 * The name that the item of a share link (its id) downloads under.
 */
class GetFoxDriveSharedFileNameUseCase(private val repository: FoxDriveRepository) : BaseUseCase<String?, String>() {
    /**
     * Params is the bare id string, and no class id is read. A null name from the repository
     * becomes a null value inside the success.
     */
    override suspend fun run(params: String) = Result.Success.Value(repository.sharedFileName(params))
}

/**
 * Asks the backend to send the folder's download to the user's email; the result is that address.
 */
class SendFoxDriveDownloadUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<String, SendFoxDriveDownloadUseCase.Params>(settings) {
    /**
     * The returned string is whatever sendDownload gives back, passed on unchanged.
     */
    override suspend fun run(params: Params) = done { repository.sendDownload(it, params.id) }
    class Params(val id: String)
}

/**
 * The folders of the user's other classes that can be imported into this drive.
 */
class GetImportableFoxDriveFoldersUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<List<DriveItem>, GetImportableFoxDriveFoldersUseCase.Params>(settings) {
    /**
     * Only the class id is needed. The DriveItem list is returned as it is, so an empty list gives
     * an empty success.
     */
    override suspend fun run(params: Params) = done { repository.getImportableFolders(it) }
    class Params
}

/**
 * Copies folderId into the current class under parentId. A null parentId goes to the repository as
 * it is.
 */
class ImportFoxDriveFolderUseCase(private val repository: FoxDriveRepository, settings: SettingsRepository) :
    FoxDriveUseCase<Any, ImportFoxDriveFolderUseCase.Params>(settings) {
    override suspend fun run(params: Params) = done { repository.importFolder(it, params.folderId, params.parentId) }
    class Params(val folderId: String, val parentId: String?)
}

/**
 * Reads the stored drive sort order. Params is Unit because no class id is involved.
 */
class GetFoxDriveSortTypeUseCase(private val repository: FoxDriveRepository) : BaseUseCase<SortType, Unit>() {
    override suspend fun run(params: Unit) = Result.Success.Value(repository.getSortType())
}

/**
 * Params is the SortType itself. The wrapped value is whatever setSortType returns, which is Unit
 * by the declared type.
 */
class SetFoxDriveSortTypeUseCase(private val repository: FoxDriveRepository) : BaseUseCase<Unit, SortType>() {
    override suspend fun run(params: SortType) = Result.Success.Value(repository.setSortType(params))
}
