package com.mingle.twine.models.requests;

import android.content.Context;

import java.util.ArrayList;

/** Body of users_by_ids: the ids of the users to fetch. */
public class GetUsersProfile extends Base {
    private ArrayList<String> user_ids;

    public GetUsersProfile(Context context, ArrayList<String> userIds) {
        super(context);
        // The list is kept by reference; later changes to it show in the body.
        this.user_ids = userIds;
    }
}
