package com.mingle.twine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.APICallResult;
import com.mingle.chatroom.APIResponseCallback;
import com.mingle.chatroom.models.ResponseJoinRoom;
import com.mingle.chatroom.models.Room;
import com.mingle.chatroom.storage.RoomDataEntity;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.fragments.ChatFragment;
import com.mingle.twine.models.AdminMessage;
import com.mingle.twine.models.MutedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UpdateChatThemeEvent;
import com.mingle.twine.models.realm.RMutedUser;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.storage.AppPreferences;
import com.mingle.twine.storage.RealmHelper;
import com.mingle.twine.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

import io.realm.Realm;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One chat room (intent extra "room_id", an int; the room must be in the manager's room list).
 * The room account is registered on first use, ChatFragment shows the room, and the room's join
 * answer tells whether the user is still kicked from it. Its menu opens the muted users.
 */
public class ChatRoomActivity extends JoinedRoomActivity {

    private ChatFragment chatFragment;
    private ArrayList<MutedUser> mutedUsers;
    private ResponseJoinRoom joinRoomResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        roomId = getIntent().getIntExtra("room_id", 0);

        TwineApplication app = (TwineApplication) getApplication();
        if (app.getChatRoomManager() == null) {
            app.initChatRoomManager();
        }
        chatRoomController = app.getChatRoomManager();
        if (chatRoomController.getPusherClient() == null) {
            chatRoomController.createPusherClient();
        }
        chatRoomController.connectPusher();

        // The room's look is kept for the chat (ChatAdapter, ChatFragment.applyChatTheme).
        Room room = chatRoomController.findRoom(roomId);
        if (room != null) {
            setTitle(room.getName());
            RealmHelper.saveInTransaction(Realm.getInstance(app.getRealmConfiguration()), new RoomDataEntity(room));
            EventBus.getDefault().postSticky(new UpdateChatThemeEvent());
        }
        mutedUsers = loadMutedUsers();
        registerKickReceiver();
        // Replays the kicks stored for this room and for all rooms against the server time.
        new LoadRoomsTask(this).execute();

        User user = app.getCurrentUser();
        if (user.getRoomUserId() > 0) {
            chatRoomController.setUserId(user.getRoomUserId());
            showRoom();
        } else {
            registerRoomAccount(user);
        }
    }

    private void registerRoomAccount(final User user) {
        chatRoomController.registerRoomAccount2(AppPreferences.getDeviceId(this),
                YearProvider.getCurrentYear() - user.getYearOfBirth(),
                String.valueOf(user.getLatitude()), String.valueOf(user.getLongitude()),
                new APIResponseCallback<JsonObject>() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                        if (isFinishing()) return;
                        if (success) {
                            user.setRoomUserId(((JsonObject) result.getData()).get("id").getAsInt());
                            chatRoomController.setUserId(user.getRoomUserId());
                            showRoom();
                        } else {
                            DialogUtils.showDialog(ChatRoomActivity.this, "", String.valueOf(result.getData()),
                                    new FinishClickListener(ChatRoomActivity.this), false);
                        }
                    }
                });
    }

    private void showRoom() {
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        if (chatFragment == null) {
            chatFragment = ChatFragment.newInstance(roomId);
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, chatFragment).commit();
        }
        chatRoomController.joinRoom(chatRoomController.getUserId(), roomId, Base.APP_NAME, Base.APP_NAME,
                new APIResponseCallback<JsonObject>() {
                    @Override
                    public void onCompleted(boolean success, APICallResult result) {
                        if (isFinishing()) return;
                        if (success) {
                            ResponseJoinRoom response = new Gson().fromJson((JsonObject) result.getData(), ResponseJoinRoom.class);
                            response.setRoomId(roomId);
                            chatFragment.joinRoom(response.getKickInterval(), response.getKickMessage(), response.getKickedAt());
                        } else {
                            // The room refuses this user: ChatFragment shows the reason when joining.
                            RealmHelper.saveInTransaction(Realm.getInstance(((TwineApplication) getApplication()).getRealmConfiguration()),
                                    new AdminMessage(roomId, String.valueOf(result.getData())).toRealmAdminMessage());
                        }
                    }
                });
    }

    /** The user is still kicked from this room: the kick is kept on the device. */
    public void setJoinRoomResponse(ResponseJoinRoom response) {
        joinRoomResponse = response;
        joinRoom(response);
    }

    public ArrayList<MutedUser> getMutedUsers() {
        return mutedUsers;
    }

    /** Tells the moderators about the user (reason "flood" or "blacklist"). */
    public void reportUser(String userId, String reason) {
        User user = ((TwineApplication) getApplication()).getCurrentUser();
        Map<String, String> params = new Base(this).toStringParams();
        params.put("flag_user_id", userId);
        params.put("room_id", String.valueOf(roomId));
        params.put("reason", reason);
        ((TwineApplication) getApplication()).getRetrofitHelper().getTwineApi()
                .flagUserInRoom(user.getId(), params).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }

    private ArrayList<MutedUser> loadMutedUsers() {
        ArrayList<MutedUser> users = new ArrayList<>();
        for (RMutedUser muted : Realm.getInstance(chatRoomController.getRealm()).where(RMutedUser.class)
                .equalTo("is_muted", true).findAll()) {
            users.add(RMutedUser.toMutedUser(muted));
        }
        return users;
    }

    /** Back from Muted users: those unmuted there show in the room again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        mutedUsers = loadMutedUsers();
        if (chatFragment != null) {
            chatFragment.refreshMessages();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tw_menu_chat_room, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_muted_users) {
            startActivity(new Intent(this, MutedUserActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (chatFragment != null && chatFragment.isEmojiVisible()) {
            chatFragment.hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterKickReceiver();
        Room room = chatRoomController.findRoom(roomId);
        if (chatRoomController.getUserId() > 0) {
            chatRoomController.leaveRoom(chatRoomController.getUserId(), roomId, room != null && room.isSingleRoom());
        }
        chatRoomController.setListener(null);
        super.onDestroy();
    }
}
