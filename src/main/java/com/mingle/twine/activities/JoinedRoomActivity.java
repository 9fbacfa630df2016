/*
 * Activity that keeps a persisted list of per-room kick records and turns kick notices into
 * dialogs. loadSavedRooms reads the records from DeviceStorage as a JSON array. updateRoomList,
 * run through JoinRoomTask, merges them by room id, and saveRooms writes them back.
 * handleKickIntent deals with kick broadcasts for the current roomId. kickRoomById fetches the
 * server time before showKickDialog shows the remaining-ban message. registerKickReceiver and
 * unregisterKickReceiver bracket the kick receiver's lifetime.
 */
package com.mingle.twine.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.ChatRoomManager;
import com.mingle.chatroom.models.ResponseJoinRoom;
import com.mingle.global.util.date.YearProvider;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.DeviceStorage;
import com.mingle.twine.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinedRoomActivity extends BaseActivity {

    /**
     * room id start join activity
     */
    protected int roomId;

    ChatRoomManager chatRoomController;

    private ArrayList<ResponseJoinRoom> joinedRooms;

    protected BroadcastReceiver kickReceiver = new KickedOutReceiver(this);

    /**
     * The record's interval, message and kick time travel inside a ServerTimeCallback. The dialog
     * text is therefore built from the time returned by fetchServerTime, not from the device
     * clock.
     */
    protected void sendKickNotice(long kickInterval, String kickMessage, String kickedAt) {
        chatRoomController.fetchServerTime(new ServerTimeCallback(this, kickInterval, kickMessage, kickedAt));
    }

    /**
     * Linear search by room id. Only the first matching record sends a notice. A null or empty
     * list, or no match, does nothing.
     */
    protected void kickRoomById(int id) {
        if(joinedRooms == null || joinedRooms.size() == 0)  return ;
        for (int i = 0; i < joinedRooms.size(); i++) {
            ResponseJoinRoom room = joinedRooms.get(i);
            if(room.getRoomId() == id){
                sendKickNotice(room.getKickInterval(), room.getKickMessage(), room.getKickedAt());
                break;
            }
        }
    }

    /**
     * Called from LoadRoomsTask on a worker thread. The list is replaced before reading, so a null
     * or empty file leaves an empty list, not the previous records. A parse error keeps the
     * records added before the bad element and drops the rest.
     */
    protected void loadSavedRooms() {
        String string = DeviceStorage.readFile(DeviceStorage.bluredFilePath);
        joinedRooms = new ArrayList<>();
        if(string == null || TextUtils.isEmpty(string)) return ;
        try {
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ResponseJoinRoom room = new GsonBuilder().create().fromJson(jsonObject.toString(), ResponseJoinRoom.class);
                joinedRooms.add(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The merge runs later on a background thread, so joinedRooms is not yet updated when this
     * returns.
     */
    public void joinRoom(ResponseJoinRoom room) {
        final JoinRoomTask joinRoomTask = new JoinRoomTask(this);
        joinRoomTask.execute(room);
    }

    /**
     * Upserts by room id. A matching record gets the new kick time, message and interval copied
     * onto it; otherwise the record is appended. Either way the whole list is saved. For example,
     * a second kick for room 7 overwrites the stored room-7 fields instead of adding a duplicate.
     */
    void updateRoomList(ResponseJoinRoom room) {
        if(joinedRooms == null) joinedRooms = new ArrayList<>();
        boolean insert = true;
        for (int i = 0; i < joinedRooms.size(); i++) {
            ResponseJoinRoom joinRoom = joinedRooms.get(i);
            if(room.getRoomId() == joinRoom.getRoomId()){
                joinRoom.setKickedAt(room.getKickedAt());
                joinRoom.setKickMessage(room.getKickMessage());
                joinRoom.setKickInterval(room.getKickInterval());
                insert = false;
                break;
            }
        }
        if(insert) {
            joinedRooms.add(room);
        }
        saveRooms();
    }

    /**
     * A null or empty list writes nothing, so the file keeps its earlier contents.
     */
    protected void saveRooms() {
        if(joinedRooms != null && joinedRooms.size() > 0) {
            JsonArray jsonElements = new GsonBuilder().create().toJsonTree(joinedRooms).getAsJsonArray();
            DeviceStorage.writeFile(DeviceStorage.bluredFilePath, jsonElements.toString());
        }
    }

    protected void handleKickIntent(Intent intent){
        // Intents for other rooms are ignored, and a missing room_id extra reads as 0.
        if(intent.getIntExtra("room_id", 0) == roomId){
            Date date = YearProvider.getCurrentDate();
            // The current date is formatted with the same pattern as in kickCurrentUser. It is
            // then combined with the intent's interval, message and kick time to give the
            // remaining-ban text shown in the dialog.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String now = format.format(date);
            long kickIntervalMinus = intent.getLongExtra("kick_interval", 0);
            String kickMessage = intent.getStringExtra("kick_message");
            String kickedAt = intent.getStringExtra("kicked_at");
            String time = User.formatTemporaryBan(now, kickIntervalMinus, kickMessage, kickedAt);

            ResponseJoinRoom joinRoom = new ResponseJoinRoom();
            joinRoom.setRoomId(roomId);
            joinRoom.setKickInterval(intent.getLongExtra("kick_interval", 0));
            joinRoom.setKickMessage(intent.getStringExtra("kick_message"));
            joinRoom.setKickedAt(intent.getStringExtra("kicked_at"));
            // The kick is recorded for roomId through the background task before the dialog opens.
            joinRoom(joinRoom);

            KickedOkClickListener listener = new KickedOkClickListener(this);
            DialogUtils.showDialog(this, "", intent.getStringExtra("kick_message") + " (" + time + " " + getString(R.string.tw_chat_message_remain) + ")", listener, false);
        }
    }

    protected void kickCurrentUser() {
        // Nothing happens unless the application object is a TwineApplication.
        if(getApplication() instanceof TwineApplication){
            User user = ((TwineApplication) getApplication()).getCurrentUser();
            ResponseJoinRoom joinRoom = new ResponseJoinRoom();
            // -1 holds the kick stored on the user itself
            joinRoom.setRoomId(-1);
            joinRoom.setKickInterval(user.getKickInterval());
            joinRoom.setKickMessage(user.getKickMessage());
            joinRoom.setKickedAt(user.getKickedAt());
            joinRoom(joinRoom);

            KickedCloseClickListener listener = new KickedCloseClickListener(this);
            Date date = YearProvider.getCurrentDate();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String time = format.format(date);
            // The remaining text comes from the user object, given the formatted current time.
            DialogUtils.showDialog(this, "", user.getKickMessage() + " (" + user.getTemporaryBanText(time) + " " + getString(R.string.tw_chat_message_remain) + ")", listener, false);
        }
    }

    /**
     * Called with server time.
     */
    public void showKickDialog(String time, long interval, String kickMessage, String kickedAt) {
        FinishClickListener listener = new FinishClickListener(this);
        // The incoming time is replaced by the formatted remaining-ban text before it is placed in
        // the message.
        time = User.formatTemporaryBan(time, interval, kickMessage, kickedAt);
        DialogUtils.showDialog(getContext(), "", kickMessage + " (" + time + " " + getString(R.string.tw_chat_message_remain) + ")", listener, false);
    }

    protected void registerKickReceiver() {
        // Both the room-wide and the single-room kick actions go to the same receiver. Because
        // LocalBroadcastManager is used, only broadcasts sent inside this app arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_USER_KICKED_OUT_ROOM");
        filter.addAction("NOTIFY_USER_KICKED_OUT_SINGLE_ROOM");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(kickReceiver, filter);
    }

    protected void unregisterKickReceiver() {
        // Any exception from unregistering is printed and swallowed instead of propagating.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(kickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
