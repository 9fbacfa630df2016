/*
 * Holds one channel's configuration as a plain object filled through its setters: feature
 * switches, ad pacing, fan-unlock durations and prices, in-app products and gender options. It
 * converts that object into a Realm RChannelSettings. toRealmSettings copies every field across.
 * It rebuilds the two string lists as RealmLists of TwineRealmString, converts each non-null
 * IapProduct through its own toRealm, and stamps fixed ids onto the three bonus products. No value
 * is validated, so whatever the setters receive reaches the Realm copy unchanged.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.realm.RChannelSettings;
import com.mingle.twine.models.realm.RIapProduct;
import com.mingle.twine.models.realm.helpers.TwineRealmHelperObject;
import com.mingle.twine.models.realm.helpers.TwineRealmString;

import io.realm.RealmList;

import java.util.ArrayList;

public class ChannelSettings extends TwineRealmHelperObject {

    /**
     * Mode codes for help_wizard_display_mode. Nothing in this class compares against them, so
     * toRealmSettings copies any int, including values outside -1 to 1.
     */
    public static int WIZARD_OFF = -1;
    public static int WIZARD_SHOW_BEFORE_REGISTER = 0;
    public static int WIZARD_SHOW_AFTER_RESIGTER = 1;

    /**
     * id has a setter but no getter, so it leaves this object only through toRealmSettings.
     */
    private int id;
    private String name;
    private boolean aggressive_review_enabled;
    private boolean looking_for_both_enabled;
    private boolean sysop_review_enabled;
    private boolean inbox_confirm_account_required;
    private int media_preview_allowance;
    /**
     * Timestamps are kept as raw strings; nothing here parses them, so any format passes through
     * to the Realm copy.
     */
    private String created_at;
    private String updated_at;
    private boolean our_network_enabled;
    private int help_wizard_display_mode;
    private boolean location_forced;
    /**
     * Of the three ad pacing values, only the interval and page-view counts have getters; hours
     * after registration has a setter only.
     */
    private int admob_hours_after_registration;
    private int admob_interval_hours_of_displays;
    private int admob_page_views_before_display;
    private boolean admob_enabled;
    private boolean admob_banner_enabled;

    /**
     * Held by reference. The setter keeps the caller's list and the getter returns that same list,
     * so edits by either side show up here and in the next toRealmSettings call.
     */
    private ArrayList<String> available_gender;
    private ArrayList<String> available_looking_for;

    /**
     * Unlock durations are plain ints whose unit is not set by this class. The consumable and
     * recurring options each pair a duration with a price string below.
     */
    private int unlock_fans_by_video_duration;
    private int unlock_fans_by_review_duration;
    private int unlock_fans_by_consumable_1_duration;
    private int unlock_fans_by_consumable_2_duration;
    private int unlock_fans_by_invites_duration;
    private int unlock_fans_by_recurring_1_duration;
    private int unlock_fans_by_recurring_2_duration;

    /**
     * Prices stay as strings, so their formatting is whatever was set.
     */
    private String unlock_fans_by_consumable_1_price;
    private String unlock_fans_by_consumable_2_price;
    private String unlock_fans_by_recurring_1_price;
    private String unlock_fans_by_recurring_2_price;

    /**
     * Any of these may be null; toRealmSettings skips the Realm setter for each null product.
     */
    private IapProduct recurring_iap_1;
    private IapProduct recurring_iap_2;
    private IapProduct standard_iap_1;
    private IapProduct standard_iap_2;
    private IapProduct standard_iap_3;
    private IapProduct standard_iap_4;
    private IapProduct standard_iap_5;

    /**
     * Bonus products. Their Realm copies get a fixed id equal to the field name, replacing any id
     * set by IapProduct.toRealm.
     */
    private IapProduct video_upload_bonus;
    private IapProduct review_bonus;
    private IapProduct invite_friend_bonus;

    /**
     * Of these four switches only amplitude_enabled has a getter; the others are read back only
     * through the Realm copy.
     */
    private boolean yext_enabled;
    private boolean amplitude_enabled;
    private boolean mat_enabled;
    private boolean flurry_enabled;

    /**
     * Float delay with no unit defined here. It stays 0 until setAggressiveReviewDelay is called.
     */
    private float aggressive_review_delay;

    /**
     * Exposed here as getIsCommunity/setIsCommunity, but written to the Realm class through
     * setCommunity.
     */
    private boolean is_community;
    /**
     * Age range is kept as a single string; nothing here splits it into bounds.
     */
    private String age_range;

    private boolean force_primary_media_to_like;

    public String getAgeRange(){ return age_range; }
    public void setAgeRange(String age_range){ this.age_range = age_range;}

    public boolean getIsCommunity(){ return is_community; }
    public void setIsCommunity(boolean is_community){ this.is_community = is_community;}


    public void setAggressiveReviewDelay(float aggressiveReviewDelay) {
        aggressive_review_delay = aggressiveReviewDelay;
    }

    public boolean getAmplitudeEnabled(){ return amplitude_enabled; }

    public void setAmplitudeEnabled(boolean amplitudeEnabled) {
        amplitude_enabled = amplitudeEnabled;
    }

    public void setFlurryEnabled(boolean flurryEnabled) {
        flurry_enabled = flurryEnabled;
    }

    public void setMatEnabled(boolean matEnabled) {
        mat_enabled = matEnabled;
    }

    public void setYextEnabled(boolean yextEnabled) {
        yext_enabled = yextEnabled;
    }

    public void setUnlockFansByConsumable1Duration(int unlockFansByConsumable1Duration) {
        unlock_fans_by_consumable_1_duration = unlockFansByConsumable1Duration;
    }

    public void setUnlockFansByConsumable1Price(String unlockFansByConsumable1Price) {
        unlock_fans_by_consumable_1_price = unlockFansByConsumable1Price;
    }

    public void setUnlockFansByConsumable2Duration(int unlockFansByConsumable2Duration) {
        unlock_fans_by_consumable_2_duration = unlockFansByConsumable2Duration;
    }

    public void setUnlockFansByInvitesDuration(int unlockFansByInvitesDuration) {
        unlock_fans_by_invites_duration = unlockFansByInvitesDuration;
    }

    public void setUnlockFansByConsumable2Price(String unlockFansByConsumable2Price) {
        unlock_fans_by_consumable_2_price = unlockFansByConsumable2Price;
    }

    public void setUnlockFansByReviewDuration(int unlockFansByReviewDuration) {
        unlock_fans_by_review_duration = unlockFansByReviewDuration;
    }

    public void setUnlockFansByVideoDuration(int unlockFansByVideoDuration) {
        unlock_fans_by_video_duration = unlockFansByVideoDuration;
    }

    public ArrayList<String> getAvailableGender() {
        return available_gender;
    }

    public void setAvailableGender(ArrayList<String> available_gender) {
        this.available_gender = available_gender;
    }

    public ArrayList<String> getAvailableLookingFor() {
        return available_looking_for;
    }

    public void setAvailableLookingFor(ArrayList<String> available_looking_for) {
        this.available_looking_for = available_looking_for;
    }

    /**
     * admob_banner_enabled is stored and copied separately from admob_enabled; nothing here makes
     * one depend on the other.
     */
    public boolean getAdmobBannerEnabled() {
        return admob_banner_enabled;
    }

    public void setAdmobBannerEnabled(boolean admob_banner_enabled) {
        this.admob_banner_enabled = admob_banner_enabled;
    }

    public void setHelpWizardDisplayMode(int help_wizard_display_mode) {
        this.help_wizard_display_mode = help_wizard_display_mode;
    }

    public void setOurNetworkEnabled(boolean our_network_enabled) {
        this.our_network_enabled = our_network_enabled;
    }

    public void setAggressiveReviewEnabled(boolean aggressive_review_enabled) {
        this.aggressive_review_enabled = aggressive_review_enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInboxConfirmAccountRequired(boolean inbox_confirm_account_required) {
        this.inbox_confirm_account_required = inbox_confirm_account_required;
    }

    public void setLookingForBothEnabled(boolean looking_for_both_enabled) {
        this.looking_for_both_enabled = looking_for_both_enabled;
    }

    public void setMediaPreviewAllowance(int media_preview_allowance) {
        this.media_preview_allowance = media_preview_allowance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSysopReviewEnabled(boolean sysop_review_enabled) {
        this.sysop_review_enabled = sysop_review_enabled;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setLocationForced(boolean location_forced) {
        this.location_forced = location_forced;
    }

    public void setForcePrimaryMediaToLike(boolean force_primary_media_to_like) {
        this.force_primary_media_to_like = force_primary_media_to_like;
    }

    public void setAdmobHoursAfterRegistration(int admob_hours_after_registration) {
        this.admob_hours_after_registration = admob_hours_after_registration;
    }

    public int getAdmobIntervalHoursOfDisplays() {
        return admob_interval_hours_of_displays;
    }

    public void setAdmobIntervalHoursOfDisplays(int admob_interval_hours_of_displays) {
        this.admob_interval_hours_of_displays = admob_interval_hours_of_displays;
    }

    public int getAdmobPageViewsBeforeDisplay() {
        return admob_page_views_before_display;
    }

    public void setAdmobPageViewsBeforeDisplay(int admob_page_views_before_display) {
        this.admob_page_views_before_display = admob_page_views_before_display;
    }

    public boolean getAdmobEnabled() {
        return admob_enabled;
    }

    public void setAdmobEnabled(boolean admob_enabled) {
        this.admob_enabled = admob_enabled;
    }

    public void setUnlockFansByRecurring1Duration(int unlock_fans_by_recurring_1_duration) {
        this.unlock_fans_by_recurring_1_duration = unlock_fans_by_recurring_1_duration;
    }

    public void setUnlockFansByRecurring1Price(String unlock_fans_by_recurring_1_price) {
        this.unlock_fans_by_recurring_1_price = unlock_fans_by_recurring_1_price;
    }

    public void setUnlockFansByRecurring2Duration(int unlock_fans_by_recurring_2_duration) {
        this.unlock_fans_by_recurring_2_duration = unlock_fans_by_recurring_2_duration;
    }

    public void setUnlockFansByRecurring2Price(String unlock_fans_by_recurring_2_price) {
        this.unlock_fans_by_recurring_2_price = unlock_fans_by_recurring_2_price;
    }

    public IapProduct getRecurringIap1() {
        return recurring_iap_1;
    }

    public void setRecurringIap1(IapProduct recurring_iap_1) {
        this.recurring_iap_1 = recurring_iap_1;
    }

    public IapProduct getRecurringIap2() {
        return recurring_iap_2;
    }

    public void setRecurringIap2(IapProduct recurring_iap_2) {
        this.recurring_iap_2 = recurring_iap_2;
    }

    public IapProduct getStandardIap1() {
        return standard_iap_1;
    }

    public void setStandardIap1(IapProduct standard_iap_1) {
        this.standard_iap_1 = standard_iap_1;
    }

    public IapProduct getStandardIap2() {
        return standard_iap_2;
    }

    public void setStandardIap2(IapProduct standard_iap_2) {
        this.standard_iap_2 = standard_iap_2;
    }

    public IapProduct getStandardIap3() {
        return standard_iap_3;
    }

    public void setStandardIap3(IapProduct standard_iap_3) {
        this.standard_iap_3 = standard_iap_3;
    }

    public IapProduct getStandardIap4() {
        return standard_iap_4;
    }

    public void setStandardIap4(IapProduct standard_iap_4) {
        this.standard_iap_4 = standard_iap_4;
    }

    public IapProduct getStandardIap5() {
        return standard_iap_5;
    }

    public void setStandardIap5(IapProduct standard_iap_5) {
        this.standard_iap_5 = standard_iap_5;
    }

    public IapProduct getInviteFriendBonus() {
        return invite_friend_bonus;
    }

    public void setInviteFriendBonus(IapProduct invite_friend_bonus) {
        this.invite_friend_bonus = invite_friend_bonus;
    }

    public IapProduct getReviewBonus() {
        return review_bonus;
    }

    public void setReviewBonus(IapProduct review_bonus) {
        this.review_bonus = review_bonus;
    }

    public IapProduct getVideoUploadBonus() {
        return video_upload_bonus;
    }

    public void setVideoUploadBonus(IapProduct video_upload_bonus) {
        this.video_upload_bonus = video_upload_bonus;
    }

    /**
     * Builds a new RChannelSettings and new RealmLists on each call, so repeated calls give
     * independent Realm objects.
     */
    public RChannelSettings toRealmSettings(){
        RChannelSettings settings = new RChannelSettings();
        settings.setId(id);
        settings.setName(name);
        settings.setAggressiveReviewEnabled(aggressive_review_enabled);
        settings.setLookingForBothEnabled(looking_for_both_enabled);
        settings.setSysopReviewEnabled(sysop_review_enabled);
        settings.setMediaPreviewAllowance(media_preview_allowance);
        settings.setCreatedAt(created_at);
        settings.setUpdatedAt(updated_at);
        settings.setInboxConfirmAccountRequired(inbox_confirm_account_required);
        settings.setOurNetworkEnabled(our_network_enabled);
        settings.setHelpWizardDisplayMode(help_wizard_display_mode);
        settings.setLocationForced(location_forced);
        settings.setForcePrimaryMediaToLike(force_primary_media_to_like);
        settings.setAdmobHoursAfterRegistration(admob_hours_after_registration);

        settings.setAdmobIntervalHoursOfDisplays(admob_interval_hours_of_displays);
        settings.setAdmobPageViewsBeforeDisplay(admob_page_views_before_display);
        settings.setAdmobEnabled(admob_enabled);
        // A null list is passed on as null, while an empty list becomes an empty RealmList, so the
        // two cases stay distinct. For ["a","b"] the loop adds two TwineRealmString entries in
        // that order.
        if(available_gender != null){
            RealmList<TwineRealmString> twineRealmStrings = new RealmList<>();
            for(int i=0;i<available_gender.size();i++) {
                twineRealmStrings.add(new TwineRealmString(available_gender.get(i)));
            }
            settings.setAvailableGender(twineRealmStrings);
        }
        else{
            settings.setAvailableGender(null);
        }

        // Same conversion as the gender list, with a RealmList of its own.
        if(available_looking_for != null){
            RealmList<TwineRealmString> twineRealmStrings = new RealmList<>();
            for(int i=0;i<available_looking_for.size();i++) {
                twineRealmStrings.add(new TwineRealmString(available_looking_for.get(i)));
            }
            settings.setAvailableLookingFor(twineRealmStrings);
        }
        else{
            settings.setAvailableLookingFor(null);
        }

        settings.setAdmobBannerEnabled(admob_banner_enabled);

        settings.setUnlockFansByVideoDuration(unlock_fans_by_video_duration);
        settings.setUnlockFansByReviewDuration(unlock_fans_by_review_duration);
        settings.setUnlockFansByConsumable1Duration(unlock_fans_by_consumable_1_duration);
        settings.setUnlockFansByConsumable2Duration(unlock_fans_by_consumable_2_duration);
        settings.setUnlockFansByInvitesDuration(unlock_fans_by_invites_duration);

        settings.setUnlockFansByConsumable1Price(unlock_fans_by_consumable_1_price);
        settings.setUnlockFansByConsumable2Price(unlock_fans_by_consumable_2_price);
        settings.setUnlockFansByRecurring1Duration(unlock_fans_by_recurring_1_duration);
        settings.setUnlockFansByRecurring2Duration(unlock_fans_by_recurring_2_duration);
        settings.setUnlockFansByRecurring1Price(unlock_fans_by_recurring_1_price);
        settings.setUnlockFansByRecurring2Price(unlock_fans_by_recurring_2_price);

        settings.setYextEnabled(yext_enabled);
        settings.setAmplitudeEnabled(amplitude_enabled);
        settings.setMatEnabled(mat_enabled);
        settings.setFlurryEnabled(flurry_enabled);

        settings.setAggressiveReviewDelay(aggressive_review_delay);

        // Null products are skipped rather than set, so those RChannelSettings fields keep
        // whatever a new RChannelSettings starts with.
        if(getRecurringIap1() != null){
            settings.setRecurringIap1(getRecurringIap1().toRealm());
        }
        if(getRecurringIap2() != null) {
            settings.setRecurringIap2(getRecurringIap2().toRealm());
        }
        if(getStandardIap1() != null) {
            settings.setStandardIap1(getStandardIap1().toRealm());
        }
        if(getStandardIap2() != null) {
            settings.setStandardIap2(getStandardIap2().toRealm());
        }
        if(getStandardIap3() != null) {
            settings.setStandardIap3(getStandardIap3().toRealm());
        }
        if(getStandardIap4() != null) {
            settings.setStandardIap4(getStandardIap4().toRealm());
        }
        if(getStandardIap5() != null) {
            settings.setStandardIap5(getStandardIap5().toRealm());
        }
        // Each bonus gets its fixed id set after toRealm returns, so the stored id is the same
        // whatever id the source product had.
        if(getReviewBonus() != null) {
            RIapProduct realmIap = getReviewBonus().toRealm();
            realmIap.setId("review_bonus");
            settings.setReviewBonus(realmIap);
        }
        if(getInviteFriendBonus() != null) {
            RIapProduct realmIap = getInviteFriendBonus().toRealm();
            realmIap.setId("invite_friend_bonus");
            settings.setInviteFriendBonus(realmIap);
        }
        if(getVideoUploadBonus() != null) {
            RIapProduct realmIap = getVideoUploadBonus().toRealm();
            realmIap.setId("video_upload_bonus");
            settings.setVideoUploadBonus(realmIap);
        }

        // is_community is written through setCommunity, not a setIsCommunity, on the Realm class.
        settings.setCommunity(is_community);
        settings.setAgeRange(age_range);

        return settings;
    }
}
