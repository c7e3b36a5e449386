package com.renvirix.data.source.settings;

import com.renvirix.data.entities.Users;
import com.renvirix.data.enums.OrganizationEmployeesType;
import com.renvirix.data.enums.OrganizationParticipantsType;
import com.renvirix.data.enums.RoleType;
import com.renvirix.data.enums.UserType;
import com.renvirix.data.model.schoolproperties.SchoolProperties;
import com.renvirix.settings.Hint;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.Flow;

/**
 * The user's settings and session, stored in the "Settings" preferences. The flows emit the stored
 * value and then each change. Written in Java so that callers may use both getX() and x.
 */
public interface SettingsRepository {

    Flow<Users> getUser();

    void setUser(Users user);

    Map<RoleType, String> getTokens();

    void setTokens(Map<RoleType, String> tokens);

    Flow<RoleType> getActiveRole();

    void setActiveRole(RoleType role);

    Flow<String> getCurrentClassId();

    void setCurrentClassId(String classId);

    Flow<String> getCurrentPupilId();

    void setCurrentPupilId(String pupilId);

    Flow<String> getCurrentSchoolId();

    void setCurrentSchoolId(String schoolId);

    Flow<String> getCurrentInventoryId();

    void setCurrentInventoryId(String inventoryId);

    Date getExpirationNotifySkipDate(String schoolId);

    /**
     * "Ask me tomorrow": the moment the user put off the school's plan-expiry screen.
     */
    void setExpirationNotifySkipDate(String schoolId, Date date);

    void setCurrentProhibitedProperties(List<SchoolProperties> properties);

    Flow<String> getFCMToken();

    void setFCMToken(String token);

    Flow<Boolean> getNeedShowTutorial();

    Flow<String> getLastSeenGlobalFeed();

    void setLastSeenGlobalFeed(String lastSeen);

    Flow<Boolean> getNeedShowHintPrivateMode();

    void setNeedShowHintPrivateMode();

    Flow<Map<String, UserType>> getOrganizationMaxRoles();

    Flow<Boolean> getHasNewsUnreadData();

    void setHasNewsUnreadData(boolean hasUnreadData);

    Flow<Boolean> isHintShown(Hint hint);

    void setHintShown(Hint hint);

    Flow<Boolean> isSmartClassInfoShown();

    void setSmartClassInfoShown(boolean shown);

    Flow<Boolean> isTranslationPermissionNeeded();

    void setTranslationPermissionNotNeeded();

    Flow<Integer> getConversationsStatus();

    void setConversationStatus(int activationLevel);

    Flow<String> getLastActivityName();

    void setLastActivityName(String name);

    void setOrganizationEmployeesType(OrganizationEmployeesType type);

    void setOrganizationParticipantsType(OrganizationParticipantsType type);

    void clearUserInfo();

    Flow<String> getLastVisitedScreen();

    void setLastVisitedScreen(String screen);

    /**
     * The module flags of the current school, as the inventory stored them.
     */
    Flow<List<SchoolProperties>> getCurrentSchoolProperties();

    boolean isMessagesBannerVisible();

    void setMessagesBannerVisible(boolean visible);

    boolean isConversationSettingsScreenVisible();

    void setConversationSettingsScreenVisible(boolean visible);
}
