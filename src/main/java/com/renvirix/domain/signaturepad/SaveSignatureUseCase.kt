/*
 * Saves a signature bitmap for a message id through the file helper, as a use case whose result
 * carries no value.
 */
package com.renvirix.domain.signaturepad

import android.graphics.Bitmap
import com.renvirix.data.helpers.FileHelper
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class SaveSignatureUseCase(
    private val fileHelper: FileHelper
) : BaseUseCase<Any, SaveSignatureUseCase.Params>() {

    override suspend fun run(params: Params): Result<Any> {
        fileHelper.saveSignatureMessage(params.messageId, params.bitmap)

        return Result.Success.Empty
    }

    /**
     * Holds the bitmap and the message id that run passes to saveSignatureMessage.
     */
    data class Params(
        val bitmap: Bitmap,
        val messageId: String
    )
}
