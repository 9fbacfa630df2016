/*
 * Gathers string constants: property and preference key names, a tag string, the religion labels
 * offered for choice and the gender labels.
 */
package com.mingle.twine.models;

public class TwineConstants {

    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String GCM_TAG = "[Twine] [GCM]";
    public static final String PREFERENCE_LAST_VIEWED_MEET_POSITION = "PREFERENCE_LAST_VIEWED_MEET_POSITION";
    public static final String PREFERENCE_FIRST_INSTALL = "PREFERENCE_FIRST_INSTALL";
    public static final String PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_LIKE_AND_HI_TUTORIAL";
    public static final String PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TIMER_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TIMER_TUTORIAL";
    public static final String PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_FLASH_CHAT_TUTORIAL";
    public static final String PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_NORMAL_CHAT_TUTORIAL";
    public static final String PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_INBOX_SWIPE_MENU_TUTORIAL";
    public static final String PREFERENCE_NEED_TO_SHOW_UPLOAD_MEDIA_TUTORIAL = "PREFERENCE_NEED_TO_SHOW_UPLOAD_MEDIA_TUTORIAL";
    public static final String PREFERENCE_FLASH_CHAT_DURATION = "PREFERENCE_FLASH_CHAT_DURATION";
    public static final String PREFERENCE_LANGUAGE_CODE = "PREFERENCE_LANGUAGE_CODE";

    /**
     * 28 display labels, the last being a catch-all entry. The Bábí entry holds non-ASCII
     * characters, so the source must be compiled with a matching encoding such as UTF-8.
     */
    public static final String[] RELIGION = {
            "African Traditional & Diasporic",
            "Agnostic",
            "Atheist",
            "Buddhist",
            "Bábí",
            "Catholic",
            "Cao Dai",
            "Christian",
            "Chinese traditional religion",
            "Hindu",
            "Jain",
            "Jew",
            "Juche",
            "Muslim",
            "Neo-Paganism",
            "Nonreligious",
            "Primal-indigenous",
            "Rastafarian",
            "Scientologist",
            "Secular",
            "Sikh",
            "Shinto",
            "Spritist",
            "Taoist",
            "Tenrikyo",
            "Unitarian-Universalism",
            "Zoroastrians",
            "Any Religion / Not Stated",
    };

    /**
     * These are not final, but GENDER and MY_GENDER copy their references when the class
     * initializes, so reassigning one later leaves the arrays unchanged.
     */
    public static String MALE = "Male";
    public static String FEMALE = "Female";
    public static String BOTH = "Both";

    /**
     * All three labels, BOTH included.
     */
    public static final String[] GENDER = {
            MALE,
            FEMALE,
            BOTH
    };

    /**
     * Only MALE and FEMALE; BOTH is left out of this list.
     */
    public static final String[] MY_GENDER = {
            MALE,
            FEMALE
    };
}
