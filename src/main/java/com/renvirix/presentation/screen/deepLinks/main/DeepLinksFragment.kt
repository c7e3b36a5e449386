/*
 * Routes one incoming link URI. The fragment reads the URI from its arguments, passes it to the
 * view model's checkLink, and then reacts to whichever navigation or permission event the view
 * model emits. Most events end by finishing the host activity, so the fragment works as a one-shot
 * dispatcher. Storage-permission and settings results come back through two callback fields, which
 * the registered result launchers invoke, and each new request replaces the previous callback. SSO
 * login runs as a result-based activity and reports its completion back to the view model.
 */
package com.renvirix.presentation.screen.deepLinks.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.BuildConfig
import com.renvirix.R
import com.renvirix.common.extension.color
import com.renvirix.common.extension.downloadFile
import com.renvirix.data.helpers.CustomTabsHelper
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.databinding.FragmentDeepLinksBinding
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.screen.main.MainActivity
import com.renvirix.presentation.screen.sso_auth.login.LoginWebSsoActivity
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import com.renvirix.utils.DialogUtils
import com.renvirix.utils.DialogsUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeepLinksFragment :
    BaseViewBindingFragment<DeepLinksViewModel, FragmentDeepLinksBinding>(R.layout.fragment_deep_links) {

    companion object {
        const val TAG = "DeepLinksFragment"
        private const val LINK_URI_ARG = "LINK_URI_ARG"

        /**
         * The URI is stored as a parcelable argument so it survives fragment recreation, and link
         * reads it back from there.
         */
        fun newInstance(linkUri: Uri) = DeepLinksFragment().apply {
            arguments = Bundle().apply {
                putParcelable(LINK_URI_ARG, linkUri)
            }
        }
    }

    /**
     * The non-null assertion throws on first access, in initViewModel, if the fragment was created
     * without newInstance.
     */
    private val link: Uri by lazy { arguments?.getParcelable(LINK_URI_ARG)!! }

    override val viewModel: DeepLinksViewModel by viewModel()

    override val viewBinding: FragmentDeepLinksBinding by viewBinding(CreateMethod.BIND)

    /**
     * This is reassigned just before each permission request, so only the handlers of the latest
     * request see the result map of permission to granted flag.
     */
    var downloadPermissionsCallback: ((Map<String, @JvmSuppressWildcards Boolean>) -> Unit)? =
        null
    var openSettingsCallback: (() -> Unit)? = null

    private val requestPermissionResult = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        downloadPermissionsCallback?.invoke(it)
    }

    /**
     * The result code is not used, because the settings screen returns no grant data, so the
     * callback rechecks the permissions itself.
     */
    internal val openSettingsResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        openSettingsCallback?.invoke()
    }

    override fun init() {
        super.init()
        initViewModel()
    }

    fun initViewModel() {
        viewModel.checkLink(link)

        // Each event carries three handlers, and checkPermissions decides which one runs.
        viewModel.requestDownloadPermissions.observe(this) { (onGranted, onDenied, onSkipped) ->
            checkPermissions(
                permissions = listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                onGranted = onGranted,
                onDenied = onDenied,
                onSkipped = onSkipped
            )
        }

        viewModel.onOpenApplicationSettings.observe(viewLifecycleOwner) { (onGranted, onDenied) ->
            DialogsUtils.showDialogNoCaps(
                requireContext(),
                getString(R.string.permission_dialog_title, BuildConfig.APPLICATION_TYPE),
                getString(R.string.permission_dialog_message),
                R.string.settings,
                listener = object : DialogsUtils.YesNoButtonListener {
                    override fun onPositiveButtonClicked(): Boolean {
                        // This opens this app's details page in system settings, where the user
                        // can grant storage access by hand.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.parse("package:" + BuildConfig.APPLICATION_ID)
                        }
                        // The callback is assigned before launch so the result handler finds it on
                        // return, where the permissions are checked again.
                        openSettingsCallback = {
                            if (checkIsPermissionsGranted(
                                    listOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            ) {
                                onGranted()
                            } else {
                                onDenied()
                            }
                        }
                        openSettingsResult.launch(intent)
                        return true
                    }

                    override fun onNegativeButtonClicked(): Boolean {
                        onDenied()
                        return true
                    }
                }
            )
        }

        viewModel.downloadAction.observe(this) {
            // The download is handed to the host activity, and the screen closes at once.
            requireActivity().downloadFile(it.filename, it.url, it.headers)
            requireActivity().finish()
        }

        viewModel.closeAction.observe(this) { requireActivity().finish() }

        viewModel.unauthorizedAction.observe(this) {
            LoginActivity_.intent(this@DeepLinksFragment)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .start()
            requireActivity().finish()
        }

        viewModel.homeScreenAction.observe(this) {
            // MainActivity is started only when this activity is the task root. Otherwise,
            // finishing simply reveals the screen already beneath it.
            if (requireActivity().isTaskRoot) {
                val intent = MainActivity.newIntent(requireContext()).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            requireActivity().finish()
        }

        viewModel.mainScreenAction.observe(this) { notifyData ->
            val intent = MainActivity.newIntent(requireContext()).apply {
                // Adding CLEAR_TASK to NEW_TASK empties the task, so MainActivity becomes its only
                // activity and receives notifyData under PUSH_DATA.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(MainActivity.PUSH_DATA, notifyData)
            }
            startActivity(intent)
            requireActivity().finish()
        }

        viewModel.noAccessToClass.observe(this) {
            InventoryActivity_.intent(this@DeepLinksFragment)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .start()
            requireActivity().finish()
        }

        viewModel.openExpirationScreenAction.observe(this) {
            startActivity(ExpirationHelper.getIntent(requireContext(), it))
            requireActivity().finish()
        }

        // Request code 333 marks the SSO login result in onActivityResult
        viewModel.loginWithUntisUrl.observe(this) { url ->
            val intent = LoginWebSsoActivity.getIntent(requireContext(), url)
            startActivityForResult(intent, 333)
        }

        viewModel.browserLinkAction.observe(this) {
            // A null result means no Custom Tabs browser was found, so a plain ACTION_VIEW intent
            // is tried instead.
            val customTabsPackageName = CustomTabsHelper.getPackageNameToUse(requireContext())

            if (customTabsPackageName == null) {
                val browserIntent = Intent(Intent.ACTION_VIEW, it)
                // When no activity can open the link, the activity is finished only from the
                // dialog's callback, not right away.
                if (browserIntent.resolveActivity(requireActivity().packageManager) == null) {
                    val hostActivity = requireActivity()
                    DialogUtils.createAndShowDialog(
                        requireContext(),
                        getString(R.string.please_install_web_browser),
                        getString(R.string.oops),
                        { hostActivity.finish() },
                        false
                    )
                } else {
                    startActivity(browserIntent)
                    requireActivity().finish()
                }
            } else {
                val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                    .setNavigationBarDividerColor(
                        requireContext().color(R.color.colorBasicMidBluishGrey)
                    )
                    .setToolbarColor(requireContext().color(R.color.colorBasicWhite))
                    .build()

                CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(colorSchemeParams)
                    .build()
                    .apply {
                        // This pins the tab to the package chosen by CustomTabsHelper.
                        intent.setPackage(customTabsPackageName)
                    }
                    .launchUrl(requireContext(), it)

                requireActivity().finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and data are ignored, so any return from request 333, even a cancelled
        // one, tells the view model that login completed.
        if (requestCode == 333) {
            viewModel.loginSsoCompleted()
        }
    }

    private fun checkPermissions(
        permissions: List<String>,
        onGranted: () -> Unit,
        onDenied: () -> Unit,
        onSkipped: () -> Unit
    ) {
        // If the permissions are already granted, onGranted runs synchronously and no request is
        // launched.
        if (!checkIsPermissionsGranted(permissions)) {
            // Stays true while the system answers without showing its dialog
            var isFirstLaunch = true

            downloadPermissionsCallback = { receivedPermissions ->
                when {
                    // Every permission must map to true. A missing key counts as not granted.
                    permissions.all { receivedPermissions[it] == true } -> onGranted()
                    isFirstLaunch -> onSkipped()
                    else -> onDenied()
                }
            }

            requestPermissionResult.launch(permissions.toTypedArray())

            // The flag is cleared on the main thread, the same thread that delivers the permission
            // result, so both read and write it in sequence.
            MainScope().launch {
                delay(500)
                isFirstLaunch = false
            }
        } else {
            onGranted()
        }
    }

    /**
     * The loop returns false at the first permission that is not granted. An empty list returns
     * true.
     */
    private fun checkIsPermissionsGranted(permissions: List<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(requireActivity(), it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
