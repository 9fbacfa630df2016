/*
 * Exposes onboarding settings (button list, age range, community flag) through getters, alongside
 * three type name strings; no constructor or setter here assigns the fields.
 */
package com.mingle.twine.models;

import java.util.ArrayList;

public class Onboarding {

    public static String TYPE_GUEST = "guest";
    public static String TYPE_SMS = "sms";
    public static String TYPE_FACEBOOK = "facebook";

    private ArrayList<String> onboarding_buttons;
    private String age_range;
    private boolean is_community;
    private boolean eula_required;


    public ArrayList<String> getOnboardingButtons() { return onboarding_buttons; }

    public String getAgeRange() { return age_range; }

    public boolean isCommunity() { return is_community; }

}
