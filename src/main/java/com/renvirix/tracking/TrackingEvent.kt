/*
 * Defines a closed set of analytics events, each with a display label and a category string. The
 * two sealed subclasses, Screen and Action, take the label through their constructor and fix the
 * category for every subclass beneath them. Most events are singleton objects with constant
 * labels. A few data classes build their label from a parameter when they are constructed. Because
 * the hierarchy is sealed, a `when` over TrackingEvent, Screen or Action can be exhaustive, so
 * adding a subclass forces every such `when` without an `else` branch to handle it.
 */
package com.renvirix.tracking

/**
 * Being sealed, its direct subtypes must sit in this package and module; the only ones here are
 * Screen and Action.
 */
sealed interface TrackingEvent {
    /**
     * The label alone does not identify an event, because the same text can occur in both
     * categories: "Forgot password" is used by both Screen.ForgotPassword and
     * Action.ForgotPassword, so consumers need eventName together with type to tell them apart.
     */
    val eventName: String
    /**
     * Set once per category, not per event: "Screen" for every Screen subclass and "Action" for
     * every Action subclass.
     */
    val type: String

    /**
     * Each object passes its label up to this constructor, which supplies the overridden
     * eventName.
     */
    sealed class Screen(override val eventName: String) : TrackingEvent {
        /**
         * Declared with an initializer, so every Screen instance stores the same constant string.
         */
        override val type: String = "Screen"
        object AppStart : Screen("App Start")

        object Absences : Screen("Absences")
        object ActivityFeedGlobal : Screen("Activity feed - Global")
        object ActivityFeed : Screen("Activity feed")
        object AddCode : Screen("Add code")
        object Admin : Screen("Admin")
        object Answers : Screen("Answers")
        /**
         * The label here is "Event attendees", not the object's name, so code matching on labels
         * must use this string.
         */
        object Attendance : Screen("Event attendees")
        object CheckLists : Screen("Check lists")
        object ClassInfo : Screen("Class info")
        object ClassSettings : Screen("Class settings")
        object ConversationInfoGeneral : Screen("Conversation info - General")
        object ConversationInfoMedia : Screen("Conversation info - Media")
        object ConversationInfoParticipants : Screen("Conversation info - Participants")
        object ConversationMessages : Screen("Conversation messages")
        object ConversationVideoRoom : Screen("Conversation video room")
        object Conversations : Screen("Conversations")
        object CreateCheckList : Screen("Create Check list")
        object CreateClass : Screen("Create class")
        object CreateConversation : Screen("Create Conversation")
        object CreateDiscussion : Screen("Create Discussion")
        object CreateFoxDriveLink : Screen("Create FoxDrive link")
        object CreateFoxDriveNote : Screen("Create FoxDrive note")
        object DiscussionAttachments : Screen("Discussion attachments")
        object Discussions : Screen("Discussions")
        object EditCheckList : Screen("Edit Check list")
        object EditMessage : Screen("Edit message")
        object FoxDrive : Screen("FoxDrive")
        object FoxServices : Screen("FoxServices")
        object GiveFeedback : Screen("Give feedback")
        object Help : Screen("Help")
        object Login : Screen("Login")
        object MessageDetails : Screen("Message details")
        object MessageTemplates : Screen("Message templates")
        /**
         * These three labels use upper-case suffixes, so any case-sensitive match on the label
         * must reproduce them exactly.
         */
        object MessagesDone : Screen("Messages DONE")
        object MessagesEvent : Screen("Messages EVENTS")
        object MessagesToDo : Screen("Messages TODO")
        object NewAbsence : Screen("New absence")
        object NewEmergency : Screen("New emergency")
        object NewEvent : Screen("New event")
        object NewMessage : Screen("New message")
        object NewPaymentRequest : Screen("New payment request")
        object NewSurvey : Screen("New survey")
        object NewVideoLesson : Screen("New video-lesson")
        object News : Screen("News")
        object ParentAppointments : Screen("Parents evening my appointments")
        object PupilAccess : Screen("Pupil access")
        object PupilInfo : Screen("Pupil info")
        object PupilsList : Screen("Pupils list")
        object Registration : Screen("Registration")
        object Signature : Screen("Signatures")
        object SurveyResults : Screen("Survey results")
        object TimeSlots : Screen("Parents evening time slots")
        object Timetable : Screen("Timetable")
        object UpdateFoxDriveLink : Screen("Update FoxDrive link")
        object UpdateFoxDriveNote : Screen("Update FoxDrive note")
        object UserProfile : Screen("User profile")
        object ViewCheckList : Screen("View Check list")
        /**
         * These three forgot-password screens each have a different label, so they stay
         * distinguishable even by eventName alone.
         */
        object ForgotPassword : Screen("Forgot password")
        object ForgotMyPassword : Screen("Forgot my password")
        object ForgotConfirmEmail : Screen("Forgot to confirm email")
    }

    /**
     * Mirrors Screen: the label comes through the constructor and the category is fixed for every
     * subclass.
     */
    sealed class Action(override val eventName: String) : TrackingEvent {
        override val type: String = "Action"

        object AddAttachment : Action("Add attachment")
        /**
         * The label is built once at construction from the rating, so AppRating(4) gets "App
         * rating - 4" and AppRating(-1) gets "App rating - -1", since no range is checked.
         * Generated equality and hashCode compare only rating, which is the sole
         * primary-constructor property.
         */
        data class AppRating(val rating: Int) : Action("App rating - $rating")
        object AddConversationAttachment : Action("Add Conversation attachment")
        object ChangeClassPicture : Action("Change class picture")
        object ChangeCommentCheckList : Action("Change pupil comment in Check list")
        object CheckPupil : Action("Check pupil in Check list")
        object CloseConversation : Action("Close Conversation")
        object CreateAccount : Action("Create account")
        object DeleteCheckList : Action("Delete Check list")
        object DeleteClassPicture : Action("Delete class picture")
        object DeleteConversation : Action("Delete Conversation")
        object DeleteConversationAttachment : Action("Delete Conversation attachment")
        object DeleteDiscussionAttachment : Action("Delete Discussion attachment")
        object DeleteFileInFoxDrive : Action("Delete file in FoxDrive")
        object DeleteFolderInFoxDrive : Action("Delete folder in FoxDrive")
        object DoneMessage : Action("Mark messages as done")
        object DownloadConversationAttachment : Action("Download Conversation attachment")
        object DownloadDiscussionAttachment : Action("Download Discussion attachment")
        object DownloadFromFoxDrive : Action("Download from FoxDrive")
        object EditPupilInternalNote : Action("Teacher edit pupil's internal note")
        object EditPupilNoteByParent : Action("User edit pupil's note")
        object EditPupilNoteByTeacher : Action("Teacher edit parent's note")
        object FilterAbsence : Action("Filter absences messages")
        object FilterByTime : Action("Filter messages by time")
        /**
         * Has the same label as Screen.ForgotPassword; only type, "Action" versus "Screen",
         * separates them.
         */
        object ForgotPassword : Action("Forgot password")
        object GenerateSupportCode : Action("Generate support code")
        object LeaveConversation : Action("Leave Conversation")
        object Logout : Action("Logout")
        object BlockCallerIdDisabled : Action("Block caller-ID disabled")
        object BlockCallerIdEnabled : Action("Block caller-ID enabled")
        object LoginFailed : Action("Login failed")
        object ManualRefreshFoxDrive : Action("Manual refresh FoxDrive")
        object OpenAttachment : Action("Open attachment")
        object OpenClass : Action("Open class")
        object OpenPupil : Action("Open pupil")
        object OpenTeamClass : Action("Open team class")
        object ParentsEveningBook : Action("Parents evening book")
        object ParentsEveningSetSlots : Action("Parents evening set slots")
        object QuitRegistration : Action("Quit a registration")
        object RenameFileInFoxDrive : Action("Rename file in FoxDrive")
        object RenameFolderInFoxDrive : Action("Rename folder in FoxDrive")
        object ResetCheckList : Action("Reset Check list")
        /**
         * The label contains a typographic apostrophe (’) rather than an ASCII one, so string
         * comparisons must use that exact character.
         */
        object SavePupilInfo : Action("Save pupil’s info")
        object SaveSettings : Action("Save settings")
        object SearchMessage : Action("Search message")
        object SearchPupil : Action("Search pupil")
        object SendAnswer : Action("Send answer")
        object SendConversationMessage : Action("Send Conversation message")
        object SendDiscussionMessage : Action("Send Discussion message")
        object SendMessage : Action("Send message")

        /**
         * Despite the object name, the label names a signature reminder; the Check list variant on
         * the next line has its own label.
         */
        object SendReminder : Action("Send a signature reminder")
        object SendReminderCheckList : Action("Send reminder in Check list")
        object SignMessageWithFinger : Action("Sign message with finger")
        object SignMessage : Action("Sign message")
        object TodoMessage : Action("Mark messages as todo")
        object TranslateConversationMessage : Action("Translate Conversation message")
        object TranslateMessage : Action("Translate message")
        object UncheckPupil : Action("Uncheck pupil in Check list")
        object UploadToFoxDrive : Action("Upload to FoxDrive")
        object UserAddNumber : Action("User add a phone number")
        object UserEditQuietHours : Action("User edits quiet hours")

        /**
         * The key is nullable, and Kotlin's string template renders null as the text "null", so
         * ActivityFeedAction(null) gets the label "Action - null". A key of "share" gives "Action
         * - share".
         */
        data class ActivityFeedAction(val actionKey: String?) : Action("Action - $actionKey")
        /**
         * Works the same way with the prefix "Promotion - ", so a null promotionKey yields
         * "Promotion - null". Two instances with equal keys are equal and share a label.
         */
        data class ActivityFeedPromotion(val promotionKey: String?) : Action("Promotion - $promotionKey")
    }
}
