/*
 * Koin module that wires the drive feature: one shared repository built on the remote data source
 * and the Android context, use cases created anew on every injection, and two view models. Screens
 * get a view model, its use cases are injected into it, and every use case that asks for the
 * repository gets the same instance. Each bare get() is resolved by the type of the constructor
 * parameter in that position, so any type it names must be defined in this or another loaded
 * module.
 */
package com.renvirix.di

import com.renvirix.data.source.foxdrive.FoxDriveRemoteDataSource
import com.renvirix.data.source.foxdrive.FoxDriveRepository
import com.renvirix.domain.foxdrive.CreateFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.DeleteFoxDriveItemUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveShareLinkUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveSharedFileNameUseCase
import com.renvirix.domain.foxdrive.GetFoxDriveSortTypeUseCase
import com.renvirix.domain.foxdrive.GetImportableFoxDriveFoldersUseCase
import com.renvirix.domain.foxdrive.ImportFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.MoveFoxDriveFileUseCase
import com.renvirix.domain.foxdrive.RenameFoxDriveItemUseCase
import com.renvirix.domain.foxdrive.SendFoxDriveDownloadUseCase
import com.renvirix.domain.foxdrive.SetFoxDriveSortTypeUseCase
import com.renvirix.presentation.screen.foxdrive.folder.main.FoxDriveMainFolderViewModel
import com.renvirix.presentation.screen.foxdrive.folder.moveto.FoxDriveMoveToViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The class drive: its repository, use cases and view models.
 */
val foxDriveModule = module {
    // single keeps one repository per Koin application, so any state it holds is shared by all
    // users. The data source is built inline here, so it cannot be injected anywhere else.
    single { FoxDriveRepository(FoxDriveRemoteDataSource(get()), androidContext()) }
    // factory builds a new use case on every request, so use cases hold no state between screens.
    factory { GetFoxDriveFolderUseCase(get(), get()) }
    factory { CreateFoxDriveFolderUseCase(get(), get()) }
    factory { RenameFoxDriveItemUseCase(get(), get()) }
    factory { DeleteFoxDriveItemUseCase(get(), get()) }
    factory { MoveFoxDriveFileUseCase(get(), get()) }
    factory { GetFoxDriveShareLinkUseCase(get(), get()) }
    factory { GetFoxDriveSharedFileNameUseCase(get()) }
    factory { SendFoxDriveDownloadUseCase(get(), get()) }
    factory { GetImportableFoxDriveFoldersUseCase(get(), get()) }
    factory { ImportFoxDriveFolderUseCase(get(), get()) }
    factory { GetFoxDriveSortTypeUseCase(get()) }
    factory { SetFoxDriveSortTypeUseCase(get()) }
    // The root folder's screen passes no folder; a sub-folder's passes its id.
    viewModel { params -> FoxDriveMainFolderViewModel(params.getOrNull(String::class), get(), get(), get(), get(), get()) }
    // These values are taken by position, unlike the by-type lookup above. Callers must pass
    // fileId first and sourceFolderId second, and either may be null.
    viewModel { (fileId: String?, sourceFolderId: String?) -> FoxDriveMoveToViewModel(fileId, sourceFolderId, get(), get()) }
}
