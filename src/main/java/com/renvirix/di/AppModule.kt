/*
 * Boots the app's dependency container and declares what it holds. startApplication starts Koin
 * with appModule and foxDriveModule, then installs a crash handler and, from Android 8, a
 * notification channel. trackLastActivity and sendLog read use cases straight from the global
 * container, so they work only after Koin has started. appModule registers long-lived singles such
 * as facades, repositories and helpers, factories that build a new use case on each request, and
 * view models, several of which take values from the caller. Most constructor arguments are filled
 * by get(), which Koin resolves by each parameter's declared type when the definition is first
 * requested.
 */
package com.renvirix.di

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.work.WorkManager
import com.google.gson.Gson
import com.renvirix.R
import com.renvirix.app.UncaughtExceptionHandler
import com.renvirix.data.facades.HttpHeaderInterceptor
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.data.source.auth.RealAuthRepository
import com.renvirix.data.source.auth.local.AuthLocalDataSource
import com.renvirix.data.source.auth.remote.AuthRemoteDataSource
import com.renvirix.data.source.inventory.InventoryRepository
import com.renvirix.data.source.inventory.RealInventoryRepository
import com.renvirix.data.source.inventory.local.InventoryLocalDataSource
import com.renvirix.data.source.inventory.remote.InventoryRemoteDataSource
import com.renvirix.data.source.pupils.PupilsRepository
import com.renvirix.data.source.pupils.RealPupilsRepository
import com.renvirix.data.source.pupils.local.PupilsLocalDataSource
import com.renvirix.data.source.pupils.remote.PupilsRemoteDataSource
import com.renvirix.data.source.school.RealSchoolRepository
import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.data.source.school.local.SchoolLocalDataSource
import com.renvirix.data.source.school.remote.SchoolRemoteDataSource
import com.renvirix.data.source.schoolclass.RealSchoolClassRepository
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.schoolclass.local.SchoolClassLocalDataSource
import com.renvirix.data.source.schoolclass.remote.SchoolClassRemoteDataSource
import com.renvirix.data.source.schoolinfo.RealSchoolInfoRepository
import com.renvirix.data.source.schoolinfo.SchoolInfoRepository
import com.renvirix.data.source.schoolinfo.local.SchoolInfoLocalDataSource
import com.renvirix.data.source.schoolinfo.remote.SchoolInfoRemoteDataSource
import com.renvirix.data.source.foxservices.remote.FoxServicesRemoteDataSource
import com.renvirix.data.source.teachertoclass.RealTeacherToClassRepository
import com.renvirix.data.source.teachertoclass.TeacherToClassRepository
import com.renvirix.data.source.teachertoclass.local.TeacherToClassLocalDataSource
import com.renvirix.data.source.teachertoclass.remote.TeacherToClassRemoteDataSource
import com.renvirix.domain.childclassinfo.GetChildClassInfoUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.inventory.GetInventoriesUseCase
import com.renvirix.domain.inventory.InitSyncWorkersUseCase
import com.renvirix.domain.inventory.GetUserRolesForSchoolUseCase
import com.renvirix.domain.inventory.GetUserRoleUseCase
import com.renvirix.domain.purchase.CheckExpirationUseCase
import com.renvirix.domain.schoolclass.GetOrganizationEmployeesTypeUseCase
import com.renvirix.domain.schoolclass.GetPrincipalsToSchoolUseCase
import com.renvirix.domain.schoolclass.GetSchoolClassUseCase
import com.renvirix.domain.schoolclass.GetTeachersAndPrincipalsToClassUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassBasicUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassPlusDemoUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassPlusMaxDemoUseCase
import com.renvirix.domain.schoolclass.IsSchoolClassPlusUseCase
import com.renvirix.domain.schoolclass.SaveTeacherToClassUseCase
import com.renvirix.domain.schoolclass.SetEmployeesParticipantsTypeUseCase
import com.renvirix.domain.schoolinfo.GetSchoolInfoUseCase
import com.renvirix.domain.schoolinfo.GetUniventionSchoolsUseCase
import com.renvirix.domain.schoolinfo.GetUntisSchoolsUseCase
import com.renvirix.domain.systemmessages.GetSystemMessagesUseCase
import com.renvirix.data.source.feed.FeedRepository
import com.renvirix.data.source.feed.RealFeedRepository
import com.renvirix.data.source.feed.local.FeedLocalDataSource
import com.renvirix.data.source.feed.remote.FeedRemoteDataSource
import com.renvirix.data.source.registration.RealRegistrationRepository
import com.renvirix.data.source.registration.RegistrationRepository
import com.renvirix.data.source.registration.remote.RegistrationRemoteDataSource
import com.renvirix.data.source.settings.RealSettingsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.tracking.RealTrackingRepository
import com.renvirix.data.source.tracking.TrackingRepository
import com.renvirix.domain.auth.GetFcmTokenFlowUseCase
import com.renvirix.domain.auth.GetUntisLoginDataUseCase
import com.renvirix.domain.auth.HasAccessToClassUseCase
import com.renvirix.domain.auth.HasAccessToSchoolUseCase
import com.renvirix.domain.auth.LoginWithSsoUseCase
import com.renvirix.domain.auth.RegisterWithSsoUseCase
import com.renvirix.domain.feed.LastSeenGlobalFeedFlowUseCase
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.schoolinfo.HasUnreadDataFlowUseCase
import com.renvirix.domain.schoolinfo.UpdateUnreadDataUseCase
import com.renvirix.domain.tracking.SendLogUseCase
import com.renvirix.domain.tracking.TrackErrorUseCase
import com.renvirix.domain.tracking.TrackEventUseCase
import com.renvirix.domain.tracking.TrackLastActivityUseCase
import com.renvirix.domain.user.ClearUserInfoUseCase
import com.renvirix.domain.user.ConfirmEmailUseCase
import com.renvirix.domain.user.GetSupportLoginCodeUseCase
import com.renvirix.domain.user.RemindThePasswordUseCase
import com.renvirix.domain.user.RequestDeleteAccountUseCase
import com.renvirix.presentation.screen.deepLinks.main.DeepLinksViewModel
import com.renvirix.presentation.screen.feed.main.FeedViewModel
import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.data.source.portfolio.PortfolioRepository
import com.renvirix.data.source.countries.CountriesRepository
import com.renvirix.data.source.countries.RealCountriesRepository
import com.renvirix.domain.common.GetAllCountriesUseCase
import com.renvirix.domain.common.GetCountryByNameUseCase
import com.renvirix.data.source.portfolio.RealPortfolioRepository
import com.renvirix.domain.portfolio.ActivatePortfolioUseCase
import com.renvirix.domain.portfolio.GetClassRegionUseCase
import com.renvirix.domain.portfolio.GetPortfolioFolderItemsUseCase
import com.renvirix.domain.portfolio.GetPortfolioItemUseCase
import com.renvirix.domain.portfolio.GetPortfolioStatusClassUseCase
import com.renvirix.domain.portfolio.GetPortfolioUserInfoFlowUseCase
import com.renvirix.domain.portfolio.GetPortfolioUserInfoUseCase
import com.renvirix.domain.portfolio.MovePortfolioFileUseCase
import com.renvirix.presentation.screen.portfolio.PortfolioViewModel
import com.renvirix.presentation.screen.portfolio.activation.PortfolioActivationViewModel
import com.renvirix.presentation.screen.portfolio.drive.moveto.PortfolioMoveToViewModel
import com.renvirix.presentation.screen.registration.RegistrationViewModel
import com.renvirix.presentation.screen.registration.steps.emailpassword.EmailPasswordViewModel
import com.renvirix.settings.SettingsFacade
import com.renvirix.tracking.TrackingClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.renvirix.domain.hint.GetIsHintShownUseCase
import com.renvirix.domain.hint.SetIsHintShownUseCase
import com.renvirix.domain.inventory.GetInventoryItemTypeUseCase
import com.renvirix.domain.main.GetLastScreenFlowUseCase
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesByIdUseCase
import com.renvirix.domain.main.SaveLastScreenUseCase
import com.renvirix.domain.messages.MarkSystemMessageAsReadUseCase
import com.renvirix.domain.pupils.GetPupilsOfClassUseCase
import com.renvirix.domain.purchase.CheckIsFeatureEnabledForClassUseCase
import com.renvirix.domain.schoolclass.SyncSchoolClassUseCase
import com.renvirix.presentation.screen.childclassinfo.ChildClassInfoViewModel
import com.renvirix.presentation.screen.class_info.ClassContainerViewModel
import com.renvirix.presentation.screen.foxservices.FoxServiceCategoriesViewModel
import com.renvirix.presentation.screen.main.MainViewModel
import com.renvirix.presentation.screen.main_class.MainClassViewModel
import com.renvirix.presentation.screen.pupilsabsences.PupilsAndAbsencesViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import com.renvirix.data.helpers.ExpirationHelper
import com.renvirix.data.source.schoolproperties.RealSchoolPropertiesRepository
import com.renvirix.data.source.schoolproperties.SchoolPropertiesRepository
import com.renvirix.domain.auth.CheckTokenUseCase
import com.renvirix.domain.common.GetCurrentUserFlowUseCase
import com.renvirix.domain.purchase.ExpirationCheckFeatureEnabledForSchoolUseCase
import com.renvirix.domain.schoolproperties.GetSchoolProhibitedPropertiesWithSyncUseCase
import com.renvirix.domain.schoolproperties.SetCurrentSchoolProhibitedPropertiesUseCase
import com.renvirix.presentation.screen.inventory.InventoryViewModel
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.conversations.RealConversationsRepository
import com.renvirix.data.source.conversations.local.ConversationsLocalDataSource
import com.renvirix.data.source.conversations.remote.ConversationsRemoteDataSource
import com.renvirix.domain.common.GetCurrentUserInfoUseCase
import com.renvirix.domain.common.IsTranslatePermissionNeededUseCase
import com.renvirix.domain.common.SetTranslatePermissionNotNeededUseCase
import com.renvirix.domain.conversations.ChangePinnedStatusUseCase
import com.renvirix.domain.conversations.GetConversationMessagesUseCase
import com.renvirix.domain.conversations.GetMessageBannerVisibilityUseCase
import com.renvirix.domain.conversations.RemoveFromConversationUseCase
import com.renvirix.domain.conversations.TranslateConversationMessageUseCase
import com.renvirix.domain.messages.GetVideoConferenceLinkUseCase
import com.renvirix.domain.messages.GetRemainingFeatureUnitsUseCase
import com.renvirix.domain.meeting.BookMeetingSlotUseCase
import com.renvirix.domain.meeting.GetMeetingSlotsUseCase
import com.renvirix.domain.meeting.GetMeetingVideoCallUseCase
import com.renvirix.data.source.meetings.MeetingSlotsRemoteDataSource
import com.renvirix.presentation.model.meeting.VideoConferenceData
import com.renvirix.presentation.screen.meeting.book.BookMeetingViewModel
import com.renvirix.presentation.screen.meeting.videocall.StartVideoMeetingViewModel
import com.renvirix.domain.conversations.UpdateMessageBannerVisibilityUseCase
import com.renvirix.presentation.screen.conversations.ConversationsViewModel
import com.renvirix.presentation.screen.conversations.chat.ConversationChatViewModel
import com.renvirix.presentation.screen.conversations.chat.files.ConversationSendFilesViewModel
import com.renvirix.presentation.screen.conversations.info.preview.ConversationFilesPreviewViewModel
import com.renvirix.domain.conversations.SendConversationFilesUseCase
import com.renvirix.domain.conversations.ChangeParticipantRoleUseCase
import com.renvirix.domain.conversations.GetConversationMembersUseCase
import com.renvirix.presentation.screen.conversations.info.participant_actions.ParticipantActionsViewModel
import com.renvirix.domain.conversations.smart_class.AddUserGroupToChatStatusUseCase
import com.renvirix.domain.conversations.smart_class.AddUserGroupToChatUseCase
import com.renvirix.domain.conversations.smart_class.CreateSmartClassChatUseCase
import com.renvirix.domain.conversations.smart_class.StartSmartClassChatUseCase
import com.renvirix.domain.conversations.smart_class.RemoveUserGroupFromChatUseCase
import com.renvirix.domain.conversations.CloseConversationUseCase
import com.renvirix.domain.conversations.OpenConversationUseCase
import com.renvirix.domain.conversations.LeaveConversationUseCase
import com.renvirix.presentation.screen.conversations.info.class_participant_actions.ClassParticipantActionsViewModel
import com.renvirix.presentation.screen.conversations.name.add.AddConversationNameViewModel
import com.renvirix.presentation.screen.conversations.name.add.AddSmartClassChatNameViewModel
import com.renvirix.presentation.screen.conversations.participants.smartclass.AddSmartClassChatParticipantsViewModel
import com.renvirix.data.entities.AttachmentFile
import org.koin.androidx.viewmodel.dsl.viewModel
import com.renvirix.data.helpers.FileHelper
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.messages.RealMessagesRepository
import com.renvirix.data.source.messages.local.MessagesLocalDataSource
import com.renvirix.data.source.messages.remote.MessagesRemoteDataSource
import com.renvirix.domain.meeting.GetMeetingSlotsByUserIdUseCase
import com.renvirix.domain.messages.GetMessageUseCase
import com.renvirix.domain.messages.GetMessagesUseCase
import com.renvirix.domain.messages.GetParentTeacherMeetingsUseCase
import com.renvirix.domain.messages.GetParentTeachersInterviewUseCase
import com.renvirix.domain.messages.GetUnreadMessagesInfoUseCase
import com.renvirix.domain.messages.IsReachedFeatureLimitUseCase
import com.renvirix.domain.messages.MarkMessageAsReadUseCase
import com.renvirix.domain.messages.MarkMessageDoneOrToDoUseCase
import com.renvirix.domain.messages.SignMessageUseCase
import com.renvirix.domain.signaturepad.SaveSignatureUseCase
import com.renvirix.presentation.model.messages.MessageDetailsData
import com.renvirix.presentation.screen.message.details.MessageDetailsViewModel
import com.renvirix.presentation.screen.message.overview.MessagesViewModel
import com.renvirix.presentation.screen.message.recipients.MessageRecipientsViewModel
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.enums.MessageTemplate
import com.renvirix.domain.messages.GetMessageRecipientsUseCase
import com.renvirix.domain.messages.GetSentMessageRecipientsUseCase
import com.renvirix.domain.messages.GetMessageTemplatesUseCase
import com.renvirix.domain.messages.SendMessageUseCase
import com.renvirix.domain.messages.UpdateMessageNoteUseCase
import com.renvirix.domain.systemmessages.GetInterviewSystemMessageIdsUseCase
import com.renvirix.presentation.screen.message.BaseMessageNormalViewModel
import com.renvirix.presentation.screen.message.EditMessageChooseRecipientsViewModel
import com.renvirix.presentation.screen.message.EditMessageViewModel
import com.renvirix.presentation.screen.message.absence.AbsenceMessageChooseRecipientsViewModel
import com.renvirix.presentation.screen.message.creation.CreateEditMessageViewModel
import com.renvirix.presentation.screen.message.survey.EditSurveyViewModel
import com.renvirix.domain.schoolclass.DeleteClassLogoUseCase
import com.renvirix.domain.schoolclass.UpdateSchoolClassUseCase
import com.renvirix.domain.schoolclass.UploadClassLogoUseCase
import com.renvirix.domain.schoolinfo.GetFuturePlanInfoUseCase
import com.renvirix.presentation.screen.classsettings.ClassSettingsViewModel
import com.renvirix.data.entities.MessagesInfo
import com.renvirix.data.source.messages.payments.PaymentRemoteDataSource
import com.renvirix.data.source.messages.payments.PaymentRepository
import com.renvirix.data.source.messages.payments.RealPaymentRepository
import com.renvirix.domain.messages.payment.ChangePaymentPaidAmountUseCase
import com.renvirix.domain.messages.payment.ChangePaymentRequestUseCase
import com.renvirix.domain.messages.payment.GetClassPaymentCheckListUseCase
import com.renvirix.domain.messages.payment.GetMessagePaymentDetailsUseCase
import com.renvirix.domain.messages.payment.GetOrganizationPaymentMethodUseCase
import com.renvirix.domain.messages.payment.GetPaymentMemberForParentUseCase
import com.renvirix.domain.messages.payment.GetPaymentMemberUseCase
import com.renvirix.domain.messages.payment.GetPaymentMembersUseCase
import com.renvirix.presentation.screen.checklist.CheckListViewModel
import com.renvirix.presentation.screen.message.payment.parent_details.PaymentParentDetailsViewModel
import com.renvirix.presentation.screen.message.payment.teacher_details.MessagePaymentDetailsViewModel

/**
 * Id of the channel created in startApplication; notifications built with this id on Android 8 or
 * later go to that channel.
 */
const val NOTIFICATION_CHANNEL_ID = "com.renvirix.team"

/**
 * Starts what the app needs before its first screen: Koin, the crash handler and the
 * notification channel.
 */
fun startApplication(application: Application) {
    // This must run first. The crash handler below resolves its dependency from GlobalContext,
    // which throws IllegalStateException while Koin is not started. A second call to
    // startApplication would also throw here, because Koin refuses to start twice.
    startKoin {
        // androidContext() in every definition returns this Application, so singles that hold it
        // keep no Activity alive.
        androidContext(application)
        // Both modules load into one container, so a definition in either can resolve types
        // declared in the other.
        modules(appModule, foxDriveModule)
    }
    // The code calls WorkManager.getInstance() without a context, which needs it initialised.
    WorkManager.getInstance(application)
    // The previous default handler is passed in so the new handler can reach it. The second
    // argument is resolved by Koin from the constructor's parameter type, which works only because
    // Koin was started above.
    Thread.setDefaultUncaughtExceptionHandler(
        UncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), GlobalContext.get().get())
    )
    // Notification channels exist only from API 26, so this block is skipped on older devices.
    // Creating a channel with the same id on each later start does not add a second channel. The
    // system keeps the existing one with its user settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        application.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }
}

/**
 * Remembers the screen in front, for error reports.
 */
fun trackLastActivity(activity: Activity) {
    // Reads from the global container, so this throws if Koin has not started.
    // TrackLastActivityUseCase is a factory, so each call builds a new instance. The first invoke
    // argument is resolved by its declared type, and the screen is recorded by its simple class
    // name: a class a.b.SettingsActivity is stored as SettingsActivity.
    val koin = GlobalContext.get()
    koin.get<TrackLastActivityUseCase>()(koin.get(), TrackLastActivityUseCase.Params(activity.javaClass.simpleName))
}

/**
 * Sends the tracking log.
 */
fun sendLog() {
    val koin = GlobalContext.get()
    // This follows the same pattern as trackLastActivity: a fresh SendLogUseCase from its factory,
    // invoked with a container-resolved first argument and a no-argument Params.
    koin.get<SendLogUseCase>()(koin.get(), SendLogUseCase.Params())
}

/**
 * Definitions are resolved lazily when first requested, so their order in this block doesn't
 * matter. single keeps one instance for the container's life, factory builds a new one on every
 * request, and viewModel ties the instance to the requesting ViewModelStoreOwner. A type that no
 * definition provides fails only when it is requested, not at startKoin.
 */
val appModule = module {
    // One Gson instance, shared by every definition whose constructor asks for that type.
    single { Gson() }
    // SupervisorJob keeps one failing child from cancelling the scope or its siblings, and work
    // runs on Dispatchers.IO. The handler ignores its arguments, so an exception from a coroutine
    // started with launch here is dropped. It neither crashes the process nor reaches the default
    // handler set in startApplication. The value is registered as CoroutineScope, so that is the
    // type callers request.
    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> }) }
    single { SettingsFacade(androidContext(), get()) }
    // Registered under SettingsRepository only; a request for RealSettingsRepository would find no
    // definition.
    single<SettingsRepository> { RealSettingsRepository(androidContext(), get()) }
    single { PersistenceFacade(androidContext(), get()) }
    single { HttpHeaderInterceptor(get()) }
    single { RemoteFacade(get(), get(), get()) }
    // The two data sources are built inline, not registered. They exist once, inside this single
    // repository, and no other definition can obtain them.
    single<AuthRepository> {
        RealAuthRepository(AuthRemoteDataSource(get(), get()), AuthLocalDataSource(androidContext(), get()))
    }
    single<TrackingRepository> { RealTrackingRepository(get(), get()) }
    single { TrackingClient(get(), get(), get(), get()) }

    // A definition value passed by name is registered the same way as a lambda. This call makes it
    // a factory, so every request runs it again.
    factory(definition = LoginUseCaseFactory)
    factory { LoginWithSsoUseCase(get()) }
    factory { RegisterWithSsoUseCase(get()) }
    factory { GetUntisLoginDataUseCase(get()) }
    factory { GetUntisSchoolsUseCase(get()) }
    factory { GetUniventionSchoolsUseCase(get()) }
    factory { HasAccessToClassUseCase(get()) }
    factory { HasAccessToSchoolUseCase(get()) }
    factory { GetFcmTokenFlowUseCase(get()) }
    factory { ClearUserInfoUseCase(get(), get()) }
    factory { ConfirmEmailUseCase(get()) }
    factory { GetSupportLoginCodeUseCase(get()) }
    factory { RemindThePasswordUseCase(get()) }
    factory { RequestDeleteAccountUseCase(get()) }
    // As a factory, this gives sendLog a new instance on each call, and trackLastActivity gets the
    // same treatment from the definition a few lines down.
    factory { SendLogUseCase(get()) }
    factory { TrackErrorUseCase(get(), get()) }
    factory { TrackEventUseCase(get(), get()) }
    factory { TrackLastActivityUseCase(get()) }
    factory { InitSyncWorkersUseCase(get()) }
    // These three user definitions are singles, unlike the factory definitions around them, so one
    // data source and repository instance each lasts for the app's life.
    single(definition = UserLocalDataSourceDefinition)
    single(definition = UserRemoteDataSourceDefinition)
    single(definition = UserRepositoryDefinition)
    factory(definition = CurrentInventoryIdFlowUseCaseDefinition)
    factory(definition = CurrentLanguageFlowUseCaseDefinition)
    factory(definition = GetActiveRoleUseCaseDefinition)
    factory(definition = IsParentRoleUseCaseDefinition)
    factory(definition = IsTeacherRoleUseCaseDefinition)
    factory(definition = ResetCurrentClassAndPupilUseCaseDefinition)
    factory(definition = GetSchoolInfoItemAttachmentsUseCaseDefinition)

    // Each repository here builds its remote and local data sources inline. The data sources live
    // inside the single repository and cannot be requested on their own.
    single<InventoryRepository> { RealInventoryRepository(InventoryRemoteDataSource(get()), InventoryLocalDataSource(get())) }
    single<SchoolClassRepository> { RealSchoolClassRepository(SchoolClassRemoteDataSource(get()), SchoolClassLocalDataSource(get())) }
    single<SchoolRepository> { RealSchoolRepository(SchoolRemoteDataSource(get()), SchoolLocalDataSource(get())) }
    // Besides its two inline data sources, this repository takes a third argument resolved from
    // the container by type.
    single<TeacherToClassRepository> {
        RealTeacherToClassRepository(TeacherToClassRemoteDataSource(get()), TeacherToClassLocalDataSource(get()), get())
    }
    single<SchoolInfoRepository> { RealSchoolInfoRepository(SchoolInfoRemoteDataSource(get()), SchoolInfoLocalDataSource(get())) }
    single<PupilsRepository> { RealPupilsRepository(PupilsRemoteDataSource(get()), PupilsLocalDataSource(get())) }
    single(definition = SystemMessagesLocalDataSourceDefinition)
    single(definition = SystemMessagesRemoteDataSourceDefinition)
    single(definition = SystemMessagesRepositoryDefinition)
    factory { GetInventoriesUseCase(get()) }
    factory { CurrentInventoryFlowUseCase(get(), get(), get()) }
    factory { GetUserRolesForSchoolUseCase(get()) }
    factory { GetUserRoleUseCase(get()) }
    factory { CheckExpirationUseCase(get(), get(), get()) }
    factory(definition = SetInventoryIdsUseCaseDefinition)
    factory { SetEmployeesParticipantsTypeUseCase(get(), get()) }
    factory { IsSchoolClassBasicUseCase(get(), get()) }
    factory(definition = IsTeamSchoolClassUseCaseDefinition)
    factory(definition = IsTranslationAllowedByClassAdminUseCaseDefinition)
    factory(definition = IsTranslationAllowedBySchoolAdminUseCaseDefinition)
    factory { GetSchoolClassUseCase(get(), get()) }
    factory { GetOrganizationEmployeesTypeUseCase(get(), get()) }
    factory { GetTeachersAndPrincipalsToClassUseCase(get(), get()) }
    factory { GetPrincipalsToSchoolUseCase(get(), get(), get()) }
    factory { SaveTeacherToClassUseCase(get(), get()) }
    factory { GetChildClassInfoUseCase(get(), get(), get()) }
    factory { GetSchoolInfoUseCase(get()) }
    factory { GetSystemMessagesUseCase(get(), get()) }

    // The remote data source receives the app's cache directory, read once when this single is
    // first created.
    single<ConversationsRepository> {
        RealConversationsRepository(
            ConversationsRemoteDataSource(get(), androidContext().cacheDir),
            ConversationsLocalDataSource(get())
        )
    }
    factory(definition = GetConversationsUseCaseFactory)
    factory(definition = HasUnreadConversationUseCaseFactory)
    factory(definition = MarkAsReadConversationUseCaseFactory)
    factory(definition = SendConversationMessageUseCaseFactory)
    factory(definition = SetConversationMembersReadonlyUseCaseFactory)
    factory(definition = GetConversationStatusUseCaseFactory)
    factory(definition = GetAlertScreenVisibilityUseCaseFactory)
    factory(definition = UpdateAlertScreenVisibilityUseCaseFactory)
    factory(definition = CreateConversationDefinition)
    factory(definition = DownloadConversationFileDefinition)
    factory(definition = GetAllConversationClassesDefinition)
    factory(definition = GetConversationAttachmentFilesDefinition)
    factory(definition = GetConversationAttachmentFilesPreviewDefinition)
    factory(definition = GetConversationByIdDefinition)
    factory(definition = GetConversationClassesDefinition)
    factory(definition = GetConversationParticipantsDefinition)
    factory { ChangePinnedStatusUseCase(get(), get()) }
    factory { GetMessageBannerVisibilityUseCase(get()) }
    factory { UpdateMessageBannerVisibilityUseCase(get()) }
    factory { GetCurrentUserInfoUseCase(get()) }
    factory { GetConversationMessagesUseCase(get(), get()) }
    factory { TranslateConversationMessageUseCase(get(), get()) }
    factory { GetVideoConferenceLinkUseCase(get()) }
    factory { GetMeetingVideoCallUseCase(get()) }
    factory { GetRemainingFeatureUnitsUseCase(get(), get()) }
    // Registered on its own, unlike the inline data sources above, so any definition can request
    // it by type.
    single { MeetingSlotsRemoteDataSource(get()) }
    factory { GetMeetingSlotsUseCase(get(), get()) }
    factory { BookMeetingSlotUseCase(get(), get()) }
    // Parameters are matched by position from the caller's parametersOf: the Boolean first, then
    // the list of meeting ids. Passing them in another order fails when the view model is created.
    viewModel { (isParent: Boolean, meetingIds: List<String>) -> BookMeetingViewModel(isParent, meetingIds, get(), get()) }
    // The conference data is the only caller-supplied value; the other six arguments come from the
    // container.
    viewModel { (data: VideoConferenceData) -> StartVideoMeetingViewModel(data, get(), get(), get(), get(), get(), get()) }
    factory { RemoveFromConversationUseCase(get(), get()) }
    factory { CreateSmartClassChatUseCase(get(), get()) }
    factory { AddUserGroupToChatUseCase(get(), get()) }
    factory { AddUserGroupToChatStatusUseCase(get()) }
    factory { StartSmartClassChatUseCase(get(), get()) }
    viewModel { AddConversationNameViewModel(get()) }
    viewModel { AddSmartClassChatNameViewModel(get(), get(), get(), get()) }
    viewModel { AddSmartClassChatParticipantsViewModel(get()) }
    factory { ChangeParticipantRoleUseCase(get(), get()) }
    factory { GetConversationMembersUseCase(get()) }
    viewModel { ParticipantActionsViewModel(get(), get()) }
    factory { RemoveUserGroupFromChatUseCase(get(), get()) }
    viewModel { ClassParticipantActionsViewModel(get()) }
    factory { CloseConversationUseCase(get(), get()) }
    factory { OpenConversationUseCase(get(), get()) }
    factory { LeaveConversationUseCase(get(), get()) }
    factory { IsTranslatePermissionNeededUseCase(get()) }
    factory { SetTranslatePermissionNotNeededUseCase(get()) }
    factory { SendConversationFilesUseCase(get(), get()) }
    viewModel { ConversationsViewModel(get(), get(), get(), get(), get(), get()) }
    // Each chat screen passes its conversation id; the nine remaining arguments are resolved by
    // type.
    viewModel { (conversationId: String) ->
        ConversationChatViewModel(conversationId, get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    // conversationId and text are both String?, so swapping them at the call site compiles and
    // passes the values in the wrong roles. Null is accepted for all three.
    viewModel { (conversationId: String?, text: String?, file: AttachmentFile?) ->
        ConversationSendFilesViewModel(conversationId, text, file, get())
    }
    // fileIndex is read as an Int at the third position, and messageId may be null.
    viewModel { (conversationId: String, messageId: String?, fileIndex: Int) ->
        ConversationFilesPreviewViewModel(conversationId, messageId, fileIndex, get(), get())
    }
    // The registration remote data source is built inline and lives only inside this single.
    single<RegistrationRepository> { RealRegistrationRepository(RegistrationRemoteDataSource(get())) }
    factory(definition = RegisterParentUseCaseFactory)
    factory(definition = RegisterTeacherUseCaseFactory)
    factory(definition = ConnectParentUseCaseFactory)
    factory(definition = ConnectTeacherUseCaseFactory)
    factory(definition = CreateDemoClassUseCaseFactory)
    factory(definition = ResendDemoClassEmailUseCaseFactory)
    factory(definition = GetPackageForInvitationCodeErrorUseCaseFactory)
    factory(definition = GetImportedFolderNameUseCaseDefinition)
    factory(definition = GetOrganizationRoleUseCaseDefinition)
    factory(definition = IsNeededShowTutorialUseCaseDefinition)
    factory(definition = IsParentRoleFlowUseCaseDefinition)
    factory(definition = GetSchoolInfoAttachmentUseCaseDefinition)
    single(definition = FoxServicesLocalDataSourceDefinition)
    single { FoxServicesRemoteDataSource(get()) }
    single(definition = MeetingVideoCallRemoteDataSourceDefinition)
    single(definition = MeetingVideoCallRepositoryDefinition)
    single(definition = SchoolClassesShortLocalDataSourceDefinition)
    single(definition = SchoolClassesShortRemoteDataSourceDefinition)
    single(definition = SchoolClassesShortRepositoryDefinition)
    single(definition = TimetableItemsLocalDataSourceDefinition)
    single(definition = TimetableItemsRemoteDataSourceDefinition)
    single(definition = TimetableItemsRepositoryDefinition)
    // Here the local data source is the first argument and the remote one the second; both are
    // built inline for this single.
    single<FeedRepository> { RealFeedRepository(FeedLocalDataSource(get()), FeedRemoteDataSource(get())) }
    factory { UpdateLastSeenFeedUseCase(get(), get()) }
    factory { LastSeenGlobalFeedFlowUseCase(get()) }
    factory { UpdateUnreadDataUseCase(get(), get()) }
    factory { HasUnreadDataFlowUseCase(get()) }
    // Created on first request and kept for the app's life, together with the Application context
    // it receives.
    single { NotificationHelper(androidContext(), get(), get(), get(), get()) }

    // Both arguments come from the container, unlike most repositories here, which build their
    // data sources inline.
    single<SchoolPropertiesRepository> { RealSchoolPropertiesRepository(get(), get()) }
    single { ExpirationHelper(androidContext(), get(), get()) }
    factory { CheckTokenUseCase(get()) }
    factory { GetCurrentUserFlowUseCase(get()) }
    factory { ExpirationCheckFeatureEnabledForSchoolUseCase(get(), get()) }
    factory { GetSchoolProhibitedPropertiesWithSyncUseCase(get()) }
    factory { SetCurrentSchoolProhibitedPropertiesUseCase(get()) }
    // Fifteen constructor arguments, all resolved by type. A new constructor parameter without a
    // default needs a matching get() at its position.
    viewModel {
        InventoryViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    factory { GetLastScreenFlowUseCase(get()) }
    factory { SaveLastScreenUseCase(get()) }
    factory { GetSchoolProhibitedPropertiesByIdUseCase(get()) }
    // Six container values. As a factory, each request builds a new instance with freshly resolved
    // factory dependencies.
    factory { CheckIsFeatureEnabledForClassUseCase(get(), get(), get(), get(), get(), get()) }
    factory { IsSchoolClassPlusUseCase(get(), get()) }
    factory { IsSchoolClassPlusDemoUseCase(get(), get()) }
    factory { IsSchoolClassPlusMaxDemoUseCase(get(), get()) }
    factory { MarkSystemMessageAsReadUseCase(get()) }
    factory { GetPupilsOfClassUseCase(get(), get()) }
    factory { GetIsHintShownUseCase(get()) }
    factory { SetIsHintShownUseCase(get()) }
    factory { GetInventoryItemTypeUseCase(get()) }
    // Receives the Application context rather than an Activity, since androidContext() returns
    // what startKoin was given.
    factory { SyncSchoolClassUseCase(get(), get(), androidContext()) }
    // Also takes the Application context first, followed by eleven values resolved by type.
    viewModel { MainViewModel(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { MainClassViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { ClassContainerViewModel(get()) }
    viewModel { ChildClassInfoViewModel(get(), get()) }
    viewModel { PupilsAndAbsencesViewModel(get(), get()) }
    viewModel { FoxServiceCategoriesViewModel(get(), get(), get()) }
    // isAddCode comes from the caller; the other eight arguments come from the container.
    viewModel { (isAddCode: Boolean) -> RegistrationViewModel(isAddCode, get(), get(), get(), get(), get(), get(), get(), get()) }
    // Built with no dependencies, yet still scoped to its ViewModelStoreOwner like the others.
    viewModel { EmailPasswordViewModel() }
    // Callers must request PortfolioRepository. Its one argument is resolved by type.
    single<PortfolioRepository> { RealPortfolioRepository(get()) }
    factory { GetPortfolioUserInfoUseCase(get(), get()) }
    factory { GetPortfolioUserInfoFlowUseCase(get(), get()) }
    factory { GetPortfolioStatusClassUseCase(get()) }
    factory { GetClassRegionUseCase(get(), get()) }
    factory { ActivatePortfolioUseCase(get()) }
    factory { GetPortfolioItemUseCase(get()) }
    factory { GetPortfolioFolderItemsUseCase(get()) }
    factory { MovePortfolioFileUseCase(get()) }
    single<CountriesRepository> { RealCountriesRepository(get()) }
    factory { GetAllCountriesUseCase(get()) }
    factory { GetCountryByNameUseCase(get()) }
    viewModel { PortfolioViewModel(get(), get(), get(), get(), get()) }
    // userInfo and status must be passed in this order. Their types differ, so a swap fails on
    // creation rather than mixing values.
    viewModel { (userInfo: PortfolioUserInfo, status: PortfolioStatusClass) -> PortfolioActivationViewModel(userInfo, status, get(), get(), get()) }
    // All three parameters are String? and matched by position, so the caller must keep the order
    // root folder, source folder, file. A swap is not caught by type.
    viewModel { (rootFolderId: String?, sourceFolderId: String?, fileId: String?) ->
        PortfolioMoveToViewModel(rootFolderId, sourceFolderId, fileId, get(), get(), get())
    }
    // One Boolean from the caller, followed by three container values.
    viewModel { (isClassFeed: Boolean) -> FeedViewModel(isClassFeed, get(), get(), get()) }
    viewModel { DeepLinksViewModel(get(), get(), get(), get(), get()) }
    single<PaymentRepository> { RealPaymentRepository(PaymentRemoteDataSource(get())) }
    factory { GetMessagePaymentDetailsUseCase(get(), get()) }
    factory { GetOrganizationPaymentMethodUseCase(get(), get()) }
    factory { GetPaymentMemberForParentUseCase(get(), get()) }
    factory { ChangePaymentPaidAmountUseCase(get()) }
    factory { GetPaymentMembersUseCase(get(), get()) }
    factory { GetPaymentMemberUseCase(get(), get()) }
    factory { ChangePaymentRequestUseCase(get(), get()) }
    factory { GetClassPaymentCheckListUseCase(get(), get()) }
    // Both payment detail view models accept a null MessagesInfo from the caller.
    viewModel { (info: MessagesInfo?) -> MessagePaymentDetailsViewModel(info, get(), get(), get(), get(), get(), get()) }
    viewModel { (info: MessagesInfo?) -> PaymentParentDetailsViewModel(info, get(), get(), get()) }
    viewModel { CheckListViewModel(get()) }
    // The remote data source takes two container values. Both sources exist only inside this
    // repository.
    single<MessagesRepository> { RealMessagesRepository(MessagesLocalDataSource(get()), MessagesRemoteDataSource(get(), get())) }
    // FileHelper holds the Application context for the app's life.
    single { FileHelper(androidContext()) }
    factory { GetMessagesUseCase(get(), get()) }
    factory { GetMessageUseCase(get(), get()) }
    factory { MarkMessageDoneOrToDoUseCase(get(), get()) }
    factory { MarkMessageAsReadUseCase(get(), get()) }
    factory { SignMessageUseCase(get(), get()) }
    factory { GetUnreadMessagesInfoUseCase(get(), get()) }
    factory { GetParentTeachersInterviewUseCase(get(), get()) }
    factory { GetParentTeacherMeetingsUseCase(get(), get()) }
    factory { GetMeetingSlotsByUserIdUseCase(get(), get()) }
    factory { IsReachedFeatureLimitUseCase(get(), get()) }
    factory { SaveSignatureUseCase(get()) }
    // Thirteen values, all resolved by the types of the constructor parameters.
    viewModel { MessagesViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { GetSentMessageRecipientsUseCase(get(), get()) }
    // A new instance for each message id the caller passes, within its owner's scope.
    viewModel { (messageId: String) -> MessageRecipientsViewModel(messageId, get()) }
    viewModel { (data: MessageDetailsData) -> MessageDetailsViewModel(data, get(), get(), get(), get()) }
    factory { SendMessageUseCase(get(), get()) }
    factory { GetMessageRecipientsUseCase(get(), get()) }
    factory { GetMessageTemplatesUseCase(get(), get(), get()) }
    factory { UpdateMessageNoteUseCase(get(), get()) }
    factory { GetInterviewSystemMessageIdsUseCase(get(), get()) }
    // Three caller values, in the order template, video-lesson flag, school id. Their types all
    // differ, so a wrong order fails when the view model is built.
    viewModel { (template: MessageTemplate, isVideoLesson: Boolean, schoolId: String) ->
        CreateEditMessageViewModel(template, isVideoLesson, schoolId, get(), get())
    }
    // Registered as a concrete view model too, so it can be requested directly.
    viewModel { BaseMessageNormalViewModel(get()) }
    viewModel { EditSurveyViewModel(get()) }
    // Both choose-recipients view models take an optional message id and send info in the same
    // order. The absence variant resolves one more container value.
    viewModel { (messageId: String?, info: SendMessageInfo?) -> EditMessageChooseRecipientsViewModel(messageId, info, get(), get()) }
    viewModel { (messageId: String?, info: SendMessageInfo?) -> AbsenceMessageChooseRecipientsViewModel(messageId, info, get(), get(), get()) }
    viewModel { (messageId: String) -> EditMessageViewModel(messageId, get(), get()) }
    factory { UpdateSchoolClassUseCase(get(), get()) }
    factory { UploadClassLogoUseCase(get(), get()) }
    factory { DeleteClassLogoUseCase(get(), get()) }
    factory { GetFuturePlanInfoUseCase(get(), get()) }
    // Fourteen constructor values, all resolved by type. As with the other long view model
    // definitions, each get() must sit at the position of its parameter.
    viewModel {
        ClassSettingsViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
}
