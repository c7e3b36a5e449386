/*
 * Persists settings and session values in a private SharedPreferences file. Plain strings,
 * booleans, ints and string sets are stored as they are, while users, maps and lists are stored as
 * Gson JSON. Most getters return flows built by observe, which emit the current value and then
 * read it again whenever edit or clearUserInfo announces that key on changes. Every setter goes
 * through edit, directly or through putString, and edit applies the editor before it announces the
 * key. A few getters are one-time reads that never update.
 */
package com.renvirix.data.source.settings

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvirix.common.Constants.Settings
import com.renvirix.data.entities.Users
import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.enums.RoleType
import com.renvirix.data.enums.UserType
import com.renvirix.data.model.schoolproperties.SchoolProperties
import com.renvirix.settings.Hint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import java.util.Date

/**
 * SettingsRepository on the "Settings" preferences; each write is announced to the flows that
 * read its key.
 */
class RealSettingsRepository(context: Context, private val gson: Gson) : SettingsRepository {

    /**
     * Opened once per repository with MODE_PRIVATE; every read and write below uses this one file.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(Settings.PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Carries the key of each write to the observe flows. It has no replay, so a key announced
     * while no flow is collecting is lost. The 64 extra slots let tryEmit succeed without
     * suspending while collectors lag; once they are full, tryEmit returns false and that key is
     * not delivered.
     */
    private val changes = MutableSharedFlow<String>(extraBufferCapacity = 64)

    /**
     * Cold: each collector gets its own first read, then a fresh read on every announcement of
     * key, even when the value is unchanged. Only announcements made after collection has started
     * are seen.
     */
    private fun <T> observe(key: String, read: () -> T): Flow<T> = flow {
        emit(read())
        changes.filter { it == key }.collect { emit(read()) }
    }

    /** One write at a time, so that a write that reads a value first (the shown hints) loses no other's. */
    @Synchronized
    private fun edit(key: String, block: SharedPreferences.Editor.() -> Unit) {
        // The block runs on a fresh editor. apply updates the in-memory values at once and writes
        // them to disk later.
        preferences.edit().apply(block).apply()
        // Announced only after apply, so a collector that reads this key again gets the new value.
        changes.tryEmit(key)
    }

    private fun string(key: String): String = preferences.getString(key, null).orEmpty()

    /**
     * Inside the block, putString resolves to the Editor's own method, the innermost receiver, not
     * to this helper. A null value is stored as "", so a cleared id and an unset id both read as
     * "" through string.
     */
    private fun putString(key: String, value: String?) = edit(key) { putString(key, value.orEmpty()) }

    /**
     * Null when the key is absent; otherwise Gson parses the text to type. The anonymous TypeToken
     * subclasses below carry their generic arguments for this.
     */
    private fun <T> json(key: String, type: TypeToken<T>): T? =
        preferences.getString(key, null)?.let { gson.fromJson(it, type.type) }

    /**
     * When no user is stored, a default Users() is emitted, so collectors never see null.
     */
    override fun getUser(): Flow<Users> = observe(Settings.KEY_USER) {
        json(Settings.KEY_USER, object : TypeToken<Users>() {}) ?: Users()
    }

    override fun setUser(user: Users) = edit(Settings.KEY_USER) { putString(Settings.KEY_USER, gson.toJson(user)) }

    /**
     * A one-time read, not a flow, so callers do not hear of later setTokens calls. Gives an empty
     * map when nothing is stored.
     */
    override fun getTokens(): Map<RoleType, String> =
        json(Settings.KEY_TOKENS, object : TypeToken<Map<RoleType, String>>() {}).orEmpty()

    override fun setTokens(tokens: Map<RoleType, String>) =
        edit(Settings.KEY_TOKENS) { putString(Settings.KEY_TOKENS, gson.toJson(tokens)) }

    /**
     * An absent key gives RoleType.DEFAULT. A stored name that is not a RoleType constant makes
     * valueOf throw IllegalArgumentException inside the flow.
     */
    override fun getActiveRole(): Flow<RoleType> = observe(Settings.KEY_ROLE) {
        preferences.getString(Settings.KEY_ROLE, null)?.let { RoleType.valueOf(it) } ?: RoleType.DEFAULT
    }

    override fun setActiveRole(role: RoleType) = edit(Settings.KEY_ROLE) { putString(Settings.KEY_ROLE, role.name) }

    override fun getCurrentClassId(): Flow<String> =
        observe(Settings.KEY_CURRENT_CLASS_ID) { string(Settings.KEY_CURRENT_CLASS_ID) }

    /**
     * Passing null stores "", so getCurrentClassId then emits ""; the pupil, school and inventory
     * ids behave the same way.
     */
    override fun setCurrentClassId(classId: String?) = putString(Settings.KEY_CURRENT_CLASS_ID, classId)

    override fun getCurrentPupilId(): Flow<String> =
        observe(Settings.KEY_CURRENT_PUPIL_ID) { string(Settings.KEY_CURRENT_PUPIL_ID) }

    override fun setCurrentPupilId(pupilId: String?) = putString(Settings.KEY_CURRENT_PUPIL_ID, pupilId)

    override fun getCurrentSchoolId(): Flow<String> =
        observe(Settings.KEY_CURRENT_SCHOOL_ID) { string(Settings.KEY_CURRENT_SCHOOL_ID) }

    override fun setCurrentSchoolId(schoolId: String?) = putString(Settings.KEY_CURRENT_SCHOOL_ID, schoolId)

    override fun getCurrentInventoryId(): Flow<String> =
        observe(Settings.KEY_CURRENT_INVENTORY_ID) { string(Settings.KEY_CURRENT_INVENTORY_ID) }

    override fun setCurrentInventoryId(inventoryId: String?) =
        putString(Settings.KEY_CURRENT_INVENTORY_ID, inventoryId)

    /**
     * The key holds one JSON map from school id to epoch milliseconds. The result is null when no
     * map is stored or the school has no entry, e.g. {"s1": 1000} gives Date(1000) for "s1" and
     * null for "s2".
     */
    override fun getExpirationNotifySkipDate(schoolId: String): Date? =
        json(Settings.KEY_PLAN_EXPIRATION_NOTIFY_SKIP_DATES, object : TypeToken<Map<String, Long>>() {})
            ?.get(schoolId)?.let { Date(it) }

    override fun setExpirationNotifySkipDate(schoolId: String, date: Date) = edit(Settings.KEY_PLAN_EXPIRATION_NOTIFY_SKIP_DATES) {
        // Read inside the synchronized edit, so no other edit can change the map between this read
        // and the write below.
        val dates = json(Settings.KEY_PLAN_EXPIRATION_NOTIFY_SKIP_DATES, object : TypeToken<Map<String, Long>>() {}).orEmpty()
        // Adds or overwrites only this school's entry: {"s1": 1000} plus ("s2" to 2000) becomes
        // {"s1": 1000, "s2": 2000}.
        putString(Settings.KEY_PLAN_EXPIRATION_NOTIFY_SKIP_DATES, gson.toJson(dates + (schoolId to date.time)))
    }

    override fun setCurrentProhibitedProperties(properties: List<SchoolProperties>) = edit(Settings.KEY_CURRENT_PROHIBITED_PROPERTY) {
        putString(Settings.KEY_CURRENT_PROHIBITED_PROPERTY, gson.toJson(properties))
    }

    override fun getFCMToken(): Flow<String> = observe(Settings.KEY_FCM_TOKEN) { string(Settings.KEY_FCM_TOKEN) }

    override fun setFCMToken(token: String) = putString(Settings.KEY_FCM_TOKEN, token)

    override fun getNeedShowTutorial(): Flow<Boolean> = observe(Settings.KEY_NEED_SHOW_TUTORIAL) {
        preferences.getBoolean(Settings.KEY_NEED_SHOW_TUTORIAL, true)
    }

    override fun getLastSeenGlobalFeed(): Flow<String> =
        observe(Settings.KEY_LAST_SEEN_GLOBAL_FEED) { string(Settings.KEY_LAST_SEEN_GLOBAL_FEED) }

    override fun setLastSeenGlobalFeed(lastSeen: String) = putString(Settings.KEY_LAST_SEEN_GLOBAL_FEED, lastSeen)

    override fun getNeedShowHintPrivateMode(): Flow<Boolean> = observe(Settings.KEY_NEED_SHOW_PRIVATE_MODE) {
        preferences.getBoolean(Settings.KEY_NEED_SHOW_PRIVATE_MODE, true)
    }

    /**
     * Only ever writes false, and clearUserInfo keeps this key, so the hint stays off after the
     * user's info is cleared.
     */
    override fun setNeedShowHintPrivateMode() =
        edit(Settings.KEY_NEED_SHOW_PRIVATE_MODE) { putBoolean(Settings.KEY_NEED_SHOW_PRIVATE_MODE, false) }

    /**
     * Empty map when unset. No method here writes this key; only clearUserInfo removes it.
     */
    override fun getOrganizationMaxRoles(): Flow<Map<String, UserType>> = observe(Settings.KEY_ORGANIZATION_MAX_ROLE) {
        json(Settings.KEY_ORGANIZATION_MAX_ROLE, object : TypeToken<Map<String, UserType>>() {}).orEmpty()
    }

    override fun getHasNewsUnreadData(): Flow<Boolean> = observe(Settings.KEY_HAS_NEWS_UNREAD_DATA) {
        preferences.getBoolean(Settings.KEY_HAS_NEWS_UNREAD_DATA, false)
    }

    override fun setHasNewsUnreadData(hasUnreadData: Boolean) =
        edit(Settings.KEY_HAS_NEWS_UNREAD_DATA) { putBoolean(Settings.KEY_HAS_NEWS_UNREAD_DATA, hasUnreadData) }

    /**
     * Empty when unset. The returned set is never changed in place, because setHintShown builds a
     * new set with plus.
     */
    private fun shownHints(): Set<String> =
        preferences.getStringSet(Settings.KEY_HINT_IS_SHOWN, null).orEmpty()

    /**
     * All hints share one key, so marking any hint re-emits for every hint being observed.
     */
    override fun isHintShown(hint: Hint): Flow<Boolean> =
        observe(Settings.KEY_HINT_IS_SHOWN) { hint.name in shownHints() }

    /**
     * The read and the write both happen inside the synchronized edit. For example, {"A"} plus
     * hint B stores {"A", "B"}, and a hint already present leaves the set as it was.
     */
    override fun setHintShown(hint: Hint) =
        edit(Settings.KEY_HINT_IS_SHOWN) { putStringSet(Settings.KEY_HINT_IS_SHOWN, shownHints() + hint.name) }

    override fun isSmartClassInfoShown(): Flow<Boolean> = observe(Settings.KEY_SMART_CLASS_CHAT_INFO_IS_SHOWN) {
        preferences.getBoolean(Settings.KEY_SMART_CLASS_CHAT_INFO_IS_SHOWN, false)
    }

    override fun setSmartClassInfoShown(shown: Boolean) = edit(Settings.KEY_SMART_CLASS_CHAT_INFO_IS_SHOWN) {
        putBoolean(Settings.KEY_SMART_CLASS_CHAT_INFO_IS_SHOWN, shown)
    }

    override fun isTranslationPermissionNeeded(): Flow<Boolean> = observe(Settings.KEY_TRANSLATION_PERMISSION_NEEDED) {
        preferences.getBoolean(Settings.KEY_TRANSLATION_PERMISSION_NEEDED, true)
    }

    override fun setTranslationPermissionNotNeeded() = edit(Settings.KEY_TRANSLATION_PERMISSION_NEEDED) {
        putBoolean(Settings.KEY_TRANSLATION_PERMISSION_NEEDED, false)
    }

    override fun getConversationsStatus(): Flow<Int> = observe(Settings.KEY_CONVERSATIONS_STATUS) {
        preferences.getInt(Settings.KEY_CONVERSATIONS_STATUS, 0)
    }

    override fun setConversationStatus(activationLevel: Int) = edit(Settings.KEY_CONVERSATIONS_STATUS) {
        putInt(Settings.KEY_CONVERSATIONS_STATUS, activationLevel)
    }

    /**
     * Unlike the getters backed by string, this emits null when the key is unset or has been
     * removed by clearUserInfo.
     */
    override fun getLastActivityName(): Flow<String?> = observe(Settings.KEY_CURRENT_ACTIVITY_NAME) {
        preferences.getString(Settings.KEY_CURRENT_ACTIVITY_NAME, null)
    }

    override fun setLastActivityName(name: String) = putString(Settings.KEY_CURRENT_ACTIVITY_NAME, name)

    override fun setOrganizationEmployeesType(type: OrganizationEmployeesType) =
        putString(Settings.KEY_EMPLOYEES_TYPE, type.name)

    override fun setOrganizationParticipantsType(type: OrganizationParticipantsType) =
        putString(Settings.KEY_PARTICIPANTS_TYPE, type.name)

    override fun clearUserInfo() {
        // Only session data is removed. The FCM token, the tutorial, hint, private-mode, banner,
        // translation, smart-class info and conversation-skip flags, and the plan-expiry skip
        // dates all survive this clear.
        val keys = listOf(
            Settings.KEY_USER, Settings.KEY_TOKENS, Settings.KEY_ROLE, Settings.KEY_CURRENT_CLASS_ID,
            Settings.KEY_CURRENT_PUPIL_ID, Settings.KEY_CURRENT_SCHOOL_ID, Settings.KEY_CURRENT_INVENTORY_ID,
            Settings.KEY_ORGANIZATION_MAX_ROLE, Settings.KEY_HAS_NEWS_UNREAD_DATA, Settings.KEY_LAST_SEEN_GLOBAL_FEED,
            Settings.KEY_LAST_SEEN_CLASS_FEED, Settings.KEY_CURRENT_ACTIVITY_NAME, Settings.KEY_CURRENT_PROHIBITED_PROPERTY,
            Settings.KEY_LAST_VISITED_SCREEN, Settings.KEY_CONVERSATIONS_STATUS, Settings.KEY_EMPLOYEES_TYPE,
            Settings.KEY_PARTICIPANTS_TYPE, Settings.KEY_ACTOR_TYPE_ID
        )
        // All keys are removed in one editor with one apply, outside edit and its lock.
        preferences.edit().apply { keys.forEach { remove(it) } }.apply()
        // Each removed key is announced, so each observing flow reads its default again, e.g.
        // getActiveRole emits RoleType.DEFAULT.
        keys.forEach { changes.tryEmit(it) }
    }

    override fun getLastVisitedScreen(): Flow<String> =
        observe(Settings.KEY_LAST_VISITED_SCREEN) { string(Settings.KEY_LAST_VISITED_SCREEN) }

    override fun setLastVisitedScreen(screen: String) = putString(Settings.KEY_LAST_VISITED_SCREEN, screen)

    override fun getCurrentSchoolProperties(): Flow<List<SchoolProperties>> = observe(Settings.KEY_CURRENT_PROHIBITED_PROPERTY) {
        json(Settings.KEY_CURRENT_PROHIBITED_PROPERTY, object : TypeToken<List<SchoolProperties>>() {}).orEmpty()
    }

    /**
     * A one-time read that defaults to true; a caller sees a later setMessagesBannerVisible only
     * by calling this again.
     */
    override fun isMessagesBannerVisible() = preferences.getBoolean(Settings.KEY_IS_MESSAGES_BANNER_SHOWN, true)

    override fun setMessagesBannerVisible(visible: Boolean) =
        edit(Settings.KEY_IS_MESSAGES_BANNER_SHOWN) { putBoolean(Settings.KEY_IS_MESSAGES_BANNER_SHOWN, visible) }

    /**
     * The stored flag means skip, so the result is inverted: an absent key reads false, which
     * gives visible.
     */
    override fun isConversationSettingsScreenVisible() =
        !preferences.getBoolean(Settings.KEY_IS_SHOULD_SKIP_CONVERSATION_SETTINGS_SCREEN, false)

    override fun setConversationSettingsScreenVisible(visible: Boolean) =
        edit(Settings.KEY_IS_SHOULD_SKIP_CONVERSATION_SETTINGS_SCREEN) {
            // Stores the inverse: visible = false writes true, which
            // isConversationSettingsScreenVisible reads back as false.
            putBoolean(Settings.KEY_IS_SHOULD_SKIP_CONVERSATION_SETTINGS_SCREEN, !visible)
        }
}
