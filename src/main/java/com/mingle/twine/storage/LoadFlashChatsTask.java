/*
 * Reads the flash chats stored for one room on a background thread and passes them to the
 * FlashChatsCallback on the main thread. The room id is the first execute argument, so it can
 * differ per run, while the configuration and callback are fixed at construction.
 */
package com.mingle.twine.storage;

import android.os.AsyncTask;

import com.mingle.chatroom.models.FlashChat;
import com.mingle.chatroom.storage.FlashChatEntity;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LoadFlashChatsTask extends AsyncTask<Integer, Void, ArrayList<FlashChat>> {

    private Realm realm;
    private RealmConfiguration realmConfiguration;
    private FlashChatsCallback callback;

    @Override
    protected void onPostExecute(ArrayList<FlashChat> result) {
        deliverFlashChats(result);
    }

    @Override
    protected ArrayList<FlashChat> doInBackground(Integer... params) {
        return loadFlashChats(params);
    }

    public LoadFlashChatsTask(RealmConfiguration realmConfiguration, FlashChatsCallback callback) {
        this.realmConfiguration = realmConfiguration;
        this.callback = callback;
    }

    protected ArrayList<FlashChat> loadFlashChats(Integer... params) {
        realm = Realm.getInstance(realmConfiguration);
        // execute must get at least one room id. Only the first is read, and a null argument fails
        // on unboxing.
        int roomId = params[0];
        RealmResults<FlashChatEntity> flashChatRealmResults = realm.where(FlashChatEntity.class).equalTo("room_id", Integer.valueOf(roomId)).findAll();
        ArrayList<FlashChat> result = new ArrayList<>();
        // With no matching rows the loop is skipped and the callback gets an empty list, never
        // null.
        if (flashChatRealmResults != null && flashChatRealmResults.size() > 0) {
            for (FlashChatEntity flashChat : flashChatRealmResults) {
                result.add(new FlashChat(flashChat));
            }
        }
        realm.close();
        return result;
    }

    protected void deliverFlashChats(ArrayList<FlashChat> response) {
        super.onPostExecute(response);
        if (callback != null) {
            callback.onFlashChatsLoaded(response);
        }
    }
}
