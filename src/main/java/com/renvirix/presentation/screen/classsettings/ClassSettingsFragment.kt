/*
 * Renders and edits one school class's settings by forwarding each widget change to
 * ClassSettingsViewModel and drawing the view model's LiveData and flow state back onto the views.
 * init wires listeners first, then the toolbar, then the two name-list adapters, and finally the
 * observers, so both adapters exist before any list is submitted. Because observers fill widgets
 * with setText, setSelection and isChecked, the listeners attached earlier also fire for those
 * programmatic updates and send the loaded values back to the view model. A logo change goes
 * through a bottom-sheet picker, then the crop contract, then uploadClassLogo, and the uploaded
 * result is redrawn without caching.
 */
package com.renvirix.presentation.screen.classsettings

import android.net.Uri
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.common.extension.color
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.toUTCString
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.events.ReloadInventoryEvent
import com.renvirix.data.helpers.ReadOnlyPlusFeatureHelper
import com.renvirix.data.helpers.StringsHelper
import com.renvirix.databinding.FragmentClassSettingsBinding
import com.renvirix.presentation.adapter.classsettings.NameListAdapter
import com.renvirix.presentation.base.activity.BaseUCropActivity
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.dialog.EditPhotoBottomSheetDialog
import com.renvirix.tracking.TrackingEvent
import com.renvirix.utils.DialogUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class ClassSettingsFragment :
    BaseViewBindingFragment<ClassSettingsViewModel, FragmentClassSettingsBinding>(
        R.layout.fragment_class_settings
    ) {

    override val viewModel: ClassSettingsViewModel by viewModel()
    override val viewBinding: FragmentClassSettingsBinding by viewBinding(CreateMethod.BIND)

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, as the
     * Activity Result API requires. A null result means no cropped file came back, so nothing is
     * tracked or uploaded.
     */
    private val activityResultLauncher = registerForActivityResult(BaseUCropActivity.contract) { fileUri ->
        if (fileUri != null) {
            trackingClient.trackEvent(TrackingEvent.Action.ChangeClassPicture)
            viewModel.uploadClassLogo(fileUri)
        }
    }

    /**
     * Both adapters are assigned in initAdapter, which init runs before initViewModel, so the list
     * observers can call submitList on them.
     */
    private lateinit var teachersAdapter: NameListAdapter
    private lateinit var principalsAdapter: NameListAdapter

    /**
     * The order is significant: initAdapter must come before initViewModel, because LiveData can
     * deliver a cached value as soon as it is observed.
     */
    override fun init() {
        super.init()
        trackingClient.trackEvent(TrackingEvent.Screen.ClassSettings)
        initViews()
        initToolbar()
        initAdapter()
        initViewModel()
    }

    private fun initToolbar() {
        with(viewBinding) {
            tbClassSettingsToolbar.setNavigationIcon(R.drawable.ic_close_new)
            tbClassSettingsToolbar.setNavigationOnClickListener {
                viewModel.onCloseClicked()
            }
            tbClassSettingsToolbar.inflateMenu(R.menu.menu_save)
            // The lambda's value is what onSaveClicked returns, and the toolbar uses it as the
            // menu click's handled flag.
            tbClassSettingsToolbar.setOnMenuItemClickListener {
                viewModel.onSaveClicked()
            }
        }
    }

    private fun initViews() {
        with(viewBinding) {
            // The spinner's item order must match the position mapping below, where position 0
            // means first-name order and any other position means last-name order.
            classOrderOfStudentsSpinner.adapter = ArrayAdapter(
                requireContext(),
                R.layout.item_spinner,
                resources.getStringArray(R.array.order_of_student_list)
            )
            flFrameLogo.setOnSingleClickListener {
                viewModel.onLogoClicked()
            }
            // Every change clears the field's error, including changes made by the schoolClass
            // observer's setText. An error shown by classNameValidated therefore lasts until the
            // next edit.
            etClassName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tilClassName.isErrorEnabled = false
                    viewModel.onClassNameChanged(s)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
            // Same pattern as the class name: any edit hides the subject error and passes the new
            // text to the view model.
            etTeacherSubject.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tilTeacherSubject.isErrorEnabled = false
                    viewModel.onSubjectChanged(s)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
            tvClassPlanLabelSettings.setOnSingleClickListener {
                viewModel.onPlanLabelClicked()
            }
            // The spinner's items are the keys of the schoolYears map, so the selected label is
            // passed on as a plain String.
            schoolYearEditSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.onSchoolYearChanged(parent?.selectedItem as String)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
            // Only the position is read. It is turned back into the enum string that the
            // teacherToClass observer compares against when it restores the selection.
            classOrderOfStudentsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.onClassOrderChanged(
                        if (position == 0)
                            getString(R.string.enum_order_by_first_name)
                        else
                            getString(R.string.enum_order_by_last_name)
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            // These listeners also fire when the teacherToClass and translationsState observers
            // set isChecked, so loaded values are sent back to the view model.
            blockCallerSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.onBlockCallerCheckedChanged(isChecked) }
            swShareWithTeachers.setOnCheckedChangeListener { _, isChecked -> viewModel.onShareCheckedChanged(isChecked) }
            switchTranslations.setOnCheckedChangeListener { _, isChecked -> viewModel.onTranslationsAllowedChanged(isChecked) }

            // Start setup "translations are provided by" / "learn more" string
            val stringFirst = getString(R.string.translations_are_provided_by)
            val stringLink = getString(R.string.learn_more)
            val spanLink = "$stringFirst $stringLink"
            val spannableString = SpannableString(spanLink)

            // The colour starts at stringFirst.length, which is the joining space, and runs to the
            // end. For example, with a 10-character first string, indices 10 through the end are
            // coloured, covering the space and the link text.
            spannableString.setSpan(
                ForegroundColorSpan(requireContext().color(R.color.colorPrimary)),
                stringFirst.length,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTranslationsLearnMore.text = spannableString
            // The whole text view opens the dialog, not only the coloured link part.
            tvTranslationsLearnMore.setOnClickListener {
                DialogUtils.createAndShowDialog(
                    requireContext(),
                    getString(R.string.translation_and_privacy_short_message),
                    getString(R.string.translation_and_privacy_title)
                )
            }
            // End setup "translations are provided by" / "learn more" string
        }
    }

    private fun initAdapter() {
        teachersAdapter = NameListAdapter()
        principalsAdapter = NameListAdapter()
        with(viewBinding) {
            rvTeachersList.layoutManager = LinearLayoutManager(requireContext())
            rvTeachersList.adapter = teachersAdapter
            rvPrincipalsList.layoutManager = LinearLayoutManager(requireContext())
            rvPrincipalsList.adapter = principalsAdapter
        }
    }

    private fun initViewModel() {
        with(viewBinding) {
            viewModel.showProgress.observe(viewLifecycleOwner) {
                // A null emission leaves the progress layout as it was. A non-null false hides it
                // through getVisibility.
                if (it != null) flProgressLayout.visibility = it.getVisibility()
            }
            viewModel.teacherToClass.observe(viewLifecycleOwner) {
                if (it != null) {
                    etTeacherSubject.setText(it.subject)
                    // Any sort order other than the first-name enum string, including null,
                    // selects position 1.
                    classOrderOfStudentsSpinner.setSelection(
                        if (getString(R.string.enum_order_by_first_name) == it.pupilSortOrder) 0
                        else 1
                    )
                    blockCallerSwitch.isChecked = it.isBlockCallerId
                    swShareWithTeachers.isChecked = it.isShareMessageWithColleagues
                }
            }
            viewModel.isAdminRole.observe(viewLifecycleOwner) {
                if (it != null) {
                    tvClassArchiveTextView.text =
                        getString(if (it) R.string.class_archive_teacher_admin else R.string.class_archive_teacher)
                }
            }
            viewModel.translationsState
                .onEach {
                    // A null allowed value hides the switch altogether. The switch is checked only
                    // when the value is exactly true.
                    switchTranslations.visibility = if (it.allowed != null) View.VISIBLE else View.GONE
                    switchTranslations.isChecked = it.allowed == true
                }.launchIn(viewLifecycleOwner.lifecycleScope)
            viewModel.teachersToClass.observe(viewLifecycleOwner) {
                if (it != null) {
                    teachersAdapter.submitList(it)
                    // An empty list hides both the label and the card. A null emission changes
                    // nothing.
                    rlTeachersLabel.visibleOrGone(it.isNotEmpty())
                    teachersCard.visibleOrGone(it.isNotEmpty())
                }
            }
            viewModel.principals.observe(viewLifecycleOwner) {
                if (it != null) {
                    principalsAdapter.submitList(it)
                    rlAdminTeachersLabel.visibleOrGone(it.isNotEmpty())
                    cvAdminTeachers.visibleOrGone(it.isNotEmpty())
                }
            }
            viewModel.logoUrl.observe(viewLifecycleOwner) {
                // Null and empty URLs both show the local placeholder without starting a Glide
                // request.
                if (it.isNullOrEmpty()) ivLogo.setImageResource(R.drawable.ic_logo_placeholder_circle)
                else loadClassLogo(it)
            }
            viewModel.schoolClass.observe(viewLifecycleOwner) {
                if (it != null) {
                    tvSchool.text = it.schoolName
                    etClassName.setText(it.name)
                    tbClassSettingsToolbar.title = it.name
                    tvSchoolYear.text = it.schoolYearStart.toString()
                    // If there is no purchase date, the text is cleared to an empty string.
                    tvCurrentPlanUntil.text = it.purchasedUntil?.let { purchasedUntil ->
                        getString(R.string.until_date, purchasedUntil.toUTCString())
                    } ?: ""
                }
            }
            // When the class is linked to a principal, its name is locked and the school year is
            // shown read-only. When it is not linked, the year is edited through the spinner
            // layout instead.
            viewModel.isConnectedToPrincipal.observe(viewLifecycleOwner) {
                if (it != null) {
                    etClassName.isEnabled = !it
                    tvSchoolYear.isVisible = it
                    tvSchoolYearLabel.isVisible = it
                    vSchoolYearLine.isVisible = it
                    llSchoolYearEditLayout.isGone = it
                }
            }
            viewModel.schoolYears.observe(viewLifecycleOwner) {
                if (it != null) {
                    // Keys are listed in the map's iteration order. The last one is selected, and
                    // it is also written to the read-only text. Selecting it fires onItemSelected,
                    // which reports that year to the view model.
                    val arrayAdapter = ArrayAdapter(requireContext(),
                        R.layout.support_simple_spinner_dropdown_item, it.keys.toList() )
                    schoolYearEditSpinner.adapter = arrayAdapter
                    schoolYearEditSpinner.setSelection(arrayAdapter.count - 1)
                    tvSchoolYear.text = it.keyAt(it.keys.size - 1)
                }
            }
            viewModel.purchasedFeatureType.observe(viewLifecycleOwner) {
                if (it != null) tvClassPlanLabelSettings.setText(it)
            }
            viewModel.schoolPlanIsEnabled.observe(viewLifecycleOwner) {
                if (it != null) tvClassPlanLabelSettings.isEnabled = it
            }
            viewModel.onFeatureDisabled.observe(viewLifecycleOwner) {
                if (it != null) {
                    // Only the first component returned by the helper is launched. After that, the
                    // slide-up transition replaces the default activity animation.
                    ReadOnlyPlusFeatureHelper.getIntent(requireContext(), it).apply {
                        startActivity(first)
                    }
                    activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }
            }
            viewModel.employeesType.observe(viewLifecycleOwner) {
                if (it != null) {
                    // The label is built from the employeesType value through StringsHelper.
                    tvTeachersLabel.text =
                        StringsHelper.getString(requireContext(), R.string.teachers_label, it, null, null)
                }
            }
            viewModel.showFileChooser.observe(viewLifecycleOwner) {
                // Any non-null emission opens the photo sheet, whatever its value.
                if (it != null) showEditPhotoDialog()
            }
            // Every emission shows the error, whatever its value. The text watcher clears it on
            // the next edit.
            viewModel.classNameValidated.observe(viewLifecycleOwner){
                tilClassName.isErrorEnabled = true
                tilClassName.error = getString(R.string.empty_field_error)
            }
            // Same rule for the subject field: each emission shows the empty-field error until the
            // user edits the field.
            viewModel.subjectValidated.observe(viewLifecycleOwner){
                tilTeacherSubject.isErrorEnabled = true
                tilTeacherSubject.error = getString(R.string.empty_field_error)
            }
            viewModel.uploadLogoFile.observe(viewLifecycleOwner){
                // A sticky post is kept on the bus, so subscribers that register later still
                // receive the reload event.
                SchoolFoxApplication.getEventBus().postSticky(ReloadInventoryEvent())
                // Disk and memory caches are skipped, so the new logo is decoded fresh rather than
                // served from a cached copy.
                Glide.with(requireActivity())
                    .load(it)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions().circleCrop())
                    .into(ivLogo)
            }
            viewModel.purchasedFeatureType.observe(viewLifecycleOwner){ type ->
                type?.let { tvClassPlanLabelSettings.setText(it) }
            }
            viewModel.futurePlanInfo.observe(viewLifecycleOwner){ info ->
                fabNoticePlan.isVisible = info != null
                if (info != null) dnvNoticePlan.setTextInfo(info)
            }
        }
    }

    /**
     * Picking a photo turns its path into a file Uri and starts the crop contract. The result then
     * comes back through activityResultLauncher. Choosing delete goes straight to the view model.
     */
    private fun showEditPhotoDialog() {
        EditPhotoBottomSheetDialog.newInstance(object : EditPhotoBottomSheetDialog.Listener {
            override fun onPhotoSelected(photo: EditPhotoBottomSheetDialog.FileItem) {
                activityResultLauncher.launch(Uri.fromFile(File(photo.path)))
            }

            override fun onDeleteClicked() {
                viewModel.onDeleteLogoClicked()
            }
        }).show(requireActivity().supportFragmentManager, "EditPhotoBottomSheetDialog")
    }

    /**
     * Null and false both map to GONE, so only an explicit true makes the view visible.
     */
    private fun Boolean?.getVisibility(): Int {
        return if (this == true) View.VISIBLE else View.GONE
    }

    /**
     * The placeholder and error drawables are the same, so a failed load looks the same as having
     * no logo. Caches are skipped so a changed logo at the same URL is reloaded.
     */
    fun loadClassLogo(logoUrl: String) {
        Glide.with(requireContext())
            .load(logoUrl)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .placeholder(R.drawable.ic_logo_placeholder_circle)
            .error(R.drawable.ic_logo_placeholder_circle)
            .apply(RequestOptions().circleCrop())
            .into(viewBinding.ivLogo)
    }


    companion object {

        const val TAG = "ClassSettingsFragment"

        /**
         * The fragment takes no arguments. All of its state comes from the view model.
         */
        fun newInstance(): ClassSettingsFragment {
            return ClassSettingsFragment()
        }
    }

}
