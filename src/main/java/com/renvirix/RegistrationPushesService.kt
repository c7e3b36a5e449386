package com.renvirix

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.auth.GetFcmTokenFlowUseCase
import com.renvirix.utils.CommonUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.androidannotations.api.builder.ServiceIntentBuilder
import org.koin.android.ext.android.inject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Registers the device's push token with the backend for the signed-in user: the new token in
 * EXTRA_NEW_TOKEN, which is kept, or else the one kept before. Without a token it does nothing.
 */
@Suppress("DEPRECATION")
open class RegistrationPushesService : IntentService("RegistrationPushesService") {

    private val remoteFacade: RemoteFacade by inject()
    private val settingsRepository: SettingsRepository by inject()
    private val getFcmTokenFlowUseCase: GetFcmTokenFlowUseCase by inject()

    override fun onHandleIntent(intent: Intent?) = runBlocking {
        val token = intent?.getStringExtra(EXTRA_NEW_TOKEN)?.also { settingsRepository.setFCMToken(it) }
            ?: getFcmTokenFlowUseCase(GetFcmTokenFlowUseCase.Params()).first()
        if (token.isNotEmpty()) runCatching {
            remoteFacade.execute {
                remoteFacade.create(PushService::class.java).register(PushRegistration(token, CommonUtils.getPlatform()))
            }
        }
        Unit
    }

    class PushRegistration(val token: String, val platform: String)

    interface PushService {
        @POST("api/Push/register")
        suspend fun register(@Body body: PushRegistration): Response<Unit>
    }

    companion object {
        const val EXTRA_NEW_TOKEN = "EXTRA_NEW_TOKEN"
    }
}

/**
 * The service as the manifest declares it, with its intent builder.
 */
class RegistrationPushesService_ : RegistrationPushesService() {

    class IntentBuilder_(context: Context) :
        ServiceIntentBuilder<IntentBuilder_>(context, RegistrationPushesService_::class.java)

    companion object {
        fun intent(context: Context) = IntentBuilder_(context)
    }
}
