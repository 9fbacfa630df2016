/*
 * Holds the registration answers on top of the Base fields. Each setter stores its argument as
 * given, and a field never set stays null, or 0 for year_of_birth.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import java.util.ArrayList;

/** Body of register (POST /v2/users): the new user's registration answers. */
public class Register extends Base {
    private String name;
    private int year_of_birth;
    private String gender;
    private String looking_for;
    private String religion;
    /**
     * The list is kept by reference, so later changes to the caller's list show up in this
     * request.
     */
    private ArrayList<String> looking_for_religions;
    private String fbuser_id;
    private String facebook_token;
    private String phone_number;

    public Register(Context context) {
        super(context);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.year_of_birth = yearOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLookingFor(String lookingFor) {
        this.looking_for = lookingFor;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setLookingForReligions(ArrayList<String> religions) {
        this.looking_for_religions = religions;
    }

    /**
     * This is the only writer of fbuser_id and facebook_token, so the two are always set together
     * from one call.
     */
    public void setFacebook(String fbUserId, String token) {
        this.fbuser_id = fbUserId;
        this.facebook_token = token;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone_number = phoneNumber;
    }
}
