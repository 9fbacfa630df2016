package com.mingle.twine.models.requests;

import android.content.Context;

import java.util.ArrayList;

/** Body of users_by_inbox_ids: the inbox user ids of the users to fetch. */
public class GetInboxUsersProfile extends Base {
    private ArrayList<String> inbox_user_ids;

    public GetInboxUsersProfile(Context context, ArrayList<String> inboxUserIds) {
        super(context);
        // The list is kept by reference, so later changes to it show in the body.
        this.inbox_user_ids = inboxUserIds;
    }
}
