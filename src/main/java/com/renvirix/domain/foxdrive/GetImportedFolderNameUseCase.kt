package com.renvirix.domain.foxdrive

import com.google.gson.Gson
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.foxdrive.FolderImportError

/**
 * The name of the folder that a folder import reported on, from the report's JSON.
 */
class GetImportedFolderNameUseCase(private val gson: Gson) :
    BaseUseCase<String, GetImportedFolderNameUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> =
        Result.Success.Value(gson.fromJson(params.json, FolderImportError::class.java).folderName)

    class Params(val json: String)
}
