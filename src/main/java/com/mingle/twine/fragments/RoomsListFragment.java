/*
 * Shows chat rooms in a list or grid and reports taps to the host, which must implement
 * OnRoomClickListener. When its view is created it reuses rooms cached in the application's
 * ChatRoomManager, creating that manager if needed, and otherwise asks the server using the
 * current user's age, gender, wanted gender and stored country code. A RefreshRoomListEvent
 * received while started repeats the server request.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.ChatRoomManager;
import com.mingle.chatroom.models.Room;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.RefreshRoomListEvent;
import com.mingle.twine.storage.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoomsListFragment extends Fragment {

    private OnRoomClickListener listener;

    private RecyclerView recyclerView;
    /**
     * Used when no arguments are given; 1 or less gives a single-column list.
     */
    private int columnCount = 2;

    /**
     * Visible only while a server request is in flight.
     */
    View progressView;

    ChatRoomManager roomRepository;

    /**
     * Putting the count in the arguments lets it survive the system recreating the fragment.
     */
    public static RoomsListFragment newInstance(int columnCount) {
        RoomsListFragment fragment = new RoomsListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rooms_list, container, false);
        progressView = view.findViewById(R.id.progressLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Context context = view.getContext();
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.tw_feed_spacing);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, spacingInPixels));
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        // Runs after the layout manager is set, because setRooms attaches the adapter to this
        // recycler view.
        loadRooms();
        return view;
    }

    private void setRooms(List<Room> rooms) {
        // Each call builds a new adapter over the given list, replacing the old one.
        recyclerView.setAdapter(new RoomsAdapter(rooms, listener));
    }

    private void loadRooms() {
        // Skipped when the fragment is detached, the activity is finishing, or the application is
        // not TwineApplication.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getApplication() instanceof TwineApplication) {
            roomRepository = ((TwineApplication) getActivity().getApplication()).getChatRoomManager();
            // First use creates the manager and its Pusher client, then reads the manager back.
            if(roomRepository == null) {
                ((TwineApplication) getActivity().getApplication()).initChatRoomManager();
                ((TwineApplication) getActivity().getApplication()).getChatRoomManager().createPusherClient();
                roomRepository = ((TwineApplication) getActivity().getApplication()).getChatRoomManager();
            }
            // A null or empty cache is the only case that goes to the server.
            if (roomRepository.getRooms() != null && roomRepository.getRooms().size() != 0) {
                setRooms(roomRepository.getRooms());
            } else {
                fetchRoomsFromServer();
            }
        }
    }

    private void fetchRoomsFromServer() {
        User user = ((TwineApplication) getActivity().getApplication()).getCurrentUser();
        // Current year minus birth year, so the birthday within this year is not considered.
        int age = YearProvider.getCurrentYear() - user.getYearOfBirth();
        // Falls back to "US" when no country code has been stored.
        String country = AppPreferences.getString(getContext(), "com.mingle.OlympicsSocialClub.KEY_COUNTRY_CODE", "US");

        progressView.setVisibility(View.VISIBLE);
        roomRepository.getRoomList2(age, user.getGender(), user.getLookingFor(), country, "en", "olympicssocialclub",
                new Callback<ArrayList<Room>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Room>> call, Response<ArrayList<Room>> response) {
                        progressView.setVisibility(View.GONE);
                        // A null body leaves the list as it is; a reply replaces the manager's
                        // rooms and rebuilds the adapter from them.
                        if (response != null && response.body() != null) {
                            roomRepository.setRooms(response.body());
                            setRooms(roomRepository.getRooms());
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Room>> call, Throwable t) {
                        // A failure only hides the progress view; the list keeps what it showed.
                        progressView.setVisibility(View.GONE);
                    }
                }, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if an already registered subscriber registers again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // While stopped, refresh events are not delivered.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the progress view can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refestRoomList(RefreshRoomListEvent event) {
        fetchRoomsFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host makes attachment fail with a RuntimeException.
        if (context instanceof OnRoomClickListener) {
            listener = (OnRoomClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after detaching get a null listener, and their cells then ignore taps.
        listener = null;
    }

}
