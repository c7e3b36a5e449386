/*
 * A data holder with no setters and no constructor taking values. Apart from the two public unread
 * flags, fields differ from their defaults only when something assigns them by reflection. Strings
 * start as null and booleans as false, except isActive and isSchoolValid, which start as true.
 * Kotlin callers see isX() getters as properties of the same name, for example isFoxAdmin, and see
 * getMigrationPending() as the property migrationPending.
 */
package com.renvirix.data.entities;

import java.util.Date;

/**
 * One entry of the user's inventory: a school, holder organization, class or child, as the
 * backend lists it. Written in Java so that callers may read the flags both as properties and as
 * isX() calls.
 */
public class Inventory {
    private String id;
    private String name;
    /**
     * Read through InventoryItemType[itemType]. A null or unrecognised value becomes SCHOOL.
     */
    private String itemType;
    private String schoolId;
    private String schoolName;
    private String schoolClassId;
    private String schoolClassName;
    private String schoolClassPictureId;
    private String colorCode;
    private String purchasedFeature;
    private String organizationParticipantsType;
    private String schoolHolder;
    private String teacherRole;
    private String resultCategoryId;
    private String resultAssessmentId;
    /**
     * The getter returns this same Date object, so a caller that changes it also changes this
     * entry.
     */
    private Date purchasedUntil;
    /**
     * Both unread fields are public, with no getters, so any caller can write them. This one is
     * boxed and may be null, so readers must handle null as well as true and false.
     */
    public Boolean hasUnreadMessages;
    public boolean hasUnreadNews;
    /**
     * An entry counts as active unless its data says otherwise.
     */
    private boolean isActive = true;
    private boolean migrationPending;
    private boolean isCanCreateClasses;
    private boolean isFoxAdmin;
    private boolean isTestOrganization;
    private boolean isPlus;
    private boolean isBasic;
    /**
     * A school counts as valid unless its data says otherwise. This works together with
     * isSchoolTerminated.
     */
    private boolean isSchoolValid = true;
    private boolean isSchoolTerminated;
    private boolean isHolderClass;
    private boolean isTeamClass;
    private boolean isHolderOrganization;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getItemType() { return itemType; }
    public String getSchoolId() { return schoolId; }
    public String getSchoolName() { return schoolName; }
    public String getSchoolClassId() { return schoolClassId; }
    public String getSchoolClassName() { return schoolClassName; }
    public String getSchoolClassPictureId() { return schoolClassPictureId; }
    public String getColorCode() { return colorCode; }
    public String getPurchasedFeature() { return purchasedFeature; }
    public String getOrganizationParticipantsType() { return organizationParticipantsType; }
    public String getSchoolHolder() { return schoolHolder; }
    public String getTeacherRole() { return teacherRole; }
    public String getResultCategoryId() { return resultCategoryId; }
    public String getResultAssessmentId() { return resultAssessmentId; }
    public Date getPurchasedUntil() { return purchasedUntil; }
    public boolean isActive() { return isActive; }
    public boolean getMigrationPending() { return migrationPending; }
    public boolean isCanCreateClasses() { return isCanCreateClasses; }
    public boolean isFoxAdmin() { return isFoxAdmin; }
    public boolean isTestOrganization() { return isTestOrganization; }
    public boolean isPlus() { return isPlus; }
    public boolean isBasic() { return isBasic; }
    public boolean isSchoolValid() { return isSchoolValid; }
    public boolean isSchoolTerminated() { return isSchoolTerminated; }
    public boolean isHolderClass() { return isHolderClass; }
    public boolean isTeamClass() { return isTeamClass; }
    public boolean isHolderOrganization() { return isHolderOrganization; }
}
