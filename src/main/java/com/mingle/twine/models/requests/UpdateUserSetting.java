/*
 * Adds the given UserSetting to the Base fields, held by reference and not copied.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.mingle.twine.models.UserSetting;

/** Body of update_user_setting: the user's settings. */
public class UpdateUserSetting extends Base {
    private UserSetting user_setting;

    public UpdateUserSetting(Context context, UserSetting userSetting) {
        super(context);
        this.user_setting = userSetting;
    }
}
