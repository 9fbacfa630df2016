/*
 * Shows the muted users passed in its arguments as a RecyclerView list; a row click opens an
 * UnmuteBottomSheetFragment that carries only the row position and reports back through this
 * fragment. Both sheet actions index into the same mutedUsers list the adapter displays, so a
 * position stays valid only while that list is unchanged between opening the sheet and choosing an
 * action. Unmuting removes the row from that list, saves the user with muted set to false in the
 * chat room Realm, and refreshes the adapter.
 */
package com.mingle.twine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.MutedUser;
import com.mingle.twine.storage.RealmHelper;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * The muted users of the chat rooms; a row's sheet opens the profile or unmutes the user, which
 * is stored and drops the row.
 */
public class MutedUsersFragment extends Fragment implements MutedUserClickListener, UnmuteActionListener {

    /**
     * Same list instance the adapter shows; removing from it is how a row disappears.
     */
    private ArrayList<MutedUser> mutedUsers;
    private MutedUserAdapter adapter;

    /**
     * Puts the list in the arguments so it is restored with the fragment; onCreateView reads it
     * back.
     */
    public static MutedUsersFragment newInstance(ArrayList<MutedUser> mutedUsers) {
        MutedUsersFragment fragment = new MutedUsersFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("muted_users", mutedUsers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing key give an empty list, so the adapter never receives
        // null.
        mutedUsers = getArguments() == null ? null : getArguments().<MutedUser>getParcelableArrayList("muted_users");
        if (mutedUsers == null) {
            mutedUsers = new ArrayList<>();
        }
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MutedUserAdapter(mutedUsers, this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onMutedUserClicked(int position, MutedUser user) {
        UnmuteBottomSheetFragment sheet = new UnmuteBottomSheetFragment();
        Bundle args = new Bundle();
        // Only the position travels to the sheet; the user is looked up again in mutedUsers when
        // an action is chosen.
        args.putInt("com.mingle.OlympicsSocialClub.KEY_POSITION", position);
        sheet.setArguments(args);
        sheet.setListener(this);
        sheet.show(getFragmentManager(), sheet.getTag());
    }

    @Override
    public void onUnmute(int position) {
        // remove returns the removed user and shifts later rows up, for example position 2 of [a,
        // b, c, d] yields c and leaves [a, b, d].
        MutedUser user = mutedUsers.remove(position);
        user.setMuted(false);
        // Saved through the chat room manager's Realm configuration, so the stored record no
        // longer marks the user as muted.
        RealmHelper.saveInTransaction(Realm.getInstance(TwineApplication.getInstance().getChatRoomManager().getRealm()), user.toRealm());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOpenProfile(int position) {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // The user's id is sent as user_room_id for ProfileActivity to open.
        intent.putExtra("user_room_id", mutedUsers.get(position).getUserId());
        startActivity(intent);
    }
}
