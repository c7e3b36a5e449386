/*
 * Adds app-specific headers to each outgoing OkHttp request, then passes the rebuilt request down
 * the chain. On every call it reads the current class id, pupil id and active role from the
 * settings facade, so the headers follow whatever the settings hold at send time. Empty ids leave
 * their headers out. Type, platform and version headers are added to every request, and the device
 * header only to login URLs.
 */
package com.renvirix.data.facades

import com.renvirix.data.enums.RoleType
import com.renvirix.settings.SettingsFacade
import com.renvirix.utils.CommonUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Implementation of api specific http headers setup.
 *
 */
class HttpHeaderInterceptor(private val settingsFacade: SettingsFacade) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Values are read per request, not cached, so a class or pupil switch applies from the
        // next call.
        val classId = settingsFacade.getCurrentClassId()
        val pupilId = settingsFacade.getCurrentPupilId()
        val role = settingsFacade.getActiveRole()
        val requestBuilder = request.newBuilder()
        if (classId.isNotEmpty()) {
            requestBuilder.addHeader("X-FOX-CLASS-ID", classId)
        }
        if (pupilId.isNotEmpty()) {
            val requestUrl : String = request.url.toString()
            // For survey-option URLs the pupil header is sent only to the PARENT role; any other
            // URL gets it whenever a pupil id is set.
            if ( requestUrl.contains("tables/messagesurveyoptions") ) {
                if ( role == RoleType.PARENT )
                    requestBuilder.addHeader("X-FOX-PUPIL-ID", pupilId)
            } else {
                requestBuilder.addHeader("X-FOX-PUPIL-ID", pupilId)
            }
        }
        requestBuilder.addHeader("X-FOX-TYPE", "TeamFox")

        requestBuilder.addHeader("X-FOX-PLATFORM", CommonUtils.getPlatform())

        val requestUrl : String = request.url.toString()
        // Device name goes out only when the URL string contains the login path.
        if ( requestUrl.contains("Users/login") ) {
            requestBuilder.addHeader("X-FOX-DEVICE", CommonUtils.getDeviceName())
        }

        requestBuilder.addHeader("X-FOX-VERSION", "3.4.0")
        return chain.proceed(requestBuilder.build())
    }
}
