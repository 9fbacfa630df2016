/*
 * Holds one channel's configuration as a Realm-persisted object and turns it into a plain
 * ChannelSettings. Each public getter and setter forwards to a matching realmGet$ or realmSet$
 * method, and that method reads or writes the snake_case field of the same name, so the typed
 * accessors add no logic of their own. The static toChannelSettings reads every stored value back
 * through those getters and builds a new ChannelSettings. Along the way it flattens the two
 * wrapped string lists into ArrayLists and converts each linked RIapProduct with
 * RIapProduct.toIapProduct. No value is validated anywhere, so whatever was stored is copied out
 * unchanged.
 */
package com.mingle.twine.models.realm;

import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.realm.helpers.TwineRealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RChannelSettingsRealmProxyInterface;

import java.util.ArrayList;

/**
 * Implementing RChannelSettingsRealmProxyInterface gives the fields their realmGet$/realmSet$
 * pairs. Any change to a field's name or type has to be made in three places: the field, its
 * realmGet$/realmSet$ pair and the typed wrapper that calls them.
 */
public class RChannelSettings extends RealmObject implements RChannelSettingsRealmProxyInterface {
    /**
     * On a freshly constructed instance Java zero-initialises these fields: ints are 0, the float
     * is 0.0, booleans are false, and Strings, lists and product links are null. toChannelSettings
     * copies those defaults out as-is.
     */
    private int id;
    private String name;
    private int media_preview_allowance;
    private boolean sysop_review_enabled;
    /**
     * This is the only float field. It is copied to ChannelSettings with no rounding or unit
     * conversion.
     */
    private float aggressive_review_delay;
    private boolean aggressive_review_enabled;
    private boolean looking_for_both_enabled;
    /**
     * updated_at and created_at are kept as raw Strings, and nothing in this class parses them or
     * checks their format.
     */
    private String updated_at;
    private String created_at;
    private boolean inbox_confirm_account_required;
    private boolean our_network_enabled;
    /**
     * Any int is accepted and copied; this class enforces no range of modes.
     */
    private int help_wizard_display_mode;
    private boolean location_forced;
    private boolean force_primary_media_to_like;
    /**
     * Both lists hold TwineRealmString wrappers rather than Strings, and toChannelSettings unwraps
     * each one with getVal. A null list and an empty list stay distinct on the way out: null
     * becomes null, and empty becomes an empty ArrayList.
     */
    private RealmList<TwineRealmString> available_gender;
    private RealmList<TwineRealmString> available_looking_for;
    /**
     * These AdMob hours, intervals and page-view counts are plain ints with no lower bound, so 0
     * or negative values are stored and copied unchanged.
     */
    private int admob_hours_after_registration;
    private int admob_interval_hours_of_displays;
    private int admob_page_views_before_display;
    private boolean admob_enabled;
    private boolean admob_banner_enabled;
    /**
     * Durations are bare ints whose unit this class does not define. Each consumable and recurring
     * slot pairs a duration with a separate String price, and nothing ties the two together.
     */
    private int unlock_fans_by_video_duration;
    private int unlock_fans_by_review_duration;
    private int unlock_fans_by_consumable_1_duration;
    private int unlock_fans_by_consumable_2_duration;
    private int unlock_fans_by_invites_duration;
    /**
     * Prices are Strings, not numbers, so they are never parsed here and a null price is copied as
     * null.
     */
    private String unlock_fans_by_consumable_1_price;
    private String unlock_fans_by_consumable_2_price;
    private int unlock_fans_by_recurring_1_duration;
    private String unlock_fans_by_recurring_1_price;
    private int unlock_fans_by_recurring_2_duration;
    private String unlock_fans_by_recurring_2_price;
    /**
     * These four boolean toggles are stored and copied independently of each other.
     */
    private boolean yext_enabled;
    private boolean amplitude_enabled;
    private boolean mat_enabled;
    private boolean flurry_enabled;

    /**
     * is_community is read and written through isCommunity and setCommunity, and it leaves
     * toChannelSettings through setIsCommunity.
     */
    private boolean is_community;
    /**
     * These three bonus fields are links to other RIapProduct objects. Any of them may be null,
     * and toChannelSettings converts only the non-null ones.
     */
    private RIapProduct review_bonus;
    private RIapProduct video_upload_bonus;
    private RIapProduct invite_friend_bonus;

    /**
     * The age range is a single String; its format is not checked or split into bounds here.
     */
    private String age_range;

    /**
     * These seven purchase-product links follow the same null rule as the bonus links above: only
     * present links are converted.
     */
    private RIapProduct recurring_iap_1;
    private RIapProduct recurring_iap_2;
    private RIapProduct standard_iap_1;
    private RIapProduct standard_iap_2;
    private RIapProduct standard_iap_3;
    private RIapProduct standard_iap_4;
    private RIapProduct standard_iap_5;

    /**
     * A public no-argument constructor is required on RealmObject subclasses so Realm can create
     * instances itself.
     */
    public RChannelSettings() {
    }

    /**
     * Returns the stored string untouched, which is null if it was never set.
     */
    public String getAgeRange() {
        return realmGet$age_range();
    }

    /**
     * Stores the value without validation, so an empty or malformed range is kept exactly as
     * given.
     */
    public void setAgeRange(String age_range) {
        realmSet$age_range(age_range);
    }

    /**
     * The accessor name drops the is_ prefix of the underlying field is_community.
     */
    public boolean isCommunity() {
        return realmGet$is_community();
    }

    public void setCommunity(boolean community) {
        realmSet$is_community(community);
    }
    /**
     * Returns 0.0 if nothing was stored, because that is Java's float default.
     */
    public float getAggressiveReviewDelay() {
        return realmGet$aggressive_review_delay();
    }

    /**
     * Accepts any float, including negative values or NaN, with no check.
     */
    public void setAggressiveReviewDelay(float aggressive_review_delay) {
        realmSet$aggressive_review_delay(aggressive_review_delay);
    }

    /**
     * This flag and the following three (flurry, mat, yext) each read only their own boolean
     * field.
     */
    public boolean isAmplitudeEnabled() {
        return realmGet$amplitude_enabled();
    }

    public void setAmplitudeEnabled(boolean amplitude_enabled) {
        realmSet$amplitude_enabled(amplitude_enabled);
    }

    public boolean isFlurryEnabled() {
        return realmGet$flurry_enabled();
    }

    public void setFlurryEnabled(boolean flurry_enabled) {
        realmSet$flurry_enabled(flurry_enabled);
    }

    public boolean isMatEnabled() {
        return realmGet$mat_enabled();
    }

    public void setMatEnabled(boolean mat_enabled) {
        realmSet$mat_enabled(mat_enabled);
    }

    public boolean isYextEnabled() {
        return realmGet$yext_enabled();
    }

    public void setYextEnabled(boolean yext_enabled) {
        realmSet$yext_enabled(yext_enabled);
    }

    /**
     * Banner enabling is a separate flag from admob_enabled, and neither is derived from the other
     * here.
     */
    public boolean isAdmobBannerEnabled() {
        return realmGet$admob_banner_enabled();
    }

    public void setAdmobBannerEnabled(boolean admob_banner_enabled) {
        realmSet$admob_banner_enabled(admob_banner_enabled);
    }

    /**
     * Reads admob_enabled on its own, without consulting admob_banner_enabled.
     */
    public boolean isAdmobEnabled() {
        return realmGet$admob_enabled();
    }

    public void setAdmobEnabled(boolean admob_enabled) {
        realmSet$admob_enabled(admob_enabled);
    }

    /**
     * Returns whatever int was stored, or 0 by default.
     */
    public int getAdmobHoursAfterRegistration() {
        return realmGet$admob_hours_after_registration();
    }

    public void setAdmobHoursAfterRegistration(int admob_hours_after_registration) {
        realmSet$admob_hours_after_registration(admob_hours_after_registration);
    }

    /**
     * Returns the stored interval unchanged; a value of 0 is not treated specially here.
     */
    public int getAdmobIntervalHoursOfDisplays() {
        return realmGet$admob_interval_hours_of_displays();
    }

    public void setAdmobIntervalHoursOfDisplays(int admob_interval_hours_of_displays) {
        realmSet$admob_interval_hours_of_displays(admob_interval_hours_of_displays);
    }

    /**
     * Returns the stored count unchanged, with 0 by default.
     */
    public int getAdmobPageViewsBeforeDisplay() {
        return realmGet$admob_page_views_before_display();
    }

    public void setAdmobPageViewsBeforeDisplay(int admob_page_views_before_display) {
        realmSet$admob_page_views_before_display(admob_page_views_before_display);
    }

    /**
     * This flag is stored independently of aggressive_review_delay, and neither value is checked
     * against the other.
     */
    public boolean isAggressiveReviewEnabled() {
        return realmGet$aggressive_review_enabled();
    }

    public void setAggressiveReviewEnabled(boolean aggressive_review_enabled) {
        realmSet$aggressive_review_enabled(aggressive_review_enabled);
    }

    /**
     * Returns the list held by the field, not a copy, because realmGet$available_gender returns
     * the field reference. Edits a caller makes to the returned list therefore change this
     * object's list.
     */
    public RealmList<TwineRealmString> getAvailableGender() {
        return realmGet$available_gender();
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes the caller makes
     * to that list show up here.
     */
    public void setAvailableGender(RealmList<TwineRealmString> available_gender) {
        realmSet$available_gender(available_gender);
    }

    /**
     * Behaves like getAvailableGender: it returns the field's list reference, or null if none was
     * set.
     */
    public RealmList<TwineRealmString> getAvailableLookingFor() {
        return realmGet$available_looking_for();
    }

    public void setAvailableLookingFor(RealmList<TwineRealmString> available_looking_for) {
        realmSet$available_looking_for(available_looking_for);
    }

    /**
     * Returns the raw creation timestamp string, or null if it was never set.
     */
    public String getCreatedAt() {
        return realmGet$created_at();
    }

    public void setCreatedAt(String created_at) {
        realmSet$created_at(created_at);
    }

    /**
     * Returns any stored int, with 0 by default.
     */
    public int getHelpWizardDisplayMode() {
        return realmGet$help_wizard_display_mode();
    }

    public void setHelpWizardDisplayMode(int help_wizard_display_mode) {
        realmSet$help_wizard_display_mode(help_wizard_display_mode);
    }

    /**
     * The id defaults to 0 until set, and this class does not enforce uniqueness.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public boolean isInboxConfirmAccountRequired() {
        return realmGet$inbox_confirm_account_required();
    }

    public void setInboxConfirmAccountRequired(boolean inbox_confirm_account_required) {
        realmSet$inbox_confirm_account_required(inbox_confirm_account_required);
    }

    public boolean isLocationForced() {
        return realmGet$location_forced();
    }

    public void setLocationForced(boolean location_forced) {
        realmSet$location_forced(location_forced);
    }

    public boolean isForcePrimaryMediaToLike() {
        return realmGet$force_primary_media_to_like();
    }

    public void setForcePrimaryMediaToLike(boolean force_primary_media_to_like) {
        realmSet$force_primary_media_to_like(force_primary_media_to_like);
    }

    public boolean isLookingForBothEnabled() {
        return realmGet$looking_for_both_enabled();
    }

    public void setLookingForBothEnabled(boolean looking_for_both_enabled) {
        realmSet$looking_for_both_enabled(looking_for_both_enabled);
    }

    /**
     * Returns the stored int unchanged, with 0 by default.
     */
    public int getMediaPreviewAllowance() {
        return realmGet$media_preview_allowance();
    }

    public void setMediaPreviewAllowance(int media_preview_allowance) {
        realmSet$media_preview_allowance(media_preview_allowance);
    }

    /**
     * Returns the name or null; an empty string is stored and returned as-is.
     */
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public boolean isOurNetworkEnabled() {
        return realmGet$our_network_enabled();
    }

    public void setOurNetworkEnabled(boolean our_network_enabled) {
        realmSet$our_network_enabled(our_network_enabled);
    }

    public boolean isSysopReviewEnabled() {
        return realmGet$sysop_review_enabled();
    }

    public void setSysopReviewEnabled(boolean sysop_review_enabled) {
        realmSet$sysop_review_enabled(sysop_review_enabled);
    }

    /**
     * Each consumable slot has its own duration getter and price getter, and the two values are
     * stored separately.
     */
    public int getUnlockFansByConsumable1Duration() {
        return realmGet$unlock_fans_by_consumable_1_duration();
    }

    public void setUnlockFansByConsumable1Duration(int unlock_fans_by_consumable_1_duration) {
        realmSet$unlock_fans_by_consumable_1_duration(unlock_fans_by_consumable_1_duration);
    }

    public String getUnlockFansByConsumable1Price() {
        return realmGet$unlock_fans_by_consumable_1_price();
    }

    public void setUnlockFansByConsumable1Price(String unlock_fans_by_consumable_1_price) {
        realmSet$unlock_fans_by_consumable_1_price(unlock_fans_by_consumable_1_price);
    }

    public int getUnlockFansByConsumable2Duration() {
        return realmGet$unlock_fans_by_consumable_2_duration();
    }

    public void setUnlockFansByConsumable2Duration(int unlock_fans_by_consumable_2_duration) {
        realmSet$unlock_fans_by_consumable_2_duration(unlock_fans_by_consumable_2_duration);
    }

    /**
     * The invite duration is a separate field from the video and review durations.
     */
    public int getUnlockFansByInvitesDuration() {
        return realmGet$unlock_fans_by_invites_duration();
    }

    public void setUnlockFansByInvitesDuration(int unlock_fans_by_invites_duration) {
        realmSet$unlock_fans_by_invites_duration(unlock_fans_by_invites_duration);
    }

    public String getUnlockFansByConsumable2Price() {
        return realmGet$unlock_fans_by_consumable_2_price();
    }

    public void setUnlockFansByConsumable2Price(String unlock_fans_by_consumable_2_price) {
        realmSet$unlock_fans_by_consumable_2_price(unlock_fans_by_consumable_2_price);
    }

    /**
     * Returns the review duration, or 0 if it was never set.
     */
    public int getUnlockFansByReviewDuration() {
        return realmGet$unlock_fans_by_review_duration();
    }

    public void setUnlockFansByReviewDuration(int unlock_fans_by_review_duration) {
        realmSet$unlock_fans_by_review_duration(unlock_fans_by_review_duration);
    }

    /**
     * Returns the video duration, or 0 if it was never set.
     */
    public int getUnlockFansByVideoDuration() {
        return realmGet$unlock_fans_by_video_duration();
    }

    public void setUnlockFansByVideoDuration(int unlock_fans_by_video_duration) {
        realmSet$unlock_fans_by_video_duration(unlock_fans_by_video_duration);
    }

    /**
     * Returns the raw update timestamp string with no parsing.
     */
    public String getUpdatedAt() {
        return realmGet$updated_at();
    }

    public void setUpdatedAt(String updated_at) {
        realmSet$updated_at(updated_at);
    }

    /**
     * Recurring slots 1 and 2 mirror the consumable slots, each with its own int duration and
     * String price.
     */
    public int getUnlockFansByRecurring1Duration() {
        return realmGet$unlock_fans_by_recurring_1_duration();
    }

    public void setUnlockFansByRecurring1Duration(int unlock_fans_by_recurring_1_duration) {
        realmSet$unlock_fans_by_recurring_1_duration(unlock_fans_by_recurring_1_duration);
    }

    public String getUnlockFansByRecurring1Price() {
        return realmGet$unlock_fans_by_recurring_1_price();
    }

    public void setUnlockFansByRecurring1Price(String unlock_fans_by_recurring_1_price) {
        realmSet$unlock_fans_by_recurring_1_price(unlock_fans_by_recurring_1_price);
    }

    public int getUnlockFansByRecurring2Duration() {
        return realmGet$unlock_fans_by_recurring_2_duration();
    }

    public void setUnlockFansByRecurring2Duration(int unlock_fans_by_recurring_2_duration) {
        realmSet$unlock_fans_by_recurring_2_duration(unlock_fans_by_recurring_2_duration);
    }

    /**
     * Returns the price string exactly as stored, or null.
     */
    public String getUnlockFansByRecurring2Price() {
        return realmGet$unlock_fans_by_recurring_2_price();
    }

    public void setUnlockFansByRecurring2Price(String unlock_fans_by_recurring_2_price) {
        realmSet$unlock_fans_by_recurring_2_price(unlock_fans_by_recurring_2_price);
    }

    /**
     * May return null. toChannelSettings checks for null before converting this product.
     */
    public RIapProduct getRecurringIap1() {
        return realmGet$recurring_iap_1();
    }

    public void setRecurringIap1(RIapProduct recurring_iap_1) {
        realmSet$recurring_iap_1(recurring_iap_1);
    }

    public RIapProduct getRecurringIap2() {
        return realmGet$recurring_iap_2();
    }

    public void setRecurringIap2(RIapProduct recurring_iap_2) {
        realmSet$recurring_iap_2(recurring_iap_2);
    }

    /**
     * The five standard product slots are independent links, and any subset of them may be null.
     */
    public RIapProduct getStandardIap1() {
        return realmGet$standard_iap_1();
    }

    public void setStandardIap1(RIapProduct standard_iap_1) {
        realmSet$standard_iap_1(standard_iap_1);
    }

    public RIapProduct getStandardIap2() {
        return realmGet$standard_iap_2();
    }

    public void setStandardIap2(RIapProduct standard_iap_2) {
        realmSet$standard_iap_2(standard_iap_2);
    }

    public RIapProduct getStandardIap3() {
        return realmGet$standard_iap_3();
    }

    public void setStandardIap3(RIapProduct standard_iap_3) {
        realmSet$standard_iap_3(standard_iap_3);
    }

    public RIapProduct getStandardIap4() {
        return realmGet$standard_iap_4();
    }

    public void setStandardIap4(RIapProduct standard_iap_4) {
        realmSet$standard_iap_4(standard_iap_4);
    }

    public RIapProduct getStandardIap5() {
        return realmGet$standard_iap_5();
    }

    public void setStandardIap5(RIapProduct standard_iap_5) {
        realmSet$standard_iap_5(standard_iap_5);
    }

    /**
     * May return null. A null bonus is skipped in toChannelSettings rather than converted.
     */
    public RIapProduct getInviteFriendBonus() {
        return realmGet$invite_friend_bonus();
    }

    public void setInviteFriendBonus(RIapProduct invite_friend_bonus) {
        realmSet$invite_friend_bonus(invite_friend_bonus);
    }

    public RIapProduct getReviewBonus() {
        return realmGet$review_bonus();
    }

    public void setReviewBonus(RIapProduct review_bonus) {
        realmSet$review_bonus(review_bonus);
    }

    public RIapProduct getVideoUploadBonus() {
        return realmGet$video_upload_bonus();
    }

    public void setVideoUploadBonus(RIapProduct video_upload_bonus) {
        realmSet$video_upload_bonus(video_upload_bonus);
    }

    /**
     * Builds a fresh ChannelSettings by reading each value through the public getters. Scalars and
     * Strings are copied straight across, both lists are rebuilt element by element, and each
     * linked product is converted separately. The argument must not be null, because the first
     * step, getId(), would throw NullPointerException. The returned object never shares a list
     * with the source, because both string lists are newly built ArrayLists.
     */
    public static ChannelSettings toChannelSettings(RChannelSettings rChannelSettings) {
        // A new target object is created on every call, so repeated conversions of the same source
        // give separate ChannelSettings instances.
        ChannelSettings csetting = new ChannelSettings();
        csetting.setId(rChannelSettings.getId());
        csetting.setName(rChannelSettings.getName());
        csetting.setAggressiveReviewEnabled(rChannelSettings.isAggressiveReviewEnabled());
        csetting.setLookingForBothEnabled(rChannelSettings.isLookingForBothEnabled());
        csetting.setSysopReviewEnabled(rChannelSettings.isSysopReviewEnabled());
        csetting.setMediaPreviewAllowance(rChannelSettings.getMediaPreviewAllowance());
        csetting.setCreatedAt(rChannelSettings.getCreatedAt());
        csetting.setUpdatedAt(rChannelSettings.getUpdatedAt());
        csetting.setInboxConfirmAccountRequired(rChannelSettings.isInboxConfirmAccountRequired());
        csetting.setOurNetworkEnabled(rChannelSettings.isOurNetworkEnabled());
        csetting.setHelpWizardDisplayMode(rChannelSettings.getHelpWizardDisplayMode());
        csetting.setLocationForced(rChannelSettings.isLocationForced());
        csetting.setForcePrimaryMediaToLike(rChannelSettings.isForcePrimaryMediaToLike());
        csetting.setAdmobHoursAfterRegistration(rChannelSettings.getAdmobHoursAfterRegistration());
        csetting.setAdmobIntervalHoursOfDisplays(rChannelSettings.getAdmobIntervalHoursOfDisplays());
        csetting.setAdmobPageViewsBeforeDisplay(rChannelSettings.getAdmobPageViewsBeforeDisplay());
        csetting.setAdmobEnabled(rChannelSettings.isAdmobEnabled());

        // A null source list leads to an explicit null on the target. The (ArrayList<String>) cast
        // gives that null a definite argument type for the setter call.
        if (rChannelSettings.getAvailableGender() != null)
        {
            // For a gender list of two entries whose getVal values are a and b, genders becomes
            // [a, b] in the same order. An empty RealmList gives an empty ArrayList, not null.
            ArrayList<String> genders = new ArrayList<>();
            // The loop calls getAvailableGender() again for the bound and for each element. A null
            // element in the list makes getVal throw NullPointerException.
            for(int i=0;i< rChannelSettings.getAvailableGender().size();i++) {
                genders.add(rChannelSettings.getAvailableGender().get(i).getVal());
            }
            csetting.setAvailableGender(genders);
        }
        else
            csetting.setAvailableGender((ArrayList<String>) null);

        // This mirrors the gender conversion: a null list stays null, an empty list becomes an
        // empty ArrayList, and element order is kept.
        if (rChannelSettings.getAvailableLookingFor() != null)
        {
            ArrayList<String> lookingFors = new ArrayList<>();
            for(int i=0;i< rChannelSettings.getAvailableLookingFor().size();i++) {
                lookingFors.add(rChannelSettings.getAvailableLookingFor().get(i).getVal());
            }
            csetting.setAvailableLookingFor(lookingFors);
        }
        else
            csetting.setAvailableLookingFor((ArrayList<String>) null);

        // The remaining flags, durations and prices are copied one-to-one, and a null price String
        // stays null on the target.
        csetting.setAdmobBannerEnabled(rChannelSettings.isAdmobBannerEnabled());
        csetting.setUnlockFansByVideoDuration(rChannelSettings.getUnlockFansByVideoDuration());
        csetting.setUnlockFansByReviewDuration(rChannelSettings.getUnlockFansByReviewDuration());
        csetting.setUnlockFansByConsumable1Duration(rChannelSettings.getUnlockFansByConsumable1Duration());
        csetting.setUnlockFansByConsumable2Duration(rChannelSettings.getUnlockFansByConsumable2Duration());
        csetting.setUnlockFansByInvitesDuration(rChannelSettings.getUnlockFansByInvitesDuration());
        csetting.setUnlockFansByConsumable1Price(rChannelSettings.getUnlockFansByConsumable1Price());
        csetting.setUnlockFansByConsumable2Price(rChannelSettings.getUnlockFansByConsumable2Price());
        csetting.setUnlockFansByRecurring1Duration(rChannelSettings.getUnlockFansByRecurring1Duration());
        csetting.setUnlockFansByRecurring2Duration(rChannelSettings.getUnlockFansByRecurring2Duration());
        csetting.setUnlockFansByRecurring1Price(rChannelSettings.getUnlockFansByRecurring1Price());
        csetting.setUnlockFansByRecurring2Price(rChannelSettings.getUnlockFansByRecurring2Price());
        csetting.setYextEnabled(rChannelSettings.isYextEnabled());
        csetting.setAmplitudeEnabled(rChannelSettings.isAmplitudeEnabled());
        csetting.setMatEnabled(rChannelSettings.isMatEnabled());
        csetting.setFlurryEnabled(rChannelSettings.isFlurryEnabled());
        // The float delay is copied unchanged.
        csetting.setAggressiveReviewDelay(rChannelSettings.getAggressiveReviewDelay());

        // Each product is converted only when its link is present. For a null link the matching
        // ChannelSettings setter is never called, so that field keeps whatever the new
        // ChannelSettings started with.
        if (rChannelSettings.getRecurringIap1() != null)
            csetting.setRecurringIap1(RIapProduct.toIapProduct(rChannelSettings.getRecurringIap1()));
        if (rChannelSettings.getRecurringIap2() != null)
            csetting.setRecurringIap2(RIapProduct.toIapProduct(rChannelSettings.getRecurringIap2()));
        if (rChannelSettings.getStandardIap1() != null)
            csetting.setStandardIap1(RIapProduct.toIapProduct(rChannelSettings.getStandardIap1()));
        if (rChannelSettings.getStandardIap2() != null)
            csetting.setStandardIap2(RIapProduct.toIapProduct(rChannelSettings.getStandardIap2()));
        if (rChannelSettings.getStandardIap3() != null)
            csetting.setStandardIap3(RIapProduct.toIapProduct(rChannelSettings.getStandardIap3()));
        if (rChannelSettings.getStandardIap4() != null)
            csetting.setStandardIap4(RIapProduct.toIapProduct(rChannelSettings.getStandardIap4()));
        if (rChannelSettings.getStandardIap5() != null)
            csetting.setStandardIap5(RIapProduct.toIapProduct(rChannelSettings.getStandardIap5()));

        // The bonus links follow the same null-skip rule as the purchase links above.
        if (rChannelSettings.getReviewBonus() != null)
            csetting.setReviewBonus(RIapProduct.toIapProduct(rChannelSettings.getReviewBonus()));
        if (rChannelSettings.getVideoUploadBonus() != null)
            csetting.setVideoUploadBonus(RIapProduct.toIapProduct(rChannelSettings.getVideoUploadBonus()));
        if (rChannelSettings.getInviteFriendBonus() != null)
            csetting.setInviteFriendBonus(RIapProduct.toIapProduct(rChannelSettings.getInviteFriendBonus()));

        // The target's setter name, setIsCommunity, differs from this class's setCommunity, but it
        // carries the same is_community value.
        csetting.setIsCommunity(rChannelSettings.isCommunity());

        // The age range string is passed through raw, null included.
        csetting.setAgeRange(rChannelSettings.getAgeRange());

        // The result is fully populated except for products whose source links were null.
        return csetting;
    }

    /**
     * The realmGet$/realmSet$ methods below implement RChannelSettingsRealmProxyInterface. Each one
     * plainly reads or writes its backing field. Their signatures must match that interface
     * exactly.
     */
    @Override
    public void realmSet$flurry_enabled(boolean flurry_enabled) {
        this.flurry_enabled = flurry_enabled;
    }

    @Override
    public void realmSet$is_community(boolean is_community) {
        this.is_community = is_community;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public boolean realmGet$aggressive_review_enabled() {
        return aggressive_review_enabled;
    }

    @Override
    public boolean realmGet$looking_for_both_enabled() {
        return looking_for_both_enabled;
    }

    @Override
    public String realmGet$unlock_fans_by_recurring_2_price() {
        return unlock_fans_by_recurring_2_price;
    }

    @Override
    public boolean realmGet$yext_enabled() {
        return yext_enabled;
    }

    @Override
    public boolean realmGet$amplitude_enabled() {
        return amplitude_enabled;
    }

    @Override
    public boolean realmGet$mat_enabled() {
        return mat_enabled;
    }

    @Override
    public boolean realmGet$flurry_enabled() {
        return flurry_enabled;
    }

    @Override
    public float realmGet$aggressive_review_delay() {
        return aggressive_review_delay;
    }

    @Override
    public RIapProduct realmGet$review_bonus() {
        return review_bonus;
    }

    @Override
    public RIapProduct realmGet$video_upload_bonus() {
        return video_upload_bonus;
    }

    @Override
    public RIapProduct realmGet$invite_friend_bonus() {
        return invite_friend_bonus;
    }

    @Override
    public RIapProduct realmGet$recurring_iap_1() {
        return recurring_iap_1;
    }

    @Override
    public RIapProduct realmGet$recurring_iap_2() {
        return recurring_iap_2;
    }

    @Override
    public RIapProduct realmGet$standard_iap_1() {
        return standard_iap_1;
    }

    @Override
    public RIapProduct realmGet$standard_iap_2() {
        return standard_iap_2;
    }

    @Override
    public RIapProduct realmGet$standard_iap_3() {
        return standard_iap_3;
    }

    @Override
    public RIapProduct realmGet$standard_iap_4() {
        return standard_iap_4;
    }

    @Override
    public RIapProduct realmGet$standard_iap_5() {
        return standard_iap_5;
    }

    @Override
    public boolean realmGet$is_community() {
        return is_community;
    }

    @Override
    public String realmGet$age_range() {
        return age_range;
    }

    @Override
    public boolean realmGet$sysop_review_enabled() {
        return sysop_review_enabled;
    }

    @Override
    public int realmGet$media_preview_allowance() {
        return media_preview_allowance;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public boolean realmGet$inbox_confirm_account_required() {
        return inbox_confirm_account_required;
    }

    @Override
    public boolean realmGet$our_network_enabled() {
        return our_network_enabled;
    }

    @Override
    public int realmGet$help_wizard_display_mode() {
        return help_wizard_display_mode;
    }

    @Override
    public boolean realmGet$location_forced() {
        return location_forced;
    }

    @Override
    public boolean realmGet$force_primary_media_to_like() {
        return force_primary_media_to_like;
    }

    @Override
    public int realmGet$admob_hours_after_registration() {
        return admob_hours_after_registration;
    }

    @Override
    public int realmGet$admob_interval_hours_of_displays() {
        return admob_interval_hours_of_displays;
    }

    @Override
    public int realmGet$admob_page_views_before_display() {
        return admob_page_views_before_display;
    }

    @Override
    public boolean realmGet$admob_enabled() {
        return admob_enabled;
    }

    /**
     * The raw RealmList return type matches the interface signature. getAvailableGender converts
     * it to RealmList<TwineRealmString> without a check, so a list holding another element type
     * fails with ClassCastException only when an element is read as TwineRealmString, for example
     * at getVal in toChannelSettings.
     */
    @Override
    public RealmList realmGet$available_gender() {
        return available_gender;
    }

    @Override
    public RealmList realmGet$available_looking_for() {
        return available_looking_for;
    }

    @Override
    public boolean realmGet$admob_banner_enabled() {
        return admob_banner_enabled;
    }

    @Override
    public int realmGet$unlock_fans_by_video_duration() {
        return unlock_fans_by_video_duration;
    }

    @Override
    public int realmGet$unlock_fans_by_review_duration() {
        return unlock_fans_by_review_duration;
    }

    @Override
    public int realmGet$unlock_fans_by_consumable_1_duration() {
        return unlock_fans_by_consumable_1_duration;
    }

    @Override
    public int realmGet$unlock_fans_by_consumable_2_duration() {
        return unlock_fans_by_consumable_2_duration;
    }

    @Override
    public int realmGet$unlock_fans_by_invites_duration() {
        return unlock_fans_by_invites_duration;
    }

    @Override
    public String realmGet$unlock_fans_by_consumable_1_price() {
        return unlock_fans_by_consumable_1_price;
    }

    @Override
    public String realmGet$unlock_fans_by_consumable_2_price() {
        return unlock_fans_by_consumable_2_price;
    }

    @Override
    public int realmGet$unlock_fans_by_recurring_1_duration() {
        return unlock_fans_by_recurring_1_duration;
    }

    @Override
    public String realmGet$unlock_fans_by_recurring_1_price() {
        return unlock_fans_by_recurring_1_price;
    }

    @Override
    public int realmGet$unlock_fans_by_recurring_2_duration() {
        return unlock_fans_by_recurring_2_duration;
    }

    /**
     * These setters assign their fields with no checks, and the typed setters above add none
     * either. Any validation has to happen before a value reaches them.
     */
    @Override
    public void realmSet$aggressive_review_delay(float aggressive_review_delay) {
        this.aggressive_review_delay = aggressive_review_delay;
    }

    /**
     * This takes a raw RealmList, so element types are not checked by the compiler here;
     * setAvailableGender is the typed route in.
     */
    @Override
    public void realmSet$available_gender(RealmList available_gender) {
        this.available_gender = available_gender;
    }

    @Override
    public void realmSet$available_looking_for(RealmList available_looking_for) {
        this.available_looking_for = available_looking_for;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public void realmSet$review_bonus(RIapProduct review_bonus) {
        this.review_bonus = review_bonus;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void realmSet$video_upload_bonus(RIapProduct video_upload_bonus) {
        this.video_upload_bonus = video_upload_bonus;
    }

    @Override
    public void realmSet$unlock_fans_by_consumable_1_price(String unlock_fans_by_consumable_1_price) {
        this.unlock_fans_by_consumable_1_price = unlock_fans_by_consumable_1_price;
    }

    @Override
    public void realmSet$invite_friend_bonus(RIapProduct invite_friend_bonus) {
        this.invite_friend_bonus = invite_friend_bonus;
    }

    @Override
    public void realmSet$unlock_fans_by_consumable_2_price(String unlock_fans_by_consumable_2_price) {
        this.unlock_fans_by_consumable_2_price = unlock_fans_by_consumable_2_price;
    }

    /**
     * No annotation or check here marks id as unique, so two objects can be given the same id.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$recurring_iap_1(RIapProduct recurring_iap_1) {
        this.recurring_iap_1 = recurring_iap_1;
    }

    @Override
    public void realmSet$unlock_fans_by_recurring_1_price(String unlock_fans_by_recurring_1_price) {
        this.unlock_fans_by_recurring_1_price = unlock_fans_by_recurring_1_price;
    }

    @Override
    public void realmSet$media_preview_allowance(int media_preview_allowance) {
        this.media_preview_allowance = media_preview_allowance;
    }

    @Override
    public void realmSet$recurring_iap_2(RIapProduct recurring_iap_2) {
        this.recurring_iap_2 = recurring_iap_2;
    }

    @Override
    public void realmSet$unlock_fans_by_recurring_2_price(String unlock_fans_by_recurring_2_price) {
        this.unlock_fans_by_recurring_2_price = unlock_fans_by_recurring_2_price;
    }

    @Override
    public void realmSet$aggressive_review_enabled(boolean aggressive_review_enabled) {
        this.aggressive_review_enabled = aggressive_review_enabled;
    }

    @Override
    public void realmSet$help_wizard_display_mode(int help_wizard_display_mode) {
        this.help_wizard_display_mode = help_wizard_display_mode;
    }

    @Override
    public void realmSet$standard_iap_1(RIapProduct standard_iap_1) {
        this.standard_iap_1 = standard_iap_1;
    }

    @Override
    public void realmSet$age_range(String age_range) {
        this.age_range = age_range;
    }

    @Override
    public void realmSet$looking_for_both_enabled(boolean looking_for_both_enabled) {
        this.looking_for_both_enabled = looking_for_both_enabled;
    }

    @Override
    public void realmSet$admob_hours_after_registration(int admob_hours_after_registration) {
        this.admob_hours_after_registration = admob_hours_after_registration;
    }

    @Override
    public void realmSet$standard_iap_2(RIapProduct standard_iap_2) {
        this.standard_iap_2 = standard_iap_2;
    }

    @Override
    public void realmSet$sysop_review_enabled(boolean sysop_review_enabled) {
        this.sysop_review_enabled = sysop_review_enabled;
    }

    @Override
    public void realmSet$admob_interval_hours_of_displays(int admob_interval_hours_of_displays) {
        this.admob_interval_hours_of_displays = admob_interval_hours_of_displays;
    }

    @Override
    public void realmSet$standard_iap_3(RIapProduct standard_iap_3) {
        this.standard_iap_3 = standard_iap_3;
    }

    @Override
    public void realmSet$inbox_confirm_account_required(boolean inbox_confirm_account_required) {
        this.inbox_confirm_account_required = inbox_confirm_account_required;
    }

    @Override
    public void realmSet$admob_page_views_before_display(int admob_page_views_before_display) {
        this.admob_page_views_before_display = admob_page_views_before_display;
    }

    @Override
    public void realmSet$standard_iap_4(RIapProduct standard_iap_4) {
        this.standard_iap_4 = standard_iap_4;
    }

    @Override
    public void realmSet$our_network_enabled(boolean our_network_enabled) {
        this.our_network_enabled = our_network_enabled;
    }

    @Override
    public void realmSet$unlock_fans_by_video_duration(int unlock_fans_by_video_duration) {
        this.unlock_fans_by_video_duration = unlock_fans_by_video_duration;
    }

    @Override
    public void realmSet$standard_iap_5(RIapProduct standard_iap_5) {
        this.standard_iap_5 = standard_iap_5;
    }

    @Override
    public void realmSet$location_forced(boolean location_forced) {
        this.location_forced = location_forced;
    }

    @Override
    public void realmSet$unlock_fans_by_review_duration(int unlock_fans_by_review_duration) {
        this.unlock_fans_by_review_duration = unlock_fans_by_review_duration;
    }

    @Override
    public void realmSet$force_primary_media_to_like(boolean force_primary_media_to_like) {
        this.force_primary_media_to_like = force_primary_media_to_like;
    }

    @Override
    public void realmSet$unlock_fans_by_consumable_1_duration(int unlock_fans_by_consumable_1_duration) {
        this.unlock_fans_by_consumable_1_duration = unlock_fans_by_consumable_1_duration;
    }

    @Override
    public void realmSet$admob_enabled(boolean admob_enabled) {
        this.admob_enabled = admob_enabled;
    }

    @Override
    public void realmSet$unlock_fans_by_consumable_2_duration(int unlock_fans_by_consumable_2_duration) {
        this.unlock_fans_by_consumable_2_duration = unlock_fans_by_consumable_2_duration;
    }

    @Override
    public void realmSet$admob_banner_enabled(boolean admob_banner_enabled) {
        this.admob_banner_enabled = admob_banner_enabled;
    }

    @Override
    public void realmSet$unlock_fans_by_invites_duration(int unlock_fans_by_invites_duration) {
        this.unlock_fans_by_invites_duration = unlock_fans_by_invites_duration;
    }

    /**
     * Each of these flag setters writes only its own field and leaves the other toggles untouched.
     */
    @Override
    public void realmSet$yext_enabled(boolean yext_enabled) {
        this.yext_enabled = yext_enabled;
    }

    @Override
    public void realmSet$unlock_fans_by_recurring_1_duration(int unlock_fans_by_recurring_1_duration) {
        this.unlock_fans_by_recurring_1_duration = unlock_fans_by_recurring_1_duration;
    }

    @Override
    public void realmSet$amplitude_enabled(boolean amplitude_enabled) {
        this.amplitude_enabled = amplitude_enabled;
    }

    @Override
    public void realmSet$unlock_fans_by_recurring_2_duration(int unlock_fans_by_recurring_2_duration) {
        this.unlock_fans_by_recurring_2_duration = unlock_fans_by_recurring_2_duration;
    }

    @Override
    public void realmSet$mat_enabled(boolean mat_enabled) {
        this.mat_enabled = mat_enabled;
    }
}
