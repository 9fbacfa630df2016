/*
 * Shows the locally stored muted users. On creation it reads every RMutedUser flagged is_muted
 * from the chat room manager's Realm and converts each into a MutedUser. It then hands that list
 * to a MutedUsersFragment placed in layoutContent. The kick receiver is registered in onResume and
 * unregistered in onStop.
 */
package com.mingle.twine.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.MutedUsersFragment;
import com.mingle.twine.models.MutedUser;
import com.mingle.twine.models.realm.RMutedUser;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class MutedUserActivity extends JoinedRoomActivity {

    private ArrayList<MutedUser> mutedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muted_user);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All content setup depends on TwineApplication, and under any other Application the
        // content area stays empty. The chat room manager is created on demand here because its
        // Realm configuration is needed to open the database.
        if (this.getApplication() instanceof TwineApplication) {
            if (((TwineApplication) this.getApplication()).getChatRoomManager() == null) {
                ((TwineApplication) this.getApplication()).initChatRoomManager();
            }
            Realm realmUtils = Realm.getInstance((((TwineApplication) this.getApplication()).getChatRoomManager()).getRealm());
            mutedUsers = loadMutedUsers(realmUtils);
            // The Realm is closed as soon as the list is built; the fragment receives only the
            // converted MutedUser list, never the RealmResults.
            realmUtils.close();
            MutedUsersFragment mutedUsersFragment = MutedUsersFragment.newInstance(this.mutedUsers);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, mutedUsersFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerKickReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterKickReceiver();
    }

    private ArrayList<MutedUser> loadMutedUsers(Realm realm) {
        RealmResults<RMutedUser> rMutedUsers = realm.where(RMutedUser.class)
                .equalTo("is_muted", true)
                .findAll();
        // A null query result is passed on as a null list to the fragment, while zero matches give
        // an empty list.
        if (rMutedUsers == null) {
            return null;
        } else {
            ArrayList<MutedUser> mutedUsers = new ArrayList<>();
            for (int i = 0; i < rMutedUsers.size(); i++) {
                mutedUsers.add(RMutedUser.toMutedUser(rMutedUsers.get(i)));
            }
            return mutedUsers;
        }
    }
}
