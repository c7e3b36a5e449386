/*
 * Signs the user out by removing all WebView cookies, clearing stored user info in settings, then
 * logging out through the auth repository, and returns an empty success.
 */
package com.renvirix.domain.user

import android.webkit.CookieManager
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class ClearUserInfoUseCase(
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Any?, ClearUserInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<*> {
        // A null callback means the steps below go ahead without waiting for cookie removal to
        // finish.
        CookieManager.getInstance().removeAllCookies(null)

        settingsRepository.clearUserInfo()
        authRepository.logout()
        return Result.Success.Empty
    }

    class Params
}
