/*
 * Drives the class settings screen for the current user's role in one class. onLoad starts the
 * teacher, principal, class and current-user requests together, then picks the user's own teacher
 * row, works out the two translation flags and seeds the edit buffers that the view's change
 * handlers overwrite. Saving runs in a fixed order: the edited class is updated first, and the
 * teacher row is saved only if that succeeds. The two translation flags are shared by load, the
 * switch handler and the save path. Logo upload, logo delete and every failure end in the same
 * progress and error-dialog handling.
 */
package com.renvirix.presentation.screen.classsettings

import android.net.Uri
import android.text.Editable
import android.util.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.renvirix.R
import com.renvirix.app.SchoolFoxApplication
import com.renvirix.app.SchoolFoxApplication_
import com.renvirix.data.entities.FuturePlanInfo
import com.renvirix.data.entities.Principals
import com.renvirix.data.entities.SchoolClasses
import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.events.ReloadClassOrChildFragmentEvent
import com.renvirix.data.events.ReloadInventoryEvent
import com.renvirix.data.events.UnauthorizedErrorEvent
import com.renvirix.data.workers.SyncClassByIdWorker
import com.renvirix.domain.common.GetActiveRoleUseCase
import com.renvirix.domain.common.GetCurrentUserFlowUseCase
import com.renvirix.domain.common.IsTranslationAllowedByClassAdminUseCase
import com.renvirix.domain.common.IsTranslationAllowedBySchoolAdminUseCase
import com.renvirix.domain.model.FeatureForClassData
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.domain.schoolclass.DeleteClassLogoUseCase
import com.renvirix.domain.schoolclass.GetOrganizationEmployeesTypeUseCase
import com.renvirix.domain.schoolclass.GetPrincipalsToSchoolUseCase
import com.renvirix.domain.schoolclass.GetSchoolClassUseCase
import com.renvirix.domain.schoolclass.GetTeachersAndPrincipalsToClassUseCase
import com.renvirix.domain.schoolclass.SaveTeacherToClassUseCase
import com.renvirix.domain.schoolclass.UpdateSchoolClassUseCase
import com.renvirix.domain.schoolclass.UploadClassLogoUseCase
import com.renvirix.domain.schoolinfo.GetFuturePlanInfoUseCase
import com.renvirix.presentation.base.viewmodel.ActionLiveData
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import com.renvirix.tracking.TrackingEvent
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * getOrganizationEmployeesTypeUseCase is a plain constructor parameter rather than a property, so
 * it can only be used from init.
 */
class ClassSettingsViewModel(
    private val getTeachersAndPrincipalsToClassUseCase: GetTeachersAndPrincipalsToClassUseCase,
    private val getPrincipalsToSchoolUseCase: GetPrincipalsToSchoolUseCase,
    private val getSchoolClassUseCase: GetSchoolClassUseCase,
    private val checkIsFeatureEnabledForClassUseCase: CheckIsFeatureEnabledForClassUseCase,
    getOrganizationEmployeesTypeUseCase: GetOrganizationEmployeesTypeUseCase,
    private val deleteClassLogoUseCase: DeleteClassLogoUseCase,
    private val updateSchoolClassUseCase: UpdateSchoolClassUseCase,
    private val saveTeacherToClassUseCase: SaveTeacherToClassUseCase,
    private val uploadClassLogoUseCase: UploadClassLogoUseCase,
    private val getActiveRoleUseCase: GetActiveRoleUseCase,
    private val getCurrentUserFlowUseCase: GetCurrentUserFlowUseCase,
    private val isTranslationAllowedBySchoolAdminUseCase: IsTranslationAllowedBySchoolAdminUseCase,
    private val isTranslationAllowedByClassAdminUseCase: IsTranslationAllowedByClassAdminUseCase,
    private val getFuturePlanInfoUseCase: GetFuturePlanInfoUseCase
) : BaseViewModel() {
    /**
     * The current user's own row for this class. onLoad picks it out by teacherUserId,
     * saveTeacherToClass writes the edits into it, and isAdminRole and every TranslationState read
     * from it.
     */
    private val teacherToClassLiveData = MutableLiveData<TeacherToClasses>()
    private val teachersToClassLiveData = MutableLiveData<List<TeacherToClasses>>()
    private val principalsLiveData = MutableLiveData<List<Principals>>()
    private val schoolClassLiveData = MutableLiveData<SchoolClasses>()
    private val onFeatureDisabledActionLiveData = ActionLiveData<FeatureForClassData.Disabled>()
    private val showFileChooserActionLiveData = ActionLiveData<Any>()
    /**
     * This field and the ones down to classOrderLiveData hold unsaved edits. onLoad seeds them and
     * the change handlers overwrite them. They reach the entities only inside saveSettings and
     * saveTeacherToClass.
     */
    private val classNameLiveData = MutableLiveData<String>()
    /**
     * One-shot signal, set only when onSaveClicked finds the class name empty.
     * subjectValidatedLiveData does the same for the subject.
     */
    private val classNameValidatedLiveData = ActionLiveData<Any>()
    private val subjectLiveData = MutableLiveData<String>()
    private val subjectValidatedLiveData = ActionLiveData<Any>()
    private val schoolYearStartLiveData = MutableLiveData<Int>()
    private val isBlockCallerCheckedLiveData = MutableLiveData<Boolean>()
    private val isShareWithTeachersCheckedLiveData = MutableLiveData<Boolean>()
    private val classOrderLiveData = MutableLiveData<String>()
    private val uploadLogoFileActionLiveData = ActionLiveData<File>()
    private val activeRoleLiveData = MutableLiveData<RoleType>()
    private val employeesTypeLiveData = MutableLiveData<OrganizationEmployeesType>()
    private val futurePlanInfoLiveData = MutableLiveData<FuturePlanInfo>()

    /**
     * Written by onLoad, updateTranslateStatus and onTranslationsAllowedChanged.
     * saveTeacherToClass copies the class flag into the row, so a change to the switch is stored
     * only when the user saves.
     */
    private var isClassTranslationsAllowed = false
    private var isSchoolTranslationsAllowed = false

    /**
     * Created with no replay, so a state emitted before the view starts collecting is not
     * delivered to it.
     */
    private val _translationsState = MutableSharedFlow<TranslationState>()
    val translationsState: SharedFlow<TranslationState> = _translationsState.asSharedFlow()

    val employeesType: LiveData<OrganizationEmployeesType> = employeesTypeLiveData
    /**
     * Maps to true for any role other than TEACHER, and also when the row has no role.
     */
    val isAdminRole: LiveData<Boolean> = teacherToClassLiveData.map { teacherToSchoolClass -> teacherToSchoolClass.isAdmin() }
    val schoolClass: LiveData<SchoolClasses> = schoolClassLiveData
    val teacherToClass: LiveData<TeacherToClasses> = teacherToClassLiveData
    val teachersToClass: LiveData<List<TeacherToClasses>> = teachersToClassLiveData
    val principals: LiveData<List<Principals>> = principalsLiveData
    val onFeatureDisabled: LiveData<FeatureForClassData.Disabled> = onFeatureDisabledActionLiveData
    val showFileChooser: LiveData<Any> = showFileChooserActionLiveData
    val classNameValidated: LiveData<Any> = classNameValidatedLiveData
    val subjectValidated: LiveData<Any> = subjectValidatedLiveData
    /**
     * Falls back to an empty string when there is no class or no picture URL.
     */
    val logoUrl: LiveData<String> = schoolClassLiveData.map { it?.urlPicture ?: "" }
    /**
     * Offers the class's school year and the two years before it. For schoolYear 5 the keys are
     * "3", "4" and "5", each mapped to its number. With no class loaded the keys are "-2", "-1"
     * and "0".
     */
    val schoolYears: LiveData<ArrayMap<String, Int>> = schoolClassLiveData.map { schoolClass ->
        val schoolYear = schoolClass?.schoolYear ?: 0
        ArrayMap<String, Int>().also {
            it[(schoolYear - 2).toString()] = schoolYear - 2
            it[(schoolYear - 1).toString()] = schoolYear - 1
            it[(schoolYear).toString()] = schoolYear
        }
    }
    /**
     * 0 when no class is loaded; the next two mappings give false in that case.
     */
    val purchasedFeatureType: LiveData<Int> =
        schoolClassLiveData.map { schoolClass -> schoolClass?.featureProductType ?: 0 }
    val schoolPlanIsEnabled: LiveData<Boolean> =
        schoolClassLiveData.map { schoolClass -> schoolClass?.schoolPlanIsEnabled == true }
    val isConnectedToPrincipal: LiveData<Boolean> =
        schoolClassLiveData.map { schoolClass -> schoolClass?.isConnectedToPrincipal == true }
    val uploadLogoFile: LiveData<File> = uploadLogoFileActionLiveData
    val futurePlanInfo: LiveData<FuturePlanInfo> = futurePlanInfoLiveData

    /**
     * Being offline only shows a dialog. Loading still runs, with withSync false.
     */
    init {
        if (!isInternetAvailable()) {
            showErrorActionLiveData.value = DialogInfo(R.string.no_internet_connection)
        }
        // Waits for the first Success from the employees-type flow. After that, collect keeps
        // mirroring each active role into activeRoleLiveData for as long as that flow emits, so it
        // needs its own coroutine.
        viewModelScope.launch {
            employeesTypeLiveData.value =
                getOrganizationEmployeesTypeUseCase(GetOrganizationEmployeesTypeUseCase.Params())
                    .flowOn(Dispatchers.IO)
                    .filter { it is Result.Success }
                    .first()
                    .getValueOrNull()
            getActiveRoleUseCase(GetActiveRoleUseCase.Params).collect {
                activeRoleLiveData.value = it
            }
        }
        onLoad(isInternetAvailable())
    }

    /**
     * Reloads the whole screen. It is also reached through onRefresh, for example after a logo
     * delete, and the progress indicator stays on until the future-plan step at the end finishes.
     */
    override fun onLoad(withSync: Boolean) {
        super.onLoad(withSync)
        viewModelScope.launch {
            showProgressLiveData.value = true
            // All four requests start at once. The awaits below only set the order in which
            // results are applied: teachers first, then current user, principals and class.
            val teachersToClassDeferred =
                async { getTeachersAndPrincipalsToClassUseCase(GetTeachersAndPrincipalsToClassUseCase.Params(withSync)) }
            val principalsDeferred =
                async { getPrincipalsToSchoolUseCase(GetPrincipalsToSchoolUseCase.Params(withSync)) }
            val schoolClassDeferred =
                async { getSchoolClassUseCase(GetSchoolClassUseCase.Params()) }
            val currentUserDeferred =
                async { getCurrentUserFlowUseCase(GetCurrentUserFlowUseCase.Params()) }

            val teachersToClassResult = teachersToClassDeferred.await()
            // Hidden co-teachers are not listed
            teachersToClassResult.getValueOrNull()?.let { teachers ->
                teachersToClassLiveData.value = teachers.filterNot {
                    it.teacherRole == "CoTeacherHidden"
                }
            }

            // First read of both flags with Params(false). updateTranslateStatus, called below,
            // reads them again with default Params and emits a second TranslationState.
            isSchoolTranslationsAllowed =
                isTranslationAllowedBySchoolAdminUseCase(
                    IsTranslationAllowedBySchoolAdminUseCase.Params(false)
                ).let { result -> if (result is Result.Success.Value) result.value else false }
            isClassTranslationsAllowed =
                isTranslationAllowedByClassAdminUseCase(
                    IsTranslationAllowedByClassAdminUseCase.Params(false)
                ).let { result -> if (result is Result.Success.Value) result.value else false }

            val currentUser =
                currentUserDeferred.await().first()

            // If the teachers result has no value, or no row matches the current user, only the
            // server-error dialog is shown. Principals, class and future plan are still loaded
            // after that.
            teachersToClassResult.getValueOrNull()?.firstOrNull { it.teacherUserId == currentUser.id }?.let { teacherToClass ->
                teacherToClass.apply {
                    schoolTranslationsAllowed = this@ClassSettingsViewModel.isSchoolTranslationsAllowed
                    classTranslationsAllowed = this@ClassSettingsViewModel.isClassTranslationsAllowed
                }
                teacherToClassLiveData.value = teacherToClass
                // isAdmin is read back from the LiveData just set, so it reflects this row.
                _translationsState.emit(
                    TranslationState(
                        isAdmin = teacherToClassLiveData.value.isAdmin(),
                        isSchoolTranslationsAllowed = isSchoolTranslationsAllowed,
                        isClassTranslationsAllowed = isClassTranslationsAllowed,
                    )
                )
                updateTranslateStatus()

                // Seeds the edit buffers from the saved row so an untouched field is saved back
                // unchanged.
                subjectLiveData.value = teacherToClass.subject
                isBlockCallerCheckedLiveData.value = teacherToClass.isBlockCallerId
                isShareWithTeachersCheckedLiveData.value = teacherToClass.isShareMessageWithColleagues
            } ?: run {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            }

            // A failed principals or class result leaves the earlier value in place.
            val principalsResult = principalsDeferred.await()
            principalsResult.getValueOrNull()?.let { schoolPrincipals ->
                principalsLiveData.value = schoolPrincipals
            }

            val schoolClassResult = schoolClassDeferred.await()
            schoolClassResult.getValueOrNull()?.let { schoolClass ->
                schoolClassLiveData.value = schoolClass
                classNameLiveData.value = schoolClass.name
                // Note that schoolYearStart is seeded here, while the schoolYears choices are
                // built from schoolYear.
                schoolYearStartLiveData.value = schoolClass.schoolYearStart
            }

            // Runs only after all the earlier steps, so progress stays visible until it returns.
            getFuturePlanDate()

            showProgressLiveData.value = false
        }
    }

    /**
     * A null receiver gives a null role, which is not TEACHER, so a missing row counts as admin.
     */
    private fun TeacherToClasses?.isAdmin() = this?.role != RoleType.TEACHER

    /**
     * Re-reads both flags with default Params. A failed or non-value result becomes false. It then
     * emits a new state and republishes the row.
     */
    private suspend fun updateTranslateStatus() {
        isSchoolTranslationsAllowed = isTranslationAllowedBySchoolAdminUseCase(
            IsTranslationAllowedBySchoolAdminUseCase.Params()
        ).let { result -> if (result is Result.Success.Value) result.value else false }

        isClassTranslationsAllowed =
            isTranslationAllowedByClassAdminUseCase(IsTranslationAllowedByClassAdminUseCase.Params())
                .let { result -> if (result is Result.Success.Value) result.value else false }

        _translationsState.emit(
            TranslationState(
                isAdmin = teacherToClassLiveData.value.isAdmin(),
                isClassTranslationsAllowed = isClassTranslationsAllowed,
                isSchoolTranslationsAllowed = isSchoolTranslationsAllowed
            )
        )

        // copy gives observers a new instance carrying the refreshed flags. If no teacher row was
        // set, this stores null, and isAdminRole would then map to true, because null is not
        // RoleType.TEACHER.
        teacherToClassLiveData.value = teacherToClassLiveData.value?.copy(
            schoolTranslationsAllowed = isSchoolTranslationsAllowed,
            classTranslationsAllowed = isClassTranslationsAllowed,
        )
    }

    /**
     * Three outcomes: a value is published; a failure goes to handleError, which also hides
     * progress; any other success clears the future-plan info to null.
     */
    private suspend fun getFuturePlanDate() {
        when (val result = getFuturePlanInfoUseCase(GetFuturePlanInfoUseCase.Params())) {
            is Result.Success.Value -> {
                futurePlanInfoLiveData.value = result.value
            }
            is Result.Failure<*> -> handleError(result)
            else -> {
                futurePlanInfoLiveData.value = null
            }
        }
    }

    /**
     * Always returns true. Each empty field fires its own signal, and saving starts only when both
     * are filled. For example, name "A" with subject "" fires only subjectValidated and saves
     * nothing.
     */
    fun onSaveClicked(): Boolean {
        hideKeyboardActionLiveData.value = Any()
        if (classNameLiveData.value.orEmpty().isEmpty()) {
            classNameValidatedLiveData.value = Any()
        }
        if (subjectLiveData.value.orEmpty().isEmpty()) {
            subjectValidatedLiveData.value = Any()
        }
        if (classNameLiveData.value.orEmpty().isNotEmpty() && subjectLiveData.value.orEmpty()
                .isNotEmpty()
        ) {
            saveSettings()
        }
        return true
    }

    /**
     * Returns without showing progress if no class was loaded. The loaded class object is changed
     * in place. A null start year, for example from an unknown spinner label, is stored as 0.
     */
    private fun saveSettings() {
        val schoolClass = schoolClassLiveData.value ?: return
        showProgressLiveData.value = true
        schoolClass.name = classNameLiveData.value
        schoolClass.schoolYearStart = schoolYearStartLiveData.value ?: 0
        // The teacher row is saved only from the success branch, so a failed class update leaves
        // the row unsaved.
        updateSchoolClassUseCase(viewModelScope, UpdateSchoolClassUseCase.Params(schoolClass)) {
            when (it) {
                is Result.Success -> {
                    saveTeacherToClass()
                }
                is Result.Failure<*> -> {
                    // A second call with Params(null, true), whose result is not observed here.
                    updateSchoolClassUseCase(
                        viewModelScope, UpdateSchoolClassUseCase.Params(
                            null, true
                        )
                    )
                    showProgressLiveData.value = false
                    handleError(it)
                }
            }
        }
    }

    /**
     * If there is no current-user row, only progress is hidden and nothing is saved.
     */
    private fun saveTeacherToClass() {
        val teacherToClass = teacherToClassLiveData.value ?: run {
            showProgressLiveData.value = false
            return
        }
        // Unset switches are saved as false and an unset subject as "". pupilSortOrder stays null
        // unless onClassOrderChanged was called.
        teacherToClass.isBlockCallerId = isBlockCallerCheckedLiveData.value ?: false
        teacherToClass.isShareMessageWithColleagues = isShareWithTeachersCheckedLiveData.value ?: false
        teacherToClass.subject = subjectLiveData.value ?: ""
        teacherToClass.pupilSortOrder = classOrderLiveData.value
        teacherToClass.classTranslationsAllowed = isClassTranslationsAllowed
        saveTeacherToClassUseCase(
            viewModelScope,
            SaveTeacherToClassUseCase.Params(teacherToClass)
        ) {
            // Progress is hidden before the branch, so it is off on both success and failure.
            showProgressLiveData.value = false
            when (it) {
                is Result.Success -> {
                    SchoolFoxApplication_.getEventBus().postSticky(ReloadInventoryEvent())
                    SchoolFoxApplication_.getEventBus()
                        .postSticky(ReloadClassOrChildFragmentEvent(teacherToClass.classId))
                    trackingClient.trackEvent(TrackingEvent.Action.SaveSettings)
                    // true here marks a completed save; onCloseClicked sends false.
                    popActionLiveData.value = true
                }
                is Result.Failure<*> -> {
                    handleError(it)
                }
            }
        }
    }

    /**
     * Tracking fires only when a previous value exists and differs from the new one. The first
     * call after load, while the value is still null, is stored but not tracked.
     */
    fun onBlockCallerCheckedChanged(isChecked: Boolean) {
        isBlockCallerCheckedLiveData.value?.let { isBlockCallerChecked ->
            if (isBlockCallerChecked == isChecked) return@let
            if (isChecked) {
                trackingClient.trackEvent(TrackingEvent.Action.BlockCallerIdEnabled)
            } else {
                trackingClient.trackEvent(TrackingEvent.Action.BlockCallerIdDisabled)
            }
        }
        isBlockCallerCheckedLiveData.value = isChecked
    }

    fun onShareCheckedChanged(isChecked: Boolean) {
        isShareWithTeachersCheckedLiveData.value = isChecked
    }

    /**
     * Changes only the field. No new TranslationState is emitted, and the value is persisted only
     * by a later save.
     */
    fun onTranslationsAllowedChanged(isChecked: Boolean) {
        isClassTranslationsAllowed = isChecked
    }

    fun onClassOrderChanged(sortOrder: String) {
        classOrderLiveData.value = sortOrder
    }

    /**
     * A Disabled result raises the feature-disabled action. Any other value opens the file
     * chooser. A result without a value does nothing.
     */
    fun onLogoClicked() {
        viewModelScope.launch {
            checkIsFeatureEnabledForClassUseCase(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull()?.let { isFeatureEnabled ->
                    if (isFeatureEnabled is FeatureForClassData.Disabled) {
                        onFeatureDisabledActionLiveData.value = isFeatureEnabled
                    } else {
                        showFileChooserActionLiveData.value = Any()
                    }
                }
        }
    }

    /**
     * Unlike onLogoClicked, only the Disabled case reacts here.
     */
    fun onPlanLabelClicked() {
        viewModelScope.launch {
            checkIsFeatureEnabledForClassUseCase(CheckIsFeatureEnabledForClassUseCase.Params())
                .getValueOrNull()?.let { isFeatureEnabled ->
                if (isFeatureEnabled is FeatureForClassData.Disabled) {
                    onFeatureDisabledActionLiveData.value = isFeatureEnabled
                }
            }
        }
    }

    /**
     * On success, progress stays on through the reload started by onRefresh. On failure,
     * handleError hides it.
     */
    fun onDeleteLogoClicked() {
        showProgressLiveData.value = true
        deleteClassLogoUseCase(viewModelScope, DeleteClassLogoUseCase.Params()) { result ->
            when (result) {
                is Result.Success -> {
                    trackingClient.trackEvent(TrackingEvent.Action.DeleteClassPicture)
                    onRefresh()
                }
                is Result.Failure<*> -> {
                    handleError(result)
                }
            }
        }
    }

    fun uploadClassLogo(uri: Uri) {
        showProgressLiveData.value = true
        // A Uri without a path becomes File("").
        val file = File(uri.path ?: "")
        uploadClassLogoUseCase(
            viewModelScope,
            UploadClassLogoUseCase.Params(file)
        ) { result ->
            showProgressLiveData.value = false
            when (result) {
                is Result.Success -> {
                    // The unique work name ends with the role's string form, or "null" when no
                    // role has arrived yet. With ExistingWorkPolicy.KEEP, a request whose name
                    // already has pending work is dropped, not queued.
                    val classId = teacherToClassLiveData.value?.classId
                    val role = activeRoleLiveData.value
                    val request = SyncClassByIdWorker.newWorker(classId, role)
                    WorkManager
                        .getInstance()
                        .enqueueUniqueWork(
                            "SyncClassByIdWorker" + role,
                            ExistingWorkPolicy.KEEP,
                            request
                        )
                    // The uploaded file is handed to the view only after the sync work has been
                    // enqueued.
                    uploadLogoFileActionLiveData.value = file
                }
                is Result.Failure<*> -> handleError(result)
            }
        }
    }

    fun onRefresh() {
        onLoad(isInternetAvailable())
    }

    fun onCloseClicked() {
        popActionLiveData.value = false
    }

    /**
     * A null Editable is stored as "", so onSaveClicked treats it as empty.
     */
    fun onClassNameChanged(text: Editable?) {
        classNameLiveData.value = text?.toString().orEmpty()
    }

    fun onSubjectChanged(text: Editable?) {
        subjectLiveData.value = text?.toString().orEmpty()
    }

    /**
     * Turns the chosen label back into its year through schoolYears. For example, "4" gives 4. A
     * label not in the map stores null, which saveSettings turns into 0.
     */
    fun onSchoolYearChanged(item: String) {
        val schoolYearMap: Map<String, Int> = schoolYears.value ?: emptyMap()
        schoolYearStartLiveData.value = schoolYearMap[item]
    }

    /**
     * Always hides progress first. For a MobileServiceError, code 0 posts an unauthorized event,
     * 401 and 404 show their own dialogs, and 400 or 500 show the server dialog unless the cause's
     * cause is an IOException. Other codes show nothing. Any other failure shows the server
     * dialog.
     */
    private fun handleError(error: Result.Failure<*>) {
        showProgressLiveData.value = false
        when (error) {
            is Result.Failure.MobileServiceError -> {
                when (error.errorCode) {
                    0 -> SchoolFoxApplication
                        .getEventBus()
                        .post(UnauthorizedErrorEvent())
                    401 -> showErrorActionLiveData.value =
                        DialogInfo(
                            R.string.error_alert_unauthorized,
                            false
                        )
                    404 -> showErrorActionLiveData.value =
                        DialogInfo(
                            R.string.error_alert_not_found,
                            false
                        )
                    500, 400 -> {
                        val isInternetProblem =
                            error.error?.cause?.cause is IOException
                        if (isInternetProblem.not()) {
                            showErrorActionLiveData.value =
                                DialogInfo(R.string.server_error_message)
                        }
                    }
                }
            }
            else -> showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
        }
    }

    /**
     * Emitted after each load and translation refresh. isAdmin comes from the teacher's row at the
     * moment of emission. allowed is null (switch hidden) unless an admin may allow translations
     * in a school that allows them.
     */
    data class TranslationState(
        val isAdmin: Boolean,
        val isSchoolTranslationsAllowed: Boolean,
        val isClassTranslationsAllowed: Boolean,
    ) {
        /**
         * For example, admin with school allowed and class off gives false, so the switch shows
         * unchecked. If the school does not allow translations, or the user is not an admin, the
         * result is null.
         */
        val allowed: Boolean? get() = isClassTranslationsAllowed.takeIf { isAdmin && isSchoolTranslationsAllowed }
    }
}
