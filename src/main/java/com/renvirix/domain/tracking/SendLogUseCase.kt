/*
 * Sends the locally stored tracking log, but only when the repository reports at least one stored
 * element. Before sending, it builds a metadata record that describes the app build, the Java
 * runtime version, the Android SDK level and the device manufacturer, and hands it to the
 * repository's send call.
 */
package com.renvirix.domain.tracking

import android.os.Build
import com.renvirix.data.model.tracking.TrackingMetadata
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.utils.CommonUtils

class SendLogUseCase(
    private val trackingRepository: TrackingRepository
) : BaseUseCase<Unit, SendLogUseCase.Params?>() {

    class Params

    override suspend fun run(params: Params?): Result<Unit> {
        // If the log is empty, the method returns the same empty success as a completed send, so
        // callers cannot tell the two cases apart and no send is made.
        if (trackingRepository.getCountOfElementsInLog() == 0) return Result.Success.Empty

        val metadata = TrackingMetadata(
            service = TrackingMetadata.Service(
                eventsFlushVersion = "TeamFox",
                applicationVersion = "3.4.0 (471)",
                buildType = "PROD",
                language = TrackingMetadata.Service.NameVersion(
                    name = "Java",
                    version = System.getProperty("java.runtime.version") ?: ""
                ),
                os = TrackingMetadata.Service.NameVersion(
                    name = "Android",
                    version = Build.VERSION.SDK_INT.toString()
                )
            ),
            system = TrackingMetadata.System(
                deviceManufacturer = CommonUtils.getDeviceName()
            )
        )

        trackingRepository.sendLog(metadata)

        return Result.Success.Empty
    }
}
