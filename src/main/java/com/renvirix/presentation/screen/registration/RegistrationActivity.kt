/*
 * Runs the multi-step registration flow by turning the view model's LiveData streams into screen
 * changes. The Koin-provided view model gets the add-code flag from the launching intent. Each
 * step value swaps a matching fragment into the container, and the progress flag fades an overlay
 * in or out. One-shot action values open the login, inventory, demo-access or email-confirmation
 * screens, or an error dialog. Back presses go to the view model, not to the default handling.
 */
package com.renvirix.presentation.screen.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.transition.Fade
import androidx.transition.TransitionManager
import butterknife.BindView
import com.renvirix.NotificationServiceUtils
import com.renvirix.R
import com.renvirix.RegistrationPushesService_
import com.renvirix.presentation.base.activity.BaseNewActivity
import com.renvirix.presentation.screen.demo.AccessDemoClassActivity
import com.renvirix.presentation.screen.registration.RegistrationViewModel.Step.*
import com.renvirix.presentation.screen.registration.steps.ConfirmEmailFragment
import com.renvirix.presentation.screen.registration.steps.EnterCodeFragment
import com.renvirix.presentation.screen.registration.steps.RelationshipFragment
import com.renvirix.presentation.screen.registration.steps.emailpassword.EmailPasswordFragment
import com.renvirix.presentation.screen.registration.steps.entername.EnterNameFragment
import com.renvirix.presentation.screen.registration.steps.organizationinfo.OrganizationInfoFragment
import com.renvirix.presentation.screen.registration.steps.provide_email.ProvideEmailRegistrationFragment
import com.renvirix.presentation.screen.sso_auth.register.RegisterWithSsoFragment
import com.renvirix.tracking.TrackingEvent
import com.renvirix.ui.activities.ConfirmationEmailActivity_
import com.renvirix.ui.activities.InventoryActivity_
import com.renvirix.ui.activities.LoginActivity_
import com.renvirix.utils.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class RegistrationActivity : BaseNewActivity<RegistrationViewModel>() {

    companion object {

        private const val EXTRA_IS_ADD_CODE = "EXTRA_IS_ADD_CODE"
        const val REQUEST_CODE = 900

        /**
         * The flag is stored under the private extra key and read back when the view model is
         * created, where it defaults to false if absent.
         */
        fun newIntent(context: Context, isAddCode: Boolean) =
            Intent(context, RegistrationActivity::class.java).apply {
                putExtra(EXTRA_IS_ADD_CODE, isAddCode)
            }
    }

    /**
     * The view model is created lazily on first access, and parametersOf hands the intent flag to
     * its Koin definition.
     */
    override val viewModel: RegistrationViewModel by viewModel {
        parametersOf(intent.getBooleanExtra(EXTRA_IS_ADD_CODE, false))
    }

    @BindView(R.id.fl_progress_layout)
    lateinit var flProgress: FrameLayout

    @BindView(R.id.fl_root)
    lateinit var flRoot: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen event is sent on every onCreate, including re-creation after a configuration
        // change.
        trackingClient.trackEvent(TrackingEvent.Screen.Registration)
        // Observers use this activity as lifecycle owner, so values arrive only while it is
        // started and the observers are dropped on destroy.
        initViewModel()
    }

    /**
     * super is not called, so back never finishes the activity by itself; the view model decides
     * whether to change step or leave.
     */
    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    private fun initViewModel() {
        viewModel.showProgress.observe(this, Observer {
            // Nulls are ignored, and the overlay changes only when the requested state differs
            // from its current one; for example, true while already VISIBLE does nothing, so no
            // fade restarts.
            if (it != null && (flProgress.visibility == View.VISIBLE) != it) {
                // The delayed transition must begin before the visibility change so that Fade
                // animates it, and it is limited to the progress overlay.
                TransitionManager.beginDelayedTransition(flRoot, Fade().apply { addTarget(flProgress) })
                flProgress.visibility = if (it) View.VISIBLE else View.GONE
            }
        })

        viewModel.step.observe(
            this,
            Observer { step ->
                if (step != null) {
                    // Any step not listed here returns from the observer and leaves the current
                    // fragment in place.
                    val fragment = when (step) {
                        ENTER_CODE -> EnterCodeFragment.newInstance()
                        ORGANIZATION_INFO -> OrganizationInfoFragment.newInstance()
                        RELATIONS -> RelationshipFragment.newInstance()
                        ENTER_EMAIL_PASSWORD -> EmailPasswordFragment.newInstance()
                        ENTER_SSO_EMAIL -> ProvideEmailRegistrationFragment.newInstance()
                        CONFIRM_EMAIL -> ConfirmEmailFragment.newInstance()
                        ENTER_NAME_SURNAME -> EnterNameFragment.newInstance()
                        else -> return@Observer
                    }

                    // Fragments are replaced without a back stack entry, so moving back between
                    // steps relies on the view model's step value.
                    supportFragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.fl_container, fragment)
                            .commit()
                }
            }
        )
        viewModel.openSsoScreen.observe(this) {
            if (it != null) {
                supportFragmentManager.beginTransaction().apply {
                    // The SSO fragment takes the school id from the emitted value and, like the
                    // step fragments, is not added to the back stack.
                    replace(R.id.fl_container, RegisterWithSsoFragment.newInstance(it.schoolId))
                    commit()
                }
            }

        }
        viewModel.loggedInAction.observe(this, Observer {
            if (it != null) {
                // The push registration service starts only when the notification service is
                // available, and the inventory screen opens either way.
                if (NotificationServiceUtils.isAvailableNotificationService(this)) {
                    RegistrationPushesService_.intent(this).start()
                }
                InventoryActivity_.intent(this).start()
                // Finishing removes registration from the task, so back from the inventory screen
                // does not return here.
                finish()
            }
        })

        viewModel.showLoginScreenAction.observe(this, Observer {
            if (it != null) {
                LoginActivity_.intent(this).start()
                finish()
            }
        })

        viewModel.showNoInvitationCodeScreenAction.observe(this, Observer {
            if (it != null) {
                // This activity is not finished, so the user comes back to registration from the
                // demo screen.
                startActivity(AccessDemoClassActivity.newIntent(this))
            }
        })

        viewModel.showEmailConfirmationAction.observe(this, Observer {
            if (it != null) {
                ConfirmationEmailActivity_.intent(this)
                    .email(it)
                    .start()
            }
        })

        viewModel.showInvitationCodeErrorAction.observe(this, Observer {
            if (it != null) {
                // The dialog shows the error title and the value's message, with a cancel button
                // and a button labelled by the value's resource id; the listener gets both the
                // error value and this activity.
                DialogUtils.createAndShowDialog(
                    this,
                    getString(R.string.error),
                    getString(it.errorTextResId),
                    it.openButtonTextResId,
                    R.string.cancel,
                    InvitationCodeErrorYesNoListener(it, this)
                )
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_container_with_progress

}
